/*
 * Turns rows from SubwayDao into CategoryInfo line entries and SubwayStation objects, where each
 * row is a LinkedHashMap keyed by column name. It also maps city types and line codes to area
 * codes and train-time types. The three list builders share one row-to-CategoryInfo mapping and
 * differ only in which DAO query supplies the rows. parseStation splits multi-valued columns and
 * fills a station through its setters.
 */
package app.helper;

import app.favorites.SubwayDao;
import app.model.CategoryInfo;
import app.model.SubwayStation;
import app.transit.RouteLabels;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class LineService {
    public final String tag = getClass().getSimpleName();
    public Context context;
    /**
     * Created in the constructor and replaced by a new SubwayDao on every parseStation call; the
     * list builders query whichever instance is current.
     */
    public SubwayDao dbHelper;


    public LineService(Context context) {
        this.context = context;
        this.dbHelper = new SubwayDao(context);
    }

    /**
     * Returns the train-time type of the station's current line when the area is "CA",
     * otherwise 2. Falls back to a fixed mapping by line code if the lookup fails.
     */
    public static int getStationIndex(Context context, app.model.SubwayStation station) {
        // Starts at 1, so a lookup that throws before the assignment in the default branch leaves
        // 1 in place for codes 9, A and S in the fallback switch; for example code 9 with a
        // failing query yields 1, code 3 yields 0 and an unlisted code yields 2.
        int trainTimeType = 1;
        int result = 2;
        if (RouteLabels.fallbackCode.equals("CA")) {
            // getIndex must be a valid position in getCodes; this line sits outside the try block,
            // so a bad index is not caught by the fallback.
            String lineCode = station.getCodes()[station.getIndex()];
            try {
                switch (lineCode) {
                    case "21":
                    case "22":
                    case "61":
                        trainTimeType = 0;
                        break;
                    default:
                        SubwayDao dao = new SubwayDao(context);
                        // The column is read as a String and parsed; a null map, a missing column
                        // or non-numeric text throws and lands in the fallback switch below.
                        trainTimeType = Integer.parseInt(
                                (String) dao.getTrainTimeInfo(lineCode, "CA").get("is_train_time"));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                switch (lineCode) {
                    case "1":
                    case "2":
                    case "3":
                    case "4":
                    case "5":
                    case "6":
                    case "7":
                    case "8":
                    case "B":
                    case "G":
                    case "K":
                    case "21":
                    case "22":
                    case "61":
                    case "KK":
                    case "SU":
                        trainTimeType = 0;
                        break;
                    case "9":
                    case "A":
                    case "S":
                        break;
                    default:
                        trainTimeType = 2;
                        break;
                }
            }
            result = trainTimeType;
        }

        return result;
    }

    /**
     * Puts regionInfo first as a leading entry when given, then adds one CategoryInfo per
     * main-line row: line_name to kind, line_code to code, line_color_code to label and area_cd to
     * category. Each of these columns must be non-null or toString throws.
     */
    public ArrayList getLineListForCode(CategoryInfo regionInfo, String code) {
        LinkedList localInfo = dbHelper.getMainLines(code);
        ArrayList results = new ArrayList();
        if (regionInfo != null) results.add(regionInfo);

        for (int i = 0; i < localInfo.size(); i++) {
            LinkedHashMap p = (LinkedHashMap) localInfo.get(i);

            CategoryInfo line = new CategoryInfo();
            line.kind = p.get("line_name").toString();
            line.code = p.get("line_code").toString();
            line.label = p.get("line_color_code").toString();
            line.category = p.get("area_cd").toString();

            results.add(line);
        }

        return results;
    }

    /**
     * Same mapping and optional leading regionInfo as getLineListForCode, but the rows come from
     * getExtendedLines for the area code.
     */
    public ArrayList getLineListForArea(CategoryInfo regionInfo, String areaCode) {
        LinkedList localInfo = dbHelper.getExtendedLines(areaCode);
        ArrayList results = new ArrayList();
        if (regionInfo != null) results.add(regionInfo);

        for (int i = 0; i < localInfo.size(); i++) {
            LinkedHashMap p = (LinkedHashMap) localInfo.get(i);
            CategoryInfo line = new CategoryInfo();
            line.kind = p.get("line_name").toString();
            line.code = p.get("line_code").toString();
            line.label = p.get("line_color_code").toString();
            line.category = p.get("area_cd").toString();

            results.add(line);
        }

        return results;
    }

    /**
     * Same mapping again, fixed to the rows getLinesByArea returns for area CA.
     */
    public ArrayList getCaLineList(CategoryInfo regionInfo) {
        LinkedList lineInfo = dbHelper.getLinesByArea("CA");
        ArrayList results = new ArrayList();

        if (regionInfo != null) results.add(regionInfo);

        for (int i = 0; i < lineInfo.size(); i++) {
            LinkedHashMap p = (LinkedHashMap) lineInfo.get(i);
            CategoryInfo line = new CategoryInfo();
            line.kind = p.get("line_name").toString();
            line.code = p.get("line_code").toString();
            line.label = p.get("line_color_code").toString();
            line.category = p.get("area_cd").toString();

            results.add(line);
        }

        return results;
    }

    /**
     * Pairs of city types share an area: 2 and 3 give BS, 4 and 5 give DG, 6 gives GJ and 7 gives
     * DJ; every other value, including 0, 1 and negatives, falls to CA.
     */
    public String getAreaCodeForType(int cityType) {
        switch (cityType) {
            case 2:
            case 3:
                return "BS";
            case 4:
            case 5:
                return "DG";
            case 6:
                return "GJ";
            case 7:
                return "DJ";
            default:
                return "CA";
        }
    }

    /**
     * area_code, node, station_name, img_x, img_y and the '◆'-joined columns below must be present
     * as Strings or this throws; down_door is optional and leaves exit codes null when absent.
     */
    public SubwayStation parseStation(LinkedHashMap p) {
        dbHelper = new SubwayDao(context);

        String checkCode = (String) p.get("area_code");
        String description = (String) p.get("node");
        String name = (String) p.get("station_name");

        // Columns reach setters as the code wires them: prev_node feeds setNames, next_node
        // setAlternateCodes, station_code_ex setAltNames, gpx_x and gpx_y the English and Chinese
        // name arrays, rail_company_code setColorCodes, rail_line_code setLineNames, and area_code
        // goes through setName.
        String[] names = ((String) p.get("prev_node")).split("◆");
        String[] codes = ((String) p.get("next_node")).split("◆");

        String imageX = (String) p.get("img_x");
        String imageY = (String) p.get("img_y");
        String[] stationCodes = ((String) p.get("station_code")).split("◆");
        String[] lineCodes = ((String) p.get("line_code")).split("◆");
        String[] info = ((String) p.get("station_code_ex")).split("◆");
        String[] englishNames = ((String) p.get("gpx_x")).split("◆");
        String[] chineseNames = ((String) p.get("gpx_y")).split("◆");
        String[] colorCodes = ((String) p.get("rail_company_code")).split("◆");
        String[] railLineCodes = ((String) p.get("rail_line_code")).split("◆");
        String[] exitCodes = null;

        if (p.get("down_door") != null) {
            exitCodes = ((String) p.get("down_door")).split("◆");
        }

        // img_x and img_y must parse as floats, for example "120.5" and "88" give PointF(120.5,
        // 88); other text throws NumberFormatException.
        PointF location = new PointF(Float.parseFloat(imageX), Float.parseFloat(imageY));

        SubwayStation station = new SubwayStation();
        station.setDescription(description);
        station.setCodes(lineCodes);
        station.setDisplayName(name);
        station.setNames(names);
        station.setAlternateCodes(codes);
        station.setLocation(location);
        station.parseCodes(stationCodes);
        station.setAltNames(info);
        station.setEnglishNames(englishNames);
        station.setChineseNames(chineseNames);
        station.setColorCodes(colorCodes);
        station.setLineNames(railLineCodes);
        station.setName(checkCode);
        station.setExitCodes(exitCodes);

        return station;
    }
}
