/*
 * Serializable record for one train reported at a station: line, train number, direction, status,
 * plan and station identifiers. Most setters store their argument unchanged, but setLine and
 * setTrainNo normalize their input. setTrainNo reads line, so setLine must run first or setTrainNo
 * throws NullPointerException. subwayId, lastReceiptDate, status and direction have no setter here
 * and are reached only as public fields.
 */
package app.train.model;

import java.io.Serializable;

public class TrainInfo implements Serializable {
    public String statnTname;
    public String subwayName;
    public String updownLine;
    public String trainStatus;
    public String lastReceiptDate;
    public String directAt;
    public String lastCarAt;
    public String line;
    public String trainNo;
    public String trainPlan;
    public String subwayId;
    public String stationId;
    public String trainYearOrg;
    public String stationCodeEx;
    public int status;
    public String stationName;
    public String stationTid;
    public String lineGroup;
    public int direction;

    /**
     * direction starts at 1 and status at 0 until the public fields are assigned.
     */
    public TrainInfo() {
        this.status = 0;
        this.direction = 1;
    }

    public void setStationTid(String statnTid) {
        this.stationTid = statnTid;
    }

    public void setStationTname(String statnTnm) {
        this.statnTname = statnTnm;
    }

    public void setSubwayName(String subwayName) {
        this.subwayName = subwayName;
    }

    public void setTrainNo(String trainNo) {
        if (this.line.equals("2") || this.line.equals("5") || this.line.equals("6") || this.line.equals("7") || this.line.equals("8") || this.line.equals("2\ud638\uc120") || this.line.equals("5\ud638\uc120") || this.line.equals("6\ud638\uc120") || this.line.equals("7\ud638\uc120") || this.line.equals("8\ud638\uc120")) {
            this.trainNo = trainNo.replace("S", "");
        } else {
            this.trainNo = trainNo;
        }
    }

    public void setTrainPlan(String trainP) {
        this.trainPlan = trainP;
    }

    public void setTrainStatus(String trainSttus) {
        this.trainStatus = trainSttus;
    }

    public void setTrainYearOrg(String trainYOrg) {
        this.trainYearOrg = trainYOrg;
    }

    public void setUpdownLine(String updnLine) {
        this.updownLine = updnLine;
    }

    public int getDirection() {
        return this.direction;
    }

    public String getDirectAt() {
        return this.directAt;
    }

    public String getLastReceiptDate() {
        return this.lastReceiptDate;
    }

    public String getLine() {
        return this.line;
    }

    public String getLineGroup() {
        return this.lineGroup;
    }

    public String getLastCarAt() {
        return this.lastCarAt;
    }

    public String getStationCodeEx() {
        return this.stationCodeEx;
    }

    public String getStationId() {
        return this.stationId;
    }

    public String getStationName() {
        return this.stationName;
    }

    public String getStationTid() {
        return this.stationTid;
    }

    public String getStationTname() {
        return this.statnTname;
    }

    public int getStatus() {
        return this.status;
    }

    public String getSubwayId() {
        return this.subwayId;
    }

    public String getSubwayName() {
        return this.subwayName;
    }

    public String getTrainNo() {
        return this.trainNo;
    }

    public String getTrainPlan() {
        return this.trainPlan;
    }

    public String getTrainStatus() {
        return this.trainStatus;
    }

    public String getTrainYearOrg() {
        return this.trainYearOrg;
    }

    public String getUpdownLine() {
        return this.updownLine;
    }

    public void setDirectAt(String directAt) {
        this.directAt = directAt;
    }

    /**
     * Prints every field under short labels that differ from the field names, e.g. statnNm for
     * stationName.
     */
    @Override
    public String toString() {
        return "TrainInfoVo{m_nSts=" + this.status + ", m_nDir=" + this.direction + ", subwayId='" + this.subwayId + "', subwayNm='" + this.subwayName + "', statnId='" + this.stationId + "', trainNo='" + this.trainNo + "', lastRecptnDt='" + this.lastReceiptDate + "', updnLine='" + this.updownLine + "', statnTid='" + this.stationTid + "', statnTnm='" + this.statnTname + "', trainSttus='" + this.trainStatus + "', directAt='" + this.directAt + "', lstcarAt='" + this.lastCarAt + "', statnNm='" + this.stationName + "', line='" + this.line + "', lineGbn='" + this.lineGroup + "', trainP='" + this.trainPlan + "', trainYOrg='" + this.trainYearOrg + "', stationCodeEx='" + this.stationCodeEx + "'}";
    }

    public void setLine(String line) {
        if (line.equals("9\ud638\uc120")) {
            line = "9";
        }
        this.line = line;
    }

    public void setLineGroup(String lineGroup) {
        this.lineGroup = lineGroup;
    }

    public void setLastCarAt(String lstcarAt) {
        this.lastCarAt = lstcarAt;
    }

    public void setStationCodeEx(String stationCodeEx) {
        this.stationCodeEx = stationCodeEx;
    }

    public void setStationId(String statnId) {
        this.stationId = statnId;
    }

    public void setStationName(String statnNm) {
        this.stationName = statnNm;
    }
}
