/*
 * Binds one team row of a standings table: position, team name, points, matches played, crest and
 * goal difference. The crest comes from <filesDir>/championshipId/teamId/schedule.png when that
 * file exists, otherwise from a generic drawable. The goal difference is computed here from the
 * goals-for and goals-against strings.
 */
package com.ralnolin.oncefutbol.holders;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.entidades.Standing;

import java.io.File;

public class TableStandingViewHolder extends RecyclerView.ViewHolder {

    private TextView tvPosition;
    private ImageView ivTeam;
    private TextView tvTeam;
    private TextView tvPoints;
    private TextView tvGoalDifference;
    private TextView tvMatchesPlayed;

    public TableStandingViewHolder(View view) {
        super(view);
        tvPosition = view.findViewById(R.id.tvPosicion);
        ivTeam = view.findViewById(R.id.ivEquipo);
        tvTeam = view.findViewById(R.id.tvEquipo);
        tvPoints = view.findViewById(R.id.tvPuntos);
        tvGoalDifference = view.findViewById(R.id.tvGolDiferencia);
        tvMatchesPlayed = view.findViewById(R.id.tvPartidosJugados);
    }

    public void fillView(Standing posicion) {
        tvPosition.setText(String.valueOf(posicion.getPosition()));
        tvTeam.setText(posicion.getNombreEquipo());
        tvPoints.setText(posicion.getPoints());
        tvMatchesPlayed.setText(posicion.getPlayed());

        // Cargamos la imagen del escudo en la vista
        File imgLocal = new File(ivTeam.getContext().getFilesDir() + "/" + posicion.getChampionshipId() + "/" + posicion.getTeamID() + "/" + "schedule.png");
        // Both branches set an image, so a recycled row never keeps the previous team's crest.
        if (imgLocal.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgLocal.getAbsolutePath());
            ivTeam.setImageBitmap(myBitmap);
        } else
            ivTeam.setImageDrawable(ivTeam.getResources().getDrawable(R.drawable.logo_generico_calendario_envivo));


        try {
            // Goals for "45" against "30" give 15, and "10" against "14" give -4. If either string
            // is not an integer, including an empty one, parsing throws and the catch shows a dash
            // instead.
            int goles = Integer.parseInt(posicion.getGoalsFor()) - Integer.parseInt(posicion.getGoalsAgainst());
            tvGoalDifference.setText(String.valueOf(goles));
        } catch (NumberFormatException e) {
            //En caso de no poder convertir el número mostramos un guion
            Log.e("TableStandingViewHolder", "Error converting goal difference");
            tvGoalDifference.setText("-");
        }

    }

}
