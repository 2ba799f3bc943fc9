/*
 * Mutable result container that pairs a LabelPair with untyped segment and stop lists and paging
 * counters; resultType is the only final field and comes from the constructor.
 */
package app.train.model;

import java.util.ArrayList;

public class RouteResult {

    /**
     * The paging counters have no accessors and start at 0 until assigned directly.
     */
    public int pageIndex;
    public int pageSize;
    public LabelPair label;
    public ArrayList segments;
    public ArrayList stops;
    public final int resultType;

    public RouteResult(int i) {
        this.resultType = i;
    }

    public LabelPair getLabel() {
        return this.label;
    }

    public ArrayList getSegments() {
        return this.segments;
    }

    public ArrayList getStops() {
        return this.stops;
    }

    public void setLabel(LabelPair labelPair) {
        this.label = labelPair;
    }

    public void setSegments(ArrayList arrayList) {
        this.segments = arrayList;
    }

    public void setStops(ArrayList arrayList) {
        this.stops = arrayList;
    }
}
