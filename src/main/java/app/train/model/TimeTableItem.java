/*
 * Plain timetable row holding two time strings, short and English subway names, an in/out tag, an
 * express flag, an hour index and a highlight flag. toString prints all eight fields under shorter
 * labels.
 */
package app.train.model;

public class TimeTableItem {
    public String leftTime;
    public String arriveTime;
    public String subwayShortName;
    public String subwayEnglishName;
    public String inOutTag;
    public String expressFlag;
    public int hourIndex;
    public boolean highlight;

    @Override
    public String toString() {
        return "TimeTableVo{leftTime='" + this.leftTime + "', arriveTime='" + this.arriveTime + "', subwaySname='" + this.subwayShortName + "', subwayEname='" + this.subwayEnglishName + "', inoutTag='" + this.inOutTag + "', expressYn='" + this.expressFlag + "', hourIndex=" + this.hourIndex + ", highLightTime=" + this.highlight + "}";
    }
}
