/*
 * Keeps saved searches (favorite stations, recent stations and routes) as rows of
 * SEARCH_HISTORY_MST in a local database reached through SubwayEnAdapter, and also creates
 * NOTI_ALARM_MST. saveHistory and deleteHistory turn StationInfo objects into a column map and a
 * match map, then hand them to insertRow or deleteRows. findHistory builds a match map for route
 * lookups and passes it to queryRows. The row helpers assemble SQL text from Hashtable keys, and
 * each opens the database, runs its statement and closes it in a finally block, so callers never
 * open or close it themselves. createTables has to run before the others, because none of them
 * creates the table.
 */
package app.history;

import app.common.DateUtil;
import app.common.SharedPrefUtil;
import app.download.HashtableKeys;
import app.train.model.DisplayConfig;
import app.train.model.IndexedName;
import app.train.model.StationInfo;

import android.content.Context;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONObject;

import utils.CSLog;

public class SearchHistoryDb
{
	/**
	 * Tag used by every log line in this class except the debug line in deleteRows, which uses a
	 * fixed tag.
	 */
	public final String simpleName = getClass().getSimpleName();
	
	/**
	 * Each method here pairs its own open and close calls on this adapter, so no connection stays
	 * open between calls.
	 */
	public SubwayEnAdapter dbHelper = null;
	public Context context;
	
	/**
	 * Only countryCode is read. saveHistory stamps it into the AREA column and findHistory adds it
	 * as a filter, so rows saved under one code are not found under another.
	 */
	public DisplayConfig areaInfo;
	
	/**
	 * Only createTables assigns this. The insert and update error logs print whatever it last
	 * held.
	 */
	public String lastSql = "";
	
	public SearchHistoryDb (Context context)
	{
		this.context = context;
		this.dbHelper = new SubwayEnAdapter(context);
		
		areaInfo = new DisplayConfig();
	}

	public void createTables ()
	{
		try
		{
			// Both CREATE statements run on one open connection, and the finally block closes it
			// even when a statement throws.
			openDatabase();
			
			// IF NOT EXISTS lets this run on every start without failing on an existing table. One
			// wide table serves all history types, and each row fills only the columns of its own
			// type.
			lastSql = "CREATE TABLE IF NOT EXISTS  SEARCH_HISTORY_MST ( IDX INTEGER PRIMARY KEY AUTOINCREMENT "
					+ ",HISTORY_TYPE TEXT"
					+ ", START_STATION_CODE TEXT, START_STATION_NAME_EN TEXT, START_STATION_LINE TEXT, START_STATION_NODE TEXT, START_STATION_LEFT TEXT, START_STATION_TOP TEXT"
					+ ", WAY_STATION_CODE TEXT, WAY_STATION_NAME_EN TEXT, WAY_STATION_LINE TEXT, WAY_STATION_NODE TEXT, WAY_STATION_LEFT TEXT, WAY_STATION_TOP TEXT"
					+ ", END_STATION_CODE TEXT, END_STATION_NAME_EN TEXT, END_STATION_LINE TEXT, END_STATION_NODE TEXT, END_STATION_LEFT TEXT, END_STATION_TOP TEXT"
					+ ", ROUTE_RESULT TEXT"
					+ ", FAVORITE_STATION_CODE TEXT "
					+ ", FAVORITE_STATION_NAME_EN TEXT "
					+ ", FAVORITE_STATION_INDEX TEXT "
					+ ", FAVORITE_STATION_LINE TEXT "
					+ ", FAVORITE_STATION_NODE TEXT "
					+ ", RECENTS_STATION_CODE TEXT "
					+ ", RECENTS_STATION_NAME_EN TEXT "
					+ ", RECENTS_STATION_INDEX TEXT "
					+ ", RECENTS_STATION_LINE TEXT "
					+ ", RECENTS_STATION_NODE TEXT "

					+ ", UPDATE_DT TEXT "
					+ ", AREA TEXT "
					+ ") ";

			dbHelper.execute(lastSql, null);
			
			lastSql = "CREATE TABLE IF NOT EXISTS  NOTI_ALARM_MST ( IDX INTEGER PRIMARY KEY AUTOINCREMENT "
					+ ",IDX2 TEXT"
					+ ", CATEGORY TEXT"
					+ ", TITLE TEXT"
					+ ", CONTENT TEXT"
					+ ", DATE TEXT"
					+ ", TEL TEXT"
					+ ", IS_READ_YN TEXT "
					+ ") ";
			dbHelper.execute(lastSql, null);
		}
		catch(NullPointerException e)
		{
			CSLog.e(simpleName, "테이블 생성 실패");
		}
		catch(Exception e)
		{
			CSLog.e(simpleName, "테이블 생성 실패");
		}
		finally
		{
			closeDatabase();
		}
	}
	
