package app.helper;

import app.favorites.SubwayDao;
import app.model.SubwayStation;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import utils.CSLog;

/**
 * 전철 데이터 조회시 사용되는 유틸
 */
public abstract class DataUtil {
    /**
     * 특수문자 복원
     * @param str 원본 문자열
     * @return 변환문자열
     */
    public static String unescapeXml( String str ) {
        str = str.replace( "&apos;", "\'");
        str = str.replace( "&quot;", "\"");
        str = str.replace( "\\", "\\");
        str = str.replace( "&lt;", "<");
        str = str.replace( "&gt;", ">");
        // &amp; is decoded last so that "&amp;lt;" becomes "&lt;" and not "<".
        str = str.replace( "&amp;", "&");

        return str;
    }

    /**
     * 데이터 조회
     * @param column 컬럼
     * @param columnValue 컬럼 값
     * @return 데이터
     */
    public static String lookupValue(Context context, String column, String columnValue) {
        SubwayDao subwayDao = new SubwayDao(context);
        return subwayDao.getLineName(column, columnValue);
    }

    /**
     * 날짜 재 포맷 처리
     * @param format 날짜 타입
     * @param value  날짜
     * @return 날짜 (파싱 실패 시 null)
     */
    public static String reformatDateTime(String format, String value) {
        Date date = null;
        SimpleDateFormat inputFormatter = null;

        try {
            // The input must start with "yyyy-MM-dd HH:mm:ss". With format "HH:mm", a value ending
            // in "12:30:45" gives "12:30". Failure returns null.
            inputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.KOREA);
            date = inputFormatter.parse(value);

            return sdf.format(date);
        } catch (ParseException e) {
            CSLog.e("DataUtil", "DataUtil ParseException Error!! ");
        }

        return null;
    }

    /**
     * 밀리초 날짜 String 변환
     * @param format 날짜 포맷
     * @param mlsec 밀리초 문자열
     * @return 날짜 문자열
     */
    public static String formatEpochMillis(String format, String mlsec) {
        // Throws NumberFormatException for non-numeric input. The output uses the device's default
        // time zone and locale.
        long epochMillis = Long.parseLong(mlsec);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        String convertedDate = simpleDateFormat.format(new Date(epochMillis));

        return convertedDate;
    }

    /**
     * 전철 code 조회시 각 호선별 code 형식을 맞추기 위함
     * @param codeType 타입
     * @param dbIdx 데이터베이스 인덱스
     * @param stcdCode 기존 코드
     * @return 변경코드
     */
    public static String normalizeCodeForType(String codeType, int dbIdx, String stcdCode) {
        // "0000" is returned unchanged before any type rule applies, even when codeType is null.
        if (stcdCode.equals("0000")) {
            return stcdCode;
        }

        if (codeType == null) {
            return stcdCode;
        }

        if (codeType.equals("1")) { // 1호선
            if (stcdCode.length() >= 4 &&
                    (stcdCode.startsWith("S") || stcdCode.startsWith("K") || stcdCode.startsWith("M"))) {
                // Drops the first two characters and adds a 0 prefix, so "K110" becomes "010".
                return "0" + stcdCode.substring(2);
            }
        }
        else if (codeType.equals("2")) {
            if (stcdCode.length() >= 4) {
                // Replaces only the first character with "2", so "0201" becomes "2201".
                return codeType + stcdCode.substring(1);
            }
        }
        else if (codeType.equals("3")) {
            if (stcdCode.length() >= 4 &&
                    (stcdCode.startsWith("S") || stcdCode.startsWith("K") || stcdCode.startsWith("M"))) {
                // With type "3", "S309" becomes "309".
                return codeType + stcdCode.substring(2);
            }
        }
        else if (codeType.equals("4")) {
            if (stcdCode.length() >= 4  &&
                    (stcdCode.startsWith("S") || stcdCode.startsWith("K") || stcdCode.startsWith("M"))) {
                return codeType + stcdCode.substring(2);
            }
        }
        else if (codeType.equals("5") || codeType.equals("6") ||
                codeType.equals("7") || codeType.equals("8")) {
            // Removes every "S" in the code, not only a leading one.
            return stcdCode.replace("S", "");
        }

        return stcdCode;
    }

    /**
     * 전철 code 조회시 각 호선별 code 형식을 맞추기 위해 존재
     * 호선별로 각각 code 포맷이 상이한부분이 있음.
     * @param codeType 타입
     * @param stcdCode 기존 코드
     * @return 변경코드
     */
    public static String normalizeCode(String codeType, String stcdCode) {
        if (codeType == null) {
            return stcdCode;
        }

        if (codeType.equals("1")) { // 1호선
            if (stcdCode.length() >= 4 &&
                    (stcdCode.startsWith("S") || stcdCode.startsWith("K") || stcdCode.startsWith("M"))) {
                return "0" + stcdCode.substring(2);
            }
        }
        else if (codeType.equals("2")) {
            if (stcdCode.length() >= 4) {
                return "2" + stcdCode.substring(1);
            }
        }
        else if (codeType.equals("3")) {
            if (stcdCode.length() >= 4 &&
                    (stcdCode.startsWith("S") || stcdCode.startsWith("K") || stcdCode.startsWith("M"))) {
                return "3" + stcdCode.substring(2);
            }
        }
        else if (codeType.equals("4")) {
            if (stcdCode.length() >= 4  &&
                    (stcdCode.startsWith("S") || stcdCode.startsWith("K") || stcdCode.startsWith("M"))) {
                return "4" + stcdCode.substring(2);
            }
        }
        else if (codeType.equals("A")) {
            // Drops the first character; stcdCode must be non-empty.
            return stcdCode.substring(1);
        }

        return stcdCode;
    }

    /**
     * 코드 체크 (5 ~ 8 여부)
     */
    public static boolean isMidRangeCode(String s) {
        try {
            int i = Integer.parseInt(s);
            // Any integer text from 5 to 8 counts, including "05". Non-numeric text returns false.
            return i > 4 && i < 9;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 역 데이터 정확성체크
     * @param s 역 정보
     */
    public static boolean isKnownRouteCode(SubwayStation s) {
        // s.getIndex() must be a valid index into s.getCodes().
        String target = s.getCodes()[s.getIndex()];
        return  target.equals("1") || target.equals("2") || target.equals("3") ||
                target.equals("4") || target.equals("5") || target.equals("6") ||
                target.equals("7")|| target.equals("8")  || target.equals("G") ||
                target.equals("K") || target.equals("KK") || target.equals("SU") || target.equals("B");
    }

    /**
     * 배열 역순으로 변환
     */
    public static JSONArray reverseJsonArray(JSONArray jsonArray) {
        JSONArray reversedArray = new JSONArray();
        // Builds a new array and leaves the input unchanged. An element that throws is skipped,
        // which shortens the result.
        for (int i = jsonArray.length() - 1; i >= 0; i--) {
            try {
                reversedArray.put(jsonArray.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return reversedArray;
    }
}
