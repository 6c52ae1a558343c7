package com.ralnolin.oncefutbol;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.ralnolin.oncefutbol.entidades.Championship;
import com.ralnolin.oncefutbol.entidades.Lineup;
import com.ralnolin.oncefutbol.entidades.Match;
import com.ralnolin.oncefutbol.entidades.NotificationData;
import com.ralnolin.oncefutbol.entidades.enums.MatchStatusEnum;
import com.ralnolin.oncefutbol.fragments.AlineacionesFragment;
import com.ralnolin.oncefutbol.fragments.IncidenciasFragment;
import com.ralnolin.oncefutbol.network.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Shows one match minute by minute. A header holds both teams and the score, and a single frame
 * swaps between the incidents fragment and one team's lineup. It opens either from a notification
 * (extra "notificationData" as JSON, with the match looked up over the network) or from a list
 * (extras "partidoSeleccionado" and "ligaSeleccionada").
 */
public class MinutoAMinutoActivity extends AppCompatActivity {

    // Almacena temporalmente las alineaciones de un partido el cual se va a mostrar
    private Map<String, Lineup> alineaciones;

    // Se utiliza en el fragment AlineacionesFragment para saber cuanto espacio se reservará para dibujar las líneas de los jugadores
    private int alturaLineaLayoutTitulares;
    private ImageView ivEquipoLocal;
    private ImageView ivEquipoVisitante;
    private RelativeLayout rlEquipoLocal;
    private RelativeLayout rlEquipoVisitante;
    private ImageView ibCerrarAlineaciones;
    private final String TAG = MinutoAMinutoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minuto_a_minuto);

        ivEquipoLocal = findViewById(R.id.ivEquipoLocal);
        ivEquipoVisitante = findViewById(R.id.ivEquipoVisitante);
        rlEquipoLocal = findViewById(R.id.rlEquipoLocal);
        rlEquipoVisitante = findViewById(R.id.rlEquipoVisitante);
        ibCerrarAlineaciones = findViewById(R.id.ibCerrarAlineaciones);

        // Por defecto se mostrará el fragment de incidencias (no de alineaciones)
        // por lo que el botón de cerrar alineaciones y los equipos no deben ser accesibles al inicio
        rlEquipoLocal.setEnabled(false);
        rlEquipoVisitante.setEnabled(false);
        ibCerrarAlineaciones.setEnabled(false);


        final TextView tvResultadoLocal = findViewById(R.id.tvResultadoLocal);
        final TextView tvResultadoVisitante = findViewById(R.id.tvResultadoVisitante);
        final TextView tvEquipoLocal = findViewById(R.id.tvEquipoLocal);
        final TextView tvEquipoVisitante = findViewById(R.id.tvEquipoVisitante);

        // Recibiendo información acerca del partido al cual se viene a ver minuto a minuto
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Toolbar toolbar = findViewById(R.id.app_bar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            try {
                Match partido = null;
                String cid;

                // Notification path: the JSON payload becomes NotificationData, and its CID is
                // also the folder name used below to find the team badges.
                if (extras.get("notificationData") != null) {
                    NotificationData data = new Gson().fromJson((String) extras.get("notificationData"), NotificationData.class);
                    Log.d("MinutoAMinutoActivity", "Data != null " + data);

                    cid = data.getCID();

                    // Without a connection the match cannot be looked up, so the main screen is
                    // started and setup stops here; finish() is not called on this activity.
                    if (!NetworkUtil.isConnected(this)) {
                        startActivity(new Intent(this, MainActivity.class));
                        return;
                    }

                    // verificarPartido blocks the calling thread until its requests complete, so
                    // it runs on a thread of its own while the dialog shows. The match found is
                    // then put in the extras and the activity recreated, showing it as from a list.
                    final ProgressDialog dialog = new ProgressDialog(this);
                    dialog.setTitle("Cargando");
                    dialog.setMessage("Cargando datos del partido...");
                    dialog.setCancelable(false);
                    dialog.show();
                    Log.d("MinutoAMinutoActivity", "Si tiene internet y muestra el dialogo");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Match encontrado = verificarPartido(data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An activity already destroyed, e.g. by a rotation, has
                                    // started a lookup of its own.
                                    if (isDestroyed()) {
                                        return;
                                    }
                                    dialog.dismiss();
                                    Log.d("MinutoAMinutoActivity", "Se acabaron los WS, el partido es: " + encontrado);

                                    // Null means the match was in neither the live nor the finished list, or a
                                    // request failed.
                                    if (encontrado == null) {
                                        startActivity(new Intent(MinutoAMinutoActivity.this, MainActivity.class));
                                        return;
                                    }
                                    getIntent().removeExtra("notificationData");
                                    getIntent().putExtra("partidoSeleccionado", encontrado).putExtra("ligaSeleccionada", cid);
                                    recreate();
                                }
                            });
                        }
                    }).start();
                    return;
                } else {
                    // El partido que será mostrado
                    partido = (Match) extras.get("partidoSeleccionado");

                    cid = (String) extras.get("ligaSeleccionada");
                }

                // Both paths hide the "live" header for matches that are not LIVE.
                if (!partido.getStatus().equals(MatchStatusEnum.LIVE)) {
                    findViewById(R.id.tvCabeceraEnVivo).setVisibility(View.INVISIBLE);
                }

                Log.d("MinutoAMinutoActivity", "Partido seleccionado: " + partido);

                // Asignando los iconos de los equipos por defecto los iconos del modo "active" ya que estos son por defecto los que se muestran
                File imgFileEquipoLocalActive = new File(MinutoAMinutoActivity.this.getFilesDir() + "/" + cid + "/" + partido.getHomeTeam().getId() + "/liveActive.png");
                if (imgFileEquipoLocalActive.exists()) {
                    Bitmap curThumb = BitmapFactory.decodeFile(imgFileEquipoLocalActive.getAbsolutePath());
                    // Poniendo el icono del equipo local al escudo correspondiente al modo active, en modo active el equipo está coloreado
                    ivEquipoLocal.setImageBitmap(curThumb);
                }
                File imgFileEquipoVisitanteActive = new File(MinutoAMinutoActivity.this.getFilesDir() + "/" + cid + "/" + partido.getAwayTeam().getId() + "/liveActive.png");
                if (imgFileEquipoVisitanteActive.exists()) {
                    Bitmap curThumb = BitmapFactory.decodeFile(imgFileEquipoVisitanteActive.getAbsolutePath());
                    // Poniendo el icono del equipo visitante al escudo correspondiente al modo active, en modo active el equipo está coloreado
                    ivEquipoVisitante.setImageBitmap(curThumb);
                }

                // An empty score string is shown as "0", so a result of {"", "2"} shows 0 and 2.
                // The result array must hold at least two entries.
                tvResultadoLocal.setText(partido.getResult()[0].equals("") ? "0" : partido.getResult()[0]);
                tvResultadoVisitante.setText(partido.getResult()[1].equals("") ? "0" : partido.getResult()[1]);

                tvEquipoLocal.setText(partido.getHomeTeam().getName());
                tvEquipoVisitante.setText(partido.getAwayTeam().getName());

                // Asignando los iconos de los equipos correspondientes al modo "inactive"
                final File imgFileEquipoLocalInactive = new File(MinutoAMinutoActivity.this.getFilesDir() + "/" + cid + "/" + partido.getHomeTeam().getId() + "/liveInactive.png");
                final File imgFileEquipoVisitanteInactive = new File(MinutoAMinutoActivity.this.getFilesDir() + "/" + cid + "/" + partido.getAwayTeam().getId() + "/liveInactive.png");

                // Final copy so the anonymous listeners below can capture the match.
                final Match partidoActual = partido;

                // Opening the home lineup makes the home badge active and disables home so it
                // cannot be reopened. The away badge turns inactive but is enabled so the user can
                // switch to it.
                rlEquipoLocal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Poniendo el icono del equipo visitante al escudo correspondiente al modo inactive, en modo inactive el equipo aparece en blanco y negro
                        if (imgFileEquipoVisitanteInactive.exists()) {
                            Bitmap curThumb = BitmapFactory.decodeFile(imgFileEquipoVisitanteInactive.getAbsolutePath());
                            ivEquipoVisitante.setImageBitmap(curThumb);
                        }

                        // Se habilita el equipo visitante para poder consultar sus alineaciones
                        rlEquipoVisitante.setEnabled(true);

                        // Poniendo el icono del equipo local al escudo correspondiente al modo active, en modo active el equipo está coloreado
                        if (imgFileEquipoLocalActive.exists()) {
                            Bitmap curThumb = BitmapFactory.decodeFile(imgFileEquipoLocalActive.getAbsolutePath());
                            ivEquipoLocal.setImageBitmap(curThumb);
                        }

                        // No se desea que el usuario ruede el equipo el cual se viene visualizando o se estaban viendo las alineaciones
                        rlEquipoLocal.setEnabled(false);

                        abrirFragmentoAlineaciones(partidoActual, true);
                    }
                });

                // Mirror of the home listener: shows the away lineup and leaves only the home team
                // tappable.
                rlEquipoVisitante.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Poniendo el icono del equipo local al escudo correspondiente al modo inactive, en modo inactive el equipo aparece en blanco y negro
                        if (imgFileEquipoLocalInactive.exists()) {
                            Bitmap curThumb = BitmapFactory.decodeFile(imgFileEquipoLocalInactive.getAbsolutePath());
                            ivEquipoLocal.setImageBitmap(curThumb);
                        }

                        // Se habilita el equipo local para poder consultar sus alineaciones
                        rlEquipoLocal.setEnabled(true);

                        // Poniendo el icono del equipo visitante al escudo correspondiente al modo active, en modo active el equipo está coloreado
                        if (imgFileEquipoVisitanteActive.exists()) {
                            Bitmap curThumb = BitmapFactory.decodeFile(imgFileEquipoVisitanteActive.getAbsolutePath());
                            ivEquipoVisitante.setImageBitmap(curThumb);
                        }

                        // No se desea que el usuario ruede el equipo el cual se viene visualizando o se estaban viendo las alineaciones
                        rlEquipoVisitante.setEnabled(false);

                        abrirFragmentoAlineaciones(partidoActual, false);
                    }
                });

                // Closing returns to incidents, puts both badges back in active mode and
                // re-enables both teams, matching the state after the first lineup was opened.
                ibCerrarAlineaciones.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        abrirFragmentoIncidencias(partidoActual);

                        // Poniendo el icono del equipo local al escudo correspondiente al modo active, en modo active el equipo está coloreado
                        if (imgFileEquipoLocalActive.exists()) {
                            Bitmap curThumb = BitmapFactory.decodeFile(imgFileEquipoLocalActive.getAbsolutePath());
                            ivEquipoLocal.setImageBitmap(curThumb);
                        }

                        // Restaurando el botón
                        rlEquipoLocal.setEnabled(true);

                        // Poniendo el icono del equipo visitante al escudo correspondiente al modo active, en modo active el equipo está coloreado
                        if (imgFileEquipoVisitanteActive.exists()) {
                            Bitmap curThumb = BitmapFactory.decodeFile(imgFileEquipoVisitanteActive.getAbsolutePath());
                            ivEquipoVisitante.setImageBitmap(curThumb);
                        }

                        // Restaurando el botón
                        rlEquipoVisitante.setEnabled(true);
                    }
                });

                // Tapping the pitch acts as a tap on the home team, but only while home is
                // enabled, that is, while incidents or the away lineup are showing.
                ImageView ivCancha = findViewById(R.id.ivCancha);
                ivCancha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rlEquipoLocal.isEnabled()) {
                            rlEquipoLocal.performClick();
                        }
                    }
                });

                abrirFragmentoIncidencias(partido);
            } catch (Exception e) {
                e.printStackTrace();
                // Like a missing match below, a screen that could not be built is closed.
                finish();
            }

        } else {
            // With no extras there is no match to show.
            finish();
        }

    }

    /**
     * Looks for the notified match first among the live matches of championship CID, then among
     * the finished ones. Both requests block on get(); an interrupted or failed request leaves the
     * result null.
     */
    private Match verificarPartido(NotificationData data) {
        Match partido = null;
        try {
            ArrayList<Championship> campeonatos = Ion.with(this)
                    .load("http://partidos.example:8080/servidor/ANDROID/matches?championships=" + data.getCID() + "&status=" + MatchStatusEnum.LIVE)
                    .setHeader("Once-Info", "0.1.1")
                    .as(new TypeToken<ArrayList<Championship>>() {
                    }).get();
            partido = verificarSiExisteEnLista(campeonatos, data);
            if (partido == null) {
                campeonatos = Ion.with(this)
                        .load("http://partidos.example:8080/servidor/ANDROID/matches?championships=" + data.getCID() + "&status=" + MatchStatusEnum.FIN)
                        .setHeader("Once-Info", "0.1.1")
                        .as(new TypeToken<ArrayList<Championship>>() {
                        }).get();
                partido = verificarSiExisteEnLista(campeonatos, data);
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return partido;
    }

    /**
     * Returns the match stored under MID in the first championship that contains it. A null list
     * or no hit gives null.
     */
    private Match verificarSiExisteEnLista(ArrayList<Championship> campeonatos, NotificationData data) {
        if (campeonatos != null) {
            for (Championship campeonato : campeonatos) {
                if (campeonato.getMatches().keySet().contains(data.getMID())) {
                    return campeonato.getMatches().get(data.getMID());
                }
            }
        }
        return null;
    }

    /**
     * Replaces the shared frame with the incidents fragment and hides the close button, which only
     * makes sense over a lineup.
     */
    private void abrirFragmentoIncidencias(Match partido) {
        // Se oculta el icono para cerrar el fragment de alineaciones
        ibCerrarAlineaciones.setVisibility(View.GONE);

        // Se configura el fragment manager y la transacción
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Pasándole al fragment el partido para luego suscribirse a sus incidencias
        Bundle bundle = new Bundle();
        bundle.putParcelable("partidoSeleccionado", partido);

        IncidenciasFragment fragment = new IncidenciasFragment();
        fragment.setArguments(bundle);

        ft.replace(R.id.frame_layout_minuto_alineaciones, fragment);
        ft.commit();
    }

    /**
     * rodarEquipoLocal picks which team's lineup is requested: true for home, false for away.
     * Errors are only printed and leave the current fragment in place.
     */
    private void abrirFragmentoAlineaciones(Match partido, boolean rodarEquipoLocal) {
        try {
            // Se muestra el icono para cerrar el fragment de alineaciones, es el que estaba oculto (gone)
            ibCerrarAlineaciones.setVisibility(View.VISIBLE);
            // Keeps the close button drawn above the frame that the fragment is about to fill.
            ibCerrarAlineaciones.bringToFront();

            // Se configura el fragment manager y la transacción
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            // Pasándole al fragment el id del partido, la liga y el id del equipo seleccionado para así poder obtener sus alineaciones
            Bundle bundle = new Bundle();
            bundle.putString("idPartidoSeleccionado", partido.getId());
            bundle.putString("ligaSeleccionada", partido.getChampionshipID());

            if (rodarEquipoLocal) {
                bundle.putString("idEquipoSeleccionado", partido.getHomeTeam().getId());
            } else {
                bundle.putString("idEquipoSeleccionado", partido.getAwayTeam().getId());
            }

            // Creando el nuevo fragment con los datos del partido en un Bundle
            AlineacionesFragment fragment = new AlineacionesFragment();
            fragment.setArguments(bundle);

            ft.replace(R.id.frame_layout_minuto_alineaciones, fragment);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the parent activity instead of whatever screen opened this one, which
        // matters when it was opened from a notification.
        NavUtils.navigateUpFromSameTask(this);
    }

    public Map<String, Lineup> getAlineaciones() {
        return alineaciones;
    }

    public void setAlineaciones(Map<String, Lineup> alineaciones) {
        this.alineaciones = alineaciones;
    }

    public int getAlturaLineaLayoutTitulares() {
        return alturaLineaLayoutTitulares;
    }

    /**
     * Only the first non-zero height is kept. For example, set(120) and then set(200) leaves 120.
     * Setting 0 leaves it open to a later value.
     */
    public void setAlturaLineaLayoutTitulares(int alturaLineaLayoutTitulares) {
        if (this.alturaLineaLayoutTitulares == 0) {
            this.alturaLineaLayoutTitulares = alturaLineaLayoutTitulares;
        }
    }
}