	public int saveHistory(StationInfo starStation, StationInfo wayStation, StationInfo endStation,
						   JSONObject routeResult, String historyType, IndexedName startContInfo, IndexedName endContInfo)
	{
		// When the preference is off, nothing is read or written and -1 is returned, which the
		// caller can tell apart from 0, 1 and 2.
		if (!SharedPrefUtil.getBoolean3("IS_SAVE_HISTORY_EN"))
		{
			return -1;
		}

		// value holds every column to insert; whereValue holds only the columns that insertRow
		// uses to decide whether a matching row already exists.
		Hashtable<String, Object> value = new Hashtable<String, Object>();
		Hashtable<String, String> whereValue = new Hashtable<String, String>();
		try
		{
			value.put("HISTORY_TYPE", historyType);
			
			//Set default Values
			value.put("START_STATION_CODE", "");
			// Every column starts as an empty string so that the INSERT names the same full set
			// each time. Hashtable rejects null values with NullPointerException, so a null getter
			// result anywhere below ends in the catch.
			value.put("START_STATION_NAME_EN", "");
			value.put("START_STATION_LINE", "");
			value.put("START_STATION_NODE", "");
			value.put("START_STATION_LEFT", "");
			value.put("START_STATION_TOP", "");
			
			value.put("WAY_STATION_CODE", "");
			value.put("WAY_STATION_NAME_EN", "");
			value.put("WAY_STATION_LINE", "");
			value.put("WAY_STATION_NODE", "");
			value.put("WAY_STATION_LEFT", "");
			value.put("WAY_STATION_TOP", "");
			
			value.put("END_STATION_CODE", "");
			value.put("END_STATION_NAME_EN", "");
			value.put("END_STATION_LINE", "");
			value.put("END_STATION_NODE", "");
			value.put("END_STATION_LEFT", "");
			value.put("END_STATION_TOP", "");
			
			value.put("ROUTE_RESULT", "");
			
			value.put("FAVORITE_STATION_CODE", "");
			value.put("FAVORITE_STATION_NAME_EN", "");
			value.put("FAVORITE_STATION_INDEX", "");
			value.put("FAVORITE_STATION_NODE", "");

			value.put("RECENTS_STATION_CODE", "");
			value.put("RECENTS_STATION_NAME_EN", "");
			value.put("RECENTS_STATION_INDEX", "");
			value.put("RECENTS_STATION_NODE", "");
			
			
			//Put Custom Values
			if("FAVORITE".equals(historyType))
			{
				// Favorites are matched by station code alone. The CODE and LINE columns hold all
				// keys and names of the station joined with commas, so keys {"A1","B2"} are stored
				// as "A1,B2".
				value.put("FAVORITE_STATION_NODE", starStation.getStationCode());
				value.put("FAVORITE_STATION_CODE", joinCodes(starStation));
				value.put("FAVORITE_STATION_NAME_EN", starStation.getPlatform());
				value.put("FAVORITE_STATION_INDEX", starStation.getCurrentIndex());
				value.put("FAVORITE_STATION_LINE", joinLines(starStation));
				
				whereValue.put("FAVORITE_STATION_NODE", starStation.getStationCode());
			}
			else if("RECENTS".equals(historyType))
			{
				// Recents are matched by platform name rather than station code, so two stations
				// sharing a name count as one entry.
				value.put("RECENTS_STATION_NODE", starStation.getStationCode());
				value.put("RECENTS_STATION_CODE", joinCodes(starStation));
				value.put("RECENTS_STATION_NAME_EN", starStation.getPlatform());
				value.put("RECENTS_STATION_INDEX", starStation.getCurrentIndex());
				value.put("RECENTS_STATION_LINE", joinLines(starStation));
				
				whereValue.put("RECENTS_STATION_NAME_EN", starStation.getPlatform());
			}
			else if("ROUTE".equals(historyType))
			{
				// Route endpoints store only the entry at getCurrentIndex of the names and keys
				// arrays, so that index must lie inside both arrays. The LEFT and TOP columns take
				// the startIndex and endIndex of each IndexedName.
				value.put("START_STATION_NODE", starStation.getStationCode());
				value.put("START_STATION_NAME_EN", starStation.getPlatform());
				value.put("START_STATION_LINE", starStation.getNames()[starStation.getCurrentIndex()]);
				value.put("START_STATION_CODE", starStation.getKeys()[starStation.getCurrentIndex()]);
				value.put("START_STATION_LEFT", startContInfo.startIndex);
				value.put("START_STATION_TOP", startContInfo.endIndex);
				
				value.put("END_STATION_NODE", endStation.getStationCode());
				value.put("END_STATION_NAME_EN", endStation.getPlatform());
				value.put("END_STATION_LINE", endStation.getNames()[endStation.getCurrentIndex()]);
				value.put("END_STATION_CODE", endStation.getKeys()[endStation.getCurrentIndex()]);
				value.put("END_STATION_LEFT", endContInfo.startIndex);
				value.put("END_STATION_TOP", endContInfo.endIndex);
				
				// Without a waypoint the WAY columns keep their empty defaults.
				if(wayStation != null)
				{
					value.put("WAY_STATION_NODE", wayStation.getStationCode());
					value.put("WAY_STATION_CODE", wayStation.getKeys()[wayStation.getCurrentIndex()]);
					value.put("WAY_STATION_NAME_EN", wayStation.getPlatform());
					value.put("WAY_STATION_LINE", wayStation.getNames()[wayStation.getCurrentIndex()]);
				}
				
				// A null routeResult throws NullPointerException here, and the catch turns it into
				// a return of 2.
				value.put("ROUTE_RESULT", routeResult.toString());
				
				// A route counts as already saved when both the start and end codes match,
				// whatever its waypoint.
				whereValue.put("START_STATION_NODE", starStation.getStationCode());
				
				whereValue.put("END_STATION_NODE", endStation.getStationCode());
			}

			// Timestamp and area are written for every type, including types that match none of
			// the branches above.
			value.put("UPDATE_DT", DateUtil.now());
			value.put("AREA", areaInfo.countryCode);

			// insertRow returns 1 when a row was added, 0 when a matching row already existed, and
			// 2 when an exception stopped it.
			return insertRow("SEARCH_HISTORY_MST", value, whereValue);
		}
		catch(NullPointerException e)
		{
			// A null station, array or field in the branches lands here. The maps are logged as
			// far as they were built, and 2 is returned, the same code insertRow uses for failure.
			CSLog.e(simpleName, "data null 527 " + value + " , " + whereValue);
			return 2;
		}
	}
	/**
	 * Each name is appended with a leading comma and the first character is then dropped, so names
	 * {"L1","L2"} become ",L1,L2" and then "L1,L2". A null info or null names array gives "".
	 */
	public final String joinLines(StationInfo info)
	{
		String fav = "";
		if (info != null && info.getNames() != null)
		{
			for (int i=0;i<info.getNames().length;i++)
			{
				fav +="," + info.getNames()[i];
			}
			fav = fav.substring(1);
		}
		return fav;
	}
	/**
	 * Same joining as joinLines but over getKeys, so keys {"A1","B2"} give "A1,B2" and a null info
	 * gives "".
	 */
	public final String joinCodes(StationInfo info)
	{
		String fav = "";
		if (info != null && info.getKeys() != null)
		{
			for (int i=0;i<info.getKeys().length;i++)
			{
				fav +="," + info.getKeys()[i];
			}
			fav = fav.substring(1);
		}
		return fav;
	}

