package com.ralnolin.oncefutbol.entidades.enums;

/**
 * Tipos de notificación. El nombre es lo que se guarda en preferencias y forma la parte final de
 * los tags push (ANDROID_<equipo>_<nombre>).
 */
public enum TipoNotificacionEnum {
    GOLES("GOL"),
    TARJETA_ROJA("ROJA"),
    INICIO_TERMINO("FIN"),
    TARJETA_AMARILLA("AMARILLA"),
    CAMBIOS("CAMBIO");

    private final String nombre;

    TipoNotificacionEnum(String nombre) {
        this.nombre = nombre;
    }

    public String getNombre() {
        return nombre;
    }
}
