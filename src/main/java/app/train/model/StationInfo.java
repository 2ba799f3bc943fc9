/*
 * Station records keep their per-line data in parallel arrays (names, keys, values, codes, and up
 * and down neighbor ids) chosen by currentIndex. Static helpers search a list of stations and
 * resolve neighbor ids into station objects. findStation looks a station up by search name,
 * station code, key or code. loadLinkedStations, selectNext and selectPrevious turn ids into the
 * children and linked arrays, and findMatchingStation then picks the neighbor on the same named
 * line. Several lookups set currentIndex on the list elements themselves, so returned stations are
 * shared, mutable objects.
 */
package app.train.model;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.ArrayList;

import app.common.AlarmServiceManager;
import utils.CSLog;

public class StationInfo implements Serializable {
    public int count;
    /**
     * The slot shared by names, keys, values, codes, upStationIds and downStationIds;
     * getCurrentName and the neighbor matching read the entries at this index.
     */
    public int currentIndex;
    /**
     * Stations resolved from upStationIds in the same order; an entry is null where no station
     * with that code was found.
     */
    public StationInfo[] children;
    public String[] codes;
    public String[] downStationIds;
    public String[] keys;
    /**
     * Stations resolved from downStationIds in the same order; an entry is null where no station
     * with that code was found.
     */
    public StationInfo[] linked;
    public String[] names;
    public String[] upStationIds;
    public String[] values;
    public PointF location;
    public final String TAG;
    public String[] lineNames;
    public String[] altNames;
    public String extra;
    public String[] trainNos;
    public String name;
    public String stationCode;
    public String searchName;
    public String[] rawEntries;
    public String alias;
    public String platform;
    public String[] routeIds;
    public String[] linkIds;
    public String[] otherIds;
    public int status;
    public int direction;
    public int mode;
    public int rank;
    /**
     * Raw list whose elements findStation casts to StationInfo. On the shared instance it is the
     * search list used by selectNext and selectPrevious, so it must be filled before they can
     * resolve anything.
     */
    public ArrayList stopList;
    public int lastIndex;

    /**
     * Created when the class loads; in this class only its stopList is read, through getInstance.
     */
    public static StationInfo instance = new StationInfo();

    /**
     * Apart from TAG and lastIndex = -1, every assignment here only sets the Java default value
     * again.
     */
    public StationInfo() {
        this.TAG = getClass().getSimpleName();
        this.downStationIds = null;
        this.upStationIds = null;
        this.stopList = null;
        this.lastIndex = -1;
        this.currentIndex = 0;
        this.stationCode = null;
        this.searchName = null;
        this.location = null;
        this.keys = null;
        this.rawEntries = null;
        this.values = null;
        this.alias = null;
        this.codes = null;
        this.names = null;
        this.children = null;
        this.linked = null;
        this.extra = null;
        this.mode = 0;
        this.rank = 0;
        this.lineNames = null;
        this.altNames = null;
        this.routeIds = null;
        this.trainNos = null;
        this.linkIds = null;
        this.otherIds = null;
        this.platform = null;
        this.count = 0;
    }

    /**
     * Maps four codes one way, e.g. "0260" → "0200". Any other code, including "4401" and "4411",
     * comes back unchanged; a null code throws NullPointerException.
     */
    public static String toLegacyCode(String code) {
        if (code.equals("0260")) {
            code = "0200";
        } else if (code.equals("1249")) {
            code = "0300";
        } else if (code.equals("1200")) {
            code = "101C";
        } else if (code.equals("1290")) {
            code = "100C";
        }
        return code;
    }

    /**
     * Reverses the four mappings of toLegacyCode, e.g. "0200" → "0260", and also swaps "4401" and
     * "4411" in both directions. Only the first matching branch runs, so "4401" becomes "4411" and
     * is not switched back.
     */
    public static String toModernCode(String code) {
        if (code.equals("0200")) {
            code = "0260";
        } else if (code.equals("0300")) {
            code = "1249";
        } else if (code.equals("101C")) {
            code = "1200";
        } else if (code.equals("100C")) {
            code = "1290";
        } else if (code.equals("4401")) {
            code = "4411";
        } else if (code.equals("4411")) {
            code = "4401";
        }
        return code;
    }

