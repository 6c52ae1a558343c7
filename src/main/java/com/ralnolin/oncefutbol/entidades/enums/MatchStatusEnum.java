/*
 * Three match states, declared in order: SCHED, LIVE, FIN.
 */
package com.ralnolin.oncefutbol.entidades.enums;

public enum MatchStatusEnum {
    SCHED, LIVE, FIN
}
