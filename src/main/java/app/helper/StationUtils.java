/*
 * Static helpers for subway station data: name and code normalization, lookups in the station
 * lists held in AppState, linking stations to their neighbours, and turning facility error JSON
 * into TextViews. Lookups pick a list with getLinesForRegion and scan it in order. Several of them
 * call setIndex on the station they return, so the matched position is written into an object
 * shared through AppState and stays there for later callers. parseErrorList builds the maps that
 * showErrorList reads, and linkAdjacentStations and the set…Station methods fill the neighbour
 * arrays that findTransferStation searches.
 */
package app.helper;

import com.fenrorex.safety_keeper.R;
import app.model.SubwayStation;
import app.transit.AppState;
import app.transit.RouteLabels;

import compat.ColorCompat;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CSLog;

public abstract class StationUtils {
    public final static String logTag = "i";

    /**
     * Symmetric pairs: each code maps to its partner and back, e.g. "0200" gives "0260" and "0260"
     * gives "0200"; the wrapped map rejects changes.
     */
    public static final Map<String, String> pairedCodes;
    static {
        Map<String, String> m = new HashMap<String, String>();
        m.put("0200","0260");m.put("0260","0200");
        m.put("0300","1249");m.put("1249","0300");
        m.put("101C","1200");m.put("1200","101C");
        m.put("100C","1290");m.put("1290","100C");
        m.put("4401","4411");m.put("4411","4401");
        pairedCodes = Collections.unmodifiableMap(m);
    }

