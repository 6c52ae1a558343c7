/*
 * Binds one team row in a favourite-teams list: fillView writes the team name, both checkbox
 * states and the crest, then attaches a click handler to the notification checkbox. That handler
 * keeps the Team object, the checkbox and the favourites stored in PreferenciasUsuario in step, so
 * the preferences object given to the constructor is state that every row writes to. The crest is
 * read from a file under the app's files directory when one exists, otherwise a generic drawable
 * is shown.
 */
package com.ralnolin.oncefutbol.holders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.entidades.Team;
import com.ralnolin.oncefutbol.preferencias.PreferenciasUsuario;

import java.io.File;

public class FavoriteTeamsViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout rlEquipo;
    private TextView nombreEquipoFavorito;
    public CheckBox chkEquipoNotificacion;
    public CheckBox chkEquipoHincha;
    private ImageView ivEquipo;
    private final PreferenciasUsuario pref;
    private final boolean showFan;

    /**
     * pref is kept for the click handler built in fillView, and the views are looked up once so
     * rebinding a recycled row only changes their contents.
     */
    public FavoriteTeamsViewHolder(View view, PreferenciasUsuario pref, boolean showFan) {
        super(view);
        this.pref = pref;
        this.showFan = showFan;
        rlEquipo = view.findViewById(R.id.rlEquipo);
        nombreEquipoFavorito = view.findViewById(R.id.tvEquipo);
        chkEquipoNotificacion = view.findViewById(R.id.chkEquipoNotificacion);
        chkEquipoHincha = view.findViewById(R.id.chkEquipoHincha);
        ivEquipo = view.findViewById(R.id.ivEquipo);
    }

    public void fillView(Team item) {
        nombreEquipoFavorito.setText(item.getName());
        chkEquipoNotificacion.setChecked(item.isSeleccionadoNotificacion());
        chkEquipoHincha.setChecked(item.isSeleccionadoHincha());

        //Cargamos la imagen del escudo en la vista
        File imagen = new File(itemView.getContext().getFilesDir() + "/" + item.getLigaId() + "/" + item.getId() + "/schedule.png");
        // The crest path is filesDir/ligaId/teamId/schedule.png, so league 3 and team 17 read
        // <filesDir>/3/17/schedule.png.
        if (imagen.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imagen.getAbsolutePath());
            ivEquipo.setImageBitmap(myBitmap);
        } else
            ivEquipo.setImageDrawable(itemView.getResources().getDrawable(R.drawable.logo_generico_calendario_envivo));

        // The toggle reads the item's flag rather than the checkbox, forces both to the new value,
        // then adds or removes the team id in preferences; each bind replaces the previous
        // listener, so a recycled row acts on its current item.
        chkEquipoNotificacion.setOnClickListener(view -> {
            try {
                if (item.isSeleccionadoNotificacion()) {
                    chkEquipoNotificacion.setChecked(false);
                    item.setSeleccionadoNotificacion(false);
                    pref.removeEquiposFavoritos(item.getId());
                } else {
                    chkEquipoNotificacion.setChecked(true);
                    item.setSeleccionadoNotificacion(true);
                    pref.addEquipoFavorito(item.getId());
                }

                Log.d("Notificacion", "Equipo" + pref.getEquiposFavoritos());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
