/*
 * Checks that formatDateTimeUTCALocal turns the server's UTC "yyyy-MM-dd HH:mm:ss" text into local
 * "yyyy-MM-dd HH:mm", including shifts across midnight. It runs in Ecuador's zone or in one set by
 * zona, and expects "--:--" for text it cannot parse.
 */
package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertEquals;

import com.ralnolin.oncefutbol.utils.DateTimeUtils;

import org.joda.time.DateTimeZone;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The UTC date and time the server sends, as the lists and the match clock show it. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {
    @Rule
    public final CalendarioTest.EnEcuador ecuador = new CalendarioTest.EnEcuador();

    static void zona(String id) {
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        // Both the JDK and the Joda defaults are set, as the Ecuador rule does, and its after()
        // puts both back.
        DateTimeZone.setDefault(DateTimeZone.forID(id));
    }

    @Test
    public void deUtcAHoraLocalCruzandoElDia() {
        assertEquals("2026-12-17 15:00", DateTimeUtils.formatDateTimeUTCALocal("2026-12-17 20:00:00", true));
        // 00:30 UTC minus five hours lands at 19:30 on the previous day.
        assertEquals("2026-09-15 19:30", DateTimeUtils.formatDateTimeUTCALocal("2026-09-16 00:30:00", true));
        zona("Asia/Kolkata");
        // Kolkata is five and a half hours ahead, so 20:00 UTC becomes 01:30 on the next day.
        assertEquals("2026-12-18 01:30", DateTimeUtils.formatDateTimeUTCALocal("2026-12-17 20:00:00", true));
    }

    @Test
    public void textoMalFormadoDaGuiones() {
        assertEquals("--:--", DateTimeUtils.formatDateTimeUTCALocal("2026-12-17 20:00", true));
        assertEquals("--:--", DateTimeUtils.formatDateTimeUTCALocal("null null", true));
    }
}
