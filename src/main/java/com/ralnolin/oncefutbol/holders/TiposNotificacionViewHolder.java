/*
 * Binds one notification-type row by copying the item's selected flag, name and icon into the
 * checkbox, label and image. The holder sets no click listener itself; the checkbox field is
 * public while the label and image stay private.
 */
package com.ralnolin.oncefutbol.holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.entidades.TipoNotificacion;

public class TiposNotificacionViewHolder extends RecyclerView.ViewHolder {

    public CheckBox chkTipoNotificacion;
    private ImageView ivTipoNotificacion;
    private TextView tvTipoNotificacion;

    public TiposNotificacionViewHolder(View view) {
        super(view);
        chkTipoNotificacion = view.findViewById(R.id.chkTipoNotificacion);
        ivTipoNotificacion = view.findViewById(R.id.ivTipoNotificacion);
        tvTipoNotificacion = view.findViewById(R.id.tvTipoNotificacion);
    }

    /**
     * Every bind overwrites all three views, so a recycled row shows only the new item's values.
     */
    public void llenarVista(TipoNotificacion notificacion) {
        chkTipoNotificacion.setChecked(notificacion.isSeleccionada());
        tvTipoNotificacion.setText(notificacion.getNombre());
        ivTipoNotificacion.setImageDrawable(notificacion.getIcon());
    }
}