    /**
     * Each element needs mvContDtl, facilityGbn and errNm. A missing key throws JSONException,
     * which is printed and that element skipped, so the result can be shorter than the input; each
     * kept map carries the same three keys.
     */
    public static ArrayList parseErrorList(JSONArray errors) {
        ArrayList msgList = new ArrayList<>();
        JSONObject tempData;
        for(int i=0; i<errors.length(); i++){
            try {
                tempData = (JSONObject) errors.get(i);
                String msg = tempData.getString("mvContDtl");
                String linNum = tempData.getString("facilityGbn");
                String errName = tempData.getString("errNm");

                HashMap tempMap = new HashMap();
                tempMap.put("mvContDtl", msg);
                tempMap.put("facilityGbn", linNum);
                tempMap.put("errNm", errName);

                msgList.add(tempMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return msgList;
    }

    /**
     * Whole-name matches only, e.g. "서울역" gives "서울"; any other name is returned unchanged.
     */
    public static String stripSeoulSuffix(String name) {
        if (name.equals("서울역")) name = "서울";
        else if (name.equals("대전역")) name = "대전";
        else if (name.equals("대구역")) name = "대구";
        else if (name.equals("부산역")) name = "부산";
        return name;
    }

    /**
     * Maps short or alternate names to a fixed form, e.g. "이수" and "총신대입구" both give "총신대입구(이수)";
     * names not listed pass through.
     */
    public static String addStationSuffix(String name) {
        if (name.equals("서울")) name = "서울역";
        else if (name.equals("이수") || name.equals("총신대입구")) name = "총신대입구(이수)";
        else if (name.equals("숙대입구")) name = "숙대입구(갈월)";
        else if (name.equals("4.19 민주묘지")) name = "4.19민주묘지";
        else if (name.equals("삼각지")) name = "삼각지(전쟁기념관)";
        else if (name.equals("당고개")) name = "불암산";
        return name;
    }

    public static String expandSeoulStation(String station) {
        return station.equals("서울") ? "서울역" : station;
    }

    /**
     * Only "R" and "L" are recognized; any other value, including empty, gives the both-sides
     * text.
     */
    public static String describeSide(String dir) {
        return dir.equals("R") ? "(내리는문 : 오른쪽)" :
                dir.equals("L") ? "(내리는문 : 왼쪽)" : "(내리는문 : 양쪽)";
    }

    public static String sideName(String side) {
        return side.equals("R") ? "오른쪽" :
                side.equals("L") ? "왼쪽" : "양쪽";
    }

    /**
     * With several padded codes, each one is shortened by stripLeadingZero and the results are
     * comma-joined, e.g. "0201","0301" on a line not named "CA" give "201,301"; substring(1) cuts
     * the leading comma left by the loop. With a single code, the station's current index picks
     * it, so that index must be valid.
     */
    public static String joinStationNames(SubwayStation station) {
        String subNm = "";
        if(station.getPaddedCodes().length > 1){
            String tempNameData = "";
            for(int a=0; a < station.getPaddedCodes().length; a ++){
                tempNameData = tempNameData + "," +
                        stripLeadingZero(station.getPaddedCodes()[a], station.getName());
            }
            subNm = tempNameData.substring(1, tempNameData.length());
        }else{
            subNm = stripLeadingZero(station.getPaddedCodes()[station.getIndex()], station.getName());
        }
        return subNm;
    }

    public static String formatNumber(String format, String value) {
        // "-1" gives "0000" whatever the format. Otherwise, e.g. format "0000" and "12" give
        // "0012", and non-integer text is returned unchanged after its stack trace is printed.
        if (value.equals("-1")) return "0000";
        try {
            return new DecimalFormat(format).format(Integer.parseInt(value));
        } catch (NumberFormatException nfEx) {
            nfEx.printStackTrace();
            return value;
        }
    }

    /**
     * Returns the index of the smallest element.
     */
    public static int indexOfMinimum(ArrayList<Float> arr) {
        // Ties keep the earliest index, because only a strictly smaller value moves nMinIndex:
        // {3.0, 1.5, 1.5} gives 1. An empty or null list throws inside the try, which is caught,
        // so 0 comes back.
        int nMinIndex = 0;
        double nMins = 0;
        double nMaxs = 0;
        try {
            float[] data = new float[arr.size()];

            for (int a = 0; a < arr.size(); a++) {
                data[a] = arr.get(a);
            }
            nMins = (double) data[0];
            nMaxs = (double) data[0];
            for (int nIndex = 0; nIndex < data.length; nIndex++) {
                float fValue = data[nIndex];
                if (nMaxs < fValue) {
                    nMaxs = fValue;
                }

                if (nMins > fValue) {
                    nMins = fValue;
                    nMinIndex = nIndex;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return nMinIndex;
    }

    /**
     * One copy of segment per padded code, comma separated: three codes and "x" give "x,x,x". An
     * empty code array leaves "", and substring(1) then throws StringIndexOutOfBoundsException.
     */
    public static String joinRepeated(SubwayStation station, String segment) {
        String lineColor = "";
        for (int a = 0; a < station.getPaddedCodes().length; a++) {
            lineColor = lineColor + "," + segment;
        }
        lineColor = lineColor.substring(1, lineColor.length());
        return lineColor;
    }

    /**
     * find station by name(display name default)
     */
    public static SubwayStation findStationByName(final String name) {
        // Only the "CA" list is searched, comparing name against each station's alternate names.
        // The first hit gets its index set to the matched position and is returned; no hit gives
        // null.
        SubwayStation returnStation = null;
        String displayCDName = "CA";
        ArrayList<SubwayStation> tempLData = getLinesForRegion(displayCDName);
        for (int t = 0; t < tempLData.size(); t++) {
            SubwayStation tempMsg = tempLData.get(t);
            for (int q = 0; q < tempMsg.getAltNames().length; q++) {
                if (tempMsg.getAltNames()[q].equals(name)) {
                    returnStation = tempMsg;
                    returnStation.setIndex(q);
                    return returnStation;
                }
            }
        }
        return returnStation;
    }

    /**
     * remove leading zero unless the line is "CA"
     */
    public static String stripLeadingZero(String name, String lineName) {

        String resultName = name;
        // Only one zero is removed and only for lines other than "CA": "0201" gives "201" and "00"
        // gives "0".
        if (!lineName.equals("CA")) {
            if (name.startsWith("0")) {
                resultName = name.substring(1, name.length());
            }
        }

        return resultName;
    }

    /**
     * Returns the first station in list order that matches the rule for area: 0 compares display
     * names, 1 compares descriptions, and 2 compares padded codes and sets the index. Any other
     * area, a null list or no match gives null.
     */
    public static SubwayStation findStation(ArrayList tempLData, int area, String name) {
        //현재 선택된 노선
        SubwayStation choiceLine = null;
        if (tempLData != null) {
            SubwayStation tempMsg;
            for (int t = 0; t < tempLData.size(); t++) {
                tempMsg = (SubwayStation) tempLData.get(t);

                switch (area) {
                    case 0://역명에 따른 해당 역정보 가져오기
                        // An empty name in area 0 never matches, so the scan ends with null.
                        if (name.equals(""))
                            break;
                        if (tempMsg.getDisplayName().equals(name)) {
                            return tempMsg;
                        } else if (tempMsg.getDisplayName().indexOf(name) == 0 && tempMsg.getDisplayName().indexOf("(") > 0) {
                            return tempMsg;
                        }
                        break;

                    case 1://환승역 설명에 따른 해당 역정보 가져오기


                        // The "-1" placeholder is built inside the loop, so it is returned only
                        // when the list holds at least one station; an empty or null list gives
                        // null even for "-1".
                        if (name.equals("-1")) {
                            choiceLine = new SubwayStation();
                            choiceLine.setDisplayName("-");
                            choiceLine.parseCodes(new String[]{"-1"});
                            return choiceLine;
                        } else if (tempMsg.getDescription().equals(name)) {
                            return tempMsg;
                        }
                        break;

                    case 2://descCd에 따른 해당 역정보 가져오기
                        if (name == null)
                            break;
                        for (int q = 0; q < tempMsg.getPaddedCodes().length; q++) {
                            if (tempMsg.getPaddedCodes()[q].equals(name)) {
                                tempMsg.setIndex(q);
                                return tempMsg;
                            }
                        }
                        break;
                }
            }
        }
        return choiceLine;
    }
    /**
     * The entry of the list that is the same station (same node) as station, with its index set,
     * or null.
     */
    public static SubwayStation findStation(ArrayList list, SubwayStation station) {
        // Delegates to the description match of area 1, which returns the list entry as it is,
        // without calling setIndex.
        return findStation(list, 1, station.getDescription());
    }

    /**
     * Drops a note in brackets after the name, e.g. "서초(총회 예비군 훈련)" gives "서초".
     */
    public static String trimStationName(String name) {
        int pos = name.indexOf("(");
        // Without a bracket the whole name is only trimmed, e.g. " 서초 " gives "서초".
        return pos < 0 ? name.trim() : name.substring(0, pos).trim();
    }

    /**
     * Name of the station whose facility route was last requested.
     */
    public static String stationName = "";

    /**
     * A single static value shared by every caller, so each call overwrites the previous name.
     */
    public static void setStationName(String name) {
        stationName = name;
    }

    public static SubwayStation findStationByCode(ArrayList<SubwayStation> line, String code){
        // The first character is read unconditionally, so an empty code throws
        // StringIndexOutOfBoundsException. One leading zero is dropped before comparing, e.g.
        // "0201" is searched as "201".
        if("0".equals(String.valueOf(code.charAt(0)))) {
            // 맨 앞에 붙은 '0'을 제거
            code = code.substring(1);
        }

        if(line != null){
            SubwayStation tempMsg;
            for (int i = 0; i < line.size(); i++) {
                tempMsg = line.get(i);

                for(int j = 0; j < tempMsg.getAltNames().length; j++){
                    // Compared against alternate names, and the hit's index is set to the matched
                    // position before it is returned.
                    if(tempMsg.getAltNames()[j].equals(code)) {
                        tempMsg.setIndex(j);
                        return tempMsg;
                    }
                }

            }
        }
        return null;
    }

    /**
     * return line by display name
     */
    public static ArrayList<SubwayStation> getLinesForRegion(String displayCDName){
        // Any code other than the five listed, including an unknown one, falls through to
        // AppState.trainTimes; a null argument throws NullPointerException.
        if(displayCDName.equals("CA"))
            return AppState.nearbyStations;
        if(displayCDName.equals("BS"))
            return AppState.exits;
        if(displayCDName.equals("DG"))
            return AppState.transfers;
        if(displayCDName.equals("DJ"))
            return AppState.notices;
        if(displayCDName.equals("GJ"))
            return AppState.history;

        return AppState.trainTimes;
    }

    /**
     * Direction 0 searches next stations and 1 searches previous ones; any other value gives null.
     * A candidate matches when one of its codes equals the station's code at its current index and
     * the station's entry for that index (getNames going forward, getAlternateCodes going back)
     * equals the candidate's description.
     */
    public static SubwayStation findTransferStation(SubwayStation station, int direction) {
        SubwayStation result = null;
        SubwayStation[] candidates;
        SubwayStation candidate;

        switch (direction) {
            case 0:
                candidates = station.getNextStations();
                if (candidates != null) {
                    for (int a = 0; a < candidates.length; a++) {
                        candidate = candidates[a];
                        // Null entries and the "-" placeholder that findStation returns for "-1"
                        // are skipped.
                        if (candidate != null && !candidate.getDisplayName().equals("-")) {
                            for (int b = 0; b < candidates[a].getCodes().length; b++) {
                                if (station.getCodes()[station.getIndex()].equals(candidates[a].getCodes()[b])) {
                                    if (station.getNames()[station.getIndex()].equals(candidates[a].getDescription())) {
                                        result = candidates[a];
                                        result.setIndex(b);
                                        // This break leaves only the inner loop, so later
                                        // candidates are still checked and the last match wins,
                                        // with its index set to the matching code position.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 1:
                candidates = station.getPrevStations();
                if (candidates != null) {
                    for (int a = 0; a < candidates.length; a++) {
                        candidate = candidates[a];
                        if (candidate != null && !candidate.getDisplayName().equals("-")) {
                            for (int b = 0; b < candidates[a].getCodes().length; b++) {
                                if (station.getCodes()[station.getIndex()].equals(candidates[a].getCodes()[b])) {
                                    if (station.getAlternateCodes()[station.getIndex()].equals(candidates[a].getDescription())) {
                                        result = candidates[a];
                                        result.setIndex(b);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
        return result;
    }

    /**
     * read asset text file
     */
    public static String readAssetText(Context context, String fileName) {
        StringBuilder body = new StringBuilder();

        // Both streams close automatically. Each line is appended with '\n', so non-empty text
        // always ends with a newline and CRLF endings become LF. On any failure the text read so
        // far, possibly empty, is returned.
        try (InputStream inputStream = context.getAssets().open(fileName);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {

            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return body.toString();
    }

    /**
     * Folds four paired codes onto one side, e.g. "1249" gives "0300". Codes already on that side,
     * "4411" and any other value come back unchanged; null throws.
     */
    public static String toBaseCode(String code) {
        if (code.equals("0260")) return "0200";
        if (code.equals("1249")) return "0300";
        if (code.equals("1200")) return "101C";
        if (code.equals("1290")) return "100C";
        return code;
    }

    public static String toPairedCode(String code) {
        // Null stays null; any other code is trimmed and swapped for its partner in pairedCodes,
        // or returned trimmed, e.g. " 4401 " gives "4411".
        if (code == null) return null;
        code = code.trim();
        String paired = pairedCodes.get(code);
        if (paired != null) {
            return paired;
        }
        return code;
    }

    public static void showErrorList(Context context, ArrayList msgList, LinearLayout listLayout){
        TextView docText;
        HashMap tempMap;
        String tempMsg;
        String linNum;
        String errName;

        // Clearing first makes repeated calls replace the list instead of appending to it.
        listLayout.removeAllViews();
        for(int a = 0; a < msgList.size(); a++){
            tempMap = (HashMap) msgList.get(a);
            tempMsg = (String) tempMap.get("mvContDtl");
            linNum = (String) tempMap.get("facilityGbn");
            errName = (String) tempMap.get("errNm");
            // errNm must be non-null. The text "null" means no error name: the message stays plain
            // and uses the secondary text color, while any other name is appended in brackets and
            // shown in the toolbar color.
            if(!errName.equals("null")){
                tempMsg += " (" + errName + ") ";
            }

            docText = new TextView(context);
            docText.setText(tempMsg);
            docText.setFocusable(true);
            if(errName.equals("null")){
                docText.setTextColor(ColorCompat.getColor(context, R.color.quantum_black_secondary_text));
            }else{
                docText.setTextColor(ColorCompat.getColor(context, R.color.toolbar_background_color));
            }

            listLayout.addView(docText);
        }
    }

    /**
     * Fills next's previous-station array from its alternate codes, each looked up by description
     * in the list for RouteLabels.fallbackCode. It then sets next's index to the position whose
     * code equals the station's current code. getCodes is indexed over the length of
     * getPaddedCodes, so it must be at least as long. A NullPointerException is logged and next is
     * returned with whatever was already set.
     */
    public static SubwayStation setNextStation(SubwayStation station, SubwayStation next) {

        if (next != null) {
            try {
                if(next.getAlternateCodes() != null) {
                    SubwayStation[] tString = new SubwayStation[next.getAlternateCodes().length];
                    for (int b = 0; b < next.getAlternateCodes().length; b++) {
                        tString[b] = new SubwayStation();
                        tString[b] = StationUtils.findStation(
                                StationUtils.getLinesForRegion(RouteLabels.fallbackCode), 1, next.getAlternateCodes()[b]);
                    }
                    next.setPrevStations(tString);
                }
                if(next.getPaddedCodes() != null) {
                    for (int c = 0; c < next.getPaddedCodes().length; c++) {
                        if (next.getCodes()[c].equals(station.getCodes()[station.getIndex()])) {
                            next.setIndex(c);
                            return next;
                        }
                    }
                }
            }catch (NullPointerException e){
                CSLog.e("TAG", "next data null 747");
                e.printStackTrace();
            }
        }

        return next;
    }

    /**
     * Works as setNextStation does, but on prev, and also fills prev's previous-station array;
     * when no code matches, prev keeps its old index.
     */
    public static SubwayStation setPrevStation(SubwayStation station, SubwayStation prev) {
        if (prev != null) {
            try{
                //이전, 다음역 부모객체 데이터 셋팅
                if(prev.getAlternateCodes() != null) {
                    SubwayStation[] tString = new SubwayStation[prev.getAlternateCodes().length];
                    for (int b = 0; b < prev.getAlternateCodes().length; b++) {
                        tString[b] = new SubwayStation();
                        tString[b] = StationUtils.findStation(
                                StationUtils.getLinesForRegion(RouteLabels.fallbackCode), 1, prev.getAlternateCodes()[b]);
                    }
                    prev.setPrevStations(tString);
                }

                if(prev.getPaddedCodes() != null) {
                    for (int c = 0; c < prev.getPaddedCodes().length; c++) {
                        if (prev.getCodes()[c].equals(station.getCodes()[station.getIndex()])) {
                            prev.setIndex(c);
                            return prev;
                        }
                    }
                }
            } catch (NullPointerException e){
                CSLog.e("TAG", "prev data null 713" + e.toString());
            }
        }

        return prev;
    }

    /**
     * 객체 상단 노선의 하위 역들에 대한 데이터 연결
     */
    public static SubwayStation linkAdjacentStations(ArrayList line, SubwayStation data) {
        // Neighbour arrays are filled only while still null, so the first call fixes them. Next
        // stations come from getNames and previous ones from getAlternateCodes, each resolved by
        // description through findStation area 1. Unmatched entries stay null, and "-1" entries
        // become the "-" placeholder when line is non-empty.
        if (data == null) {
            CSLog.e(logTag, "lineData is null in setStationPreNextData");
            return null;
        } else {
            // 다음역 부모객체 데이터 셋팅
            if (data.getNextStations() == null && data.getNames() != null) {
                SubwayStation[] names = new SubwayStation[data.getNames().length];
                for (int a = 0; a < data.getNames().length; a++) {
                    names[a] = new SubwayStation();
                    names[a] = findStation(line, 1, data.getNames()[a]);
                }
                data.setNextStations(names);
            }

            // prev 부모객체 데이터 셋팅
            if (data.getPrevStations() == null && data.getAlternateCodes() != null) {
                SubwayStation[] altNames = new SubwayStation[data.getAlternateCodes().length];
                for (int b = 0; b < data.getAlternateCodes().length; b++) {
                    altNames[b] = new SubwayStation();
                    altNames[b] = findStation(line, 1, data.getAlternateCodes()[b]);
                }
                data.setPrevStations(altNames);
            }
        }

        return data;
    }

}
