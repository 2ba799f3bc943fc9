/*
 * Answers whether the current day in Seoul time falls within a fixed date window or before a fixed
 * cutoff day, both limited to one hard-coded year, so any other year yields false from every
 * check. The cached variants key their results by the yyyyMMdd string from formatToday and reset
 * them when it changes. They compute each value with java.time and fall back to the Calendar
 * versions if that throws.
 */
package app.helper;

import java.time.LocalDate;
import java.time.ZoneId;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 서울 기준 날짜 체크 유틸.
 *
 * - formatToday(): 현재 기기 시각 → 서울 시간 기준 yyyyMMdd 문자열
 * - isInWindow(): 2025-10-05 ~ 2025-10-08 (포함)
 * - isBeforeCutoff(): 2025-10-09 이전
 */
public abstract class SeoulDateChecker {
    public static final TimeZone SEOUL_ZONE = TimeZone.getTimeZone("Asia/Seoul");

    /**
     * Set only by refreshCachedDate; a null value in either Boolean field below means it has not
     * yet been computed for the current key.
     */
    public static volatile String cachedDateKey; // yyyyMMdd
    public static volatile Boolean cachedBeforeCutoff;
    public static volatile Boolean cachedInWindow;

    /** 서울 시간 기준 날짜 캐시를 갱신(날짜가 바뀌면 캐시 무효화) */
    public static void refreshCachedDate() {
        String today = formatToday();
        // Double-checked: the unsynchronized test skips the lock on most calls, and the second
        // test inside the lock stops two threads from both resetting on the same day change; on
        // the first call the key is null, so the cache is initialised.
        if (!today.equals(cachedDateKey)) {
            synchronized (SeoulDateChecker.class) {
                if (!today.equals(cachedDateKey)) {
                    cachedDateKey = today;
                    cachedBeforeCutoff = null;
                    cachedInWindow = null;
                }
            }
        }
    }

    /** 2025-10-05 <= today < 2025-10-09 (서울 자정 비교) — java.util.Calendar 버전(폴백용) */
    public static boolean isInWindowLegacy() {
        TimeZone zone = SEOUL_ZONE;
        Calendar today = Calendar.getInstance(zone);
        if (today.get(Calendar.YEAR) != 2025) return false;

        // 서울 자정 정규화
        today.set(Calendar.HOUR_OF_DAY, 0);
        // Zeroing the time fields makes the comparison by day only; start and end below also zero
        // milliseconds, which getInstance fills from the current time.
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar start = Calendar.getInstance(zone);
        start.set(2025, Calendar.OCTOBER, 5, 0, 0, 0);
        start.set(Calendar.MILLISECOND, 0);

        Calendar end = Calendar.getInstance(zone);
        end.set(2025, Calendar.OCTOBER, 9, 0, 0, 0); // 10/09 자정 전까지 => 10/08 포함
        end.set(Calendar.MILLISECOND, 0);

        return !today.before(start) && today.before(end);
    }

    /** 항상 오늘 날짜로 계산: 2025-10-05 <= today <= 2025-10-08 — java.time 버전 */
    public static boolean isInWindow() {
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Seoul"));
        if (today.getYear() != 2025) return false;
        LocalDate start = LocalDate.of(2025, 10, 5);
        // The end is one day past the last allowed day, so the half-open range includes the whole
        // last day.
        LocalDate endExclusive = LocalDate.of(2025, 10, 8).plusDays(1); // [start, endExclusive)
        return !today.isBefore(start) && today.isBefore(endExclusive);
    }

    /** 캐시된 값 반환(날짜 바뀌면 자동 무효화) */
    public static boolean isInWindowCached() {
        refreshCachedDate();
        Boolean cached = cachedInWindow;
        // A cached result is reused until refreshCachedDate sees a new date key.
        if (cached != null) return cached;
        boolean v;
        // Catching Throwable also covers errors such as NoClassDefFoundError when java.time
        // classes are unavailable, routing to the Calendar fallback.
        try {
            v = isInWindow();
        } catch (Throwable ignore) {
            // java.time 사용 불가 시 폴백
            v = isInWindowLegacy();
        }
        cachedInWindow = v;
        return v;
    }

    public static boolean isBeforeCutoffCached() {
        refreshCachedDate();
        Boolean cached = cachedBeforeCutoff;
        if (cached != null) return cached;
        boolean v;
        try {
            v = isBeforeCutoff();
        } catch (Throwable ignore) {
            v = isBeforeCutoffLegacy();
        }
        cachedBeforeCutoff = v;
        return v;
    }

    /** today < 2025-10-09 (2025-10-08까지 허용) — java.util.Calendar 버전(폴백용) */
    public static boolean isBeforeCutoffLegacy() {
        TimeZone zone = SEOUL_ZONE;
        Calendar today = Calendar.getInstance(zone);
        if (today.get(Calendar.YEAR) != 2025) return false;

        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar cutoff = Calendar.getInstance(zone);
        cutoff.set(2025, Calendar.OCTOBER, 9, 0, 0, 0); // 10/09 00:00 이전이면 유효
        cutoff.set(Calendar.MILLISECOND, 0);

        return today.before(cutoff);
    }

    /** 항상 오늘 날짜로 계산: today <= 2025-10-08 (java.time) */
    public static boolean isBeforeCutoff() {
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Seoul"));
        if (today.getYear() != 2025) return false;
        LocalDate inclusiveEnd = LocalDate.of(2025, 10, 8);
        return today.isBefore(inclusiveEnd.plusDays(1)); // [today <= 2025-10-08]
    }

    /** java.util.Calendar 기반 오늘 날짜 포맷 */
    public static String formatToday() {
        TimeZone zone = SEOUL_ZONE;
        Calendar cal = Calendar.getInstance(zone);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        int y = cal.get(Calendar.YEAR);
        // Calendar months are 0-based, hence the +1; zero padding keeps the key at eight
        // characters.
        int m = cal.get(Calendar.MONTH) + 1; // 0-base
        int d = cal.get(Calendar.DAY_OF_MONTH);
        return String.format("%04d%02d%02d", y, m, d);
    }
}
