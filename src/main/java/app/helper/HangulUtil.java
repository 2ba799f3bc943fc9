/*
 * Supports initial-consonant search. getChoseong derives a precomposed Hangul syllable's initial
 * consonant from its Unicode offset. containsChoseongPattern slides a pattern over a name, lets
 * each choseong in the pattern match any syllable that starts with it, and compares all other
 * characters literally.
 */
package app.helper;

/**
 * 초성검색을 위한 유틸
 */
public abstract class HangulUtil {

    /*
     * 초성 리스트. 00 ~ 18
     */
    public static final char[] CHOSEONG = {
            0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139,
            0x3141, 0x3142, 0x3143, 0x3145, 0x3146, 0x3147,
            0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d,
            0x314e
    };

    /**
     * 한글 -> 초성 문자 추출
      */
    public static char getChoseong(char ch) {
            int hangleIndex = ch - 0xAC00;
            // Each initial consonant spans 21*28 = 588 code points, so an offset of 1200 gives
            // index 2; callers must pass a character accepted by isHangulSyllable, whose range
            // keeps the index between 0 and 18.
            int choseongIndex = hangleIndex / (21 * 28);
            return CHOSEONG[choseongIndex];
    }

    /**
     * 한글 완성자 판단
     */
    public static boolean isHangulSyllable(char c) {
            return c >= 0xAC00 && c <= 0xD7A3;
    }

    /**
     * 문자가 초성인지 판단
     */
    public static boolean isChoseong(char c) {
            for (char element : CHOSEONG) {
                if (element == c) {
                    return true;
                }
            }

            return false;
    }

    /**
     * 문자열이 이름에 조회 패턴이 존재하는지 비교
     * @param name 이름
     * @param pattern 조회 패턴 (초성 포함 가능)
     * @return 포함 여부
     */
    public static boolean containsChoseongPattern(String name, String pattern) {
        int i = 0;
        int j = 0;
        if (name.length() - pattern.length() < 0) {
            return false;
        }

        while (i <= (name.length() - pattern.length())) {
            for (j = 0; j < pattern.length(); j++) {
                // A choseong in the pattern against a syllable in the name compares initial
                // consonants; in any other pairing the literal comparison below decides.
                if (isChoseong(pattern.charAt(j))) {
                    if (isHangulSyllable(name.charAt(i + j))) {
                        char c = getChoseong(name.charAt(i + j));

                        if (c == pattern.charAt(j)) {
                            continue;
                        } else {
                            break;
                        }
                    }
                }

                if (name.charAt(i + j) == pattern.charAt(j)) {
                    continue;
                } else {
                    break;
                }
            }
            // j reaches the pattern length only when no character broke the loop; an empty pattern
            // therefore matches at the first position.
            if (j == pattern.length()) {
                return true;
            }
            i++;
        }
        return false;
    }
}
