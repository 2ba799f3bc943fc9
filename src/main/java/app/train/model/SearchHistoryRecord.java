/*
 * Serializable record for one saved history entry. It has parallel groups of code, index, line and
 * English name for start, way, end, favorite and recents stations. It also holds int icon numbers,
 * an update stamp, an area code and a historyType string. All fields are public and mutable, and
 * nothing here enforces which groups are filled.
 */
package app.train.model;

import java.io.Serializable;

public class SearchHistoryRecord implements Serializable {
    public String areaCd;
    public String endStationCode;
    public String endStationIndex;
    public String endStationLine;
    public String endStationNameEn;
    public int endIconFirst;
    public int endIconFirstLineNum;
    public String favoriteStationCode;
    public String favoriteStationIndex;
    /**
     * Distinct from favoriteStationIndex; toString prints this text field under the label
     * favoriteStationIndex.
     */
    public String favoriteStationIndexText;
    public String favoriteStationLine;
    public String favoriteStationNameEn;
    public String idx;
    public int iconLast;
    public int iconFirst;
    public int iconFirstLineNum;
    public int iconLineNum;
    public String recentsStationCode;
    public String recentsStationIndex;
    /**
     * Likewise distinct from recentsStationIndex; toString prints this text field under that
     * label.
     */
    public String recentsStationIndexText;
    public String recentsStationLine;
    public String recentsStationNameEn;
    public String startStationCode;
    public String startStationIndex;
    public String startStationLine;
    public String startStationNameEn;
    public String updateDt;
    public String historyType;
    public String wayStationCode;
    public String wayStationIndex;
    public String wayStationLine;
    public String wayStationNameEn;
    /**
     * Neither array field appears in toString.
     */
    public String[] favoriteStationLines;
    public String[] recentsStationLines;

    /**
     * Setting these to 0 matches Java's int default. A new record therefore has every int at 0 and
     * every String and array null.
     */
    public SearchHistoryRecord() {
        this.iconLast = 0;
        this.iconLineNum = 0;
    }

    @Override
    public String toString() {
        // Omits all Index fields except the two IndexText ones, as well as endIconFirst,
        // endIconFirstLineNum, iconFirst, iconFirstLineNum and both arrays. Log searches must use
        // the printed label favoriteStationnCode for favoriteStationCode.
        return "SearchHistoryDataVOEn{idx='" + this.idx + "', historyType='" + this.historyType + "', startStationCode='" + this.startStationCode + "', startStationNameEn='" + this.startStationNameEn + "', startStationLine='" + this.startStationLine + "', wayStationCode='" + this.wayStationCode + "', wayStationNameEn='" + this.wayStationNameEn + "', wayStationLine='" + this.wayStationLine + "', endStationCode='" + this.endStationCode + "', endStationNameEn='" + this.endStationNameEn + "', endStationLine='" + this.endStationLine + "', favoriteStationnCode='" + this.favoriteStationCode + "', favoriteStationNameEn='" + this.favoriteStationNameEn + "', favoriteStationIndex='" + this.favoriteStationIndexText + "', favoriteStationLine='" + this.favoriteStationLine + "', recentsStationCode='" + this.recentsStationCode + "', recentsStationNameEn='" + this.recentsStationNameEn + "', recentsStationIndex='" + this.recentsStationIndexText + "', recentsStationLine='" + this.recentsStationLine + "', iconLast=" + this.iconLast + ", iconLineNum=" + this.iconLineNum + ", updateDt='" + this.updateDt + "', areaCd='" + this.areaCd + "'}";
    }
}
