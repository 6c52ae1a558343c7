/*
 * Shows teams in a RecyclerView and, when fan mode is on, lets the user pick the team they
 * support. Every row gets a FavoriteTeamsViewHolder that shares the same preferences object and
 * showFan flag, and binding fills it from the team at that position. The fan flag lives on the
 * Team objects of the list passed in, which the click handler changes in place and copies into the
 * preferences.
 */
package com.ralnolin.oncefutbol.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.entidades.Team;
import com.ralnolin.oncefutbol.holders.FavoriteTeamsViewHolder;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;

import java.util.List;

public class FavoriteTeamsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Team> teams;
    private boolean showFan;
    private PreferenciasUsuario pref;

    public FavoriteTeamsAdapter(List<Team> teams, boolean showFan, PreferenciasUsuario pref){
        this.teams = teams;
        this.showFan = showFan;
        this.pref = pref;
    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.listview_equipos_favoritos_row, parent, false);

        return new FavoriteTeamsViewHolder(view, pref, showFan);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FavoriteTeamsViewHolder viewHolder = (FavoriteTeamsViewHolder) holder;

        viewHolder.fillView(teams.get(position));

        // The checkbox works as a single choice. Each team already marked is removed from
        // preferences, then only the tapped team keeps a flag, inverted from its old value.
        // Example: with A marked, tapping B clears A, then marks and saves B; tapping B again
        // clears it and saves nothing. notifyDataSetChanged redraws every row so the other ticks
        // disappear, and any exception is only printed.
        if(showFan) {
            viewHolder.chkEquipoHincha.setOnClickListener(v -> {
                try {
                    for (Team equipo : teams) {
                        if (equipo.isSeleccionadoHincha())
                            pref.removeEquiposHincha(equipo.getId(), equipo.getLigaId());
                        equipo.setSeleccionadoHincha(teams.get(position).getId().equals(equipo.getId()) ? !teams.get(position).isSeleccionadoHincha() : false);
                    }
                    if (teams.get(position).isSeleccionadoHincha())
                        pref.setEquiposHincha(teams.get(position).getId(), teams.get(position).getLigaId());

                    notifyDataSetChanged();
                    Log.d("Notificacion", "Hincha" + pref.getEquiposHincha());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            });
            viewHolder.chkEquipoHincha.setVisibility(View.VISIBLE);
        } else {
            viewHolder.chkEquipoHincha.setVisibility(View.GONE);
        }

        // A tap anywhere on the row runs the notification checkbox's click listener, so the whole
        // row acts as that checkbox.
        viewHolder.rlEquipo.setOnClickListener(v -> {
            Log.d("Notificacion", "rlEquipo");
            viewHolder.chkEquipoNotificacion.callOnClick();
        });
    }

    @Override
    public int getItemCount() {
        return teams.size();
    }
}
