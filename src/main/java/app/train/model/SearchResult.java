/*
 * Mutable result container pairing one SearchData with untyped segment and stop lists and paging
 * counters. resultType is fixed by the constructor, and other fields stay null or 0 until set.
 */
package app.train.model;

import java.util.ArrayList;

public class SearchResult {

    public int pageIndex;
    public int pageSize;
    public SearchData search;
    public ArrayList segments;
    public ArrayList stops;
    /**
     * Final and assigned only by the constructor.
     */
    public final int resultType;

    public SearchResult(int i) {
        this.resultType = i;
    }

    public ArrayList getSegments() {
        return this.segments;
    }

    public ArrayList getStops() {
        return this.stops;
    }

    public SearchData getSearch() {
        return this.search;
    }

    public void setSearch(SearchData searchData) {
        this.search = searchData;
    }

    public void setSegments(ArrayList arrayList) {
        this.segments = arrayList;
    }

    public void setStops(ArrayList arrayList) {
        this.stops = arrayList;
    }
}
