/*
 * Serializable holder for a station exit's number, description, coordinates and station name.
 */
package app.train.model;

import java.io.Serializable;

public class StationExit implements Serializable {

    public String exitNo;
    public String exitInfo;
    public double gpsLat;
    public double gpsLng;
    public String stationName;

    @Override
    public String toString() {
        // Leaves out stationName, wraps the numeric coordinates in quotes, and starts the body
        // with a stray comma.
        return "StationExitInfoVo{, exitNo='" + this.exitNo + "', exitInfo='" + this.exitInfo + "', gpsLat='" + this.gpsLat + "', gpsLng='" + this.gpsLng + "'}";
    }
}
