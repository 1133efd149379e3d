package com.cyvalor.eunited.store;

import android.content.Context;

import com.cyvalor.eunited.R;

/**
 * The store menu (refresh, download all, delete): icon and text rows of epaper_custom_spinner.
 */
public class CustomSpinnerAdapter extends SpinnerAdapter {

    public CustomSpinnerAdapter(Context context, String[] labels, int[] images) {
        super(context, R.layout.epaper_custom_spinner, labels, images);
    }
}
