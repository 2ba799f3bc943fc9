/*
 * Gives raw SQL read and write access to an SQLite file named subway_en.db at schema version 1.
 * open() builds the inner SubwayEnOpenHelper and stores its writable database, which query and
 * execute both use, so open() must come first, and close() goes through the helper. query maps
 * each row to a LinkedHashMap keyed by lower-cased column names, keeping blob columns as byte
 * arrays; execute runs statements that return no rows. Errors are logged through CSLog with the
 * SQL text and never rethrown.
 */
package app.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.common.DateUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import utils.CSLog;

public class SubwayEnAdapter {
    public Context mContext;
    public SQLiteDatabase mSqLiteDatabase;

    /**
     * Set in open(); close() has no null check, so closing before open() throws
     * NullPointerException.
     */
    public SubwayEnOpenHelper mOpenHelper;

    public SubwayEnAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void close() {
        mOpenHelper.close();
    }

    /**
     * Returns this even after a failure, leaving mSqLiteDatabase at its earlier value, null on a
     * first open.
     */
    public SubwayEnAdapter open() {
        try {
            mOpenHelper = new SubwayEnOpenHelper(mContext);
            mSqLiteDatabase = mOpenHelper.getWritableDatabase();
        } catch (NullPointerException e) {
            CSLog.e("SQLiteSubwayAdapterEn", "data null error");
        } catch (Exception e) {
            CSLog.e("SQLiteSubwayAdapterEn", "exception error log");
        }
        return this;
    }

    public LinkedList<Map<String, Object>> query(String query, String[] selectionArgs) {
        LinkedList<Map<String, Object>> returnValue = new LinkedList<Map<String, Object>>();

        Cursor cursor = null;
        try {
            cursor = mSqLiteDatabase.rawQuery(query, selectionArgs);

            // An empty result fails moveToFirst, so the list comes back empty; rows read before an
            // error stay in it.
            if (cursor != null && cursor.moveToFirst()) {
                Map<String, Object> item;

                final int columnCount = cursor.getColumnCount();
                do {
                    item = new LinkedHashMap<String, Object>();
                    for (int i = 0; i < columnCount; i++) {
                        // blob columns are kept as raw bytes
                        if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                            byte[] blob = cursor.getBlob(i);
                            item.put(cursor.getColumnName(i).toLowerCase(), cursor.getBlob(i));
                        } else {
                            String start = cursor.getString(i);
                            // Non-blob values are read as strings and passed through DateUtil.nvl
                            // with "" as the second argument; columns whose lower-cased names
                            // match overwrite each other.
                            item.put(cursor.getColumnName(i).toLowerCase(), DateUtil.nvl(cursor.getString(i), ""));
                        }
                    }
                    returnValue.add(item);
                } while (cursor.moveToNext());
            }
        } catch (NullPointerException e) {
            CSLog.w("SQLiteSubwayAdapterEn", query + "\n" + e.getMessage());
        } catch (Exception e) {
            CSLog.w("SQLiteSubwayAdapterEn", query + "\n" + e.getMessage());
        } finally {
            // The null check means a failed rawQuery leaves nothing to close and no second
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnValue;
    }


    /**
     * A null selectionArgs selects the one-argument execSQL, while any non-null array, even an
     * empty one, goes to the bound form; failures, including a call before open(), are only
     * logged, so the caller cannot tell whether the statement ran.
     */
    public void execute(String query, Object[] selectionArgs) {
        try {
            if (selectionArgs == null)
                mSqLiteDatabase.execSQL(query);
            else
                mSqLiteDatabase.execSQL(query, selectionArgs);
        } catch (NullPointerException e) {
            CSLog.w("SQLiteSubwayAdapterEn", query + "\n" + e.getMessage());
        } catch (Exception e) {
            CSLog.w("SQLiteSubwayAdapterEn", query + "\n" + e.getMessage());
        }
    }

    public class SubwayEnOpenHelper extends SQLiteOpenHelper {
        public SubwayEnOpenHelper(Context context) {
            super(context, "subway_en.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            CSLog.e("@@ onCreate", "sqlite시작");
        }

        /**
         * Overriding with a log-only body replaces the SQLiteOpenHelper default, which throws when
         * the stored version is above 1, so such a file still opens.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            CSLog.i("SQLiteSubwayAdapterEn", "downgrade old : " + oldVersion + " , " + newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs, so a file with a lower stored version is opened with its tables
            // unchanged.
            CSLog.i("SQLiteSubwayAdapterEn", "update old : " + oldVersion + " , " + newVersion);
        }
    }
}
