/*
 * A data-access class that reads subway lines, stations, beacons, bike routes, lost-property lines
 * and call-centre images from a local database reached through MetroAdapter. Each public method
 * opens the adapter, runs its SQL, reshapes the rows into maps, strings, colours, bitmaps or model
 * objects, and closes the adapter in a finally block, so callers never manage the connection. Rows
 * come back as LinkedHashMap objects read by lowercase column name. getStationByNode and
 * getAllStations pass all rows for one node to toStation, which merges them into a single
 * SubwayStation. getLines builds on getLinesForArea.
 */
package app.favorites;

import app.model.CategoryInfo;
import app.model.PlaceRecord;
import app.model.SubwayStation;
import app.helper.LineService;
import app.history.MetroAdapter;
import app.transit.RouteLabels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.TreeMap;

public class SubwayDao {

    public final String tag = getClass().getSimpleName();
    public MetroAdapter database = null;
    public Context context;
    /**
     * SQL text of the most recent query that assigned it; it starts empty. Several methods build
     * their SQL in a local variable instead, so it does not always show the last statement run.
     */
    public String lastQuery = "";

    /**
     * The adapter is created once here; every query method opens it and closes it again around its
     * own work.
     */
    public SubwayDao(Context context) {
        this.context = context;
        this.database = new MetroAdapter(context);
    }

    /**
     * 호선정보
     */
    public LinkedHashMap findLineByCodeAndArea(String lineCode, String areaCode) {
        LinkedHashMap result = null;

        try {
            database.open();

            lastQuery = "select " +
                    "SEOUL_API_NAME, SEOUL_ROUTE_NAME, SEOUL_ROUTE_NAME from LINE_DATA where LINE_CODE=? and AREA_CD = ? ";
            // getFirst throws NoSuchElementException when no LINE_DATA row matches both codes. The
            // exception passes to the caller because this method has no catch.
            result = (LinkedHashMap) database.queryBlobs(lastQuery, new String[]{ lineCode, areaCode }).getFirst();

        } finally {
            database.close();
        }

        return result;
    }

    /**
     * 호선 코드로 서울 API 이름과 노선명을 가져오는 함수
     */
    public LinkedList findLineNamesByCode(String linecode) {
        LinkedList list = null;

        try {
            database.open();

            lastQuery = "select " +
                    "SEOUL_API_NAME, SEOUL_ROUTE_NAME from LINE_DATA where LINE_CODE=? ";
            // No area filter is applied, so a line code present in several areas yields one row
            // per area.
            list = database.queryBlobs(lastQuery, new String[]{ linecode });

        } finally {
            database.close();
        }

        return list;
    }

    /**
     * 역이름 찾기
     */
    public LinkedList searchStationsByName(String name) {
        LinkedList list = null;

        try {
            database.open();

            lastQuery = "SELECT * FROM SUBWAY_DATA WHERE AREA_CODE = 'CA' AND STATION_NAME LIKE ?";
            // The name is wrapped in % on both sides, so any CA station whose name contains it
            // matches. An empty name therefore matches every CA station.
            list = database.query(lastQuery, new String[]{ "%" + name + "%" });

        } finally {
            database.close();
        }
        return list;
    }

    /**
     * 노드로 역 찾기
     */
    public SubwayStation getStationByNode(String node) {
        SubwayStation result = null;
        LinkedList list = null;

        try {
            database.open();

            String sql = "SELECT * FROM SUBWAY_DATA2 WHERE NODE = ?";

            list = database.queryBlobs(sql, new String[]{ node });

            // With no rows for the node, null is returned. The finally block still runs after this
            // return.
            if(list.size() == 0) {
                database.close();
                return null;
            }

            // Every SUBWAY_DATA2 row that shares this node is merged into one station by
            // toStation.
            result = toStation(list);

        } finally {
            database.close();
        }
        return result;
    }

