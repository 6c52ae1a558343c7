/*
 * Carries two boolean flags and a list of Championship objects, with Lombok accessors and
 * equality; the three constructors set none, one or all three fields.
 */
package com.ralnolin.oncefutbol.eventos;

import com.ralnolin.oncefutbol.entidades.Championship;

import java.util.List;

import lombok.Data;

@Data
public class ObtenerLigasEvent {
    private boolean existenDatos;
    private boolean existeAlMenosUnHincha;
    private List<Championship> ligas;

    /**
     * Leaves existeAlMenosUnHincha false and ligas null.
     */
    public ObtenerLigasEvent(boolean existenDatos) {
        this.existenDatos = existenDatos;
    }

    public ObtenerLigasEvent(boolean existenDatos, boolean existeAlMenosUnHincha, List<Championship> ligas) {
        this.existenDatos = existenDatos;
        this.existeAlMenosUnHincha = existeAlMenosUnHincha;
        this.ligas = ligas;
    }

    /**
     * Se usa cuando no hay datos.
     */
    public ObtenerLigasEvent() {}
}
