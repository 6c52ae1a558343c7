/*
 * Renders championships in a spinner, with one layout for the closed spinner and another for the
 * drop-down list. Both paths inflate a fresh row and pass it to configurarElementos. That method
 * sets the name and the logo and, only in the drop-down, a checkbox that reflects the
 * championship's selection flag.
 */
package com.ralnolin.oncefutbol.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.entidades.Championship;

import java.io.File;
import java.util.List;

public class SpinnerLigasAdapter extends ArrayAdapter<Championship> {

    private List<Championship> ligas;
    private Context contexto;
    private boolean esOnboarding;

    public SpinnerLigasAdapter(Context context, int resource, List<Championship> ligas){
        super(context, resource, ligas);
        this.ligas = ligas;
        this.contexto = context;

        esOnboarding = false;
    }

    public SpinnerLigasAdapter(Context context, int resource, List<Championship> ligas, boolean esOnboarding){
        super(context, resource, ligas);
        this.ligas = ligas;
        this.contexto = context;

        this.esOnboarding = esOnboarding;
    }

    private void configurarElementos(View vistaRow, int posicion, boolean estaEnDropDown){
        TextView tvLiga = vistaRow.findViewById(R.id.tvLiga);
        tvLiga.setText(ligas.get(posicion).getName());

        ImageView ivLiga = vistaRow.findViewById(R.id.imgLiga);

        // Only the drop-down layout is asked for the checkbox. Unselected rows hide it with
        // INVISIBLE rather than GONE, so it still takes its space and the names stay aligned.
        if(estaEnDropDown){
            CheckBox chkLiga = vistaRow.findViewById(R.id.chkLiga);
            chkLiga.setChecked(ligas.get(posicion).isSelecionada());
            chkLiga.setVisibility(ligas.get(posicion).isSelecionada() ? View.VISIBLE : View.INVISIBLE);
        }

        Bitmap picture;
        // Logos are read from the app's private files directory, in a folder named by the
        // championship id; for example, id 7 gives <filesDir>/7/championshipLogo.png. Without that
        // file, the generic drawable is set as the view's background rather than as its image.
        File file = new File(contexto.getFilesDir() + "/" + ligas.get(posicion).getId() + "/championshipLogo.png");

        if(file.exists()) {
            picture = BitmapFactory.decodeFile(file.getAbsolutePath());
            ivLiga.setImageBitmap(picture);
        } else {
            ivLiga.setBackground(contexto.getResources().getDrawable(R.drawable.logo_generico_calendario_envivo));
        }
    }

    @Override
    public View getView(int posicion, View vistaReciclada, ViewGroup padre) {
        // Like getDropDownView, this needs getContext() to be an Activity for the cast, and it
        // does not reuse vistaReciclada.
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();

        View vistaRow = inflater.inflate(R.layout.spinner_ligas, padre, false);
        configurarElementos(vistaRow, posicion, false);

        return vistaRow;
    }

    @Override
    public View getDropDownView(int posicion, View vistaReciclada, ViewGroup padre) {
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();

        View vistaRow = inflater.inflate(R.layout.spinner_ligas_dropdown_row, padre, false);
        configurarElementos(vistaRow, posicion, true);

        return vistaRow;
    }
}
