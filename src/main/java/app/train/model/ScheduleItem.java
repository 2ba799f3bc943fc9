package app.train.model;

/**
 * One stop of a train's schedule (en TimeScheduleActivity). siId is the stop's station id and
 * startTime its time as "HH:MM:SS"; selected marks the stop the schedule was opened from.
 */
public class ScheduleItem {

    public String siId;
    public boolean selected;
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
