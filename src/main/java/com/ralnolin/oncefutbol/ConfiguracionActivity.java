/*
 * Shows one configuration screen in the single fragment container, choosing the fragment from the
 * "CONFIG" string extra: "HINCHA" adds FavoriteTeamsFragment and "FAVORITOS" adds
 * TiposNotificacionFragment.
 */
package com.ralnolin.oncefutbol;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ralnolin.oncefutbol.fragments.FavoriteTeamsFragment;
import com.ralnolin.oncefutbol.fragments.TiposNotificacionFragment;

public class ConfiguracionActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracion);

        try {
            String tipoConfiguracion = getIntent().getStringExtra("CONFIG");
            if (findViewById(R.id.fragment_container) != null) {
                // On recreation the fragment manager restores the fragment added before, so adding
                // again here would stack a second copy.
                if (savedInstanceState != null) {
                    return;
                }

                // With no "CONFIG" extra, tipoConfiguracion is null and equals throws, which the
                // catch turns into finish(). Any other value leaves the container empty.
                if (tipoConfiguracion.equals("HINCHA")) {
                    FavoriteTeamsFragment categorias = new FavoriteTeamsFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, categorias).commit();
                }

                if (tipoConfiguracion.equals("FAVORITOS")) {
                    TiposNotificacionFragment tiposNotificacion = new TiposNotificacionFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tiposNotificacion).commit();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
