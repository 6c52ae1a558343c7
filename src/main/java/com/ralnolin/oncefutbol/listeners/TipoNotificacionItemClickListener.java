package com.ralnolin.oncefutbol.listeners;

import android.view.View;

/**
 * Toque sobre una fila de la lista de tipos de notificación.
 */
public interface TipoNotificacionItemClickListener {
    void onItemClick(View view, int position);
}
