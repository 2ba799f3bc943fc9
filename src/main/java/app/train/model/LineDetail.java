package app.train.model;

/**
 * One LINE_DATA row. Every field starts null (lineColor 0) until SubwayRepository.getLineInfo fills
 * it from a matching row.
 */
public class LineDetail {

    public String lineNameEn;
    public String lineCode;
    public String lineCodeEn;
    public int lineColor;
    public String lineColorCode;
    public String areaCode;
    public String seoulApiName;
    public String seoulRouteName;
    public String gugtobuLineName;
}