	/**
	 * Deletion uses the same match rules as saveHistory: a favorite by station code, a recent by
	 * platform name, and a route by its start and end codes. For any other type whereValue stays
	 * empty, and deleteRows then issues DELETE with no where clause.
	 */
	public void deleteHistory(StationInfo starStation, StationInfo wayStation, StationInfo endStation,
							  JSONObject routeResult, String historyType, IndexedName startContInfo, IndexedName endContInfo)
	{
		Hashtable<String, Object> value = new Hashtable<String, Object>();
		Hashtable<String, String> whereValue = new Hashtable<String, String>();
		try
		{
			value.put("HISTORY_TYPE", historyType);

			//Set default Values
			value.put("START_STATION_CODE", "");
			value.put("START_STATION_NAME_EN", "");
			value.put("START_STATION_LINE", "");
			value.put("START_STATION_NODE", "");
			value.put("START_STATION_LEFT", "");
			value.put("START_STATION_TOP", "");

			value.put("WAY_STATION_CODE", "");
			value.put("WAY_STATION_NAME_EN", "");
			value.put("WAY_STATION_LINE", "");
			value.put("WAY_STATION_NODE", "");
			value.put("WAY_STATION_LEFT", "");
			value.put("WAY_STATION_TOP", "");

			value.put("END_STATION_CODE", "");
			value.put("END_STATION_NAME_EN", "");
			value.put("END_STATION_LINE", "");
			value.put("END_STATION_NODE", "");
			value.put("END_STATION_LEFT", "");
			value.put("END_STATION_TOP", "");

			value.put("ROUTE_RESULT", "");

			value.put("FAVORITE_STATION_CODE", "");
			value.put("FAVORITE_STATION_NAME_EN", "");
			value.put("FAVORITE_STATION_INDEX", "");
			value.put("FAVORITE_STATION_NODE", "");

			value.put("RECENTS_STATION_CODE", "");
			value.put("RECENTS_STATION_NAME_EN", "");
			value.put("RECENTS_STATION_INDEX", "");
			value.put("RECENTS_STATION_NODE", "");


			//Put Custom Values
			if("FAVORITE".equals(historyType))
			{
				value.put("FAVORITE_STATION_NODE", starStation.getStationCode());
				value.put("FAVORITE_STATION_CODE", joinCodes(starStation));
				value.put("FAVORITE_STATION_NAME_EN", starStation.getPlatform());
				value.put("FAVORITE_STATION_INDEX", starStation.getCurrentIndex());
				value.put("FAVORITE_STATION_LINE", joinLines(starStation));

				whereValue.put("FAVORITE_STATION_NODE", starStation.getStationCode());
			}
			else if("RECENTS".equals(historyType))
			{
				value.put("RECENTS_STATION_NODE", starStation.getStationCode());
				value.put("RECENTS_STATION_CODE", joinCodes(starStation));
				value.put("RECENTS_STATION_NAME_EN", starStation.getPlatform());
				value.put("RECENTS_STATION_INDEX", starStation.getCurrentIndex());
				value.put("RECENTS_STATION_LINE", joinLines(starStation));

				whereValue.put("RECENTS_STATION_NAME_EN", starStation.getPlatform());
			}
			else if("ROUTE".equals(historyType))
			{
				value.put("START_STATION_NODE", starStation.getStationCode());
				value.put("START_STATION_NAME_EN", starStation.getPlatform());
				value.put("START_STATION_LINE", starStation.getNames()[starStation.getCurrentIndex()]);
				value.put("START_STATION_CODE", starStation.getKeys()[starStation.getCurrentIndex()]);
				value.put("START_STATION_LEFT", startContInfo.startIndex);
				value.put("START_STATION_TOP", startContInfo.endIndex);

				value.put("END_STATION_NODE", endStation.getStationCode());
				value.put("END_STATION_NAME_EN", endStation.getPlatform());
				value.put("END_STATION_LINE", endStation.getNames()[endStation.getCurrentIndex()]);
				value.put("END_STATION_CODE", endStation.getKeys()[endStation.getCurrentIndex()]);
				value.put("END_STATION_LEFT", endContInfo.startIndex);
				value.put("END_STATION_TOP", endContInfo.endIndex);

				if(wayStation != null)
				{
					value.put("WAY_STATION_NODE", wayStation.getStationCode());
					value.put("WAY_STATION_CODE", wayStation.getKeys()[wayStation.getCurrentIndex()]);
					value.put("WAY_STATION_NAME_EN", wayStation.getPlatform());
					value.put("WAY_STATION_LINE", wayStation.getNames()[wayStation.getCurrentIndex()]);
				}

				value.put("ROUTE_RESULT", routeResult.toString());

				whereValue.put("START_STATION_NODE", starStation.getStationCode());

				whereValue.put("END_STATION_NODE", endStation.getStationCode());
			}

			value.put("UPDATE_DT", DateUtil.now());
			value.put("AREA", areaInfo.countryCode);


			deleteRows("SEARCH_HISTORY_MST", whereValue);
		}
		catch(NullPointerException e)
		{
			// deleteRows catches its own SQL errors, so only NullPointerExceptions raised while
			// building the maps reach this catch.
			CSLog.e(simpleName, "data null 638 " + value + " , " + whereValue);
		}
	}

