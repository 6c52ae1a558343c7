/*
 * Holds one boolean flag with a Lombok getter, setter and one-argument constructor, but no
 * generated equals or toString.
 */
package com.ralnolin.oncefutbol.eventos;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class DescompresionFinalizadaEvent {
    private boolean descompresionCorrecta;
}
