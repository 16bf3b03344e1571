/*
 * Plain JUnit tests of the date helpers in Utils. They convert the server's timestamp patterns
 * into the shown formats, give "" for input in any other pattern, and measure the millisecond span
 * between two "yyyy-MM-dd HH:mm:ss" times, scaled by a multiplier.
 */
package in.daldaza.businessrover;

import in.daldaza.businessrover.utilities.Utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Utils' date conversions between the server's patterns and the shown ones (plain JUnit). */
public class UtilsDatesTest {

    /**
     * Uses the overload without a context, so no Android runtime is needed.
     */
    private final Utils utils = Utils.getUtils();

    @Test
    public void conversionsFromServerPatternsAndBadInput() {
        assertEquals("2024-01-05 14:07:09", utils.getDateTimeFormatFromDefault("2024-01-05T14:07:09.123"));
        // Only the pattern with 'T' and milliseconds is accepted here; a space-separated time
        // gives "".
        assertEquals("", utils.getDateTimeFormatFromDefault("2024-01-05 14:07:09"));

        assertEquals("02:07 PM", utils.getTimeFormatServer("14:07:09"));
        // Midnight hours map to 12 AM: 00:30 becomes 12:30 AM.
        assertEquals("12:30 AM", utils.getTimeFormatServer("00:30:00"));
        assertEquals("", utils.getTimeFormatServer("2pm"));

        assertEquals("05 Jan 2024", utils.getDateFormatServer("2024-01-05T14:07:09.123"));
        assertEquals("", utils.getDateFormatServer("2024-01-05"));

        assertEquals("05 Jan 2024, 02:07 PM", utils.getDateTimeFormat("2024-01-05T14:07:09.123"));
        // Unlike getDateTimeFormatFromDefault, this one accepts the 'T' pattern with or without
        // milliseconds.
        assertEquals("05 Jan 2024, 02:07 PM", utils.getDateTimeFormat("2024-01-05T14:07:09"));
        assertEquals("", utils.getDateTimeFormat("05/01/2024 14:07"));
    }

    @Test
    public void durationInMillisecondsTimesMultiplier() {
        // 10:00:00 to 10:01:30 is 90 s, or 90000 ms. A multiplier of "3" gives 270000. Crossing
        // midnight gives 60 s, and reversed times give a negative span.
        assertEquals(90000L, utils.getDuration("2024-01-05 10:00:00", "2024-01-05 10:01:30", "1"));
        assertEquals(270000L, utils.getDuration("2024-01-05 10:00:00", "2024-01-05 10:01:30", "3"));
        assertEquals(60000L, utils.getDuration("2024-01-05 23:59:30", "2024-01-06 00:00:30", "1"));
        assertEquals(-90000L, utils.getDuration("2024-01-05 10:01:30", "2024-01-05 10:00:00", "1"));
        // A start that does not parse gives 0 rather than an error.
        assertEquals(0L, utils.getDuration("10:00", "2024-01-05 10:01:30", "1"));
    }
}