	public void openDatabase()
	{
		dbHelper.open();
	}
	
	public void closeDatabase()
	{
		dbHelper.close();
	}

	/**
	 * Matches route rows by type, start code, end code and area. It returns null only when a
	 * station or field is null; an empty list means no row matched.
	 */
	public LinkedList findHistory(StationInfo starStation, StationInfo wayStation, StationInfo endStation, String historyType)
	{
		try
		{
			Hashtable<String, String> whereValue = new Hashtable<String, String>();
			
			whereValue.put("HISTORY_TYPE", historyType);
			
			whereValue.put("START_STATION_NODE", starStation.getStationCode());
			
			// With no waypoint, no WAY filter is added, so saved rows with or without a waypoint
			// both match.
			if(wayStation != null)
				whereValue.put("WAY_STATION_NODE", wayStation.getStationCode());
			
			whereValue.put("END_STATION_NODE", endStation.getStationCode());
			
			whereValue.put("AREA", areaInfo.countryCode);
			
			return queryRows("SEARCH_HISTORY_MST", whereValue, null);
		}
		catch(NullPointerException e)
		{
			CSLog.e(simpleName, "data null 550 ");
		}
		
		return null;
	}

	/**
	 * 쿼리 삭제
	 */
	public LinkedList deleteRows(String tableName, Hashtable<String, String> where)
	{
		String query = null;
		try
		{
			query = "DELETE FROM " + tableName;

			if(where != null)
			{
				// Hashtable key order is unspecified, which does not matter here because every
				// condition is joined with "and".
				Iterator<String> keys = HashtableKeys.synchronizedKeySet(where).iterator();
				String key = "";
				String value = "";
				int i=0;
				while (keys.hasNext())
				{
					key = (String) keys.next();
					value = (String) where.get(key);

					if (i==0)
					{
						query +=" where ";
					}
					else
					{
						query +=" and ";
					}

					i++;

					// quotes inside the value are doubled so the SQL literal stays intact
					query += key + "= '" + value.replace("'", "''") + "'";

				}
			}
			// The statement text is complete before the connection opens, and the finally block
			// closes it even if execute throws.
			openDatabase();
			CSLog.d("TAG", "queryDelete: " + query);
			dbHelper.execute(query, null);

		}
		catch(NullPointerException e)
		{
			CSLog.e(simpleName, "null data [sql 235] >> "  + query);
		}
		catch(Exception e)
		{
			CSLog.e(simpleName, "error data sql[238] >> "  + query);
		}
		finally
		{
			closeDatabase();
		}
		return null;
	}

