/*
 * Converts "yyyy-MM-dd HH:mm:ss" strings between UTC and the device zone with Joda-Time, returning
 * date and time or date only. Both methods share the same offset logic and return "--:--" on any
 * failure.
 */
package com.ralnolin.oncefutbol.utils;

import android.util.Log;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class DateTimeUtils {

    public static String formatDateTimeUTCALocal(String fechaHora, boolean parseFromUTC) {
        String horaLocal;

        try {
            DateTimeZone zoneLocal = DateTimeZone.getDefault();
            DateTime horaGMT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(fechaHora);
            DateTime ahora = new DateTime();

            DateTime ahoraUTC = new LocalDateTime(ahora).toDateTime(DateTimeZone.UTC);

            // diff is the device zone's current offset: the local wall clock read as UTC, minus
            // the real instant. In UTC-5, 10:00 local reads as 10:00Z while the instant is 15:00Z,
            // so diff is -5 hours. The offset of the present moment is used, not that of the
            // parsed date.
            long diff = ahoraUTC.getMillis() - ahora.getMillis();

            // From UTC, the fields are taken as UTC and diff is added, giving local time (20:00
            // becomes 15:00 in UTC-5); otherwise they are taken as local and diff is subtracted
            // (15:00 becomes 20:00).
            horaLocal = parseFromUTC
                    ? horaGMT.withZoneRetainFields(DateTimeZone.UTC).plusMillis((int) diff).toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm"))
                    : horaGMT.withZoneRetainFields(zoneLocal).minusMillis((int) diff).toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm"));
        } catch (Exception e) {
            horaLocal = "--:--";

            Log.e("formatDateTimeUTCALocal", e.getMessage());
        }

        return horaLocal;
    }

    public static String formatDateUTCALocal(String fechaHora, boolean parseFromUTC) {
        String horaLocal;

        try {
            DateTimeZone zoneLocal = DateTimeZone.getDefault();
            DateTime horaGMT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(fechaHora);
            DateTime ahora = new DateTime();

            DateTime ahoraUTC = new LocalDateTime(ahora).toDateTime(DateTimeZone.UTC);

            long diff = ahoraUTC.getMillis() - ahora.getMillis();

            horaLocal = parseFromUTC
                    ? horaGMT.withZoneRetainFields(DateTimeZone.UTC).plusMillis((int) diff).toString(DateTimeFormat.forPattern("yyyy-MM-dd"))
                    : horaGMT.withZoneRetainFields(zoneLocal).minusMillis((int) diff).toString(DateTimeFormat.forPattern("yyyy-MM-dd"));
        } catch (Exception e) {
            horaLocal = "--:--";

            Log.e("formatDateTimeUTCALocal", e.getMessage());
        }

        return horaLocal;
    }
}
