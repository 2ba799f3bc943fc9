package app.model;

import org.json.JSONObject;

/**
 * One step of a found route (pathList entry). Missing values arrive as the text "null".
 * stationName holds the step's line code, resolved from startStationCode; ttcInfo is the
 * congestion entry of the step, if any.
 */
public class RouteSegment {
	public String pathType;
	public String startStationName;
	public String endStationName;
	public String startStationCode;
	public String endStationCode;
	public String runTime;
	public String startTime;
	public String endTime;
	public String stationName;
	public String directionLabel;
	public String sideName;
	public JSONObject ttcInfo;
	public String trainNo;
	public String lastTime;
}