    /**
     * 역이름으로 역정보 가져오기
     * @return 1번째 검색결과만 가져오는 함수
     */
    public SubwayStation getStationByName(String StationName) {
        SubwayStation result = null;
        LinkedList list = null;

        try {
            database.open();

            lastQuery = "SELECT * FROM SUBWAY_DATA WHERE STATION_NAME = ? AND AREA_CODE = 'CA' ";
            list = database.query(lastQuery, new String[]{ StationName });

            if(list.size() == 0) {
                database.close();
                return null;
            }


            // Only the first matching row is used, and it is parsed by LineService from
            // SUBWAY_DATA. This differs from getStationByNode, which merges SUBWAY_DATA2 rows with
            // toStation.
            LinkedHashMap h = (LinkedHashMap) list.get(0);
            LineService lineservice = new LineService(context);
            result = lineservice.parseStation(h);

        } finally {
            database.close();
        }
        return result;
    }

    /**
     * 지역별 기차시간 표시 여부 가져오기
     */
    public LinkedHashMap getTrainTimeInfo(String lineCode, String areaCode) {
        LinkedHashMap result = null;

        try {
            database.open();

            lastQuery = "select line_code, is_train_time from LINE_DATA where LINE_CODE=? and area_cd=? ";

            // When no row matches, get(0) throws IndexOutOfBoundsException, which the catch
            // prints, so the method returns null instead of failing.
            result = (LinkedHashMap)database.query(lastQuery, new String[]{ lineCode, areaCode }).get(0);


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return result;
    }


    /**
     * 지역 코드에 속한 역을 노드별로 가져오는 함수 (areaCode가 null이면 전체 지역)
     * @return ArrayList<SubwayStation>
     */
    public ArrayList getAllStations(String areaCode) {
        ArrayList stations = new ArrayList();

        LinkedList list = null;
        LinkedList list2 = null;
        try {
            database.open();

            String sql;
            String[] args;
            if(areaCode == null) {
                // Multiplying NODE by 1 makes the ordering numeric, so node 9 sorts before 10
                // rather than after it as text would.
                sql = "SELECT * FROM SUBWAY_DATA2 ORDER BY NODE * 1";
                args = null;
            }
            else {
                sql = "SELECT * FROM SUBWAY_DATA2 WHERE AREA_CODE = ? ORDER BY NODE * 1";
                args = new String[]{ areaCode };
            }

            list = database.queryBlobs(sql, args);


            // temp holds the node of the previous row. Because the rows are ordered by node, rows
            // of one node are adjacent, so each distinct node is fetched and converted once. With
            // nodes 1, 1, 2, only two lookups run and two stations are added. The start value -1
            // makes the first row count as new unless its node is -1.
            String temp = "-1";
            for(int i = 0; i < list.size(); i++) {
                LinkedHashMap o = (LinkedHashMap) list.get(i);
                String node = (String) o.get("node");
                if(!temp.equals(node)) {
                    // This lookup has no area filter, so a station's merged arrays also include
                    // its rows from other areas, even when areaCode is set.
                    list2 = database.queryBlobs("SELECT * FROM SUBWAY_DATA2 WHERE NODE = ? ", new String[]{ node });
                    stations.add(toStation(list2));
                    temp = node;
                } // if(!temp.equals(node))
            } // for i

        } finally {
            database.close();
        }
        return stations;
    }

    /**
     * 파라미터로 지역 대분류 코드를 입력하면 해당 지역 대분류에 속한 호선만
     * CategoryInfo 객체 형태로 리턴한다
     */
    public ArrayList getLines(String arecode) {
        // The rows are already filtered by getLinesForArea, which opens and closes the adapter
        // itself before this loop runs.
        LinkedList list = getLinesForArea(arecode);
        ArrayList linked_listview = new ArrayList();

        for(int i=0; i<list.size(); i++) {
            LinkedHashMap rs = (LinkedHashMap) list.get(i);

            // Columns are stored in CategoryInfo fields whose names do not match: kind gets the
            // English line name, phone the English line code, label the colour code and category
            // the area. code and extra both hold line_code. Every column read here must be
            // non-null, or toString throws.
            CategoryInfo ct = new CategoryInfo();
            ct.name = rs.get("line_name").toString();
            ct.kind = rs.get("line_name_en").toString();
            ct.phone = rs.get("line_code_en").toString();
            ct.code = rs.get("line_code").toString();
            ct.extra = rs.get("line_code").toString();
            ct.label = rs.get("line_color_code").toString();
            ct.category = rs.get("area_cd").toString();

            linked_listview.add(ct);
        } // for i
        return linked_listview;
    }

    /**
     * 분실물센터 노선 정보를 가져오는 함수
     */
    public ArrayList<HashMap<String,String>> getLostCenterLines() {
        ArrayList<HashMap<String,String>> linkedListview = new ArrayList<HashMap<String,String>>();
        LinkedList list;

        try {
            database.open();

            String sql = "SELECT LINE_NAME, URL FROM LOST_CENTER_LINE ORDER BY IDX";
            // Rows are read in IDX order, and each becomes a map with the keys url and name. Any
            // exception is printed, and whatever was collected so far is returned, possibly an
            // empty list.
            list = database.queryBlobs(sql, new String[]{});

            if(list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    LinkedHashMap h = (LinkedHashMap) list.get(i);
                    HashMap reMap = new HashMap();
                    reMap.put("url", h.get("url"));
                    reMap.put("name", h.get("line_name"));
                    linkedListview.add(reMap);
                }
            } // if(list.size() > 0)

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return linkedListview;
    }

    /**
     * 호선과 역이름으로 확장 역코드 가져오기
     */
    public String findStationCodeByName(String line, String name) {
        String stationcode_ex = null;
        LinkedList list = null;

        // A suffix 호선 is removed so a label such as 2호선 matches the LINE_CODE value 2. The area is
        // fixed to CA.
        line = line.replace("호선", "");

        try {
            database.open();

            String sql = "SELECT STATION_CODE_EX FROM SUBWAY_DATA2 WHERE AREA_CODE = ? AND LINE_CODE = ? AND STATION_NAME = ?";
            String[] selectionArgs = { "CA", line, name };

            list = database.queryBlobs(sql, selectionArgs);

            // Only the first matching row is read. The result stays null when nothing matches or
            // an exception is caught.
            if (list.size() > 0) {
                LinkedHashMap o = (LinkedHashMap) list.get(0);
                stationcode_ex = (String) o.get("station_code_ex");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return stationcode_ex;
    }

    /**
     * 역코드로 확장 역코드 가져오기
     */
    public String findStationCodeByStationCode(String line, String code) {
        String stationcode_ex = null;
        LinkedList list = null;

        line = line.replace("호선", "");
        // Exactly one leading zero is stripped, so 0215 becomes 215, while 0015 becomes 015. This
        // lets the code match STATION_CODE.
        if(code.startsWith("0")) {
            code = code.substring(1, code.length());
        }

        try {
            database.open();

            String sql = "SELECT STATION_CODE_EX FROM SUBWAY_DATA2 WHERE AREA_CODE = ? AND LINE_CODE = ? AND STATION_CODE = ?";
            String[] selectionArgs = { "CA", line, code };

            list = database.queryBlobs(sql, selectionArgs);

            if (list.size() > 0) {
                LinkedHashMap o = (LinkedHashMap) list.get(0);
                stationcode_ex = (String) o.get("station_code_ex");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return stationcode_ex;
    }

    /**
     * SubwayStation에 데이터를 저장하고 리턴하는 함수
     */
    public final SubwayStation toStation(LinkedList linkedList) {

        // Each list collects one column, one entry per row, so index i in every array that is set
        // below refers to the same database row.
        LinkedHashMap o;
        ArrayList<String> prevNodes    = new ArrayList<String>();
        ArrayList<String> nextNodes    = new ArrayList<String>();
        ArrayList<String> stationCodes    = new ArrayList<String>();
        ArrayList<String> LineCodes    = new ArrayList<String>();
        ArrayList<String> stationCodeExes    = new ArrayList<String>();
        ArrayList<String> gpxXs    = new ArrayList<String>();
        ArrayList<String> gpxYs    = new ArrayList<String>();
        ArrayList<String> colorCodes    = new ArrayList<String>();
        ArrayList<String> LineSequences = new ArrayList<>();
        ArrayList<String> downDoors    = new ArrayList<String>();
        ArrayList<String> labels    = new ArrayList<>();

        // With an empty list the loop does not run, and the station comes back with empty arrays
        // and no scalar fields set.
        SubwayStation result = new SubwayStation();
        for(int i = 0; i < linkedList.size(); i++) {
            o = (LinkedHashMap) linkedList.get(i);

            // These scalar fields are overwritten by each row, so the values from the last row
            // win. The setters receive columns unlike their names: setDescription gets the node,
            // setName the area code and setExtra the English station name.
            result.setDescription(o.get("node").toString());
            result.setDisplayName(o.get("station_name").toString());
            result.setName(o.get("area_code").toString());
            result.setExtra(o.get("station_name_en").toString());
            // img_x and img_y must parse as floats, or Float.parseFloat throws
            // NumberFormatException and no station is returned.
            PointF location = new PointF(Float.parseFloat(o.get("img_x").toString()), Float.parseFloat(o.get("img_y").toString()));
            result.setLocation(location);

            // 이전 역 코드 배열에 할당
            String prevNode = o.get("prev_node").toString().trim();
            prevNodes.add(prevNode);

            // 다음 역 코드 배열에 할당
            String nextNode = o.get("next_node").toString().trim();
            nextNodes.add(nextNode);

            String stationCode = o.get("station_code").toString().trim();
            stationCodes.add(stationCode);

            String LineCode = o.get("line_code").toString().trim();
            LineCodes.add(LineCode);

            String stationCodeEx = o.get("station_code_ex").toString().trim();
            stationCodeExes.add(stationCodeEx);

            String gpxX = o.get("gpx_x").toString().trim();
            gpxXs.add(gpxX);

            String gpxY = o.get("gpx_y").toString().trim();
            gpxYs.add(gpxY);

            // The rail company code is collected in the list passed to setColorCodes, and
            // rail_line_code goes to setLineNames.
            String colorCode = o.get("rail_company_code").toString().trim();
            colorCodes.add(colorCode);

            String LineSequence = o.get("rail_line_code").toString().trim();
            LineSequences.add(LineSequence);

            String downDoor = o.get("down_door").toString().trim();
            downDoors.add(downDoor);

            String label = o.get("railpotal_code").toString().trim();
            labels.add(label);

        } // for i

        // Setter names do not describe the columns. Previous nodes go to setNames, next nodes to
        // setAlternateCodes, station codes to parseCodes, line codes to setCodes, extended codes
        // to setAltNames, and the two GPS columns to setEnglishNames and setChineseNames.
        result.setNames(prevNodes.toArray(new String[prevNodes.size()]));
        result.setAlternateCodes(nextNodes.toArray(new String[nextNodes.size()]));
        result.parseCodes(stationCodes.toArray(new String[stationCodes.size()]));
        result.setCodes(LineCodes.toArray(new String[LineCodes.size()]));
        result.setAltNames(stationCodeExes.toArray(new String[stationCodeExes.size()]));
        result.setEnglishNames(gpxXs.toArray(new String[gpxXs.size()]));
        result.setChineseNames(gpxYs.toArray(new String[gpxYs.size()]));
        result.setColorCodes(colorCodes.toArray(new String[colorCodes.size()]));
        result.setLineNames(LineSequences.toArray(new String[LineSequences.size()]));
        result.setExitCodes(downDoors.toArray(new String[downDoors.size()]));
        result.setLabels(labels.toArray(new String[labels.size()]));

        return result;
    }

    /**
     * 코레일 비콘 데이타 유무 확인 하는 함수
     */
    public boolean hasKorailBeacon(String name, String activityName) {
        try {
            database.open();

            lastQuery = "select * from KORAIL_BEACON_DATA where train_c=? " +
                    "and line=?;";
            // The arguments bind in this order: activityName fills train_c and name fills line.
            LinkedList result = database.query(lastQuery, new String[]{ activityName, name });
            // Returns false only when no row matches. The finally block closes the adapter before
            // either return takes effect.
            if(result.isEmpty() ==  true) {
                return false;
            } // if(result.isEmpty() ==  true)

        } finally {
            database.close();
        }
        return true;
    }

    /**
     * major, minor 값으로 지하철 비콘을 가져오는 함수
     */
    public LinkedList findMetroBeacon(int major, int minor) {
        LinkedList result = null;

        try {
            database.open();

            // The two ints are written into the SQL as quoted literals instead of bound arguments.
            lastQuery = "select * from METRO_BEACON_DATA where MAJOR ='"+major+"' and MINOR = '"+minor+"' ";
            result = database.query(lastQuery, null);

        } finally {
            database.close();
        }

        // An empty result is turned into null, so callers test for null rather than for an empty
        // list. The same rule holds for the other beacon and bike-route lookups.
        return result.size() != 0 ? result : null ;
    }

    /**
     * 지하철 역코드로 비콘 데이터를 가져오는 함수
     */
    public LinkedList findMetroBeaconsByTrain(String station) {
        LinkedList result = null;

        try {
            database.open();

            lastQuery = "select * from METRO_BEACON_DATA where train_c=? ";
            result = database.query(lastQuery, new String[]{ station });

        } finally {
            database.close();
        }

        return result.size() != 0 ? result : null ;
    }

    /**
     * 지하철 호선코드 + 역코드로 비콘 데이터를 가져오는 함수
     */
    public LinkedList findMetroBeaconsByTrainLine(String line, String station) {
        LinkedList result = null;

        try {
            database.open();

            lastQuery = "select * from METRO_BEACON_DATA where train_c=? and line=?;";
            // The station fills train_c and the line fills line, which is the reverse of the
            // parameter order.
            result = database.query(lastQuery, new String[]{ station, line });

        } finally {
            database.close();
        }

        return result.size() != 0 ? result : null ;
    }


    /**
     * 자전거 경로 정보를 가져오는 함수.
     */
    public LinkedList getBikePullways() {
        LinkedList result;
        try {
            database.open();
            lastQuery = "select * from BIKE_PULLWAY_MST order by line_num asc";
            // The literal repeats the text stored in lastQuery. The rows are ordered by line_num
            // ascending.
            result = database.query("select * from BIKE_PULLWAY_MST order by line_num asc", null);
        } finally {
            database.close();
        }

        return result.size() != 0 ? result : null ;
    }


    /**
     * 노선별로 자전거 경로 정보를 가져오는 함수
     */
    public LinkedList getBikePullwaysByLine(String linenum) {
        LinkedList result = null;

        try {
            database.open();
            lastQuery = "select * from BIKE_PULLWAY_MST WHERE LINE_NUM = ? ";
            result = database.query(lastQuery, new String[]{ linenum });
        } finally {
            database.close();
        }

        return result.size() != 0 ? result : null ;
    }

    /**
     * 콜센터 이미지들을 가져오는 함수
     */
    public HashMap getCallCenterImages() {
        HashMap map;
        LinkedList list;

        try {
            map = new HashMap();
            database.open();
            lastQuery = " SELECT COMPANY_NAME, IMAGE_PATH FROM CALL_CENTER_MST";
            // queryBlobs is used because IMAGE_PATH holds the image bytes themselves, not a path.
            list = database.queryBlobs(" SELECT COMPANY_NAME, IMAGE_PATH FROM CALL_CENTER_MST", null);

            for(int i = 0; i < list.size(); i++) {
                String company = ((LinkedHashMap) list.get(i)).get("company_name").toString();
                byte[] bytes = (byte[])((LinkedHashMap) list.get(i)).get("image_path");
                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so a
                // company may map to null. A duplicate company name keeps the bitmap from its last
                // row.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                map.put(company, bitmap);
            }

        } finally {
            database.close();
        }

        return map;
    }

    /**
     * 국토부 노선명을 가져오는 함수
     */
    public String getGugtobuLineName(String code) {
        LinkedList result;
        try {
            database.open();
            // The area is fixed to RouteLabels.fallbackCode. The line code is bound as an
            // argument.
            lastQuery = "select line_code, gugtobu_line_name from LINE_DATA where line_code=? and area_cd= '"+ RouteLabels.fallbackCode+"' ";
            result = database.queryBlobs(lastQuery, new String[]{ code });
        } finally {
            database.close();
        }
        // The row is read after the adapter is closed. If no row matches, get(0) throws
        // IndexOutOfBoundsException.
        LinkedHashMap g = (LinkedHashMap) result.get(0);
        return  g.get("gugtobu_line_name").toString();
    }

    /**
     * Returns the colour text of the first LINE_DATA row with this line code in any area. If no
     * row matches, get(0) throws IndexOutOfBoundsException.
     */
    public String getLineColorCode(String line) {
        LinkedList result = new LinkedList();
        try {
            HashMap<String, Integer> lines = new HashMap<String, Integer>();
            database.open();

            lastQuery = "select LINE_COLOR_CODE from LINE_DATA where LINE_CODE=? ";
            result = database.queryBlobs(lastQuery, new String[]{ line });
        } finally {
            database.close();
        }

        LinkedHashMap g = (LinkedHashMap)result.get(0);

        return g.get("line_color_code").toString();
    }

    /**
     * 라인 컬러 결과 값을 linked list 형태로 가져오는 기능
     */
    public LinkedList getLineColorRows(String areacode) {
        LinkedList result = new LinkedList();
        try {
            database.open();
            lastQuery = "select LINE_CODE, LINE_COLOR_CODE from LINE_DATA where area_cd = ? ";
            result = database.queryBlobs(lastQuery, new String[]{ areacode });

        } finally {
            database.close();
        }

        return result;
    }

    /**
     * 라인 컬러 결과 값을 hashmap 형태로 가져오는 기능
     */
    public HashMap getLineColorMap(String areacode) {
        LinkedList result;
        HashMap<String, Integer> colors = new HashMap<String, Integer>();
        try {
            database.open();
            String sql = "select LINE_CODE, LINE_COLOR_CODE from LINE_DATA where area_cd = ? ";
            result = database.queryBlobs(sql, new String[]{ areacode });

            for(int i = 0; i < result.size(); i++) {
                LinkedHashMap g = (LinkedHashMap)result.get(i);
                String LineCode = String.valueOf(g.get("line_code"));
                String colorCode = String.valueOf(g.get("line_color_code"));

                int color;
                // An empty colour code falls back to black. Any other value must be a form
                // Color.parseColor accepts, such as #RRGGBB, or an IllegalArgumentException ends
                // the loop. A null column becomes the text null and fails the same way. A repeated
                // line code keeps the colour from its later row.
                if(colorCode.equals("")) {
                    color = Color.BLACK;
                } else {
                    color = Color.parseColor(colorCode);
                }

                colors.put(LineCode, color);
            } // for i

        } finally {
            database.close();
        }
        return colors;
    }

    /**
     * 지역코드에 따른 호선정보
     */
    public LinkedList getLinesByArea(String areacode) {
        LinkedList result = new LinkedList();
        try {
            database.open();
            lastQuery = "select * from LINE_DATA where AREA_CD =? ";
            result = database.queryBlobs(lastQuery, new String[]{ areacode });
        } finally {
            database.close();
        }

        return result;
    }

    /**
     * CA 지역은 1~8호선, 그 외 지역은 D, G 코드를 제외한 호선을 가져오는 함수
     */
    public LinkedList getMainLines(String areacode) {
        LinkedList result = new LinkedList();

        try {
            database.open();
            // areacode must be non-null, since equals is called on it. Only the CA branch uses a
            // numeric range; other areas are filtered by excluding the codes D and G.
            if(areacode.equals("CA")) {
                lastQuery = "select * from LINE_DATA where LINE_CODE >= 1 and LINE_CODE <= 8 and AREA_CD=? ";
                result = database.queryBlobs(lastQuery, new String[]{ areacode });
            } else {
                lastQuery = "select * from LINE_DATA where AREA_CD=? " +
                        "and LINE_CODE != 'D' and LINE_CODE != 'G' ";
                result = database.queryBlobs(lastQuery, new String[]{ areacode });
            }



        } finally {
            database.close();
        }

        return result;
    }

    /**
     * CA 지역은 1~9호선, 그 외 지역은 D, G 코드를 제외한 호선을 가져오는 함수
     */
    public LinkedList getExtendedLines(String areacode) {
        LinkedList result = null;
        try {
            database.open();
            if(areacode.equals("CA")) {
                lastQuery = "select * from LINE_DATA where LINE_CODE >= 1 and LINE_CODE <= 9 and AREA_CD=? ";
                result = database.queryBlobs(lastQuery, new String[]{ areacode });
            } else {
                lastQuery = "select * from LINE_DATA where AREA_CD=? " +
                        "and LINE_CODE != 'D' and LINE_CODE != 'G' ";
                result = database.queryBlobs(lastQuery, new String[]{ areacode });
            }
        } finally {
            database.close();
        }

        return result;
    }

    /**
     * Builds a PlaceRecord from the first LINE_DATA row for the area and line, storing line data
     * in fields named for other data. name holds the line name and address the line code. code
     * holds the colour as an int, black when the text is empty. phone holds the area, email the
     * API name, memo the route name and url the national line name. If no row matches, getFirst
     * throws NoSuchElementException.
     */
    public PlaceRecord getLineDetail(String areacode, String linecode) {
        LinkedHashMap h = null;
        PlaceRecord rs = null;
        try {
            database.open();
            lastQuery = "select * from LINE_DATA where AREA_CD =? and line_code = ?";
            h = (LinkedHashMap) database.queryBlobs(lastQuery, new String[]{ areacode, linecode }).getFirst();
            rs = new PlaceRecord();
            rs.name = (String)h.get("line_name");
            rs.address = (String)h.get("line_code");

            String colorCode = (String)h.get("line_color_code");
            if(colorCode.equals("")) {
                rs.code = Color.BLACK;
            } else {
                rs.code = Color.parseColor(colorCode);
            }
            rs.phone = (String)h.get("area_cd");
            rs.email = (String)h.get("seoul_api_name");
            rs.memo = (String)h.get("seoul_route_name");
            rs.url = (String)h.get("gugtobu_line_name");

        } finally {
            database.close();
        }
        return rs;
    }

    /**
     * 지역별로 일부 호선 코드를 제외한 호선 목록을 가져오는 함수
     */
    public LinkedList getLinesForArea(String areacode) {
        LinkedList list = null;
        try {
            database.open();

            // For CA the codes I, E, U, I2 and GG are left out; every other area leaves out D and
            // G. getLines depends on this filtering.
            if(areacode.equals("CA")) {
                lastQuery = "select * from LINE_DATA where LINE_CODE != 'I' and LINE_CODE != 'E' and LINE_CODE != 'U' and LINE_CODE != 'I2' and LINE_CODE != 'GG' and AREA_CD = ?; ";
                list = database.queryBlobs(lastQuery, new String[]{ areacode });
            } else {
                lastQuery = "select * from LINE_DATA where LINE_CODE != 'D' and LINE_CODE != 'G' and AREA_CD = ?; ";
                list = database.queryBlobs(lastQuery, new String[]{ areacode });
            }

        } finally {
            database.close();
        }
        return list;
    }


    /**
     * 호선 이름을 가져오는 함수
     */
    public String getLineName(String lineCode, String areaCode) {
        LinkedList result;
        String rs = "";
        try {
            database.open();
            lastQuery = "select LINE_NAME from LINE_DATA where LINE_CODE=? and area_cd=? ";

            result = database.queryBlobs(lastQuery, new String[]{ lineCode, areaCode });

            // When no line matches both codes, the empty string set above is returned.
            if(result.size() > 0) {
                LinkedHashMap g = (LinkedHashMap) result.getFirst();
                rs = g.get("line_name").toString();
            } // if(result.size() > 0)

        } finally {
            database.close();
        }

        return rs;
    }


    /**
     * 호선 코드와 호선 이름을 가져오는 함수(CA 지역)
     */
    public TreeMap getLineNamesByCode() {
        TreeMap result;

        try {
            result = new TreeMap();
            database.open();
            lastQuery = "select LINE_NAME, LINE_CODE from LINE_DATA where AREA_CD='CA' order by LINE_CODE asc";
            // Although SQL orders the rows, the TreeMap reorders keys as strings, so codes 1, 2
            // and 10 iterate as 1, 10, 2. A repeated code keeps the name from its later row.
            LinkedList list = database.query("select LINE_NAME, LINE_CODE from LINE_DATA where AREA_CD='CA' order by LINE_CODE asc", null);

            for(int i = 0; i < list.size(); i++) {
                LinkedHashMap rs = (LinkedHashMap) list.get(i);
                String code = (String) rs.get("line_code");
                String name = (String) rs.get("line_name");
                result.put(code, name);
            } // for i

        } finally {
            database.close();
        }
        return result;
    }

    /**
     * 서울 노선명으로 호선 코드를 가져오는 함수
     */
    public String getLineCodeByRouteName(String name) {
        LinkedList result;
        String rs = "";
        try {
            database.open();

            // Single digits 1 to 9 gain the suffix 호선, so 3 is looked up as 3호선. 공덕지선 is looked up
            // as 경의선, and any other name is used unchanged.
            if(name.equals("1")) {
                name = name + "호선";
            } else if(name.equals("2")) {
                name = name + "호선";
            } else if(name.equals("3")) {
                name = name + "호선";
            } else if(name.equals("4")) {
                name = name + "호선";
            } else if(name.equals("5")) {
                name = name + "호선";
            } else if(name.equals("6")) {
                name = name + "호선";
            } else if(name.equals("7")) {
                name = name + "호선";
            } else if(name.equals("8")) {
                name = name + "호선";
            } else if(name.equals("9")) {
                name = name + "호선";
            } else if(name.equals("공덕지선")) {
                name = "경의선";
            }

            lastQuery = "select LINE_CODE from LINE_DATA where SEOUL_ROUTE_NAME =? ";
            result = database.queryBlobs(lastQuery, new String[]{ name });
            // With no line of this route name, "" is returned. A null code becomes the text "null".
            if (result.isEmpty()) {
                return rs;
            }
            // When several lines share the route name, the first row returned wins.
            LinkedHashMap g = (LinkedHashMap) result.get(0);
            rs = String.valueOf(g.get("line_code"));

        } finally {
            database.close();
        }

        return rs;
    }

    /**
     * 서울 노선명으로 호선 코드를 가져오는 함수 (경의선은 경의중앙선으로 조회)
     */
    public String getLineCodeByRouteNameFull(String name) {
        LinkedList result;
        String rs = "";
        try {
            database.open();

            // These mappings match getLineCodeByRouteName except that 경의선 is looked up as 경의중앙선.
            // Because the branches are else-if, 공덕지선 still becomes 경의선, not 경의중앙선.
            if(name.equals("1")) {
                name = name + "호선";
            } else if(name.equals("2")) {
                name = name + "호선";
            } else if(name.equals("3")) {
                name = name + "호선";
            } else if(name.equals("4")) {
                name = name + "호선";
            } else if(name.equals("5")) {
                name = name + "호선";
            } else if(name.equals("6")) {
                name = name + "호선";
            } else if(name.equals("7")) {
                name = name + "호선";
            } else if(name.equals("8")) {
                name = name + "호선";
            } else if(name.equals("9")) {
                name = name + "호선";
            } else if(name.equals("공덕지선")) {
                name = "경의선";
            } else if(name.equals("경의선")) {
                name = "경의중앙선";
            }

            lastQuery = "select LINE_CODE from LINE_DATA where SEOUL_ROUTE_NAME =? ";
            result = database.queryBlobs(lastQuery, new String[]{ name });
            // When no line has this route name, the method returns the empty string set above.
            if (result.isEmpty()) {
                return rs;
            }
            LinkedHashMap g = (LinkedHashMap) result.get(0);
            rs = String.valueOf(g.get("line_code"));

        } finally {
            database.close();
        }

        return rs;
    }
}
