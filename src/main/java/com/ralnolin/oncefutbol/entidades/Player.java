package com.ralnolin.oncefutbol.entidades;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Jugador de una alineación. status "1" es titular, cualquier otro valor suplente. Es Serializable
 * porque Lineup escribe su mapa de jugadores con writeSerializable.
 */
@Data
@NoArgsConstructor
public class Player implements Serializable {
    private static final long serialVersionUID = 1L;
    String name;
    String shirt;
    String status;
}
