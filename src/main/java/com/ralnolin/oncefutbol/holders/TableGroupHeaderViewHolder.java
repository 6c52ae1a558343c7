/*
 * Binds a group title row in a standings table, showing the group name of the Standing passed in;
 * no other field of the Standing is used.
 */
package com.ralnolin.oncefutbol.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.entidades.Standing;

public class TableGroupHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView headerText;

    public TableGroupHeaderViewHolder(View view) {
        super(view);
        headerText = view.findViewById(R.id.tvCabecera);
    }

    public void fillView(Standing table) {
        headerText.setText(table.getGroup());
    }
}
