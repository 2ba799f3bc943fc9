/*
 * Mutable holder for a transfer at one station, naming the lines before and after it.
 */
package app.train.model;

public class RouteTransfer {
    public String afterLine;
    public String averageTime;
    public String beforeLine;
    public String door;
    public String stationCode;
    public String transferInfo;

    @Override
    public String toString() {
        // Labels differ from field names: transferInfo prints as transDownInfo, averageTime as
        // timeavg, and stationCode as startStationCode.
        return "RouteDetailTransferVoEn{transDownInfo='" + this.transferInfo + "', timeavg='" + this.averageTime + "', door='" + this.door + "', startStationCode='" + this.stationCode + "', beforeLine='" + this.beforeLine + "', afterLine='" + this.afterLine + "'}";
    }
}
