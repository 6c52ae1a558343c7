package com.ralnolin.oncefutbol.entidades;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Datos adicionales de una notificación push, leídos por Gson del JSON {"CID": "...", "MID": "..."}:
 * CID es el campeonato y MID el partido.
 */
@Data
@NoArgsConstructor
public class NotificationData {
    String CID;
    String MID;
}
