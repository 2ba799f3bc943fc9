/*
 * Reads subway station and line data from a local database through a MetroAdapter and turns the
 * rows into StationInfo, AddressInfo, SearchData and LineDetail objects, or into lookup maps. Rows
 * come back as a LinkedList of LinkedHashMap keyed by lowercase column names, and every mapping
 * step reads those keys. queryTable builds a parameterized SELECT from column/value pairs and is
 * used by getAllStations, getSeoulApiLineName and getLineInfo; most other methods write their own
 * SQL. Each querying method opens the shared dbHelper itself and closes it before returning, so
 * callers need no open step of their own.
 */
package app.history;

import app.download.HashtableKeys;
import app.train.model.AddressInfo;
import app.train.model.DisplayConfig;
import app.train.model.LineDetail;
import app.train.model.SearchData;
import app.train.model.StationInfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import utils.CSLog;

public class SubwayRepository{

	/**
	 * Used as the log tag in the catch blocks below.
	 */
	public final String tag = getClass().getSimpleName();

	public Context context;
	/**
	 * Its countryCode supplies the area filter for getAllStations, getSeoulApiLineName and
	 * translateStationName, while several other queries filter on a fixed 'CA' or on an area
	 * passed in by the caller.
	 */
	public DisplayConfig settings;
	
	/**
	 * Shared by all methods; each query opens and closes it, so two queries cannot keep one
	 * connection open between them.
	 */
	public MetroAdapter dbHelper = null;

	public SubwayRepository(Context context)
	{
		this.context = context;
		dbHelper = new MetroAdapter(context);
		settings = new DisplayConfig();
	}

	public void closeDatabase(){
		dbHelper.close();
	}

	/**
	 * Builds one StationInfo per node by querying all area rows and then querying again with NODE
	 * added each time the node value changes. A change is only noticed between adjacent rows, so a
	 * node whose rows are not adjacent yields more than one StationInfo.
	 */
	public ArrayList getAllStations()
	{
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("AREA_CODE", settings.countryCode);
		
		LinkedList stationInfo = queryTable("SUBWAY_DATA2", params, null);
		ArrayList<StationInfo> stationList = new ArrayList<StationInfo>();
		
		String tempValue = "-1";
		for (int i = 0; i < stationInfo.size(); i++) {
			LinkedHashMap data = (LinkedHashMap)stationInfo.get(i);
			String node = (String)data.get("node");
			if(!tempValue.equals(node)) {
				tempValue = node;
				// Hashtable keys are unique, so this replaces the previous NODE and each inner
				// query filters on AREA_CODE plus the current node only.
				params.put("NODE", node);
				LinkedList stationData = queryTable("SUBWAY_DATA2", params, null);
				stationList.add(toStationInfo(stationData));			
			}
		}
		
		return stationList;
	}

	/**
	 * Maps each row from getLineRows to an AddressInfo; a missing column makes toString throw a
	 * NullPointerException, which is not caught here.
	 */
	public ArrayList getLines(String countryCd)
	{
		LinkedList lineInfo = getLineRows(countryCd);

		ArrayList<AddressInfo> lineList = new ArrayList<AddressInfo>();
		for (int i = 0; i < lineInfo.size(); i++)
		{
			LinkedHashMap data = (LinkedHashMap)lineInfo.get(i);
			// AddressInfo carries line data here: street holds the English name, state the English
			// code, city and branchKey the line code, zip the color code and country the area code.
			AddressInfo addressInfo = new AddressInfo();
			addressInfo.street = data.get("line_name_en").toString();
			addressInfo.state = data.get("line_code_en").toString();
			addressInfo.city = data.get("line_code").toString();
			addressInfo.branchKey = data.get("line_code").toString();
			addressInfo.zip = data.get("line_color_code").toString();
			addressInfo.country = data.get("area_cd").toString();
			lineList.add(addressInfo);
		}
		return lineList;
	}
	
