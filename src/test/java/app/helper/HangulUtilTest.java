/*
 * Checks containsChoseongPattern. A consonant jamo in the pattern matches any syllable starting
 * with it, a full syllable matches only itself, and the pattern's order must hold.
 */
package app.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The choseong (initial consonant) match that station search rests on. */
public class HangulUtilTest {

    @Test
    public void choseongPatternMatchesSyllablesByInitial() {
        assertTrue(HangulUtil.containsChoseongPattern("서울역", "ㅅㅇ"));
        assertTrue(HangulUtil.containsChoseongPattern("시청", "ㅊ"));
        // Syllables and consonants can mix: 강 matches exactly, then ㄴ matches 남.
        assertTrue(HangulUtil.containsChoseongPattern("강남", "강ㄴ"));
        assertFalse(HangulUtil.containsChoseongPattern("강남", "ㄴㄱ"));
        // A pattern longer than the text never matches.
        assertFalse(HangulUtil.containsChoseongPattern("역", "서울역"));
    }

    @Test
    public void nonHangulNeedsTheExactCharacter() {
        assertTrue(HangulUtil.containsChoseongPattern("DMC역", "DMC"));
        // Latin letters have no initial consonant, so ㄷ does not match D.
        assertFalse(HangulUtil.containsChoseongPattern("DMC", "ㄷ"));
    }
}
