/*
 * Mutable holder for one route leg. It keeps start and end station names and codes, start, end and
 * run times, a line code, direction fields, and the raw JSONObject alongside the parsed strings.
 */
package app.train.model;

import org.json.JSONObject;

public class RouteDetail {
    public String dir;
    public String downInfo;
    public String pathType;
    public JSONObject raw;
    public String startStationName;
    public String startStationCode;
    public String startTime;
    public String endTime;
    public String endStationCode;
    public String endStationName;
    public String lineCode;
    public String runTime;
    public String upDown;

    @Override
    public String toString() {
        // Leaves out raw and prints fields in a different order from their declaration. A null
        // field appears as the text null inside quotes, for example startTime='null'.
        return "RouteDetailVoEn{pathType='" + this.pathType + "', startStationName='" + this.startStationName + "', endStationName='" + this.endStationName + "', startStationCode='" + this.startStationCode + "', endStationCode='" + this.endStationCode + "', upDown='" + this.upDown + "', dir='" + this.dir + "', downInfo='" + this.downInfo + "', runTime='" + this.runTime + "', startTime='" + this.startTime + "', endTime='" + this.endTime + "', lineCode='" + this.lineCode + "'}";
    }
}
