/*
 * Holds one subway station's data as parallel arrays (codes, padded codes, suffixes, labels,
 * names) plus links to neighbouring stations, and an index that picks the current code. Several
 * setters and getters copy arrays element by element so callers never share those arrays, while
 * others store and return the array itself. The Context-taking methods read line names, codes and
 * colours through a SubwayDao built from that Context on each call. parseCodes and setCodes fill
 * separate arrays that labelForPaddedCode reads by matching position, so both must be given inputs
 * in the same order.
 */
package app.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import app.favorites.SubwayDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class SubwayStation {

    /**
     * Created once when the class loads; getInstance always returns this same object.
     */
    public static SubwayStation instance = new SubwayStation();
    /**
     * Replaced by a new SubwayDao on each call to lookupName, lookupCode, queryLines, getLineName
     * or getSeoulApiName; the colour and name-map methods use a local DAO instead.
     */
    public SubwayDao dao;
    public String name;
    /**
     * Position in codes used by getCurrentCode; setIndex does not check it against the array
     * length.
     */
    public int index = 0;
    public String description = null;
    public String displayName = null;
    public String[] names = null;
    public String[] alternateCodes = null;
    public PointF location = null;
    /**
     * paddedCodes, rawCodes and suffixes are parallel arrays, all filled together by parseCodes.
     */
    public String[] paddedCodes = null;
    public String[] rawCodes = null;
    public String[] suffixes = null;
    public String[] altNames = null;
    public String[] codes = null;
    public SubwayStation[] nextStations = null;
    public SubwayStation[] prevStations = null;
    public String note = null;
    public String[] englishNames = null;
    public String[] chineseNames = null;
    public String[] colorCodes = null;
    public String[] lineNames = null;
    public String extra = null;
    public String[] exitCodes = null;
    public String[] labels = null;

    public static SubwayStation getInstance() {
        return instance;
    }

    public String getCurrentCode() {
        // Throws NullPointerException before setCodes runs and ArrayIndexOutOfBoundsException if
        // index is outside codes.
        return this.codes[this.index];
    }

    public String lookupName(Context context, String str) {
        this.dao = new SubwayDao(context);
        return this.dao.getLineCodeByRouteName(str);
    }

    public String lookupCode(Context context, String str) {
        this.dao = new SubwayDao(context);
        return this.dao.getLineCodeByRouteNameFull(str);
    }

    /**
     * Linear scan that returns the first matching position, or 0 when nothing matches, so a
     * missing code looks like the first one: with codes {"A","B"}, "C" gives 0. A null str throws
     * NullPointerException.
     */
    public int indexOfCode(String str) {
        int i = 0;
        String[] strArr = this.codes;
        int i2 = strArr.length;
        for (int i3 = 0; i3 < i2; i3++) {
            if (str.equals(strArr[i3])) {
                i = i3;
                break;
            }
        }
        return i;
    }

    /**
     * Same search against another station's codes, scanning the copy getCodes returns.
     */
    public int indexOfCodeIn(String str, SubwayStation subwayStation) {
        int i = 0;
        String[] codes = subwayStation.getCodes();
        int length = codes.length;
        for (int i2 = 0; i2 < length; i2++) {
            if (str.equals(codes[i2])) {
                i = i2;
                break;
            }
        }
        return i;
    }

    public SubwayStation[] getPrevStations() {
        // Returns a fresh array holding the same station objects, so reordering it leaves this
        // station untouched; null if never set.
        if (this.prevStations != null) {
            SubwayStation[] stationArr = new SubwayStation[this.prevStations.length];
            for (int i = 0; i < this.prevStations.length; i++) {
                stationArr[i] = this.prevStations[i];
            }
            return stationArr;
        }
        return null;
    }

    public SubwayStation[] getNextStations() {
        if (this.nextStations != null) {
            SubwayStation[] stationArr = new SubwayStation[this.nextStations.length];
            for (int i = 0; i < this.nextStations.length; i++) {
                stationArr[i] = this.nextStations[i];
            }
            return stationArr;
        }
        return null;
    }

    public void setName(String str) {
        this.name = str;
    }

    /**
     * Stores the caller's array itself, unlike setAltNames, which copies.
     */
    public void setExitCodes(String[] strArr) {
        this.exitCodes = strArr;
    }

    public void setAltNames(String[] strArr) {
        // Copies into a new array, so later changes to the argument do not reach this station; a
        // null argument throws NullPointerException.
        this.altNames = new String[strArr.length];
        for (int i = 0; i < strArr.length; i++) {
            this.altNames[i] = strArr[i];
        }
    }

    public void setEnglishNames(String[] strArr) {
        this.englishNames = strArr;
    }

    public void setChineseNames(String[] strArr) {
        this.chineseNames = strArr;
    }

    public void setAlternateCodes(String[] strArr) {
        this.alternateCodes = new String[strArr.length];
        for (int i = 0; i < strArr.length; i++) {
            this.alternateCodes[i] = strArr[i];
        }
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setLocation(PointF pointF) {
        this.location = pointF;
    }

    public void setNames(String[] strArr) {
        this.names = new String[strArr.length];
        for (int i = 0; i < strArr.length; i++) {
            this.names[i] = strArr[i];
        }
    }

    public void setColorCodes(String[] strArr) {
        this.colorCodes = strArr;
    }

    public void setLineNames(String[] strArr) {
        this.lineNames = strArr;
    }

    public void setLabels(String[] strArr) {
        this.labels = strArr;
    }

    // Entries look like "code%suffix"; codes shorter than four characters get a leading zero
    public void parseCodes(String[] strArr) {
        this.paddedCodes = new String[strArr.length];
        this.suffixes = new String[strArr.length];
        this.rawCodes = new String[strArr.length];
        for (int i = 0; i < strArr.length; i++) {
            // Keeps the entry unchanged, suffix and all.
            this.rawCodes[i] = strArr[i];
            // The regex splits on a literal percent sign, and split drops trailing empty pieces.
            // "123%2" gives "0123" and "2"; "1234" gives "1234" and "0"; "123%" yields only "123",
            // so its suffix becomes "0".
            String[] split = strArr[i].split("[%]");
            // Adds at most one zero, so "12" becomes "012", not "0012".
            this.paddedCodes[i] = (split[0].length() < 4 ? "0" : "") + split[0];
            // Any entry with two or more percent signs splits into three or more pieces and also
            // falls back to suffix "0".
            if (split.length == 2) {
                this.suffixes[i] = split[1];
            } else {
                this.suffixes[i] = "0";
            }
        }
    }

    public void setIndex(int i) {
        this.index = i;
    }

    public void setDisplayName(String str) {
        this.displayName = str;
    }

    public void setExtra(String str) {
        this.extra = str;
    }

    public void setPrevStations(SubwayStation[] subwayStationArr) {
        this.prevStations = new SubwayStation[subwayStationArr.length];
        for (int i = 0; i < subwayStationArr.length; i++) {
            this.prevStations[i] = subwayStationArr[i];
        }
    }

    public void setNextStations(SubwayStation[] subwayStationArr) {
        this.nextStations = new SubwayStation[subwayStationArr.length];
        for (int i = 0; i < subwayStationArr.length; i++) {
            this.nextStations[i] = subwayStationArr[i];
        }
    }

    public void setCodes(String[] strArr) {
        this.codes = new String[strArr.length];
        for (int i = 0; i < strArr.length; i++) {
            this.codes[i] = strArr[i];
        }
    }

    // Resource id for a line code; unknown codes and "1" fall back to the first one
    public int getResourceId(String str) {
        int i = 2131755008;
        if (str == null) {
            return i;
        }
        // The null check above is needed because switching on a null String throws
        // NullPointerException; matching is exact and case-sensitive, so "a" takes the default.
        switch (str) {
            case "2":
                return 2131755009;
            case "3":
                return 2131755010;
            case "4":
                return 2131755011;
            case "5":
                return 2131755012;
            case "6":
                return 2131755013;
            case "7":
                return 2131755014;
            case "8":
                return 2131755015;
            case "9":
                return 2131755016;
            case "A":
                return 2131755017;
            case "E":
                return 2131755018;
            case "G":
                return 2131755019;
            case "I":
                return 2131755021;
            case "K":
                return 2131755023;
            case "S":
                return 2131755025;
            case "U":
                return 2131755029;
            case "GG":
                return 2131755020;
            case "I2":
                return 2131755022;
            case "KK":
                return 2131755024;
            case "SL":
                return 2131755026;
            case "SR":
                return 2131755027;
            case "SU":
                return 2131755028;
            case "UI":
                return 2131755030;
            case "XA":
                return 2131755031;
            default:
                return i;
        }
    }

    public String getName() {
        return this.name;
    }

    public String[] getExitCodes() {
        return this.exitCodes;
    }

    public String[] getAltNames() {
        if (this.altNames != null) {
            String[] strArr = new String[this.altNames.length];
            for (int i = 0; i < this.altNames.length; i++) {
                strArr[i] = this.altNames[i];
            }
            return strArr;
        }
        return null;
    }

    public String[] getEnglishNames() {
        return this.englishNames;
    }

    public String[] getChineseNames() {
        return this.chineseNames;
    }

    public ArrayList queryLines(Context context, String str) {
        this.dao = new SubwayDao(context);
        // A null str reaches getAllStations as null.
        return str == null ? this.dao.getAllStations(null) : this.dao.getAllStations(str);
    }

    /**
     * Maps each row's line_code to a parsed colour int, with an empty colour string giving
     * Color.BLACK; a later row with the same line_code overwrites an earlier one.
     */
    public HashMap lineColors(Context context, String str) {
        HashMap hashMap = new HashMap();
        LinkedList lineColorRows = new SubwayDao(context).getLineColorRows(str);
        for (int i = 0; i < lineColorRows.size(); i++) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) lineColorRows.get(i);
            String valueOf = String.valueOf(linkedHashMap.get("line_code"));
            String valueOf2 = String.valueOf(linkedHashMap.get("line_color_code"));
            // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as
            // the string "null" that String.valueOf yields for a missing column.
            hashMap.put(valueOf, Integer.valueOf(valueOf2.equals("") ? Color.BLACK : Color.parseColor(valueOf2)));
        }
        return hashMap;
    }

    /**
     * Same rows as lineColors, but keeps the colour text unparsed, so empty or "null" values pass
     * through as strings.
     */
    public HashMap lineColorNames(Context context, String str) {
        HashMap hashMap = new HashMap();
        LinkedList lineColorRows = new SubwayDao(context).getLineColorRows(str);
        for (int i = 0; i < lineColorRows.size(); i++) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) lineColorRows.get(i);
            hashMap.put(String.valueOf(linkedHashMap.get("line_code")), String.valueOf(linkedHashMap.get("line_color_code")));
        }
        return hashMap;
    }

    /**
     * Name of the line with code str in this station's area.
     */
    public String getLineName(Context context, String str) {
        // Passes this station's name as the second argument, so setName should run first;
        // otherwise null is passed.
        this.dao = new SubwayDao(context);
        return this.dao.getLineName(str, this.name);
    }

    public String getSeoulApiName(Context context, String str) {
        this.dao = new SubwayDao(context);
        // Only the first row returned is used, and a missing seoul_api_name column comes back as
        // the string "null".
        return String.valueOf(((LinkedHashMap) this.dao.findLineNamesByCode(str).get(0)).get("seoul_api_name"));
    }

    public String[] getAlternateCodes() {
        if (this.alternateCodes != null) {
            String[] strArr = new String[this.alternateCodes.length];
            for (int i = 0; i < this.alternateCodes.length; i++) {
                strArr[i] = this.alternateCodes[i];
            }
            return strArr;
        }
        return null;
    }

    public String getDescription() {
        return this.description;
    }

    public String[] getNames() {
        if (this.names != null) {
            String[] strArr = new String[this.names.length];
            for (int i = 0; i < this.names.length; i++) {
                strArr[i] = this.names[i];
            }
            return strArr;
        }
        return null;
    }

    public String[] getColorCodes() {
        return this.colorCodes;
    }

    public String[] getLineNames() {
        return this.lineNames;
    }

    /**
     * Finds the first position of str in codes and returns the label there; an unmatched code
     * returns labels[0]. labels must be at least as long as that position, or the lookup throws.
     */
    public String labelFor(String str) {
        int i = 0;
        int length = this.codes.length;
        for (int i2 = 0; i2 < length; i2++) {
            if (str.equals(this.codes[i2])) {
                i = i2;
                break;
            }
        }
        return this.labels[i];
    }

    public HashMap lineNameMap(Context context) {
        HashMap hashMap = new HashMap();
        // The area key is fixed to "CA"; the result maps line_code to line_name, with later
        // duplicate codes overwriting earlier ones.
        LinkedList linesByArea = new SubwayDao(context).getLinesByArea("CA");
        for (int i = 0; i < linesByArea.size(); i++) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) linesByArea.get(i);
            hashMap.put(String.valueOf(linkedHashMap.get("line_code")), String.valueOf(linkedHashMap.get("line_name")));
        }
        return hashMap;
    }

    public int parseLineColor(Context context, String str) {
        String lineColorCode = new SubwayDao(context).getLineColorCode(str);
        // An empty colour code gives Color.BLACK; any other text goes to Color.parseColor, e.g.
        // "#FF0000" gives opaque red.
        return lineColorCode.equals("") ? Color.BLACK : Color.parseColor(lineColorCode);
    }

    public String[] getPaddedCodes() {
        if (this.paddedCodes != null) {
            String[] strArr = new String[this.paddedCodes.length];
            for (int i = 0; i < this.paddedCodes.length; i++) {
                strArr[i] = this.paddedCodes[i];
            }
            return strArr;
        }
        return null;
    }

    public int getIndex() {
        return this.index;
    }

    public String[] getCodes() {
        if (this.codes != null) {
            String[] strArr = new String[this.codes.length];
            for (int i = 0; i < this.codes.length; i++) {
                strArr[i] = this.codes[i];
            }
            return strArr;
        }
        return null;
    }

    public String[] getSuffixes() {
        if (this.suffixes != null) {
            String[] strArr = new String[this.suffixes.length];
            for (int i = 0; i < this.suffixes.length; i++) {
                strArr[i] = this.suffixes[i];
            }
            return strArr;
        }
        return null;
    }

    /**
     * Returns the entry of codes at the position where paddedCodes matches, or "" when none does.
     * For example, after parseCodes({"123%1"}) and setCodes({"X"}), "0123" gives "X".
     */
    public String labelForPaddedCode(String str) {
        int length = this.paddedCodes.length;
        for (int i = 0; i < length; i++) {
            if (str.equals(this.paddedCodes[i])) {
                return this.codes[i];
            }
        }
        return "";
    }

    public String getDisplayName() {
        if (this.displayName != null) {
            // Rewrites the stored field, so the replacement name persists for later calls and for
            // getShortName.
            if (this.displayName.equals("용인")) {
                this.displayName = "구성(미개통)";
            }
            return this.displayName;
        }
        // A null display name reads as "" here, though the field itself stays null.
        return "";
    }

    public String getShortName() {
        // Returns the text before the first "(", e.g. "Name(x)" gives "Name"; text without "("
        // comes back whole. Unlike getDisplayName, a null displayName throws NullPointerException.
        return this.displayName.split("\\(")[0];
    }
}
