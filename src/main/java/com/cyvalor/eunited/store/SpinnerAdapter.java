/*
 * Extends ArrayAdapter so that both the closed spinner and its drop-down rows show the label at a
 * position next to the image at the same index in images.
 */
package com.cyvalor.eunited.store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cyvalor.eunited.R;

/**
 * Spinner rows of an icon and a text; the row layout holds spinner_icon and spinner_text.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    /**
     * Drawable ids, indexed like the labels, so this array needs at least as many entries as there
     * are labels.
     */
    private final int[] images;

    public SpinnerAdapter(Context context, int layoutRes, String[] text, int[] images) {
        super(context, layoutRes, R.id.spinner_text, text);
        this.images = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withIcon(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withIcon(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Sets the icon on every call, because a recycled row still holds the icon of its earlier
     * position.
     */
    private View withIcon(View row, int position) {
        ((ImageView) row.findViewById(R.id.spinner_icon)).setImageResource(images[position]);
        return row;
    }
}
