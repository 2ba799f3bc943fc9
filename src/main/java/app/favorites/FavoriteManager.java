/*
 * Keeps a local SQLite record of favorite stations and start/end routes, plus a wheelchair-history
 * table. For user-driven favorite changes it first sends SubwayApi request 12200 and writes the
 * local rows only in that request's success callback. Each method opens the shared SubwayDatabase,
 * runs its SQL and closes it in a finally block, and the callbacks open it again themselves.
 * Results reach the caller through the single StatusListener as a success flag and a "Y"/"N"
 * favorite value. The tables are created only by createTables, so it must have run once before the
 * other queries can find them.
 */
package app.favorites;

import app.model.SubwayStation;

import android.content.Context;
import android.util.Log;

import app.helper.PrefUtils;
import app.helper.StationUtils;
import app.helper.TimeUtils;

import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import app.download.SubwayApi;
import utils.CSLog;

public class FavoriteManager {

    public final String tag = getClass().getSimpleName();

    public Context context;
    /**
     * One SubwayDatabase shared by every method and callback; each method opens it on entry and
     * closes it in its finally block.
     */
    public SubwayDatabase db = null;
    /**
     * Shared by removeFavorite, insertFavorite and updateFavoriteStatus; each of them sets its own
     * ResultListener on it just before calling requestApi.
     */
    public SubwayApi client;
    /**
     * Text of the statement most recently run. Every method overwrites it, and so do the listener
     * callbacks.
     */
    public String lastSql = "";
    /**
     * Receives results and may be null; every call site checks it before notifying.
     */
    public StatusListener listener;

    public FavoriteManager(Context context) {
        this.context = context;
        this.db = new SubwayDatabase(context);
        this.client = new SubwayApi();
    }

    /**
     * IF NOT EXISTS leaves existing tables and their rows untouched, so repeat calls change
     * nothing.
     */
    public void createTables() {

        try {
            this.db.open();

            // Station favorites are matched by STATION_NAME plus AREA, and route rows by
            // START_STATION plus END_STATION, as the delete, update and select methods below show.
            this.lastSql = "CREATE TABLE IF NOT EXISTS  FAVORITE_MST ( IDX INTEGER PRIMARY KEY AUTOINCREMENT ,START_STATION TEXT, END_STATION TEXT, STATION_NAME TEXT, LINE_CODE TEXT , FAVORITE_YN TEXT , UPDATE_DT TEXT , IS_PUSH TEXT , AREA TEXT ) " ;
            this.db.execute(this.lastSql, null);

            this.lastSql = "CREATE TABLE IF NOT EXISTS  WHEEL_CHAIR_HISTORY_MST ( IDX INTEGER PRIMARY KEY AUTOINCREMENT ,STATION_NAME TEXT, STATION_CODE TEXT , WHEEL_CHAIR_CHARGE_YN TEXT , VIDEO_CALL_YN TEXT , CALL_NUM TEXT ,CREATE_DT TEXT ) " ;
            this.db.execute(this.lastSql, null);

            this.lastSql = "CREATE TABLE IF NOT EXISTS REAL_TRAIN_LOCATION ( IDX INTEGER PRIMARY KEY AUTOINCREMENT ,STATION_NAME TEXT, STATION_CODE TEXT , LINE_CD TEXT , POSTION TEXT ) " ;
            this.db.execute(this.lastSql, null);

        } catch (Exception e) {
            Log.e(this.tag, "%%테이블 생성 실패"+ e.toString());
        } finally {
            this.db.close();
        }
    }

