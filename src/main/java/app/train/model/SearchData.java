/*
 * Serializable holder for one search entry. It can carry station fields (English name, lines,
 * codes), place fields (code, type, name, distance, coordinates) and exit fields (number,
 * coordinates), all public and mutable.
 */
package app.train.model;

import java.io.Serializable;
import java.util.Arrays;

public class SearchData implements Serializable {

    /**
     * Defaults to 0; the unset double coordinates likewise stay 0.0 and print that way.
     */
    public int iconLine = 0;
    public String idx;
    public String node;
    public String searchType;
    public String stationNameEn;
    public String[] stationLine;
    public String plceCnCd;
    public String plceCnTyCd;
    public String plceCnNm;
    public String dist;
    public double plceCnLat;
    public double plceCnLon;
    public String[] stationCodes;
    public String stationCd;
    public String[] stationCodeEx;
    public String exitNo;
    public double exitLat;
    public double exitLon;
    public String searchCategory;


    @Override
    public String toString() {
        // Arrays.toString prints a null array as null. stationCodes appears under the label
        // stationCode, while stationCd and searchCategory are left out.
        return "SearchDataVOEn{idx='" + this.idx + "', node='" + this.node + "', searchType='" + this.searchType + "', stationNameEn='" + this.stationNameEn + "', stationLine=" + Arrays.toString(this.stationLine) + ", plceCnCd='" + this.plceCnCd + "', plceCnTyCd='" + this.plceCnTyCd + "', plceCnNm='" + this.plceCnNm + "', dist='" + this.dist + "', plceCnLat=" + this.plceCnLat + ", plceCnLon=" + this.plceCnLon + ", stationCode=" + Arrays.toString(this.stationCodes) + ", stationCodeEx=" + Arrays.toString(this.stationCodeEx) + ", exitNo='" + this.exitNo + "', exitLat=" + this.exitLat + ", exitLon=" + this.exitLon + ", iconLine=" + this.iconLine + "}";
    }
}
