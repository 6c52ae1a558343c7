package com.ralnolin.oncefutbol.preferencias;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnolin.oncefutbol.commons.Constantes;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Preferencias del usuario guardadas en SharedPreferences: onboarding, liga seleccionada, ligas
 * activas, equipos favoritos, equipo hincha por liga y tipos de notificación. Los conjuntos se
 * devuelven y se guardan siempre como copias, nunca el Set que entrega SharedPreferences.
 */
public class PreferenciasUsuario {

    private static final String NOMBRE_PREFERENCIAS = "preferenciasUsuario";
    private static final String KEY_ONBOARDING_COMPLETADO = "onBoardingCompletado";
    private static final String KEY_LIGAS_ACTIVAS = "ligasActivas";
    private static final String KEY_EQUIPOS_FAVORITOS = "equiposFavoritos";
    private static final String KEY_EQUIPOS_HINCHA = "equiposHincha";
    private static final String KEY_TIPOS_NOTIFICACION = "tiposNotificacion";
    // Cada equipo hincha se guarda como "<liga>|<equipo>", uno por liga.
    private static final String SEPARADOR_HINCHA = "|";

    private final SharedPreferences preferencias;

    public PreferenciasUsuario(Context context) {
        preferencias = context.getSharedPreferences(NOMBRE_PREFERENCIAS, Context.MODE_PRIVATE);
    }

    public boolean getOnBoardingCompletado() {
        return preferencias.getBoolean(KEY_ONBOARDING_COMPLETADO, false);
    }

    public void setOnBoardingCompletado(boolean completado) {
        preferencias.edit().putBoolean(KEY_ONBOARDING_COMPLETADO, completado).apply();
    }

    /**
     * Devuelve null mientras no se haya escogido ninguna liga.
     */
    public String getLigaSeleccionada() {
        return preferencias.getString(Constantes.KEY_LIGA_SELECCIONADA, null);
    }

    public void setLigaSeleccionada(String ligaId) {
        preferencias.edit().putString(Constantes.KEY_LIGA_SELECCIONADA, ligaId).apply();
    }

    /**
     * Ids de las ligas activas separados por comas, por ejemplo "63424,192124,".
     */
    public void setLigasActivas(String ligasActivas) {
        preferencias.edit().putString(KEY_LIGAS_ACTIVAS, ligasActivas).apply();
    }

    public Set<String> getEquiposFavoritos() {
        return leerSet(KEY_EQUIPOS_FAVORITOS);
    }

    public void addEquipoFavorito(String equipoId) {
        addEquiposFavoritosBulk(Collections.singleton(equipoId));
    }

    public void addEquiposFavoritosBulk(Set<String> equiposId) {
        Set<String> equipos = leerSet(KEY_EQUIPOS_FAVORITOS);
        equipos.addAll(equiposId);
        guardarSet(KEY_EQUIPOS_FAVORITOS, equipos);
    }

    public void removeEquiposFavoritos(String equipoId) {
        removeEquiposFavoritosBulk(Collections.singleton(equipoId));
    }

    public void removeEquiposFavoritosBulk(Set<String> equiposId) {
        Set<String> equipos = leerSet(KEY_EQUIPOS_FAVORITOS);
        equipos.removeAll(equiposId);
        guardarSet(KEY_EQUIPOS_FAVORITOS, equipos);
    }

    /**
     * Ids de los equipos hincha de todas las ligas.
     */
    public Set<String> getEquiposHincha() {
        Set<String> equipos = new HashSet<>();
        for (String entrada : leerSet(KEY_EQUIPOS_HINCHA)) {
            equipos.add(entrada.substring(entrada.indexOf(SEPARADOR_HINCHA) + 1));
        }
        return equipos;
    }

    /**
     * Guarda el equipo hincha de la liga, reemplazando el que esa liga tuviera.
     */
    public void setEquiposHincha(String equipoId, String ligaId) {
        String prefijo = ligaId + SEPARADOR_HINCHA;
        Set<String> entradas = new HashSet<>();
        for (String entrada : leerSet(KEY_EQUIPOS_HINCHA)) {
            if (!entrada.startsWith(prefijo)) {
                entradas.add(entrada);
            }
        }
        entradas.add(prefijo + equipoId);
        guardarSet(KEY_EQUIPOS_HINCHA, entradas);
    }

    public void removeEquiposHincha(String equipoId, String ligaId) {
        Set<String> entradas = leerSet(KEY_EQUIPOS_HINCHA);
        entradas.remove(ligaId + SEPARADOR_HINCHA + equipoId);
        guardarSet(KEY_EQUIPOS_HINCHA, entradas);
    }

    /**
     * Nombres (TipoNotificacionEnum.getNombre()) de los tipos escogidos; vacío si no hay ninguno.
     */
    public Set<String> getTiposNotificacion() {
        return leerSet(KEY_TIPOS_NOTIFICACION);
    }

    /**
     * Reemplaza los tipos guardados por los recibidos, también cuando el conjunto está vacío.
     */
    public void addTipoNotificacionBulk(Set<String> tiposNotificacion) {
        guardarSet(KEY_TIPOS_NOTIFICACION, new HashSet<>(tiposNotificacion));
    }

    private Set<String> leerSet(String key) {
        return new HashSet<>(preferencias.getStringSet(key, new HashSet<>()));
    }

    private void guardarSet(String key, Set<String> valores) {
        preferencias.edit().putStringSet(key, valores).apply();
    }
}
