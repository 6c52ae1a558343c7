/*
 * Holds one String value, with Lombok-generated accessors, equality, toString and constructor.
 */
package com.ralnolin.oncefutbol.eventos;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CambioDeLigaEvent {
    private String nuevaLiga;
}
