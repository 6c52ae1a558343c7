/*
 * Turns a list of minute-by-minute match incidents into ListView rows, each with a text line, an
 * icon and a share button. getView inflates a row and hands it to configurarElementos. That method
 * picks a string resource and icon from the incident type, formats the string with the incident's
 * text parts and renders it as HTML. The share button sends an analytics event and then offers the
 * shown text to other apps through the system chooser.
 */
package com.ralnolin.oncefutbol.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolin.oncefutbol.OnceApplication;
import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.entidades.incidentes.IncidentesMinutoMinuto;
import com.google.android.gms.analytics.HitBuilders;

import java.util.List;

public class ListViewIncidenciasAdapter extends ArrayAdapter<IncidentesMinutoMinuto> {

    /**
     * This is the same list handed to the ArrayAdapter superclass, and rows are read from it by
     * position.
     */
    private List<IncidentesMinutoMinuto> incidentes;

    /**
     * resource is passed only to the superclass; getView always inflates listview_incidencias_row
     * whatever value is given here.
     */
    public ListViewIncidenciasAdapter(Context context, int resource, List<IncidentesMinutoMinuto> incidentes){
        super(context, resource, incidentes);
        this.incidentes = incidentes;
    }

    private void configurarElementos(View vistaRow, int posicion){
        // Incidents without a minute are left as the bare inflated layout, with no text, icon or
        // share listener set.
        if(incidentes.get(posicion).getMinute() != null){
            ImageView ivIconoIncidencia = vistaRow.findViewById(R.id.ivIconIncidencia);
            final TextView tvIncidencia = vistaRow.findViewById(R.id.tvIncidencia);

            // Each case sets both the text and the icon; a type that matches no case leaves both
            // as the layout defines them.
            switch (incidentes.get(posicion).getTipoIncidente()){
                // The time-mark types, from kick-off through the penalty round, take no format
                // arguments and all share the same time icon.
                case IncidentesMinutoMinuto.INICIO_PARTIDO:
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_inicio_partido)));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_tiempo);
                    break;
                case IncidentesMinutoMinuto.FIN_PARTIDO:
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_fin_partido)));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_tiempo);
                    break;
                case IncidentesMinutoMinuto.FIN_PRIMER_TIEMPO:
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_fin_primer_tiempo)));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_tiempo);
                    break;
                case IncidentesMinutoMinuto.FIN_SEGUNDO_TIEMPO:
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_fin_segundo_tiempo)));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_tiempo);
                    break;
                case IncidentesMinutoMinuto.INICIO_SEGUNDO_TIEMPO:
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_inicio_segundo_tiempo)));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_tiempo);
                    break;
                case IncidentesMinutoMinuto.INICIO_TIEMPO_EXTRA:
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_inicio_tiempo_extra)));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_tiempo);
                    break;
                case IncidentesMinutoMinuto.RONDA_DE_PENALES:
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_inicio_penales)));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_tiempo);
                    break;
                case IncidentesMinutoMinuto.GOL:
                    // Goal texts take the first eight entries of getCadena() as format arguments,
                    // in order. Each goal incident must therefore carry at least eight parts, or
                    // get throws IndexOutOfBoundsException. The string resource decides which
                    // parts it shows and where.
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_gol, incidentes.get(posicion).getCadena().get(0), incidentes.get(posicion).getCadena().get(1), incidentes.get(posicion).getCadena().get(2), incidentes.get(posicion).getCadena().get(3), incidentes.get(posicion).getCadena().get(4), incidentes.get(posicion).getCadena().get(5), incidentes.get(posicion).getCadena().get(6), incidentes.get(posicion).getCadena().get(7))));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_gol);
                    break;
                // Penalty goals and own goals follow the same eight-argument rule and differ only
                // in the string resource; all three goal kinds share one icon.
                case IncidentesMinutoMinuto.GOL_PENAL:
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_gol_penal, incidentes.get(posicion).getCadena().get(0), incidentes.get(posicion).getCadena().get(1), incidentes.get(posicion).getCadena().get(2), incidentes.get(posicion).getCadena().get(3), incidentes.get(posicion).getCadena().get(4), incidentes.get(posicion).getCadena().get(5), incidentes.get(posicion).getCadena().get(6), incidentes.get(posicion).getCadena().get(7))));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_gol);
                    break;
                case IncidentesMinutoMinuto.GOL_AUTOGOL:
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_gol_autogol, incidentes.get(posicion).getCadena().get(0), incidentes.get(posicion).getCadena().get(1), incidentes.get(posicion).getCadena().get(2), incidentes.get(posicion).getCadena().get(3), incidentes.get(posicion).getCadena().get(4), incidentes.get(posicion).getCadena().get(5), incidentes.get(posicion).getCadena().get(6), incidentes.get(posicion).getCadena().get(7))));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_gol);
                    break;
                // Card texts use only the first four parts of getCadena(), so card incidents need
                // at least four.
                case IncidentesMinutoMinuto.TARJETA_AMARILLA:
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_tarjeta_amarilla, incidentes.get(posicion).getCadena().get(0), incidentes.get(posicion).getCadena().get(1), incidentes.get(posicion).getCadena().get(2), incidentes.get(posicion).getCadena().get(3))));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_tarjeta_amarilla);
                    break;
                // A double yellow reuses the red-card text but shows its own icon.
                case IncidentesMinutoMinuto.TARJETA_DOBLE_AMARILLA:
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_tarjeta_roja, incidentes.get(posicion).getCadena().get(0), incidentes.get(posicion).getCadena().get(1), incidentes.get(posicion).getCadena().get(2), incidentes.get(posicion).getCadena().get(3))));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_tarjeta_doble_amarilla);
                    break;
                case IncidentesMinutoMinuto.TARJETA_ROJA:
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_tarjeta_roja, incidentes.get(posicion).getCadena().get(0), incidentes.get(posicion).getCadena().get(1), incidentes.get(posicion).getCadena().get(2), incidentes.get(posicion).getCadena().get(3))));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_tarjeta_roja);
                    break;
                // A substitution needs at least five parts of getCadena() for its text.
                case IncidentesMinutoMinuto.CAMBIO:
                    tvIncidencia.setText(Html.fromHtml(vistaRow.getContext().getResources().getString(R.string.incidentes_cambios, incidentes.get(posicion).getCadena().get(0), incidentes.get(posicion).getCadena().get(1), incidentes.get(posicion).getCadena().get(2), incidentes.get(posicion).getCadena().get(3), incidentes.get(posicion).getCadena().get(4))));
                    ivIconoIncidencia.setImageResource(R.drawable.incidencias_ic_cambio);
                    break;
            }

            // The share button is wired inside the minute check, so rows without a minute get no
            // share action.
            ImageButton ibCompartir = vistaRow.findViewById(R.id.ibCompartir);
            ibCompartir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event is sent before the share sheet opens and is labelled
                    // with the exact text the row displays. It is therefore recorded even if the
                    // user cancels the chooser.
                    OnceApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("UI Action")
                            .setAction("Share incident")
                            .setLabel(tvIncidencia.getText().toString())
                            .build());

                    // The shared text is the rendered incident text followed by the app's link
                    // string. toString() drops the HTML styling and keeps only the characters.
                    // Wrapping the intent in a chooser asks the user for a target every time.
                    Intent compartir = new Intent(Intent.ACTION_SEND);
                    compartir.setType("text/plain");
                    compartir.putExtra(Intent.EXTRA_SUBJECT, v.getContext().getResources().getString(R.string.compartir_asunto));
                    compartir.putExtra(Intent.EXTRA_TEXT, tvIncidencia.getText().toString() + v.getContext().getResources().getString(R.string.compartir_once_link));
                    v.getContext().startActivity(Intent.createChooser(compartir, v.getContext().getResources().getString(R.string.compartir_en)));
                }
            });
        }
    }

    @Override
    public View getView(int posicion, View vistaReciclada, ViewGroup padre) {
        // getContext() must be an Activity, because its inflater is reached through a cast; any
        // other Context throws ClassCastException. A new row is inflated on every call and
        // vistaReciclada is not reused, so each call builds and wires a fresh row.
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();

        View vistaRow = inflater.inflate(R.layout.listview_incidencias_row, padre, false);
        configurarElementos(vistaRow, posicion);

        return vistaRow;
    }
}
