/*
 * Holds a standings header row whose view is shown as inflated, binding no data.
 */
package com.ralnolin.oncefutbol.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TableHeaderViewHolder extends RecyclerView.ViewHolder {

    public TableHeaderViewHolder(View view) {
        super(view);
    }
}