    /**
     * Asks the server to drop this station's favorite for area boardLine, and deletes the local
     * row only after the server reports success. The outer open and close surround only the
     * request setup.
     */
    public void removeFavorite(final String stationName, final String boardLine) {

        try {

            this.db.open();
            // The phone number saved in preferences identifies the user to the server.
            String callNum = PrefUtils.getString(context, "APP_ENV", "USER_PHONE_NUM");
            // Looks up the station among the lines of the boardLine region; its names and
            // per-station push flags fill the request.
            SubwayStation station = StationUtils.findStation(StationUtils.getLinesForRegion(boardLine),
                                                             0,
                                                             stationName);
            client.setListener(new SubwayApi.ResultListener() {
                @Override
                public void onSuccess(int reqId, int type, Object objValue) {

                    try {
                        // The helper is created by the first open, which this method has already
                        // done, so this opens the connection again for the callback's own use.
                        if(FavoriteManager.this.db.getHelper() != null){
                            FavoriteManager.this.db.open();
                        }

                        // Only this area's row goes, as the server removed only this area's.
                        FavoriteManager.this.lastSql =  "DELETE FROM FAVORITE_MST WHERE STATION_NAME = ? AND AREA = ?";
                        FavoriteManager.this.db.execute(FavoriteManager.this.lastSql, new Object[]{stationName, boardLine});

                        if(FavoriteManager.this.listener != null){
                            // Success reports "N": the station is no longer a favorite.
                            FavoriteManager.this.listener.onResult(true, "N");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if(FavoriteManager.this.listener != null){
                            // The server accepted the removal but the local delete threw, so this
                            // reports failure while keeping the state "N".
                            FavoriteManager.this.listener.onResult(false, "N");
                        }
                    } finally {
                        FavoriteManager.this.db.close();
                    }


                }

                @Override
                public void onError(int reqId, String errorMessage) {
                    // The server call failed: nothing is deleted locally, and the station is
                    // reported as still a favorite ("Y").
                    CSLog.e(tag, "즐겨찾기 에러..... : " + errorMessage);
                    if(FavoriteManager.this.listener != null){
                        FavoriteManager.this.listener.onResult(false, "Y");
                    }
                }
            });

            // isCheck carries the favorite state wanted on the server, here "N", and every
            // station's push flag is sent as "N".
            Hashtable params = new Hashtable();
            params.put("areaCd", boardLine);
            params.put("stationCd", StationUtils.joinStationNames(station));
            params.put("userPhone", callNum);
            params.put("isPush", StationUtils.joinRepeated(station, "N"));
            params.put("isCheck", "N");
            client.requestApi(0, 12200, params);

        } finally {
            this.db.close();
        }
    }

    /**
     * Deletes the local rows for the station and area without contacting the server. Exceptions
     * are printed and swallowed.
     */
    public void deleteFavoriteByStationArea(String stationName, String boardLine) {

        CSLog.d(tag, stationName + ":: " + boardLine);

        try {

            this.db.open();
            this.lastSql = "DELETE FROM FAVORITE_MST WHERE STATION_NAME = ? AND AREA= ? ";

            this.db.execute(this.lastSql, new Object[]{stationName, boardLine});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.db.close();
        }
    }

    /**
     * Removes the route rows that match both endpoints. With no catch here, a runtime exception
     * reaches the caller after close.
     */
    public void deleteFavoriteByStartEnd(String startStation, String arrivalStation) {

        try {

            this.db.open();
            this.lastSql = "DELETE FROM FAVORITE_MST WHERE START_STATION = ? AND END_STATION = ? ";

            this.db.execute(this.lastSql, new Object[]{startStation, arrivalStation});

        } finally {
            this.db.close();
        }
    }

    /**
     * Returns FAVORITE_YN of the station's row in that area, or "" when no row matches. The key is
     * lowercase because SubwayDatabase.query lowercases column names. When several rows match, the
     * last one wins; for example, rows "N" then "Y" return "Y".
     */
    public String getFavoriteYn(String stationName, String boardLine) {

        String favoriteYn;

        try {
            this.db.open();
            this.lastSql = "SELECT * FROM FAVORITE_MST WHERE STATION_NAME = ? AND AREA = ? ";
            LinkedList rsList = this.db.query( lastSql , new String[]{stationName, boardLine});
            favoriteYn = "";

            for(int i =0; i< rsList.size(); i++){

                LinkedHashMap map = (LinkedHashMap) rsList.get(i);
                favoriteYn = (String) map.get("favorite_yn");
            }

        } finally {
            this.db.close();
        }

        return favoriteYn;
    }


    /**
     * Takes one of two paths on isFavorite. With "Y" it adds a station favorite, after a server
     * round trip when isUserFav is true and directly otherwise; either way it inserts only when no
     * active row exists for the station and area, so repeated adds do not duplicate. Any other
     * value records a route without calling the listener.
     */
    public void insertFavorite(final String stationName, final String line,  final String area , final String isFavorite ,final String startStation,final String arrivalStation , final String isPush ,final boolean isUserFav) {

        try {
            // the push flag is only kept for the "CA" area
            final String pushYN =  area.equals("CA") ? isPush: "N" ;

            try {
                if(isFavorite.equals("Y")){
                    if(isUserFav) {
                        String callNum = PrefUtils.getString(context, "APP_ENV", "USER_PHONE_NUM");
                        SubwayStation station = StationUtils.findStation(StationUtils.getLinesForRegion(area),
                                                                         0, stationName);

                        Hashtable params = new Hashtable();
                        params.put("areaCd", area);
                        params.put("stationCd", StationUtils.joinStationNames(station));
                        params.put("userPhone", callNum);
                        // The server receives isPush unchanged even outside CA, while the local
                        // row keeps pushYN. For example, area "SE" with isPush "Y" sends "Y" but
                        // stores "N".
                        params.put("isPush", StationUtils.joinRepeated(station, isPush));
                        // isCheck "Y" asks the server to add the favorite.
                        params.put("isCheck", "Y");
                        CSLog.d(this.tag, "sendData :: " + params);

                        client.setListener(new SubwayApi.ResultListener() {
                            @Override
                            public void onSuccess(int reqId, int type, Object objValue) {
                                try {
                                    // getActiveFavorites opens and closes the shared database
                                    // itself, so db.open() must come after it returns, or that
                                    // close would leave the insert without a connection.
                                    LinkedList rsList = FavoriteManager.this.getActiveFavorites(stationName, area);

                                    db.open();
                                    if (rsList.size() == 0) {
                                        lastSql = "INSERT INTO FAVORITE_MST \t\t\t(START_STATION  ,END_STATION , STATION_NAME , LINE_CODE , FAVORITE_YN  ,AREA , UPDATE_DT , IS_PUSH) \t VALUES (?,?,?,?,?,?,?,?) ";
                                        // UPDATE_DT is the current time, so getAllFavorites and
                                        // getYesFavorites list the new row first.
                                        Object[] params = new Object[]{startStation, arrivalStation, stationName, line, isFavorite, area, TimeUtils.formatDateTime(new Date()), pushYN};
                                        db.execute(lastSql, params);
                                        CSLog.i(tag, "서버 FAVORITE INSERT 즐겨찾기->    " + stationName);
                                    }

                                    if(listener != null){
                                        // Success is reported even when an active row already
                                        // existed and nothing was inserted.
                                        listener.onResult(true, "Y");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CSLog.e(tag, "insert invalidMsg Exception : " + e.toString());
                                    if(listener != null){
                                        listener.onResult(false, "Y");
                                    }
                                } finally {
                                    db.close();
                                }
                            }

                            @Override
                            public void onError(int reqId, String errorMessage) {
                                if(listener != null){
                                    listener.onResult(false, "Y");
                                }
                            }
                        });

                        client.requestApi(0, 12200, params); //즐겨찾기 업데이트
                    }else{

                        // Same order as in the callback: the duplicate check closes the database,
                        // so it is opened again only after the check.
                        LinkedList rsList = FavoriteManager.this.getActiveFavorites(stationName, area);

                        this.db.open();
                        if (rsList.size() == 0) {
                            this.lastSql = "INSERT INTO FAVORITE_MST \t\t\t(START_STATION  ,END_STATION , STATION_NAME , LINE_CODE , FAVORITE_YN  ,AREA , UPDATE_DT , IS_PUSH) \t VALUES (?,?,?,?,?,?,?,?) ";
                            Object[] params = new Object[]{startStation, arrivalStation, stationName, line, isFavorite, area, TimeUtils.formatDateTime(new Date()), pushYN};
                            this.db.execute(this.lastSql, params);
                        }
                        if(this.listener != null){
                            this.listener.onResult(true, "Y");
                        }
                    }
                }else{

                    this.db.open();
                    // Route path: these inserts leave IS_PUSH unset.
                    this.lastSql = "SELECT * FROM FAVORITE_MST WHERE START_STATION = ? AND END_STATION = ?";
                    LinkedList rsList = this.db.query(this.lastSql, new String[]{startStation, arrivalStation});

                    if (rsList == null || rsList.size() == 0) {
                        this.lastSql = "INSERT INTO FAVORITE_MST \t\t\t(START_STATION  ,END_STATION , STATION_NAME , LINE_CODE , FAVORITE_YN  ,AREA , UPDATE_DT) \t VALUES (?,?,?,?,?,?,?) ";
                        Object[] params = new Object[]{startStation, arrivalStation, stationName, line, isFavorite, area, TimeUtils.formatDateTime(new Date())};
                        this.db.execute(this.lastSql, params);

                    }

                    // The second check uses the station name alone, across all areas. For example,
                    // after the first insert for start A, end B, station S, this query finds that
                    // row and the second insert is skipped; the second insert runs only when the
                    // A/B pair already existed and no row carries S.
                    this.lastSql = "SELECT * FROM FAVORITE_MST WHERE STATION_NAME = ?";
                    rsList = this.db.query(lastSql, new String[]{stationName});

                    if (rsList == null || rsList.size() == 0) {
                        this.lastSql = "INSERT INTO FAVORITE_MST \t\t\t(START_STATION  ,END_STATION , STATION_NAME , LINE_CODE , FAVORITE_YN  ,AREA , UPDATE_DT) \t VALUES (?,?,?,?,?,?,?) ";
                        Object[] params = new Object[]{startStation, arrivalStation, stationName, line, isFavorite, area, TimeUtils.formatDateTime(new Date())};
                        this.db.execute(this.lastSql, params);
                    }
                }

            } catch (Exception e) {
                Log.e(this.tag, "insertFavorite --> "+e.toString());
                // Failures are reported only for favorite adds; a failed route insert is only
                // logged.
                if(this.listener != null && "Y".equals(isFavorite)){
                    this.listener.onResult(false, "Y");
                }
            }
        } finally {
            this.db.close();
        }
    }

    /**
     * Keeps at most one history row per station code. A code already present is left unchanged and
     * keeps its first CREATE_DT.
     */
    public void insertWheelChairHistory(String station_name, String station_code, String wheel_chair_charge_yn, String video_call_yn, String call_num) {

        try {
            this.db.open();
            this.lastSql = "SELECT * FROM WHEEL_CHAIR_HISTORY_MST WHERE STATION_CODE = ?";
            LinkedList rsList = this.db.query( lastSql , new String[]{station_code});

            if(rsList == null || rsList.size() ==0){
                this.lastSql = "INSERT INTO WHEEL_CHAIR_HISTORY_MST \t\t\t(STATION_NAME , STATION_CODE, WHEEL_CHAIR_CHARGE_YN , VIDEO_CALL_YN , CALL_NUM , CREATE_DT) \t VALUES (?,?,?,?,?,?) ";
                Object[] params = new Object[]{station_name ,station_code, wheel_chair_charge_yn , video_call_yn , call_num , TimeUtils.formatDateTime(new Date()) };
                this.db.execute(this.lastSql, params);
            }

        } catch (Exception e) {
            Log.e( this.tag, "insert --> "+e.toString());
        } finally {
            this.db.close();
        }
    }

    /**
     * UPDATE_DT is text, so the newest-first order follows the string form produced by
     * TimeUtils.formatDateTime.
     */
    public LinkedList getAllFavorites() {
        LinkedList rsList;
        try {
            this.db.open();
            this.lastSql = "SELECT * FROM FAVORITE_MST ORDER BY UPDATE_DT desc";
            rsList = this.db.query( this.lastSql , null);
        } finally {
            this.db.close();
        }
        return rsList;
    }

    /**
     * insertFavorite uses this as its duplicate check. Calling it closes the shared connection,
     * which is why insertFavorite opens the database only after it returns.
     */
    public LinkedList getActiveFavorites(String stationName, String area) {
        LinkedList rsList;
        try {

            this.db.open();
            this.lastSql = "SELECT * FROM FAVORITE_MST WHERE STATION_NAME = ? AND FAVORITE_YN = 'Y' AND AREA = ?";

            rsList = this.db.query( lastSql , new String[]{stationName, area});

        } finally {
            this.db.close();
        }

        return rsList;
    }

    public LinkedList getFavoritesByStationArea(String stationName, String area) {
        LinkedList rsList;
        try {

            this.db.open();

            this.lastSql = "SELECT * FROM FAVORITE_MST WHERE STATION_NAME = ? AND AREA = ?";

            rsList = this.db.query( lastSql , new String[]{stationName, area});

        } finally {
            this.db.close();
        }

        return rsList;
    }

    /**
     * Returns only CA station favorites, those with empty start and end. The order is descending
     * on FAVORITE_YN, so "Y" rows come before "N" rows, and then rows sort by station name.
     */
    public LinkedList getCaFavorites() {
        LinkedList rsList;
        try {

            this.db.open();
            this.lastSql = "SELECT * FROM FAVORITE_MST WHERE AREA = 'CA' AND START_STATION = '' AND END_STATION = '' ORDER BY FAVORITE_YN DESC , AREA , STATION_NAME";

            rsList = this.db.query( lastSql , null);

        } finally {
            this.db.close();
        }

        return rsList;
    }

    public LinkedList getYesFavorites() {

        LinkedList rsList;
        try {
            this.db.open();
            this.lastSql = "SELECT * FROM FAVORITE_MST WHERE FAVORITE_YN = 'Y' ORDER BY UPDATE_DT DESC";

            rsList = this.db.query( this.lastSql , null);

        } finally {
            this.db.close();
        }

        return rsList;
    }


    /**
     * n is appended to the SQL as the LIMIT. In SQLite a negative n means no limit and 0 returns
     * an empty list.
     */
    public LinkedList getWheelChairHistory(int n) {

        LinkedList rsList;
        try {

            this.db.open();
            this.lastSql = "SELECT * FROM WHEEL_CHAIR_HISTORY_MST ORDER BY CREATE_DT DESC  LIMIT "+n;

            rsList = this.db.query(lastSql, null);

        } finally {
            this.db.close();
        }

        return rsList;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * state tells whether the operation succeeded; isFavorite is a "Y"/"N" value chosen by each
     * call site, for example "N" after a successful removal.
     */
    public interface StatusListener {
        void onResult(boolean state, String isFavorite);
    }

    /**
     * Sets FAVORITE_YN on the route rows that match both endpoints; area is not used in the query.
     */
    public void updateFavoriteYn(String startStation, String arrivalStation, String isFavorite, String area) {
        try {
            this.db.open();

            this.lastSql = "UPDATE FAVORITE_MST SET FAVORITE_YN = ? WHERE START_STATION = ? AND END_STATION = ? ";
            this.db.execute(this.lastSql, new Object[]{isFavorite, startStation, arrivalStation});

        } finally {
            this.db.close();
        }
    }


    /**
     * Sets FAVORITE_YN and IS_PUSH on the station's rows, sending server request 12200 first when
     * isUserFav is true. The rows' AREA and the request's areaCd are matched against the found
     * station's getName(). When isUserFav is true and no station is found, nothing is sent or
     * written and no listener is called.
     */
    public void updateFavoriteStatus(final String stationName, final String isFavorite, final String isPush, final boolean isUserFav, String area) {
        final String pushYN =  area.equals("CA") ? isPush: "N" ;

        final SubwayStation station = StationUtils.findStation(StationUtils.getLinesForRegion(area),
                                                               0, stationName);

        try {
            this.db.open();

            if(isUserFav){
                String callNum = PrefUtils.getString(context, "APP_ENV", "USER_PHONE_NUM");

                if(station != null) {
                    client.setListener(new SubwayApi.ResultListener() {
                        @Override
                        public void onSuccess(int reqId, int type, Object objValue) {

                            try {

                                if(FavoriteManager.this.db.getHelper() != null){
                                    FavoriteManager.this.db.open();
                                }

                                FavoriteManager.this.lastSql = "UPDATE FAVORITE_MST SET FAVORITE_YN = ? WHERE STATION_NAME = ? AND AREA = ?";
                                // FAVORITE_YN and IS_PUSH are set by two separate UPDATEs that use
                                // the same WHERE values.
                                FavoriteManager.this.db.execute(FavoriteManager.this.lastSql, new Object[]{isFavorite, stationName, station.getName()});

                                FavoriteManager.this.lastSql = "UPDATE FAVORITE_MST SET IS_PUSH = ? WHERE STATION_NAME = ? AND AREA = ?";
                                FavoriteManager.this.db.execute(FavoriteManager.this.lastSql, new Object[]{pushYN, stationName, station.getName()});

                                if(FavoriteManager.this.listener != null){
                                    FavoriteManager.this.listener.onResult(true, isFavorite);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if(FavoriteManager.this.listener != null){
                                    FavoriteManager.this.listener.onResult(false, isFavorite);
                                }
                            } finally {
                                FavoriteManager.this.db.close();
                            }
                        }
                        @Override
                        public void onError(int reqId, String errorMessage) {
                            if(listener != null){
                                FavoriteManager.this.listener.onResult(false, "Y");
                            }
                        }
                    });

                    Hashtable params = new Hashtable();
                    params.put("areaCd", station.getName());
                    params.put("stationCd", StationUtils.joinStationNames(station));
                    params.put("userPhone", callNum);
                    params.put("isPush", StationUtils.joinRepeated(station, isPush));
                    // isCheck carries isFavorite, so the same request both adds and removes a
                    // favorite.
                    params.put("isCheck", isFavorite);

                    client.requestApi(0, 12200, params);
                }

            }else{

                this.lastSql = "UPDATE FAVORITE_MST SET FAVORITE_YN = ? WHERE STATION_NAME = ? AND AREA = ?";
                this.db.execute(this.lastSql, new Object[]{isFavorite, stationName, station.getName()});

                this.lastSql = "UPDATE FAVORITE_MST SET IS_PUSH = ? WHERE STATION_NAME = ? AND AREA = ?";
                this.db.execute(this.lastSql, new Object[]{pushYN, stationName, station.getName()});

                if(this.listener != null){
                    this.listener.onResult(true, isFavorite);
                }
            }

        } finally {
            this.db.close();
        }
    }
}