	/**
	 * 쿼리 인서트
	 */
	public int insertRow(String tableName, Hashtable<String, Object> value, Hashtable<String, String> where)
	{
		int isInsert=2;
		try
		{
			LinkedList valueList = queryRows(tableName, where, null);
			// queryRows returns an empty list rather than null when its lookup fails, so a failed
			// lookup still lets the insert go ahead.
			if(valueList.size() == 0)
			{
				String query = "INSERT INTO " + tableName + " (";
				String valueVal = "values (";

				// Column names, "?" placeholders and valueObj entries are added in the same loop,
				// so the n-th column always lines up with the n-th bound value whatever order the
				// Hashtable yields.
				Object[] valueObj = new Object[value.size()];

				Iterator<String> keys = HashtableKeys.synchronizedKeySet(value).iterator();
				String key = "";
				int index = 0;
				while(keys.hasNext())
				{
					key = (String) keys.next();

					query += key + ",";
					valueVal += "?,";
					valueObj[index++] = value.get(key);

					// On the last key the trailing comma is replaced by ")". With keys A and B the
					// pieces become "INSERT INTO T (A,B)" and "values (?,?)".
					if(index == value.size())
					{
						query = query.substring(0, query.length() - 1) + ")";
						valueVal = valueVal.substring(0, valueVal.length() - 1) + ")";
					}
				}

				query = query + " " + valueVal;

				openDatabase();
				// Values are passed as bound arguments instead of being spliced into the text, so
				// quotes in station names need no doubling here.
				dbHelper.execute(query, valueObj);
				isInsert = 1;
			}
			else
			{
				isInsert = 0;
			}

		}
		catch(NullPointerException e)
		{
			CSLog.e(simpleName, "null data sql[361] >> "  + lastSql);
		}
		catch(Exception e)
		{
			CSLog.e(simpleName, "error data sql[365] >> "  + lastSql);
		}
		finally
		{
			closeDatabase();
		}

		return isInsert;
	}