	/**
	 * Same row-to-AddressInfo mapping as getLines, over the same filtered rows.
	 */
	public ArrayList getLineList(String countryCd)
	{
		LinkedList lineInfo = getLineRows(countryCd);

		ArrayList<AddressInfo> lineList = new ArrayList<AddressInfo>();
		for (int i = 0; i < lineInfo.size(); i++)
		{
			LinkedHashMap data = (LinkedHashMap)lineInfo.get(i);
			AddressInfo addressInfo = new AddressInfo();
			addressInfo.street = data.get("line_name_en").toString();
			addressInfo.state = data.get("line_code_en").toString();
			addressInfo.city = data.get("line_code").toString();
			addressInfo.branchKey = data.get("line_code").toString();
			addressInfo.zip = data.get("line_color_code").toString();
			addressInfo.country = data.get("area_cd").toString();
			lineList.add(addressInfo);
		}
		return lineList;
	}
	
	/**
	 * Returns seoul_api_name from the first matching LINE_DATA row, or null when nothing matches;
	 * a null column value comes back as the string "null" through String.valueOf.
	 */
	public String getSeoulApiLineName(String line) {
		
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("LINE_CODE", line);
		params.put("AREA_CD", settings.countryCode);
		LinkedList rows = queryTable("LINE_DATA", params, null);
		if(rows == null || rows.isEmpty()) {
			CSLog.e("SQLQueryEn", "getMetroTimeName: rowset is empty. line="+line);
			return null;
		}
		return String.valueOf(((LinkedHashMap)rows.get(0)).get("seoul_api_name"));
	}

	/**
	 * Matches names by substring and STATION_CODE_EX exactly, within area 'CA' only; the GROUP BY
	 * collapses repeated rows into one result per distinct column combination.
	 */
	public ArrayList searchStations(String keyword) {
		ArrayList stationList = new ArrayList();
		try {
			openDatabase();
			
			String KeyWord = keyword;
			String query = "SELECT NODE, STATION_NAME_EN, STATION_CODE_EX "
								+",LINE_CODE, STATION_CODE"
								+" FROM SUBWAY_DATA2"
								+" WHERE ( STATION_NAME like ?"
								+" or STATION_NAME_EN like ?"
								+" or STATION_CODE_EX = ?)"
								+" and AREA_CODE = 'CA'"
								+" group by NODE, STATION_NAME_EN, STATION_CODE_EX"
								+" ,LINE_CODE, STATION_CODE";

			// The keyword is bound as a parameter, not pasted into the SQL: "Gang" becomes
			// "%Gang%" for both name columns and stays "Gang" for the exact code match.
			LinkedList stationData = dbHelper.queryBlobs(query,
					new String[] { "%" + KeyWord + "%", "%" + KeyWord + "%", String.valueOf(KeyWord) });

			for (int i = 0; i < stationData.size(); i++) {
				LinkedHashMap data = (LinkedHashMap)stationData.get(i);
				SearchData SearchData = new SearchData();
				SearchData.searchType = "SEARCH_STATION";
				SearchData.idx = (String)data.get("node");
				SearchData.node = (String)data.get("node");
				SearchData.plceCnNm = "-";
				SearchData.stationNameEn = (String)data.get("station_name_en");
				// Multi-valued columns use "◆" as separator, so "2◆7" gives the array {"2","7"}.
				SearchData.stationLine = data.get("line_code").toString().split("◆");
				SearchData.stationCodes = data.get("station_code").toString().split("◆");
				SearchData.stationCodeEx = data.get("station_code_ex").toString().split("◆");
				
				stationList.add(SearchData);
			}

		} catch (NullPointerException e) {
			CSLog.e(tag, "data null error 388");
		} catch (Exception e) {
			CSLog.e(tag, "exception error log");
		}
		// Runs after either catch as well, so the database is closed and a possibly partial list
		// returned when a row fails to map.
		closeDatabase();
		return stationList;
	}
	
