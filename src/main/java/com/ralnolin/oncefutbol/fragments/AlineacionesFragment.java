/*
 * Shows one team's lineup for a match: starters as rows of player views laid out by the formation,
 * substitutes in a flow layout, and a top banner ad. onCreateView reads team, match and league ids
 * from the arguments, loads the team's shirt bitmap from app files and starts the ad.
 * onViewCreated takes the row height and the lineups map cached on MinutoAMinutoActivity; when no
 * map is cached it downloads one with Ion and stores it back on the activity. crearGrid splits
 * players by status and builds each starter row through crearHorizontalScroll. The no-data views
 * report a missing connection or missing data.
 */
package com.ralnolin.oncefutbol.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnolin.oncefutbol.MinutoAMinutoActivity;
import com.ralnolin.oncefutbol.OnceApplication;
import com.ralnolin.oncefutbol.R;
import com.ralnolin.oncefutbol.entidades.Lineup;
import com.ralnolin.oncefutbol.entidades.Player;
import com.ralnolin.oncefutbol.listeners.CustomBannerAdListener;
import com.ralnolin.oncefutbol.network.NetworkUtil;
import com.ralnolin.oncefutbol.widget.JugadorAlineacion;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class AlineacionesFragment extends Fragment {

    private final String TAG = "AlineacionesFragment";

    /**
     * Stays null when shirt.png does not exist for this league and team; it is still passed to
     * every JugadorAlineacion.
     */
    private Bitmap bitmapCamisetaEquipo;

    // Views
    private LinearLayout llTitulares;
    private FlowLayout llSuplentes;
    private AdView publicidadTop;
    // Nodata
    private ImageView ivNoData;
    private TextView tvNoData;

    /**
     * Height of llTitulares in pixels, shared through MinutoAMinutoActivity; crearHorizontalScroll
     * divides it to size each row, so rows built while it is 0 get zero height.
     */
    private int alturaLineaLayoutTitulares;

    /**
     * All three stay null when the fragment has no arguments.
     */
    private String idEquipoSeleccionado, idLigaSeleccionada, idPartidoSeleccionado;

    /**
     * Keyed by team id; crearGrid reads only the entry for idEquipoSeleccionado.
     */
    private Map<String, Lineup> alineaciones;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_alineaciones, container, false);
        // No data
        ivNoData = viewRoot.findViewById(R.id.ivNoData);
        tvNoData = viewRoot.findViewById(R.id.tvNoData);

        if (getArguments() != null) {
            idEquipoSeleccionado = getArguments().getString("idEquipoSeleccionado");
            idPartidoSeleccionado = getArguments().getString("idPartidoSeleccionado");
            idLigaSeleccionada = getArguments().getString("ligaSeleccionada");
        }
        // Builds filesDir/league/team/shirt.png; with null ids the segments read "null".
        File f = new File(getActivity().getFilesDir() + "/" + idLigaSeleccionada + "/" + idEquipoSeleccionado + "/" + "shirt.png");
        if (f.exists()) {
            bitmapCamisetaEquipo = BitmapFactory.decodeFile(f.getAbsolutePath());
        }
        // Publicidad top
        RelativeLayout viewPublicidadTop = viewRoot.findViewById(R.id.publicidadTop);
        // The ad view is built in code. Its layout params can be cast only after addView, because
        // the RelativeLayout assigns default RelativeLayout.LayoutParams at that point; the
        // centering rule is then added to them.
        publicidadTop = new AdView(viewRoot.getContext());
        publicidadTop.setAdSize(AdSize.BANNER);
        publicidadTop.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        viewPublicidadTop.addView(publicidadTop);
        RelativeLayout.LayoutParams layoutParamsTop = (RelativeLayout.LayoutParams) publicidadTop.getLayoutParams();
        layoutParamsTop.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        publicidadTop.setLayoutParams(layoutParamsTop);
        publicidadTop.setAdListener(new CustomBannerAdListener(CustomBannerAdListener
                .ANUNCIO_TOP, publicidadTop));
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad is requested as soon as the view is created, independent of the lineup download.
        publicidadTop.loadAd(adRequest);
        // Views
        llTitulares = viewRoot.findViewById(R.id.llTitulares);
        // The FlowLayout wraps substitutes onto new lines as they fill the width.
        llSuplentes = viewRoot.findViewById(R.id.llSuplentes);

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Obtener de la actividad de los minutos la altura del layout llTitulares (donde se mostrarán las lineas de jugadores).
        alturaLineaLayoutTitulares = ((MinutoAMinutoActivity) getActivity()).getAlturaLineaLayoutTitulares();
        // Zero means no fragment has measured llTitulares yet. A one-shot global layout listener
        // then stores the measured height on the activity and reads it back, so later fragments
        // skip this step.
        if (alturaLineaLayoutTitulares == 0) {
            final ViewTreeObserver observer = llTitulares.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            /* remove the listener so you only get called once */
                            ((MinutoAMinutoActivity) getActivity()).setAlturaLineaLayoutTitulares(llTitulares.getHeight());
                            alturaLineaLayoutTitulares = ((MinutoAMinutoActivity) getActivity()).getAlturaLineaLayoutTitulares();
                            // removeOnGlobalLayoutListener exists only from API 16; older devices
                            // need the deprecated removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                observer.removeOnGlobalLayoutListener(this);
                            } else {
                                observer.removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
        }
        // A cached map is reused, so showing this fragment again does not trigger a new download;
        // any exception on this path falls back to downloading.
        try {
            if (((MinutoAMinutoActivity) getActivity()).getAlineaciones() == null) {
                obtenerAlineaciones();
            } else {
                alineaciones = ((MinutoAMinutoActivity) getActivity()).getAlineaciones();
                crearGrid();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            obtenerAlineaciones();
        }
    }

    /**
     * Requests the match's lineups as a JSON map from team id to Lineup, or shows the
     * no-connection message when there is no network.
     */
    private void obtenerAlineaciones() {
        // Obtengo la info de la URL
        if (NetworkUtil.isConnected(getActivity())) {
            mostrarErrorNoInternet(false);
            // The anonymous TypeToken subclass keeps the generic Map<String, Lineup> type so Ion
            // can deserialize the body into it.
            Ion.with(getActivity())
                    .load("GET", "http://lineups.example:8080/server/ANDROID/matches/" + idPartidoSeleccionado + "/lineups")
                    .setHeader("Once-Info", "0.1.1")
                    .setHeader("Accept", "application/json")
                    .as(new TypeToken<Map<String, Lineup>>() {
                    })
                    .setCallback(new FutureCallback<Map<String, Lineup>>() {
                        @Override
                        public void onCompleted(Exception e, Map<String, Lineup> lineups) {
                            // mostrarErrorNoData checks isAdded itself, so these error paths do
                            // nothing visible once the fragment is detached.
                            if (e != null) {
                                e.printStackTrace();
                                mostrarErrorNoData(true);
                                return;
                            }
                            if (lineups == null) {
                                mostrarErrorNoData(true);
                                return;
                            }
                            // A fragment that has left its activity has nowhere to show them.
                            if (!isAdded()) {
                                return;
                            }
                            mostrarErrorNoData(false);
                            alineaciones = lineups;
                            ((MinutoAMinutoActivity) getActivity()).setAlineaciones(alineaciones);
                            crearGrid();
                        }
                    });
        } else {
            mostrarErrorNoInternet(true);
        }
    }

    /**
     * Fills llTitulares and llSuplentes from the selected team's Lineup. Any failure, such as a
     * missing team entry, a null status or a non-numeric formation part, falls to the outer catch,
     * which shows the no-data message.
     */
    private void crearGrid() {
        try {
            Lineup lineupActual = alineaciones.get(idEquipoSeleccionado);
            // A formation such as "4-4-2" splits into ["4", "4", "2"], giving one row per part
            // after the goalkeeper row.
            String[] formacion = lineupActual.getFormation().split("-");
            Log.d(TAG, "Formación: " + Arrays.toString(formacion));
            Log.d(TAG, "Lineup: " + lineupActual);
            Log.d(TAG, "Altura: " + alturaLineaLayoutTitulares);

            // Separo a los jugadores en titulares (status "1") y suplentes.
            List<Player> jugadoresTitulares = new ArrayList<>();
            List<Player> jugadoresSuplentes = new ArrayList<>();
            // Player order follows the map's iteration order, and the first starter in that order
            // is treated as the goalkeeper.
            List<Player> jugadores = new ArrayList<>(lineupActual.getPlayers().values());
            for (Player player : jugadores) {
                if (player.getStatus().equals("1")) {
                    jugadoresTitulares.add(player);
                } else {
                    jugadoresSuplentes.add(player);
                }
            }
            if (!jugadoresTitulares.isEmpty()) {
                List<HorizontalScrollView> listaLineasPlanteles = new ArrayList<>(formacion.length);
                // Primero el arquero
                HorizontalScrollView linea = crearHorizontalScroll(true, formacion.length + 1, jugadoresTitulares.get(0));
                listaLineasPlanteles.add(linea);

                // Removing the goalkeeper makes index 0 the first outfield starter, which is where
                // the subList windows begin.
                jugadoresTitulares.remove(0);

                // desde and hasta bound the current row's slice of starters; reintento counts how
                // many players have been dropped from that row so far.
                int desde = 0;
                int hasta = 0;
                int reintento = 0;

                for (int i = 0; i < formacion.length; i++) {
                    // A non-numeric part throws here, outside the inner try, so it reaches the
                    // outer catch.
                    int cantParaEstaFila = Integer.parseInt(formacion[i]);
                    try {
                        int divisor = formacion.length + 1;
                        // Si faltan jugadores para la fila, se reintenta con uno menos por cada intento fallido
                        if (reintento > 0) {
                            cantParaEstaFila -= reintento;
                        }
                        // Once no starters remain, the retries lower the count to zero and an
                        // empty row is added. Starters beyond the formation's total are never
                        // shown.
                        hasta = desde + cantParaEstaFila;
                        // subList throws when fewer starters remain than the row needs. The catch
                        // then repeats the same row with one player fewer each time. Example: 10
                        // outfield starters left and "4-4-3" gives rows 4, 4, then 2.
                        linea = crearHorizontalScroll(false, divisor, jugadoresTitulares.subList(desde, hasta).toArray(new Player[cantParaEstaFila]));
                        // Resetting lets the next row start again from its full formation count.
                        if (reintento > 0) {
                            reintento = 0;
                        }
                        listaLineasPlanteles.add(linea);
                        desde = hasta;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        reintento++;
                        // Decrementing i repeats the same formation row on the next pass.
                        i--;
                    }
                }

                // The rows were built goalkeeper first; reversing them adds the goalkeeper row to
                // llTitulares last.
                Collections.reverse(listaLineasPlanteles);
                for (final HorizontalScrollView horizontalScrollView : listaLineasPlanteles) {
                    llTitulares.addView(horizontalScrollView);
                    // The 500 ms delay lets the row be laid out before scrolling it to a fifth of
                    // getMaxScrollAmount, which depends on the view's size.
                    horizontalScrollView.postDelayed(new Runnable() {

                                                         @Override
                                                         public void run() {
                                                             horizontalScrollView
                                                                     .smoothScrollTo(horizontalScrollView.getMaxScrollAmount() / 5, 0);
                                                         }
                                                     },
                            500);
                }
            }
            if (!jugadoresSuplentes.isEmpty()) {
                for (Player suplente : jugadoresSuplentes) {
                    JugadorAlineacion jugadorSuplente = new JugadorAlineacion(getActivity(),
                            suplente.getShirt(),
                            suplente.getName(),
                            bitmapCamisetaEquipo);
                    llSuplentes.addView(jugadorSuplente);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mostrarErrorNoData(true);
        }
        // These logs run even after a failure, because they sit outside the try.
        Log.d(TAG, "Hijos de llTitulares: " + llTitulares.getChildCount());
        Log.d(TAG, "Hijos de llSuplentes: " + llSuplentes.getChildCount());
    }

    /**
     * Crea un horizontalScrollView mediante un estilo ubicado en styles.xml, le agrega un linearLayout
     * y a éste le agrega una cantidad indeterminada de vistas del tipo JugadorAlineacion recibidos
     * a través del argumento 'players'.
     *
     * @param hayQueAgregarMargenInf Si es true, agrega un margen inferior.
     * @param alturaDivisor          La altura de la línea es alturaLineaLayoutTitulares * 1.05
     *                               dividido este valor; se pasa formacion.length + 1 (las líneas
     *                               de la formación y el arquero).
     * @param players                Los diferentes jugadores que recibe, para poder instanciarlos.
     * @return Un horizontalScrollView con n hijos.
     */
    private HorizontalScrollView crearHorizontalScroll(boolean hayQueAgregarMargenInf, int alturaDivisor, Player... players) {
        Log.d(TAG, "crearHorizontalScroll recibió: " + players.length + "\n" + Arrays.toString(players));

        // With a height of 800 and a divisor of 4, (int)(1.05 × 800 / 4) gives 210 px per row.
        LinearLayout.LayoutParams paramsScroll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (1.05 * alturaLineaLayoutTitulares / alturaDivisor));
        if (hayQueAgregarMargenInf) {
            // Converts 10 dp to pixels, and the +0.5f rounds the result: at density 2.625 this
            // gives 26.75, truncated to 26.
            int px = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
            paramsScroll.bottomMargin = px;
        } else {
            paramsScroll.bottomMargin = 0;
        }
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getActivity(), null, R.style.AlineacionesHorizontalScrollViewStyle);
        horizontalScrollView.setLayoutParams(paramsScroll);

        // A HorizontalScrollView accepts only one direct child, so every player view goes into
        // this single horizontal LinearLayout.
        LinearLayout linearHorizontal = new LinearLayout(getActivity());
        linearHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        linearHorizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        for (Player player : players) {
            JugadorAlineacion jugadorAlineacion = new JugadorAlineacion(getActivity(), player.getShirt(), player.getName(), bitmapCamisetaEquipo);
            linearHorizontal.addView(jugadorAlineacion);
        }
        horizontalScrollView.addView(linearHorizontal);
        return horizontalScrollView;
    }

    /**
     * Unlike mostrarErrorNoData, this has no isAdded check; it is called only synchronously from
     * obtenerAlineaciones.
     */
    private void mostrarErrorNoInternet(boolean mostrar) {
        if (mostrar) {
            ivNoData.setBackground(getResources().getDrawable(R.drawable.mensaje_no_conex_4pul));
            tvNoData.setText("");
            // Raises the static actualizarAlRegresarInternet flag on OnceApplication.
            OnceApplication.actualizarAlRegresarInternet = true;
        } else {
            ivNoData.setImageBitmap(null);
            tvNoData.setText("");
        }
    }

    private void mostrarErrorNoData(boolean mostrar) {
        // The Ion callback can fire after the fragment has left its activity, and getResources
        // needs an attached fragment.
        if (isAdded()) {
            if (mostrar) {
                ivNoData.setImageBitmap(null);
                tvNoData.setText(getResources().getString(R.string.error_no_data));
            } else {
                ivNoData.setImageBitmap(null);
                tvNoData.setText("");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner ad view before the fragment's own teardown.
        publicidadTop.destroy();
        super.onDestroy();
    }
}
