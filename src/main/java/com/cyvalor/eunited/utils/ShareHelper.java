/*
 * Lets the user pick an app to share text with, and optionally an attachment, through a custom
 * list dialog. share() asks the package manager for every activity that accepts a plain-text send
 * and shows them with ShareIntentListAdapter, which draws each entry's label and icon. The tapped
 * entry gets an explicit intent aimed at exactly that activity. Which extras go with it depend on
 * the package name or app label. The context passed to the constructor must be an Activity,
 * because both the adapter and startActivity cast it.
 */
package com.cyvalor.eunited.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.eunited.R;

import java.util.List;

public class ShareHelper {

    /**
     * Must be an Activity at runtime; the constructor accepts any Context, but share() casts it.
     */
    Context context;
    String subject, body;
    Uri attacment;

    public ShareHelper(Context context, String subject, String body, Uri attacment) {
        this.context = context;
        this.subject = subject;
        this.body = body;
        this.attacment = attacment;
    }

    public void share() {
        //Get list of supported application
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        // The query uses the same action and type as the intents sent later, so each listed
        // activity can accept them; an empty result shows a dialog with just the title.
        final List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);

        //Show List of supported list in dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Share with...");

        int layout = R.layout.dashboard_breakingnews_cellview;
        int textViewResourceId = R.id.dashboard_breaking_news_text;
        // The same array backs the ArrayAdapter and the adapter's items field, so getItem(which)
        // and items[position] refer to the same entry.
        Object[] objects = activityList.toArray();

        final ShareIntentListAdapter adapter = new ShareIntentListAdapter((Activity) context, layout, textViewResourceId, objects);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's position, which maps back to the ResolveInfo from the
                // query.
                ResolveInfo info = (ResolveInfo) adapter.getItem(which);


                String appName = info.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                // Branches are checked in order, so the first match wins. The first two
                // package-name matches send subject and body, and an app whose label contains
                // "messaging" gets the body only. Every other app also gets the attachment when
                // one was given.
                if (info.activityInfo.packageName.contains("facebook")) {
                    // Start share intent
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    // Naming package and class sends the intent straight to the chosen activity,
                    // without a second system chooser.
                    share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    share.putExtra(android.content.Intent.EXTRA_TEXT, body);
                    ((Activity) context).startActivity(share);

                } else if (info.activityInfo.packageName.contains("com.tencent.mm")) {
                    // Start share intent
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    share.putExtra(android.content.Intent.EXTRA_TEXT, body);
                    ((Activity) context).startActivity(share);

                } else if (appName.toLowerCase().contains("messaging")) {
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_TEXT, body);
                    ((Activity) context).startActivity(share);

                } else {
                    // Start share intent
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    share.setType("text/plain");
                    // The attachment goes only to apps in the final branch, and the type stays
                    // "text/plain" even when a stream is attached.
                    if (attacment != null) {
                        share.putExtra(Intent.EXTRA_STREAM, attacment);
                    }
                    share.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    share.putExtra(android.content.Intent.EXTRA_TEXT, body);
                    ((Activity) context).startActivity(share);
                }
            }
        });
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }


    /**
     * Rows show each app's label and icon. The layout passed in must contain the text and icon
     * views looked up by ID, or getView fails on null.
     */
    public class ShareIntentListAdapter extends ArrayAdapter<Object> {
        Activity context;
        int layoutId;
        Object[] items;
        boolean[] arrows;

        public ShareIntentListAdapter(Activity context, int layout, int textViewResourceId, Object[] objects) {
            super(context, layout, objects);

            this.context = context;
            items = objects;
            layoutId = layout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            LayoutInflater in = context.getLayoutInflater();
            // A new row is inflated on every call with no parent attached, so each row is built
            // fresh rather than reused.
            View cellView = in.inflate(layoutId, null);

            TextView name_txtview = (TextView) cellView.findViewById(R.id.dashboard_breaking_news_text);
            // Label and icon are loaded through the package manager on each call, from the
            // ResolveInfo at this position.
            name_txtview.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());


            ImageView img = (ImageView) cellView.findViewById(R.id.dashboard_breaking_news_icon);
            img.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
            return cellView;
        }
    }
}
