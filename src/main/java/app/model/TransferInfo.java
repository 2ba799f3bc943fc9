/*
 * Mutable record of one transfer point: the station name, code and line name, plus links to the
 * previous, next and transfer stations, each held as a SubwayStation reference.
 */
package app.model;

public class TransferInfo {

    /**
     * All three stations are stored as given and may be null until their setters run; nothing here
     * links them to the name and code fields.
     */
    public SubwayStation prev;
    public SubwayStation next;
    public SubwayStation transfer;
    public String lineName;
    public String stationName;
    public String stationCode;

    public String getStationName() {
        return this.stationName;
    }

    public SubwayStation getNext() {
        return this.next;
    }

    public String getLineName() {
        return this.lineName;
    }

    public SubwayStation getPrev() {
        return this.prev;
    }

    public String getStationCode() {
        return this.stationCode;
    }

    public SubwayStation getTransfer() {
        return this.transfer;
    }

    public void setStationName(String str) {
        this.stationName = str;
    }

    public void setNext(SubwayStation subwayStation) {
        this.next = subwayStation;
    }

    public void setLineName(String str) {
        this.lineName = str;
    }

    public void setPrev(SubwayStation subwayStation) {
        this.prev = subwayStation;
    }

    public void setStationCode(String str) {
        this.stationCode = str;
    }

    public void setTransfer(SubwayStation subwayStation) {
        this.transfer = subwayStation;
    }
}
