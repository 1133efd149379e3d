/*
 * Fills the section picker's RecyclerView with one text row per Result, showing its name. Each
 * row's click listener hands the section's id and name to the CategorySelectedCallback and then
 * dismisses the AlertDialog holding the list, so one tap both picks and closes.
 */
package com.cyvalor.eunited.view.adapters;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalor.eunited.models.Result;
import com.cyvalor.eunited.utils.DialogUtilities;

import java.util.ArrayList;

/**
 * Rows of the section picker. A tap reports the section's id and name and closes the dialog.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    private final ArrayList<Result> categories;
    private final DialogUtilities.CategorySelectedCallback callback;
    /**
     * The dialog this list sits in, kept only to dismiss it after a pick.
     */
    private final AlertDialog dialog;

    public CategoryAdapter(ArrayList<Result> categories, DialogUtilities.CategorySelectedCallback callback, AlertDialog dialog) {
        this.categories = categories;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The Result is captured when the row is bound, so a recycled row reports the category it
        // was last bound to, not an earlier one.
        final Result category = categories.get(position);
        holder.name.setText(category.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dismiss, so it receives the choice while the dialog
                // is still showing.
                callback.onCategorySelected(category.getId(), category.getName());
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
