/*
 * Mutable record for one train's live details (line, train number, direction, start, end and
 * destination stations, arrival time, status, delay, type, stop list and time code), filled
 * through setters. The destination getter normalises empty values, and toString prints a short
 * summary.
 */
package app.model;

import org.json.JSONArray;

public class TrainInfo {

    public String lineCode;
    public String trainNo;
    public String direction;
    public String startStation;
    public String arrivalTime;
    public String endStation;
    public String dstStation;
    /**
     * status and delay are plain ints, so an unset train reads 0 for both.
     */
    public int status;
    public int delay;
    public String trainType;
    /**
     * Stored by reference; changes to the passed JSONArray show through this field.
     */
    public JSONArray stopList;
    /**
     * Starts as "0000" until setTimeCode replaces it.
     */
    public String timeCode = "0000";

    public String getTrainType() {
        return this.trainType;
    }

    public int getDelay() {
        return this.delay;
    }

    public String getDstStation() {
        // Turns both null and the literal text "null" into "" and writes that back to the field,
        // so later reads of the public field also see "". For example, setDstStation("null") makes
        // getDstStation() return "".
        if (this.dstStation == null || this.dstStation.equals("null")) {
            this.dstStation = "";
        }
        return this.dstStation;
    }

    public String getArrivalTime() {
        return this.arrivalTime;
    }

    public String getEndStation() {
        return this.endStation;
    }

    public String getLineCode() {
        return this.lineCode;
    }

    public String getDirection() {
        return this.direction;
    }

    public String getStartStation() {
        return this.startStation;
    }

    public int getStatus() {
        return this.status;
    }

    public void setTrainType(String str) {
        this.trainType = str;
    }

    public void setStopList(JSONArray jSONArray) {
        this.stopList = jSONArray;
    }

    public String getTimeCode() {
        return this.timeCode;
    }

    public String getTrainNo() {
        return this.trainNo;
    }

    public void setDelay(int i) {
        this.delay = i;
    }

    public void setDstStation(String str) {
        this.dstStation = str;
    }

    public void setArrivalTime(String str) {
        this.arrivalTime = str;
    }

    public void setEndStation(String str) {
        this.endStation = str;
    }

    public void setLineCode(String str) {
        this.lineCode = str;
    }

    public void setDirection(String str) {
        this.direction = str;
    }

    public void setStartStation(String str) {
        this.startStation = str;
    }

    public void setStatus(int i) {
        this.status = i;
    }

    public void setTimeCode(String str) {
        this.timeCode = str;
    }

    @Override
    public String toString() {
        // Prints only train number, start, end, destination and status, under labels that differ
        // from the field names; it reads dstStation directly, so null or "null" values appear as
        // is.
        return "TTCTrainVo{m_sTrainY='" + this.trainNo + "', m_sStartStnNm='" + this.startStation + "', m_sEndStnNm='" + this.endStation + "', m_sDstStnNm='" + this.dstStation + "', m_nSts=" + this.status + '}';
    }

    public void setTrainNo(String str) {
        this.trainNo = str;
    }
}
