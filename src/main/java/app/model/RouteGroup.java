/*
 * Holds one group of a route under a fixed id, carrying a list of stations, a list of transfers
 * and a StationDetail line, all stored as given by their setters.
 */
package app.model;

import java.util.ArrayList;

public class RouteGroup {
    public int position;
    public int count;
    /**
     * Raw ArrayList, so the element type is not checked here and callers cast what they read back.
     */
    public ArrayList stations;
    public ArrayList transfers;
    public StationDetail line;
    /**
     * The only final field, fixed by the constructor; position, count and the lists stay public
     * and freely mutable.
     */
    public final int id;

    public RouteGroup(int i) {
        this.id = i;
    }

    public ArrayList getStations() {
        return this.stations;
    }

    public ArrayList getTransfers() {
        return this.transfers;
    }

    public StationDetail getLine() {
        return this.line;
    }

    public void setStations(ArrayList arrayList) {
        // Keeps the caller's list by reference, so later edits to that list show through
        // getStations.
        this.stations = arrayList;
    }

    public void setTransfers(ArrayList arrayList) {
        this.transfers = arrayList;
    }

    public void setLine(StationDetail stnDetail) {
        this.line = stnDetail;
    }
}