	/**
	 * 노선명과 역이름을 참조하여 stationCodeEx 얻기
	 */
	public String getStationCodeExByName(String line, String station) {
		
		String stationCodeEx = null;
		// Strips the suffix so "2호선" becomes "2", the form LINE_CODE is compared with.
		String lineCode = line.replace("호선", "");
		
		try {
			
			dbHelper.open();
			
			String query = "SELECT STATION_CODE_EX FROM SUBWAY_DATA2 " +
					       "WHERE AREA_CODE = ?" +
					       " AND LINE_CODE = ?" +
					       " AND STATION_NAME = ?";
			// Only the first matching row is used; with no match or on an exception the result
			// stays null.
			LinkedList list = dbHelper.queryBlobs(query, new String[] { "CA", lineCode, station });

			if(list.size() > 0) {
				stationCodeEx = (String)((LinkedHashMap)list.get(0)).get("station_code_ex");
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		return stationCodeEx;
	}
	
	/**
	 * 노선코드와 역코드를 참조하여 stationCodeEx 얻기
	 */
	public String getStationCodeExByCode(String line, String station) {
		String stationCodeEx = null;
		String lineCode = line.replace("호선", "");

		// 0으로 시작하는 역코드는 앞의 0을 제거
		if (station.startsWith("0")) 
			station = station.substring(1, station.length());

		// Only one leading zero is removed: "0151" becomes "151", but "005" becomes "05".
		try {
			
			dbHelper.open();
			
			String query = "SELECT STATION_CODE_EX FROM SUBWAY_DATA2 " +
					       "WHERE AREA_CODE = ?" +
					       " AND LINE_CODE = ?" +
					       " AND STATION_CODE = ?";
			
			// Returns the first row's station_code_ex, or null when no row matches or the query
			// throws.
			LinkedList list = dbHelper.queryBlobs(query, new String[] { "CA", lineCode, station });

			if(list.size() > 0) {
				stationCodeEx = (String)((LinkedHashMap)list.get(0)).get("station_code_ex");
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}

		return stationCodeEx;
	}
	
	/**
	 * Collapses all rows of one node into a StationInfo: the single-valued fields are overwritten
	 * on every row, so the last row wins, while the per-line values are appended so index k of
	 * each array describes row k. An empty list gives a StationInfo with empty arrays and no
	 * scalar fields set.
	 */
	public StationInfo toStationInfo(LinkedList stationData)
	{

		ArrayList upStationIds = new ArrayList();
		ArrayList downStationIds = new ArrayList();
		ArrayList entries = new ArrayList();
		ArrayList names = new ArrayList();
		ArrayList codes = new ArrayList();
		ArrayList lineNames = new ArrayList();
		ArrayList altNames = new ArrayList();
		ArrayList routeIds = new ArrayList();
		ArrayList railLineCodes = new ArrayList();
		ArrayList trainNos = new ArrayList();
		ArrayList otherIds = new ArrayList();
		
		StationInfo station = new StationInfo();
		
		for(int i = 0 ; i < stationData.size() ; i++) {

			LinkedHashMap data = (LinkedHashMap)stationData.get(i);

			station.setStationCode(data.get("node").toString());
			station.setSearchName(data.get("station_name").toString());
			// Columns do not map name-for-name to setters: area_code goes to setName and
			// station_name_en to setPlatform.
			station.setName(data.get("area_code").toString());
			station.setPlatform(data.get("station_name_en").toString());
			// A non-numeric img_x or img_y makes Float.parseFloat throw NumberFormatException,
			// which propagates to the caller.
			station.setLocation(new PointF(Float.parseFloat(data.get("img_x").toString()),Float.parseFloat(data.get("img_y").toString())));

			upStationIds.add(data.get("prev_node").toString().trim());
			downStationIds.add(data.get("next_node").toString().trim());
			entries.add(data.get("station_code").toString().trim());
			names.add(data.get("line_code").toString().trim());
			codes.add(data.get("station_code_ex").toString().trim());
			// gpx_x and gpx_y are stored through setLineNames and setAltNames, not as coordinates.
			lineNames.add(data.get("gpx_x").toString().trim());
			altNames.add(data.get("gpx_y").toString().trim());
			routeIds.add(data.get("rail_company_code").toString().trim());
			railLineCodes.add(data.get("rail_line_code").toString().trim());
			trainNos.add(data.get("down_door").toString().trim());
			otherIds.add(data.get("railpotal_code").toString().trim());
			
		}
		
		station.setUpStationIds((String[])upStationIds.toArray(new String[upStationIds.size()]));
		station.setDownStationIds((String[])downStationIds.toArray(new String[downStationIds.size()]));
		station.setEntries((String[])entries.toArray(new String[entries.size()]));
		station.setNames((String[])names.toArray(new String[names.size()]));
		station.setCodes((String[])codes.toArray(new String[codes.size()]));
		station.setLineNames((String[])lineNames.toArray(new String[lineNames.size()]));
		station.setAltNames((String[])altNames.toArray(new String[altNames.size()]));
		station.setRouteIds((String[])routeIds.toArray(new String[routeIds.size()]));
		// rail_line_code values end up in setLinkIds.
		station.setLinkIds((String[])railLineCodes.toArray(new String[railLineCodes.size()]));
		station.setTrainNos((String[])trainNos.toArray(new String[trainNos.size()]));
		station.setOtherIds((String[])otherIds.toArray(new String[otherIds.size()]));

		return station;
		
	}

	/**
	 * 역 이름을 화면 표시값으로 변환
	 * 
	 * @param key
	 *            station name
	 * @return 순환선은 영문 명칭, 그 외에는 검색된 역의 값
	 */
	public String translateStationName(String key) {
	    String strTemp = "";
	    // Starts as the key, so an unknown station or a caught exception returns the input
	    // unchanged; a null key throws on equals, is caught, and null is returned.
	    String strRet = key;

		Hashtable<String, String> params = new Hashtable<String, String>();
	    
		params.put("AREA_CODE", settings.countryCode);
		params.put("STATION_NAME", key);
	    try {

	        strTemp = key;
	        // The two circle-line direction names map to fixed English labels, the literal "null"
	        // stays "null", and any other name is looked up in the in-memory stop list.
	        if (!key.equals("내선순환")) {
	            if (key.equals("외선순환")) {
	                strRet = "Outer Circle";
	            } else {
	                if (!strTemp.equals("null")) {
	                    StationInfo stationInfo = StationInfo.findStation(StationInfo.getInstance().stopList, 0, key);
	                    
	                    if(stationInfo != null) 
	                    	strRet = stationInfo.getPlatform();
	                } else {
	                    strRet = "null";
	                }
	            }
	        } else {
	            strRet = "Inner Circle";
	        }
	    } catch (NullPointerException e) {
	        CSLog.e(tag,"data null: " + key);
	    }

	    catch (Exception e) {
	        CSLog.e(tag,"error: " + key);

	    }

	    return strRet;
	}

	
   /**
    * Opens the shared adapter; callers must pair it with closeDatabase.
    */
   public void openDatabase() {
			dbHelper.open();
	}

	/**
	 * hashtable 로 받은 query 를 실행하여 결과를 return 하는 부분
	 * 
	 * @param TABLENAME
	 *            String 테이블명
	 * @param searchOpt
	 *            Hashtable params={"COLUMN_NAME" : "value", ...}
	 * @param orderBy
	 *            Hashtable params={"variable name" : "ASC or DESC", ...}
	 * @return LinkedList <LinkedHashMap> columnName 정보가 포함된 row 정보
	 * 
	 */
	public LinkedList queryTable(String TABLENAME, Hashtable searchOpt,
			Hashtable orderBy) {

		// Stays an empty list if building or running the query throws, so callers see no rows
		// rather than an exception.
		LinkedList rows = new LinkedList();
		String[] selectionArgs = null;

		try {
			String sql = "SELECT * FROM " + TABLENAME;

			if (searchOpt != null) {
				
				String key = "";
				String value = "";
				ArrayList<String> args = new ArrayList<String>();

				// Column names go into the SQL text and values into ? parameters appended in the
				// same loop, so they stay aligned; {AREA_CODE:"CA", NODE:"101"} gives "SELECT *
				// FROM T where AREA_CODE= ? and NODE= ?" with args in key iteration order.
				Iterator i = HashtableKeys.synchronizedKeySet(searchOpt).iterator();
				
				int count = 0;

				while (i.hasNext()) {
					key = (String) i.next();
					value = (String) searchOpt.get(key);

					// The first pair adds "where" and each later pair adds "and".
					if (count == 0) {
						sql += " where ";
					} else {
						sql += " and ";
					}

					sql += key + "= ?";
					args.add(value);
					count++;
				}

				// With an empty searchOpt no where clause is added and selectionArgs stays null.
				if (!args.isEmpty()) {
					selectionArgs = args.toArray(new String[args.size()]);
				}
			}

			if (orderBy != null) {
				String key = "";
					
				Iterator i = HashtableKeys.synchronizedKeySet(orderBy).iterator();
				
				while (i.hasNext()) {
					key = (String) i.next();
									
					if ("*".equals(orderBy.get(key))) {
						sql += " order by " + key + " " + (String) orderBy.get(key)
								+ "1";
					} else
						sql += " order by " + key + " " + (String) orderBy.get(key);
				}
			}
			// The database is opened only once the SQL is fully built, and the finally block
			// closes it on success and failure alike.
			openDatabase();
			rows = dbHelper.queryBlobs(sql, selectionArgs);
			
		} catch (NullPointerException e) {
			CSLog.e(tag, "error [sql 118]");
		} catch (Exception e) {
			CSLog.e(tag, "error [sql 121]");
		} finally {
			closeDatabase();
		}

		return rows;
	}

	/**
	 * 지역 코드에 해당하는 노선별 색상 정보 return
	 * 
	 * @param String country_cd
	 * @return 노선 코드별 색상을 담은 HashMap
	 */
	public HashMap getLineColorMap(String country_cd) {
		
		// Maps each line_code to a packed ARGB int for the given area.
		HashMap reHashMap = new HashMap();
		String lineName = null;
		String lineColorCode = null;
		int lineColor;
		
		try {
			
			dbHelper.open();
			
			String sql = "select LINE_CODE, LINE_COLOR_CODE from LINE_DATA where area_cd = ? ";
			
			LinkedList lineRow = dbHelper.queryBlobs(sql, new String[] { country_cd });
			
			for(int i = 0 ; i < lineRow.size() ; i++) {
				
				LinkedHashMap rowData = (LinkedHashMap)lineRow.get(i);

				lineName = String.valueOf(rowData.get("line_code"));

				lineColorCode = String.valueOf(rowData.get("line_color_code"));

				// An empty color code falls back to opaque black 0xff000000; any other value goes
				// to Color.parseColor, whose IllegalArgumentException on a bad string is not
				// caught here.
				if (lineColorCode.equals("")) {
					lineColor = 0xff000000;
				} else {
					lineColor = Color.parseColor(lineColorCode);
				}

				reHashMap.put(lineName, lineColor);
				
			}
		} finally {
			dbHelper.close();
		}	
		return reHashMap;
	}

	public HashMap getLineNameEnMap(String country_cd) {
		// Maps line_code to line_code_en for the area; if two rows share a line_code, the later
		// row's value replaces the earlier one.
		HashMap reHashMap = new HashMap();
		
		try {
			dbHelper.open();
			String sql = "select * from LINE_DATA where AREA_CD = ? ";

			LinkedList rowSet = dbHelper.queryBlobs(sql, new String[] { country_cd });
			
			for (int i = 0; i < rowSet.size(); i++) {
				LinkedHashMap rowData = (LinkedHashMap)rowSet.get(i);
			
				String LINE_CD = String.valueOf(rowData.get("line_code"));
				String LINE_CD_EN = String.valueOf(rowData.get("line_code_en"));
				
				reHashMap.put(LINE_CD, LINE_CD_EN);
			}
		} finally {
			dbHelper.close();
		}	
		return reHashMap;
	}
	
	
	/**
	 * 노선코드를 이용하여 주요 정보 조회
	 * 
	 * @param String
	 *            AREA_CD
	 * @param String
	 *            LINE_CODE
	 * @return LINE_DATA 테이블에 등록된 Data를 담은 LineDetail
	 */
	public LineDetail getLineInfo(String AREA_CD, String LINE_CODE) {
		Hashtable params = new Hashtable();

		params.put("AREA_CD", AREA_CD);
		params.put("LINE_CODE", LINE_CODE);

		// Only the first matching row is read; with none, an empty LineDetail with default field
		// values is returned and the miss is logged.
		LinkedList lineInfo = queryTable("LINE_DATA", params, null);
		LineDetail lineDetail = new LineDetail();

		if (lineInfo.size() > 0) {
			LinkedHashMap row = (LinkedHashMap)(lineInfo.getFirst()); 

			
			String LINE_NAME_EN = (String) row.get("line_name_en");
			String LINE_CODE_VIEW = (String) row.get("line_code");
			String LINE_CODE_EN = (String) row.get("line_code_en");
			String LINE_COLOR_CODE = (String) row.get("line_color_code");
			int LINE_COLOR = 0xff000000;
			// Same color rule as getLineColorMap: an empty code gives opaque black, otherwise
			// parseColor.
			if (LINE_COLOR_CODE.equals("")) {
				LINE_COLOR = 0xff000000;
			} else {
				LINE_COLOR = Color.parseColor(LINE_COLOR_CODE);
			}

			String AREA_CODE = (String) row.get("area_cd");
			String SEOUL_API_NAME = (String) row.get("seoul_api_name");
			String SEOUL_ROUTE_NAME = (String) row.get("seoul_route_name");
			String GYEONGGI_LINE_NAME = (String) row.get("gugtobu_line_name");
			
			lineDetail.lineNameEn = LINE_NAME_EN;
			lineDetail.lineCode = LINE_CODE_VIEW;
			lineDetail.lineCodeEn = LINE_CODE_EN;
			lineDetail.lineColor = LINE_COLOR;
			lineDetail.lineColorCode = LINE_COLOR_CODE;
			lineDetail.areaCode = AREA_CODE;
			lineDetail.seoulApiName = SEOUL_API_NAME;
			lineDetail.seoulRouteName = SEOUL_ROUTE_NAME;
			lineDetail.gugtobuLineName = GYEONGGI_LINE_NAME;

		} else {
			CSLog.e(tag, "error sql --> not line data");
		}

		return lineDetail;
	}

	/**
	 * Returns raw LINE_DATA rows for the area, excluding five line codes; getLines and getLineList
	 * build their lists from this.
	 */
	public LinkedList getLineRows(String country_cd) {
		
		try {
			
			dbHelper.open();
			String sql = "select * from LINE_DATA where LINE_CODE != 'I' and LINE_CODE != 'E' and LINE_CODE != 'U' and LINE_CODE != 'I2' and LINE_CODE != 'GG' and AREA_CD = ?; ";
			// The result list is built before the finally block closes the database, so the
			// returned rows are already in memory.
			return dbHelper.queryBlobs(sql, new String[] { country_cd });
		} finally {
			dbHelper.close();
		}
	}

	/**
	 * 호선 영문 코드를 이용하여 호선 영문 명칭 조회
	 * 
	 * @param String line_code
	 * @return String line_name_en
	 */
	public String getLineNameEn(String line_code) {

		// Returns "" when no row matches and the input code unchanged if the query throws.
		try {
			
			dbHelper.open();
			String sql = "select LINE_NAME_EN from LINE_DATA where LINE_CODE_EN = ?"
						+ " and area_cd='CA' ";

			LinkedList rowSet = dbHelper.queryBlobs(sql, new String[] { line_code });
			
			if (rowSet.size() > 0) {
				line_code = ((LinkedHashMap)rowSet.getFirst()).get("line_name_en").toString();
			} else {
				line_code = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
	
		
		return line_code;
	}
	
	/**
	 * 노선명으로 LINE DATA 의 SEOUL_ROUTE_NAME 를 참조하여 노선코드 조회
	 * 
	 * @param String line_name
	 * @return LINE_CODE(alphabet)
	 */
	public String getLineCodeByRouteName(String line_name) {
		try {
			
			dbHelper.open();

			// Bare digits "1" to "9" get the 호선 suffix ("3" becomes "3호선") and the two branch
			// names map to 경의선, matching the stored SEOUL_ROUTE_NAME values; any other name is
			// used as given.
			if (line_name.equals("1")) {
				line_name += "호선";
			} else if (line_name.equals("2")) {
				line_name += "호선";
			} else if (line_name.equals("3")) {
				line_name += "호선";
			} else if (line_name.equals("4")) {
				line_name += "호선";
			} else if (line_name.equals("5")) {
				line_name += "호선";
			} else if (line_name.equals("6")) {
				line_name += "호선";
			} else if (line_name.equals("7")) {
				line_name += "호선";
			} else if (line_name.equals("8")) {
				line_name += "호선";
			} else if (line_name.equals("9")) {
				line_name += "호선";
			} else if (line_name.equals("공덕지선") 
					|| line_name.equals("서울지선")) {
				line_name = "경의선";
			}

			String sql = "select LINE_CODE from LINE_DATA where SEOUL_ROUTE_NAME = ? ";
			
			new StringBuilder().append("selectSeoulRouteStationCd: ").append(sql);
			LinkedList rowSet = dbHelper.queryBlobs(sql, new String[] { line_name });

			// With no matching row, "" is returned.
			if (rowSet.isEmpty()) {
				return "";
			}
			// The first matching row wins; a null line_name throws before the query, and the
			// exception propagates after the finally block closes the database.
			return String.valueOf(((LinkedHashMap)rowSet.get(0)).get("line_code"));

		} finally {
			dbHelper.close();
		}
	}

	/**
	 * Returns the first matching row as a map keyed by lowercase column names; with no match
	 * getFirst throws NoSuchElementException, which propagates after the database is closed.
	 */
	public LinkedHashMap getLineApiInfo(String line_code, String country_cd) {

		try {
			
			dbHelper.open();
			String sql = 
					      "select SEOUL_API_NAME, SEOUL_ROUTE_NAME, SEOUL_ROUTE_NAME from LINE_DATA where LINE_CODE = ?"
						+ " and AREA_CD = ? ";

			LinkedList rowSet = dbHelper.queryBlobs(sql, new String[] { line_code, country_cd });
				
			return (LinkedHashMap)(rowSet.getFirst());

		} finally {
			dbHelper.close();
		}
	}
	
	public StationInfo getStationByNode(String i_node)
	{		
		LinkedList stationInfo;
		
		try
		{			
			dbHelper.open();
			
			String queryText = "SELECT * FROM SUBWAY_DATA2 WHERE NODE = ?";		
			
			stationInfo = dbHelper.queryBlobs(queryText, new String[] { i_node });			
						
			// No row for the node returns null instead of an empty StationInfo.
			if(stationInfo.size() == 0)
			{
				dbHelper.close();
				return null;
			}						
		} 
		finally
		{
			dbHelper.close();
		}

		// Mapping runs after the database is closed and works on the rows already loaded in
		// memory.
		return toStationInfo(stationInfo);
	}			
	
	/**
	 * Uses query rather than queryBlobs and returns null, not an empty list, when the table has no
	 * rows.
	 */
	public LinkedList getTrainBicycleList()
	{				
		try {
			
			dbHelper.open();
			String sql =  "select * from TRAIN_BICYCLE_MST";

			LinkedList rows = dbHelper.query(sql, null);
			
			if (rows.size() == 0) {
				return null;
			} else{
				return rows;
			}
		} finally {
			dbHelper.close();
		}
	}

	
}