    /**
     * True only when the name at currentIndex is one of the thirteen listed values. A null names
     * array or an out-of-range currentIndex throws.
     */
    public static boolean isLineCode(StationInfo vo) {
        String[] names = vo.getNames();
        String curName = names[vo.getCurrentIndex()];
        if (curName.equals("1") || curName.equals("2") || curName.equals("3") || curName.equals("4") || curName.equals("5") || curName.equals("6") || curName.equals("7") || curName.equals("8") || curName.equals("G") || curName.equals("K") || curName.equals("KK") || curName.equals("SU") || curName.equals("B")) {
            return true;
        }
        return false;
    }

    /**
     * Resolves s's downStationIds into s.linked by station-code lookup in the shared instance's
     * stopList. It then moves s.currentIndex to the first name equal to curInfo's current name;
     * with no equal name the index stays. A null s is returned as is. On NullPointerException the
     * error is logged and s is returned with whatever was already set, so linked may be updated
     * while currentIndex is not.
     */
    public static StationInfo selectNext(StationInfo curInfo, StationInfo s) {
        int j;
        if (s != null) {
            try {
                if (s.getDownStationIds() != null) {
                    StationInfo[] temp = new StationInfo[s.getDownStationIds().length];
                    for (j = 0; j < s.getDownStationIds().length; j++) {
                        temp[j] = new StationInfo();
                        // A code with no match, or a null or empty stopList, leaves a null entry
                        // here.
                        temp[j] = findStation(getInstance().stopList, 1, s.getDownStationIds()[j]);
                    }
                    s.setLinked(temp);
                }
                if (s.getKeys() != null) {
                    for (j = 0; j < s.getKeys().length; j++) {
                        // names is indexed up to keys.length, so it must be at least as long as
                        // keys.
                        if (s.getNames()[j].equals(curInfo.getNames()[curInfo.getCurrentIndex()])) {
                            s.setCurrentIndex(j);
                            break;
                        }
                    }
                }
                return s;
            } catch (NullPointerException npe) {
                CSLog.e("TAG", "next data null 747");
                npe.printStackTrace();
                return s;
            }
        }
        return s;
    }

    /**
     * Takes the same steps as selectNext, including filling linked from downStationIds; only the
     * logged message differs.
     */
    public static StationInfo selectPrevious(StationInfo curInfo, StationInfo s) {
        int j;
        if (s != null) {
            try {
                if (s.getDownStationIds() != null) {
                    StationInfo[] temp = new StationInfo[s.getDownStationIds().length];
                    for (j = 0; j < s.getDownStationIds().length; j++) {
                        temp[j] = new StationInfo();
                        temp[j] = findStation(getInstance().stopList, 1, s.getDownStationIds()[j]);
                    }
                    s.setLinked(temp);
                }
                if (s.getKeys() != null) {
                    for (j = 0; j < s.getKeys().length; j++) {
                        if (s.getNames()[j].equals(curInfo.getNames()[curInfo.getCurrentIndex()])) {
                            s.setCurrentIndex(j);
                            break;
                        }
                    }
                }
                return s;
            } catch (NullPointerException npe) {
                CSLog.e("TAG", "prev data null 713" + npe.toString());
                npe.printStackTrace();
                return s;
            }
        }
        return s;
    }

