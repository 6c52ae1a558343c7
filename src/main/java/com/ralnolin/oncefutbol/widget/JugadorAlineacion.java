package com.ralnolin.oncefutbol.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolin.oncefutbol.R;

/**
 * Un jugador en la alineación: la camiseta del equipo con el número encima y el nombre debajo.
 * Sin imagen de camiseta se usa la camiseta genérica.
 */
public class JugadorAlineacion extends LinearLayout {

    public JugadorAlineacion(Context context, String shirt, String name, Bitmap shirtImage) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.jugador_alineacion, this, true);

        ImageView ivCamiseta = findViewById(R.id.ivCamiseta);
        if (shirtImage != null) {
            ivCamiseta.setImageBitmap(shirtImage);
        } else {
            ivCamiseta.setImageResource(R.drawable.camiseta_generica);
        }
        ((TextView) findViewById(R.id.tvNumeroCamiseta)).setText(shirt);
        ((TextView) findViewById(R.id.tvNombreJugador)).setText(name);
    }
}
