package app.model;

/**
 * One stop of a train's schedule (TimeScheduleActivity). stationId is the station's padded code;
 * startTime is the arrival time there as "HH:MM:SS".
 */
public class RouteEntry {
	public String stationId;
	public boolean isSelected;
	public String startTime;
	public String endTime;
	public String codeDiv;
	public String line;
	public String basicDate;
	public String startStation;
	public String endStation;
	public String weekTag;
	public String inOutTag;
	public String trainNo;
}
