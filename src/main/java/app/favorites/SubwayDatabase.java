/*
 * A small wrapper over an Android SQLiteOpenHelper for the subway.db file. open builds the helper
 * on first use and fetches a writable database, query turns each cursor row into a map keyed by
 * lowercased column name, and execute runs statements with optional bind arguments. Errors in
 * open, query and execute are logged and swallowed, so callers get an empty list or no change
 * rather than an exception.
 */
package app.favorites;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.helper.TimeUtils;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class SubwayDatabase {
    public SQLiteDatabase database;
    public DatabaseHelper helper;
    public final Context context;

    public SubwayDatabase(Context ctx) {
        this.context = ctx;
    }

    public void close() {
        if (helper != null) helper.close();
    }

    public DatabaseHelper getHelper(){
        return helper;
    }

    /**
     * The helper is kept across close, so a later open fetches the database again from the same
     * helper.
     */
    public SubwayDatabase open() {
        try {
            if (helper == null) helper = new DatabaseHelper(context);
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            Log.e("SQLiteSubwayAdapter", "Database open error: " + e.getMessage());
        }
        return this;
    }

    /**
     * Returns one LinkedHashMap per row in column order. Values are read as strings and passed
     * through trimOrDefault with "" as the default. With no rows or on any error the list is
     * empty; for example, a FAVORITE_MST row yields keys such as "station_name" and "favorite_yn".
     */
    public LinkedList query(String sql, String[] table) {
        LinkedList rows = new LinkedList();
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, table);

            if (cursor != null && cursor.moveToFirst()) {
                int colCount = cursor.getColumnCount();
                do {
                    AbstractMap rowMap = new LinkedHashMap();
                    for (int i = 0; i < colCount; i++) {
                        String key = cursor.getColumnName(i).toLowerCase();
                        String value = TimeUtils.trimOrDefault(cursor.getString(i), "");
                        rowMap.put(key, value);
                    }
                    rows.add(rowMap);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("SQLiteSubwayAdapter", "Query error: " + sql + "\n" + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        return rows;
    }

    public void execute(String sqlQuery, Object[] table) {
        try {
            // A null table uses the one-argument execSQL, because Android's bind-argument form
            // rejects null arguments.
            if (table == null) {
                database.execSQL(sqlQuery);
            } else {
                database.execSQL(sqlQuery, table);
            }
        } catch (SQLException e) {
            Log.e("SQLiteSubwayAdapter", "Update failed: " + sqlQuery + "\nError: " + e.getMessage());
        }
    }

    /**
     * onCreate creates no tables; they come from FavoriteManager.createTables.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context ctx) {
            super(ctx, "subway.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("SQLiteSubwayAdapter", "Database Upgrade: " + oldVersion + " \u2192 " + newVersion);
            db.execSQL("DROP TABLE IF EXISTS subway_table");
            onCreate(db);
        }
    }
}
