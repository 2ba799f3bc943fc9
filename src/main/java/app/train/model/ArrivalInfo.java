/*
 * Plain mutable record for one train arrival at a station: station name, destination, direction,
 * platform, train type, remark and an arrival time held as a long. All fields are public. Getters
 * exist only for station name, destination, arrival time and direction.
 */
package app.train.model;

public class ArrivalInfo {
    public String remark;
    public String direction;
    public String platform;
    public String trainType;
    public String destination;
    public long arrivalTime;
    public String stationName;

    public String getStationName() {
        return this.stationName;
    }

    public String getDestination() {
        return this.destination;
    }

    public long getArrivalTime() {
        return this.arrivalTime;
    }

    public String getDirection() {
        return this.direction;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setTrainType(String trainType) {
        this.trainType = trainType;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    /**
     * A direction of "1" or "2" can be turned into a label by DisplayConfig.toDirectionLabel;
     * other values pass through it unchanged.
     */
    public void setDirection(String direction) {
        this.direction = direction;
    }
}
