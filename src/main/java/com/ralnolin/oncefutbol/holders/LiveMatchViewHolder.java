/*
 * Binds the header row shown above live matches; fillView takes no data and sets the header to a
 * fixed string resource, so every bind shows the same label.
 */
package com.ralnolin.oncefutbol.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.R;

public class LiveMatchViewHolder extends RecyclerView.ViewHolder {

    private TextView headerText;

    public LiveMatchViewHolder(View view) {
        super(view);
        headerText = view.findViewById(R.id.tvFechaCabecera);
    }

    public void fillView() {
        headerText.setText(headerText.getContext().getResources().getText(R.string.lv_calendario_adapter_cabecera_vivo));
    }

}