	/**
	 * 쿼리 구문 쿼리
	 */
	public LinkedList queryRows(String tableName, Hashtable<String, String> where, Hashtable<String, String> order)
	{
		LinkedList listRes = new LinkedList();
		try
		{
			String query = "SELECT * FROM " + tableName;

			if(where != null)
			{
				Iterator<String> keys = HashtableKeys.synchronizedKeySet(where).iterator();
				String key = "";
				String value = "";
				int i=0;
				while (keys.hasNext())
				{
					key = (String) keys.next();
					value = (String) where.get(key);

					if (i==0)
					{
						query +=" where ";
					}
					else
					{
						query +=" and ";
					}

					i++;

					// quotes inside the value are doubled so the SQL literal stays intact
					query += key + "= '" + value.replace("'", "''") + "'";

				}
			}

			// Each order entry appends its own "order by" clause, so a single entry such as
			// {UPDATE_DT: DESC} yields " order by UPDATE_DT DESC".
			if(order != null)
			{
				Iterator<String> keys = HashtableKeys.synchronizedKeySet(order).iterator();

				while (keys.hasNext())
				{
					String key = (String) keys.next();
					query += " order by " + key + " " + order.get(key);
				}
			}

			openDatabase();
			// The result list comes straight from the adapter and replaces the empty list only
			// when the query succeeds.
			listRes = dbHelper.query(query, null);
		}
		catch(NullPointerException e)
		{
			CSLog.e(simpleName, "data null [SQL 183]");
		}
		catch(Exception e)
		{
			CSLog.e(simpleName, "sql error [SQL 187]");
		}
		finally
		{
			closeDatabase();
		}

		return listRes;
	}

	/**
	 * 쿼리 업데이트
	 */
	public void updateRows(String tableName, Hashtable<String, String> value, Hashtable<String, String> where)
	{
		try
		{
			String query = "update " + tableName;
			Iterator<String> keys = HashtableKeys.synchronizedKeySet(value).iterator();
			String key = "";
			String valueStr = "";
			int index = 0;
			int i=0;
			while(keys.hasNext())
			{
				key = keys.next();
				// quotes inside the values are doubled so the SQL literals stay intact
				if(index==0)
				{
					// Doubling turns a value such as O'Hare into 'O''Hare', which the database
					// reads back as O'Hare.
					query += " set "  + key + " = '" + value.get(key).replace("'", "''") +"'";
					index++;
				}
				else
				{
					query +=","  + key + " = '" + value.get(key).replace("'", "''") +"'";
				}
			}

			Set<String> key1 = HashtableKeys.synchronizedKeySet(where);

			for(String i1 : key1) {
				key = i1;
				valueStr = (String) where.get(key);

				if (i==0)
				{
					query +=" where ";
				}
				else
				{
					query +=" and ";
				}

				i++;

				query += key + "= '" + valueStr.replace("'", "''") + "'";

			}
			// The full statement is logged before it runs, so it appears in the log even when
			// execute then fails.
			CSLog.d(simpleName, "queryUpdate: " + query);
			openDatabase();
			dbHelper.execute(query, null);
		}
		catch(NullPointerException e)
		{
			CSLog.e(simpleName, "null data sql[302] >> " + lastSql);
		}
		catch(Exception e)
		{
			CSLog.e(simpleName, "error data sql[305] >> " + lastSql);
		}
		finally
		{
			closeDatabase();
		}

	}
}
