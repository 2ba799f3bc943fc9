/*
 * Pins DataUtil's station-code and line rules and TimeUtils' formatting and parsing helpers to
 * fixed input and output pairs.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The code and time rules that the train, complaint, route and timetable jobs rest on. */
public class CodeAndTimeRulesTest {

    @Test
    public void stationCodesAreNormalisedPerLine() {
        assertEquals("010", DataUtil.normalizeCodeForType("1", 0, "K110"));
        assertEquals("2201", DataUtil.normalizeCodeForType("2", 0, "0201"));
        assertEquals("309", DataUtil.normalizeCodeForType("3", 0, "S309"));
        assertEquals("2511", DataUtil.normalizeCodeForType("5", 0, "S25S11"));
        // With a null line the code comes back unchanged.
        assertEquals("0000", DataUtil.normalizeCodeForType(null, 0, "0000"));
        assertEquals("123", DataUtil.normalizeCode("A", "A123"));
    }

    @Test
    public void linesFiveToEightUseTheSecondServer() {
        assertTrue(DataUtil.isMidRangeCode("5"));
        // A leading zero is accepted, so "08" counts like 8.
        assertTrue(DataUtil.isMidRangeCode("08"));
        assertFalse(DataUtil.isMidRangeCode("4"));
        assertFalse(DataUtil.isMidRangeCode("9"));
        assertFalse(DataUtil.isMidRangeCode("K"));
    }

    @Test
    public void timesAreFormattedAndParsed() {
        assertEquals("13:05:09", TimeUtils.toColonTime("130509"));
        assertEquals("13:05", TimeUtils.toHourMinute("13:05:09"));
        // Five digits still get a colon after each pair, leaving a one-digit last part.
        assertEquals("13:05:0", TimeUtils.insertColons("13050").toString());
        // 01 hours and 30 seconds give 3600 + 30 = 3630, so the unparseable minutes part counts as
        // zero.
        assertEquals(3630, TimeUtils.parseDurationSeconds("01:x:30"));
        // The text "null", once trimmed, counts as absent and yields the default.
        assertEquals("dflt", TimeUtils.trimOrDefault(" null ", "dflt"));
        // The result is the text after the '=' of the URL.
        assertEquals("metro.db", TimeUtils.afterEquals("http://h/files/metro.db?dfn=metro.db"));
    }
}
