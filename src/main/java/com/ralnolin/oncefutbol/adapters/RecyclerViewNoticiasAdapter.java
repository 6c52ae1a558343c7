/*
 * Shows a list of RSS news items in a RecyclerView with a single row layout, and fills each bound
 * NoticiaHolder from the item at its position. The list is held by reference, so changes to it
 * appear only after the caller notifies the adapter.
 */
package com.ralnolin.oncefutbol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.holders.NoticiaHolder;
import com.ralnolin.oncefutbol.parser.NoticiaRSS;

import java.util.List;

public class RecyclerViewNoticiasAdapter extends RecyclerView.Adapter<NoticiaHolder> {

    private List<NoticiaRSS> noticias;

    public RecyclerViewNoticiasAdapter(List<NoticiaRSS> noticiasRSS){
        this.noticias = noticiasRSS;
    }

    @Override
    public NoticiaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_noticias_row, parent, false);

        return new NoticiaHolder(vista);
    }

    @Override
    public void onBindViewHolder(NoticiaHolder holder, int position) {
        holder.llenarVista(noticias.get(position));
    }

    @Override
    public int getItemCount() {
        return noticias.size();
    }
}