    /**
     * Fills children from upStationIds and linked from downStationIds by station-code lookup in
     * stations. Each is filled only while it is still null, so repeated calls keep the first
     * result. Codes with no match give null entries, and vo itself is returned.
     */
    public static StationInfo loadLinkedStations(ArrayList stations, StationInfo vo) {
        StationInfo[] temp;
        int j;
        if (vo.getChildren() == null && vo.getUpStationIds() != null) {
            temp = new StationInfo[vo.getUpStationIds().length];
            for (j = 0; j < vo.getUpStationIds().length; j++) {
                temp[j] = new StationInfo();
                temp[j] = findStation(stations, 1, vo.getUpStationIds()[j]);
            }
            vo.setChildren(temp);
        }
        if (vo.getLinked() == null && vo.getDownStationIds() != null) {
            // Re-selects the first name equal to the current one: with names ["A", "B", "A"] and
            // currentIndex 2, currentIndex becomes 0. Throws if names is null.
            vo.selectByName(vo.getCurrentName());
            temp = new StationInfo[vo.getDownStationIds().length];
            for (j = 0; j < vo.getDownStationIds().length; j++) {
                temp[j] = new StationInfo();
                temp[j] = findStation(stations, 1, vo.getDownStationIds()[j]);
            }
            vo.setLinked(temp);
        }
        return vo;
    }

    public static StationInfo getInstance() {
        return instance;
    }

    /**
     * True only when the shared AlarmServiceManager has a non-null alarms and its contains check
     * accepts data.
     */
    public static boolean isBookmarked(String data) {
        return (AlarmServiceManager.getInstance().alarms != null && AlarmServiceManager.getInstance().alarms.contains(data));
    }

    /**
     * Drops one leading "0" only from 4-character strings: "0123" → "123", while "00123" and
     * "1234" stay as they are. charAt(0) runs before the length check, so an empty string throws
     * StringIndexOutOfBoundsException.
     */
    public static String stripLeadingZero(String num) {
        String oper = "0";
        String first = String.valueOf(num.charAt(0));
        if (num.length() == 4 && first.equals(oper)) {
            num = num.substring(1);
        }
        return num;
    }

    /**
     * Values above 1 give "T"; 1, 0 and negatives give "N".
     */
    public static String toDirectionCode(int direction) {
        return direction > 1 ? "T" : "N";
    }

    /**
     * Adds one "0" only to 3-character strings, so it undoes stripLeadingZero: "123" → "0123",
     * while "12" stays "12". An empty string throws from charAt(0).
     */
    public static String padLeadingZero(String num) {
        String.valueOf(num.charAt(0));
        if (num.length() == 3) {
            num = new StringBuilder(String.valueOf("0")).append(num).toString();
        }
        return num;
    }

    // type: 0 = by search name, 1 = by station code, 2 = by key, 3 = by code
    public static StationInfo findStation(ArrayList stations, int type, String name) {
        // Scans stations in order and returns the first match for the chosen type. It returns null
        // for a null or empty list, for a type outside 0–3, or when nothing matches.
        if (stations != null) {
            for (int i = 0; i < stations.size(); i++) {
                StationInfo vo = (StationInfo) stations.get(i);
                switch (type) {
                    // Matches a search name equal to name, or one that starts with name and has
                    // "(" after position 0: name "Abc" matches "Abc(2)". An empty name returns
                    // null as soon as the first element is reached. The break below leaves only
                    // the switch, so the scan moves on to the next element.
                    case 0:
                        if (!name.equals("")) {
                            if (!vo.getSearchName().equals(name)) {
                                if (vo.getSearchName().indexOf(name) != 0 || vo.getSearchName().indexOf("(") <= 0) {
                                    break;
                                }
                                return vo;
                            }
                            return vo;
                        }
                        return null;
                    // Name "-1" returns a fresh placeholder with search name "-", keys ["0-1"] and
                    // values ["0"], and only when the list has at least one element;
                    // findMatchingStation skips such placeholders. Any other name must equal
                    // stationCode exactly, and an element with a null stationCode throws uncaught.
                    case 1:
                        if (name.equals("-1")) {
                            StationInfo si = new StationInfo();
                            si.setSearchName("-");
                            si.setEntries(new String[]{"-1"});
                            return si;
                        } else if (vo.getStationCode().equals(name)) {
                            return vo;
                        }
                        break;
                    // Compares name with each key, which setEntries has already zero-padded, and
                    // sets that element's currentIndex to the matching slot before returning it. A
                    // station with null keys lands in the catch, which ends the whole search with
                    // null even if a later element would match.
                    case 2:
                        if (name == null) {
                            return null;
                        }
                        if (vo != null) {
                            try {
                                for (int j = 0; j < vo.getKeys().length; j++) {
                                    if (vo.getKeys()[j].equals(name)) {
                                        vo.setCurrentIndex(j);
                                        return vo;
                                    }
                                }
                                break;
                            } catch (NullPointerException npe) {
                                CSLog.e("TAG", "station code data null");
                                return null;
                            }
                        }
                        break;
                    // Compares name with codes cut at "%", so "0123%4" matches "0123". Elements
                    // with null codes fall out of the switch and are skipped. A match sets
                    // currentIndex. A NullPointerException, such as from a null code entry, ends
                    // the search with null.
                    case 3:
                        if (name == null) {
                            return null;
                        }
                        try {
                            if (vo != null && vo.getCodes() != null) {
                                for (int j = 0; j < vo.getCodes().length; j++) {
                                    if (vo.getCodes()[j].equals(name)) {
                                        vo.setCurrentIndex(j);
                                        return vo;
                                    }
                                }
                                break;
                            }
                        } catch (NullPointerException npe2) {
                            CSLog.e("TAG", "exit data null");
                            return null;
                        }
                }
            }
        }
        return null;
    }

