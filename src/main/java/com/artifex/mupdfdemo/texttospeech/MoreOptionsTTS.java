/*
 * Builds one list dialog from the tts_more_options array and turns the tapped position into one of
 * the five callbacks. show() can be called again to reopen the same dialog.
 */
package com.artifex.mupdfdemo.texttospeech;

import android.app.Activity;
import android.app.AlertDialog;

import com.artifex.mupdfdemo.R;

/**
 * The article view's "more" menu: copy, listen, page view, share and print.
 */
public class MoreOptionsTTS {

    private final AlertDialog.Builder builder;

    public MoreOptionsTTS(Activity activity, final Callbacks callbacks) {
        // Positions 0 to 3 map in array order, and any other position, including 4, goes to
        // onPrintPressed. The array's item order must therefore match this switch.
        builder = new AlertDialog.Builder(activity).setItems(R.array.tts_more_options, (dialog, which) -> {
            switch (which) {
                case 0: callbacks.onCopyPressed(); break;
                case 1: callbacks.onListenPressed(); break;
                case 2: callbacks.onPageviewPressed(); break;
                case 3: callbacks.onSharePressed(); break;
                default: callbacks.onPrintPressed();
            }
        });
    }

    public void show() {
        builder.show();
    }

    public interface Callbacks {
        void onCopyPressed();

        void onListenPressed();

        void onPageviewPressed();

        void onSharePressed();

        void onPrintPressed();
    }
}
