/*
 * Describes a selectable notification kind with a name, an icon Drawable, an enum value and a
 * chosen flag. Lombok's required-args constructor takes the three @NonNull fields and throws
 * NullPointerException on null, leaving seleccionada false.
 */
package com.ralnolin.oncefutbol.entidades;

import android.graphics.drawable.Drawable;

import com.ralnolin.oncefutbol.entidades.enums.TipoNotificacionEnum;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@RequiredArgsConstructor
@NoArgsConstructor
@ToString
public class TipoNotificacion {

    private @NonNull String nombre;
    private @NonNull Drawable icon;
    private @NonNull TipoNotificacionEnum tipoNotificacionEnum;
    private boolean seleccionada;


}
