/*
 * Mutable result container holding one StationInfo, untyped segment and stop lists, and paging
 * counters, with resultType fixed at construction.
 */
package app.train.model;

import java.util.ArrayList;

public class ItemResult {

    public int pageIndex;
    public int pageSize;
    public StationInfo item;
    public ArrayList segments;
    /**
     * stops has a setter but no getter here, so readers use the public field.
     */
    public ArrayList stops;
    public final int resultType;

    public ItemResult(int i) {
        this.resultType = i;
    }

    public StationInfo getItem() {
        return this.item;
    }

    public ArrayList getSegments() {
        return this.segments;
    }

    public void setItem(StationInfo stationInfo) {
        this.item = stationInfo;
    }

    public void setSegments(ArrayList arrayList) {
        this.segments = arrayList;
    }

    public void setStops(ArrayList arrayList) {
        this.stops = arrayList;
    }
}
