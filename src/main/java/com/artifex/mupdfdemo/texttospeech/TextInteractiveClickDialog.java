/*
 * Shows a small cancelable popup for one article with close, page-view and play controls, and each
 * tap on one of them closes it. The page-view control hands control back to the host through the
 * Callbacks given at construction. The play control opens PDFInteractiveActivity with the article
 * id from the constructor and the magazine id read in onCreate from the "Interactive" preferences,
 * so that id is only current once the dialog has been shown.
 */
package com.artifex.mupdfdemo.texttospeech;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.artifex.mupdfdemo.R;

import my.fireworks.pdfinteractive.ui.PDFInteractiveActivity;

public class TextInteractiveClickDialog extends Dialog implements View.OnClickListener {

    private Callbacks mCallbacks;
    /**
     * Default kept until onCreate reads the stored value; the same literal is the fallback there,
     * so a missing preference leaves it unchanged.
     */
    private String magazineId = "1318";
    private String mArticleId = "";
    private int interactiveLayout;

    /**
     * Each dialog keeps the callbacks it is given, and drops them with itself.
     */
    public TextInteractiveClickDialog(@NonNull Activity activity, String articleId, int interactiveLayout, Callbacks callbacks) {
        super(activity);

        mCallbacks = callbacks;
        this.interactiveLayout = interactiveLayout;
        this.mArticleId = articleId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read when the dialog is first created rather than in the constructor, so a magazine id
        // saved after the dialog object was built is still used.
        SharedPreferences sp = getContext().getSharedPreferences("Interactive", Context.MODE_PRIVATE);
        magazineId = sp.getString("MAGAZINEID", "1318");

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_text_interactive_click);
        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.pageview_btn).setOnClickListener(this);
        findViewById(R.id.ll_play).setOnClickListener(this);
    }

    @Override
    public void onClick(@NonNull final View v) {
        final int id = v.getId();

        if (id == R.id.close_btn) {
            dismiss();
        } else if (id == R.id.pageview_btn) {
            mCallbacks.onPageviewPressed();
        } else if (id == R.id.ll_play) {

            Intent i = new Intent(getContext(), PDFInteractiveActivity.class);
            i.putExtra(PDFInteractiveActivity.MAGAZINE_ID, magazineId);
            i.putExtra(PDFInteractiveActivity.ARTICLE_ID, mArticleId);

            getContext().startActivity(i);
        }

        // Runs after every branch, so any tap on a registered view closes the dialog, including
        // after the page-view callback or after starting the activity.
        dismiss();
    }

    /**
     * Host hooks; this dialog calls onPageviewPressed when the page-view button is tapped.
     */
    public interface Callbacks {
        void onPageviewPressed();

        void onListenPressed();

        void onPlayPressed(int layoutId);
    }
}
