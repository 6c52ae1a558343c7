/*
 * Binds one news row and opens the full article screen on tap. llenarVista stores the NoticiaRSS
 * item that onClick then passes as the "noticia" extra, so a tap sends the item last bound to this
 * recycled row. The image is loaded asynchronously through Ion.
 */
package com.ralnolin.oncefutbol.holders;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.NoticiaIndependienteActivity;
import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.parser.NoticiaRSS;
import com.koushikdutta.ion.Ion;

public class NoticiaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView tituloNoticia;
    private final ImageView imgNoticia;
    private final TextView pubDateNoticia;
    private NoticiaRSS noticia;

    public NoticiaHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        tituloNoticia = itemView.findViewById(R.id.tvTitulo);
        imgNoticia = itemView.findViewById(R.id.imgNoticia);
        pubDateNoticia = itemView.findViewById(R.id.tvPubDate);
    }

    /**
     * The generic news logo is shown both while the image is loading and when the load fails, and
     * the loaded image is scaled with centerInside to fit the view.
     */
    public void llenarVista(NoticiaRSS noticia) {
        this.noticia = noticia;

        //Cargamos datos en la vista
        tituloNoticia.setText(noticia.getTitle());
        //Se utiliza Ion para cargar las imágenes de forma asíncrona
        Ion.with(imgNoticia)
                .placeholder(R.drawable.logo_generico_noticias)
                .centerInside()
                .error(R.drawable.logo_generico_noticias)
                .load(noticia.getImageUrl());
        //Si la noticia no tiene fecha se deja el texto vacío
        pubDateNoticia.setText(noticia.getPubDate() == null ? "" : noticia.getPubDate());
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(view.getContext(), NoticiaIndependienteActivity.class);
        i.putExtra("noticia", noticia);
        view.getContext().startActivity(i);
    }
}
