/*
 * Binds one match row and opens the minute-by-minute screen when the row is tapped. fillView
 * stores the match in mPartido, which onClick later reads, so a row must be bound before a tap can
 * do anything. Binding shows the local kick-off time, chooses from the match status which of the
 * score and the clock icon is visible, formats the score, and loads both crests from files under
 * the app's files directory, falling back to a generic drawable.
 */
package com.ralnolin.oncefutbol.holders;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnolin.oncefutbol.MinutoAMinutoActivity;
import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.entidades.Match;
import com.ralnolin.oncefutbol.entidades.enums.MatchStatusEnum;

import java.io.File;

public class MatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Match mPartido;
    private TextView tvHoraPartido;
    private ImageView ivHora;
    private TextView resultado;
    private TextView nombreEquipoLocal;
    private TextView nombreEquipoVisitante;
    private ImageView imgEquipoLocal;
    private ImageView imgEquipoVisitante;

    /**
     * The holder itself is the row's click listener, so one listener serves whatever match is
     * bound when the tap happens.
     */
    public MatchViewHolder(View view) {
        super(view);
        view.setOnClickListener(this);

        tvHoraPartido = view.findViewById(R.id.tvHora);
        ivHora = view.findViewById(R.id.ivHora);
        resultado = view.findViewById(R.id.tvResultado);
        nombreEquipoLocal = view.findViewById(R.id.tvEquipoLocal);
        nombreEquipoVisitante = view.findViewById(R.id.tvEquipoVisitante);
        imgEquipoLocal = view.findViewById(R.id.ivEquipoLocal);
        imgEquipoVisitante = view.findViewById(R.id.ivEquipoVisitante);
    }

    public void fillView(Match partido) {
        // Kept so onClick sends the same match that this row displays.
        mPartido = partido;

        //Rellenamos la vista con los datos del partido
        tvHoraPartido.setText(mPartido.getFechaHoraLocal().toString("HH:mm"));
        // Only LIVE recolours the time and removes the clock with GONE; the others keep the row's
        // own time colour. The other branches hide with INVISIBLE, which keeps that view's space.
        tvHoraPartido.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textoSecundario));
        if (mPartido.getStatus().equals(MatchStatusEnum.LIVE)) { //El partido está en vivo
            tvHoraPartido.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorSecondaryText));
            resultado.setVisibility(View.VISIBLE);
            ivHora.setVisibility(View.GONE);
        } else if (mPartido.getStatus().equals(MatchStatusEnum.SCHED)) { //El partido no se ha jugado
            resultado.setVisibility(View.INVISIBLE);
            ivHora.setVisibility(View.VISIBLE);
        } else {
            resultado.setVisibility(View.VISIBLE);
            ivHora.setVisibility(View.INVISIBLE);
        }

        //Rellenamos el marcador
        String[] parts = mPartido.getResult();
        // Each side falls back to a dash when empty, so a result of {"2", ""} shows as 2:- and
        // {"", ""} as -:-; getResult must return at least two entries.
        String part1 = parts[0].equals("") ? "-" : parts[0];
        String part2 = parts[1].equals("") ? "-" : parts[1];
        resultado.setText(part1 + ":" + part2);

        nombreEquipoLocal.setText(mPartido.getHomeTeam().getName());
        nombreEquipoVisitante.setText(mPartido.getAwayTeam().getName());

        //Cargamos la imagen del escudo en la vista local
        File imgLocal = new File(itemView.getContext().getFilesDir() + "/" + mPartido.getChampionshipID() + "/" + mPartido.getHomeTeam().getId() + "/" + "schedule.png");
        // Crest files are keyed by championship and team id: championship 5 and home team 12 read
        // <filesDir>/5/12/schedule.png, and the visitor below uses the same layout with the away
        // team id.
        if (imgLocal.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgLocal.getAbsolutePath());
            imgEquipoLocal.setImageBitmap(myBitmap);
        } else
            imgEquipoLocal.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.logo_generico_calendario_envivo));

        //Cargamos la imagen del escudo visitante
        File imgVisitante = new File(itemView.getContext().getFilesDir() + "/" + mPartido.getChampionshipID() + "/" + mPartido.getAwayTeam().getId() + "/" + "schedule.png");
        if (imgVisitante.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgVisitante.getAbsolutePath());
            imgEquipoVisitante.setImageBitmap(myBitmap);
        } else
            imgEquipoVisitante.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.logo_generico_calendario_envivo));
    }

    @Override
    public void onClick(View view) {
        // A scheduled match has no minute-by-minute data, so the tap is ignored; every other
        // status opens the detail screen. Any exception, including one from a tap before fillView
        // has stored a match, is caught and only printed.
        try {
            //Si el partido no se ha jugado todavía
            if (mPartido.getStatus().equals(MatchStatusEnum.SCHED))
                return;

            Intent i = new Intent(itemView.getContext(), MinutoAMinutoActivity.class);
            i.putExtra("partidoSeleccionado", mPartido);
            i.putExtra("ligaSeleccionada", mPartido.getChampionshipID());
            itemView.getContext().startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
