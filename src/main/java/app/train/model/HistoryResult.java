/*
 * Mutable result container that pairs one SearchHistoryRecord with untyped segment and stop lists
 * and two paging counters. Only resultType is fixed, by the constructor. Every other field stays
 * null or 0 until a setter or direct assignment fills it.
 */
package app.train.model;

import java.util.ArrayList;

public class HistoryResult {

    public int pageIndex;
    public int pageSize;
    public SearchHistoryRecord history;
    public ArrayList segments;
    public ArrayList stops;
    /**
     * Assigned once from the constructor argument and never changed afterward.
     */
    public final int resultType;

    public HistoryResult(int i) {
        this.resultType = i;
    }

    public ArrayList getSegments() {
        return this.segments;
    }

    public ArrayList getStops() {
        return this.stops;
    }

    public SearchHistoryRecord getHistory() {
        return this.history;
    }

    public void setHistory(SearchHistoryRecord searchHistoryRecord) {
        this.history = searchHistoryRecord;
    }

    public void setSegments(ArrayList arrayList) {
        this.segments = arrayList;
    }

    public void setStops(ArrayList arrayList) {
        this.stops = arrayList;
    }
}
