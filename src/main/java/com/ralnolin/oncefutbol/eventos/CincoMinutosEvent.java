/*
 * Has no fields, so a receiver can act only on the event's type.
 */
package com.ralnolin.oncefutbol.eventos;

public class CincoMinutosEvent {
}
