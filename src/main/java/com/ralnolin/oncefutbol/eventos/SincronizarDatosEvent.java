/*
 * Holds one boolean flag, with Lombok-generated accessors, equality, toString and constructor.
 */
package com.ralnolin.oncefutbol.eventos;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SincronizarDatosEvent {
    private boolean existenDatos;
}