    /**
     * Mode 0 searches children against upStationIds, and mode 1 searches linked against
     * downStationIds; other modes return null. A candidate matches when one of its names equals
     * curInfo's current name and its stationCode equals curInfo's id at currentIndex; its
     * currentIndex is then set to that name's slot. The break leaves only the inner loop, so every
     * matching candidate is updated and the last one is returned.
     */
    public static StationInfo findMatchingStation(StationInfo curInfo, int mode) {
        StationInfo temp = null;
        StationInfo[] children;
        StationInfo[] linked;
        int j;
        int i;
        StationInfo vo;
        switch (mode) {
            case 0:
                children = curInfo.getChildren();
                if (children != null) {
                    try {
                        for (j = 0; j < children.length; j++) {
                            // Skips null entries, "-" placeholders from findStation and stations
                            // without names.
                            if (children[j] != null && !children[j].getSearchName().equals("-") && children[j].getNames() != null) {
                                for (i = 0; i < children[j].getNames().length; i++) {
                                    if (curInfo.getNames()[curInfo.getCurrentIndex()].equals(children[j].getNames()[i]) && curInfo.getUpStationIds()[curInfo.getCurrentIndex()].equals(children[j].getStationCode())) {
                                        temp = children[j];
                                        vo = children[j];
                                        vo.setCurrentIndex(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    } catch (NullPointerException npe) {
                        CSLog.e("TAG", "station data null 940");
                        break;
                    }
                }
                break;
            case 1:
                linked = curInfo.getLinked();
                if (linked != null) {
                    try {
                        for (j = 0; j < linked.length; j++) {
                            if (linked[j] != null && !linked[j].getSearchName().equals("-") && linked[j].getNames() != null) {
                                for (i = 0; i < linked[j].getNames().length; i++) {
                                    if (curInfo.getNames()[curInfo.getCurrentIndex()].equals(linked[j].getNames()[i]) && curInfo.getDownStationIds()[curInfo.getCurrentIndex()].equals(linked[j].getStationCode())) {
                                        temp = linked[j];
                                        vo = linked[j];
                                        vo.setCurrentIndex(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    } catch (NullPointerException npe2) {
                        CSLog.e("TAG", "station data null 972");
                        break;
                    }
                }
                break;
        }
        return temp;
    }

    /**
     * Returns a new array holding the same station objects, so reordering it leaves children alone
     * but changes to its elements are shared. Null stays null; the other array getters follow the
     * same pattern.
     */
    public StationInfo[] getChildren() {
        if (this.children == null) {
            return null;
        }
        StationInfo[] ret = new StationInfo[this.children.length];
        for (int i = 0; i < this.children.length; i++) {
            ret[i] = this.children[i];
        }
        return ret;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies the array, so later writes to the caller's array do not reach this object. A null
     * argument throws NullPointerException; the other array setters behave the same way.
     */
    public void setTrainNos(String[] trainNos) {
        this.trainNos = new String[trainNos.length];
        for (int i = 0; i < trainNos.length; i++) {
            this.trainNos[i] = trainNos[i];
        }
    }

    public void setCodes(String[] codes) {
        this.codes = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            this.codes[i] = codes[i];
        }
    }

    public void setLineNames(String[] lineNames) {
        this.lineNames = new String[lineNames.length];
        for (int i = 0; i < lineNames.length; i++) {
            this.lineNames[i] = lineNames[i];
        }
    }

    public void setAltNames(String[] altNames) {
        this.altNames = new String[altNames.length];
        for (int i = 0; i < altNames.length; i++) {
            this.altNames[i] = altNames[i];
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDownStationIds(String[] ids) {
        this.downStationIds = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            this.downStationIds[i] = ids[i];
        }
    }

    public void setStationCode(String code) {
        this.stationCode = code;
    }

    public void setLocation(PointF pos) {
        this.location = pos;
    }

    public void setUpStationIds(String[] ids) {
        this.upStationIds = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            this.upStationIds[i] = ids[i];
        }
    }

    public void setRouteIds(String[] routeIds) {
        this.routeIds = new String[routeIds.length];
        for (int i = 0; i < routeIds.length; i++) {
            this.routeIds[i] = routeIds[i];
        }
    }

    public void setLinkIds(String[] linkIds) {
        this.linkIds = new String[linkIds.length];
        for (int i = 0; i < linkIds.length; i++) {
            this.linkIds[i] = linkIds[i];
        }
    }

    public void setOtherIds(String[] otherIds) {
        this.otherIds = new String[otherIds.length];
        for (int i = 0; i < otherIds.length; i++) {
            this.otherIds[i] = otherIds[i];
        }
    }

    /**
     * Splits each entry at "%" into a key and a value and also keeps the raw entry. Keys shorter
     * than 4 characters get one leading "0": "123%5" gives key "0123" and value "5", and "12"
     * gives key "012" and value "0". An entry that does not split into exactly two parts, such as
     * "1%2%3" or "123%", gets value "0".
     */
    public void setEntries(String[] entries) {
        this.keys = new String[entries.length];
        this.values = new String[entries.length];
        this.rawEntries = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            this.rawEntries[i] = entries[i];
            String[] temp = entries[i].split("[%]");
            String[] strArr = this.keys;
            StringBuilder append = new StringBuilder(String.valueOf(temp[0].length() < 4 ? "0" : "")).append(temp[0]);
            strArr[i] = append.toString();
            if (temp.length == 2) {
                this.values[i] = temp[1];
            } else {
                this.values[i] = "0";
            }
        }
    }

    public void setCurrentIndex(int curIndex) {
        this.currentIndex = curIndex;
    }

    /**
     * Moves currentIndex to the first equal name; with no match it stays where it was. names must
     * not be null.
     */
    public void selectByName(String name) {
        int ncount = this.names.length;
        for (int j = 0; j < ncount; j++) {
            if (name.equals(this.names[j])) {
                this.currentIndex = j;
                return;
            }
        }
    }

    public void setSearchName(String name) {
        this.searchName = name;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Copies the array but shares the station objects, as setChildren does.
     */
    public void setLinked(StationInfo[] linked) {
        this.linked = new StationInfo[linked.length];
        for (int i = 0; i < linked.length; i++) {
            this.linked[i] = linked[i];
        }
    }

    public String[] getTrainNos() {
        if (this.trainNos == null) {
            return null;
        }
        String[] ret = new String[this.trainNos.length];
        for (int i = 0; i < this.trainNos.length; i++) {
            ret[i] = this.trainNos[i];
        }
        return ret;
    }

    public void setChildren(StationInfo[] children) {
        this.children = new StationInfo[children.length];
        for (int i = 0; i < children.length; i++) {
            this.children[i] = children[i];
        }
    }

    public void setNames(String[] names) {
        this.names = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            this.names[i] = names[i];
        }
    }

    /**
     * Returns the part before the first "%" of the code in the slot of the first equal name. With
     * no match it falls back to slot 0, which looks the same as a match there.
     */
    public String getCodeForName(String name) {
        int i = 0;
        int ncount = this.names.length;
        for (int j = 0; j < ncount; j++) {
            if (name.equals(this.names[j])) {
                i = j;
                break;
            }
        }
        return this.codes[i].split("%")[0];
    }

    /**
     * Unlike the stored codes, each returned entry is cut at the first "%", e.g. "0123%4" →
     * "0123". A null entry throws NullPointerException.
     */
    public String[] getCodes() {
        if (this.codes == null) {
            return null;
        }
        String[] ret = new String[this.codes.length];
        for (int i = 0; i < this.codes.length; i++) {
            ret[i] = this.codes[i].split("%")[0];
        }
        return ret;
    }

    public String[] getLineNames() {
        if (this.lineNames == null) {
            return null;
        }
        String[] ret = new String[this.lineNames.length];
        for (int i = 0; i < this.lineNames.length; i++) {
            ret[i] = this.lineNames[i];
        }
        return ret;
    }

    public String[] getAltNames() {
        if (this.altNames == null) {
            return null;
        }
        String[] ret = new String[this.altNames.length];
        for (int i = 0; i < this.altNames.length; i++) {
            ret[i] = this.altNames[i];
        }
        return ret;
    }

    public String[] getDownStationIds() {
        if (this.downStationIds == null) {
            return null;
        }
        String[] ret = new String[this.downStationIds.length];
        for (int i = 0; i < this.downStationIds.length; i++) {
            ret[i] = this.downStationIds[i];
        }
        return ret;
    }

    public String getStationCode() {
        return this.stationCode;
    }

    public String[] getUpStationIds() {
        if (this.upStationIds == null) {
            return null;
        }
        String[] ret = new String[this.upStationIds.length];
        for (int i = 0; i < this.upStationIds.length; i++) {
            ret[i] = this.upStationIds[i];
        }
        return ret;
    }

    public String[] getKeys() {
        if (this.keys == null) {
            return null;
        }
        String[] ret = new String[this.keys.length];
        for (int i = 0; i < this.keys.length; i++) {
            ret[i] = this.keys[i];
        }
        return ret;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public String[] getNames() {
        if (this.names == null) {
            return null;
        }
        String[] ret = new String[this.names.length];
        for (int i = 0; i < this.names.length; i++) {
            ret[i] = this.names[i];
        }
        return ret;
    }

    public String[] getValues() {
        if (this.values == null) {
            return null;
        }
        String[] ret = new String[this.values.length];
        for (int i = 0; i < this.values.length; i++) {
            ret[i] = this.values[i];
        }
        return ret;
    }

    /**
     * Returns the name in the slot of the first equal key, or "" when no key matches; names must
     * be at least as long as keys.
     */
    public String getNameForKey(String key) {
        int ncount = this.keys.length;
        for (int j = 0; j < ncount; j++) {
            if (key.equals(this.keys[j])) {
                return this.names[j];
            }
        }
        return "";
    }

    /**
     * Gives "" instead of null when unset, so the equals and indexOf calls in findStation and
     * findMatchingStation never get null.
     */
    public String getSearchName() {
        if (this.searchName != null) {
            return this.searchName;
        }
        return "";
    }

    public String getPlatform() {
        return this.platform;
    }

    /**
     * Throws when names is null or currentIndex lies outside it.
     */
    public String getCurrentName() {
        return this.names[this.currentIndex];
    }

    /**
     * Uses the same fallback as getCodeForName: no match gives 0, the same as a match at slot 0.
     */
    public int indexOfName(String name) {
        int i = 0;
        int ncount = this.names.length;
        for (int j = 0; j < ncount; j++) {
            if (name.equals(this.names[j])) {
                i = j;
                break;
            }
        }
        return i;
    }

    public StationInfo[] getLinked() {
        if (this.linked == null) {
            return null;
        }
        StationInfo[] ret = new StationInfo[this.linked.length];
        for (int i = 0; i < this.linked.length; i++) {
            ret[i] = this.linked[i];
        }
        return ret;
    }
}
