/*
 * Backs the drawer list with one more row than there are titles. Position 0 is the header with the
 * app name and splash icon, and every later position shows the title and icon at position minus
 * one. getView reuses a recycled row when given one and sets both views from getItem and the icons
 * array.
 */
package com.cyvalor.eunited.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvalor.eunited.R;

/**
 * Rows of the main drawer: row 0 is the header (app icon and name), row i shows titles[i-1] with
 * the icon icons[i-1].
 */
public class DrawerAdapter extends BaseAdapter {

    private final Context context;
    private final int layoutRes;
    private final String[] titles;
    /**
     * Indexed like titles, so it needs at least as many entries as titles, or rows past its end
     * throw.
     */
    private final int[] icons;

    public DrawerAdapter(Context context, int layoutRes, String[] titles, int[] icons) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // For example, three titles give four rows, 0 to 3, and row 3 shows titles[2].
        return titles.length + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? context.getString(R.string.app_name) : titles[position - 1];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutRes, parent, false);
        ((ImageView) row.findViewById(R.id.drawer_row_icon)).setImageResource(position == 0 ? R.drawable.ic_splash : icons[position - 1]);
        ((TextView) row.findViewById(R.id.drawer_row_title)).setText((String) getItem(position));
        return row;
    }
}
