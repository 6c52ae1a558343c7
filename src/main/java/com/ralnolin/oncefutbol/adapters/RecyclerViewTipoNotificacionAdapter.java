/*
 * Lists notification types with a checkbox per row and reports row taps to a
 * TipoNotificacionItemClickListener; rows are filled from the list by position.
 */
package com.ralnolin.oncefutbol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.entidades.TipoNotificacion;
import com.ralnolin.oncefutbol.holders.TiposNotificacionViewHolder;
import com.ralnolin.oncefutbol.listeners.TipoNotificacionItemClickListener;

import java.util.List;

public class RecyclerViewTipoNotificacionAdapter extends RecyclerView.Adapter<TiposNotificacionViewHolder>{

    private List<TipoNotificacion> tipoNotificaciones;
    private TipoNotificacionItemClickListener listener;

    public RecyclerViewTipoNotificacionAdapter(List<TipoNotificacion> tipoNotificaciones, TipoNotificacionItemClickListener listener) {
        this.tipoNotificaciones = tipoNotificaciones;
        this.listener = listener;
    }

    @Override
    public TiposNotificacionViewHolder onCreateViewHolder(ViewGroup padre, int tipoVista) {
        View vista = LayoutInflater.from(padre.getContext()).inflate(R.layout.notification_type_row, padre, false);
        TiposNotificacionViewHolder viewHolder = new TiposNotificacionViewHolder(vista);

        // The listener is attached once per created holder, not on each bind. It therefore asks
        // getAdapterPosition() for the row's current position at tap time instead of keeping one.
        // The checkbox is toggled before the callback runs, so the listener sees the new state.
        // The position can be RecyclerView.NO_POSITION (-1) while an update is pending.
        vista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.chkTipoNotificacion.setChecked(!viewHolder.chkTipoNotificacion.isChecked());
                listener.onItemClick(v, viewHolder.getAdapterPosition());
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TiposNotificacionViewHolder vista, int posicion) {
        vista.llenarVista(tipoNotificaciones.get(posicion));
    }

    @Override
    public int getItemCount() {
        return tipoNotificaciones.size();
    }
}
