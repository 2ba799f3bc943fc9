/*
 * Wraps an SQLite file named metro.db at schema version 3 behind read helpers that turn raw SQL
 * results into lists of column-name maps. open() must run before query or queryBlobs, since both
 * read mSqLiteDatabase, which open() sets through the inner MetroOpenHelper; close() closes
 * through that same helper. Failures in opening, querying or closing are logged and swallowed, so
 * callers get an empty or partial list, never an exception. The helper's hooks create and alter no
 * tables, so queries see only tables already in the file.
 */
package app.history;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.common.DateUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import utils.CSLog;

public class MetroAdapter {
    public Context mContext;
    /**
     * Set only by open(); while it is null, query and queryBlobs fail inside their try blocks and
     * return empty lists.
     */
    public SQLiteDatabase mSqLiteDatabase;

    /**
     * close() uses this without a null check, so calling close() before open() throws
     * NullPointerException.
     */
    public MetroOpenHelper mOpenHelper;

    public MetroAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void close() {
        mOpenHelper.close();
    }

    /**
     * Returns this even when opening failed, so open().query(...) still runs; after a failed
     * getWritableDatabase, mSqLiteDatabase keeps its earlier value, null on a first open.
     */
    public MetroAdapter open() {
        try {
            mOpenHelper = new MetroOpenHelper(mContext);
            mSqLiteDatabase = mOpenHelper.getWritableDatabase();
        } catch (NullPointerException e) {
            CSLog.e("SQLiteAdapter", "error null");
        } catch (Exception e) {
            CSLog.e("SQLiteAdapter", "error");
        }
        return this;
    }

    /**
     * Each row becomes a LinkedHashMap in column order keyed by lower-cased column name, so
     * columns ID and Name give keys id and name; each value is read with getString and passed
     * through DateUtil.nvl with "" as its second argument.
     */
    public LinkedList<Map<String, String>> query(String query, String[] selectionArgs) {
        LinkedList<Map<String, String>> returnValue = new LinkedList<Map<String, String>>();

        Cursor cursor = null;
        try {
            cursor = mSqLiteDatabase.rawQuery(query, selectionArgs);

            // moveToFirst is false for an empty result, so a query with no rows yields an empty
            // list, not null.
            if (cursor != null && cursor.moveToFirst()) {
                Map<String, String> item;

                final int columnCount = cursor.getColumnCount();
                do {
                    item = new LinkedHashMap<String, String>();
                    for (int i = 0; i < columnCount; i++) {
                        String start = cursor.getString(i);
                        // Columns whose names match once lower-cased share one key, and the later
                        // column overwrites the earlier.
                        item.put(cursor.getColumnName(i).toLowerCase(), DateUtil.nvl(cursor.getString(i), ""));
                    }
                    returnValue.add(item);
                } while (cursor.moveToNext());
            }
        } catch (NullPointerException e) {
            // Rows added before a failure stay in the list, so a partly read result returns with
            // no sign of the error.
            Log.w("SQLiteAdapter", "data null error 103 " + query);
        } catch (Exception e) {
            Log.w("SQLiteAdapter", "error 106 " + query);
        } finally {
            try {
                // When rawQuery threw, cursor is still null here, and the resulting
                // NullPointerException is caught and logged below.
                cursor.close();
            } catch (NullPointerException e) {
                CSLog.e("SQLiteAdapter", "null close" + query);
            } catch (Exception e) {
                CSLog.e("SQLiteAdapter", "error sql" + query);
            }
        }
        return returnValue;
    }

    /**
     * The storage type is checked per row, so a column holding a blob in one row and text in
     * another gives byte[] in one map and String in the next.
     */
    public LinkedList<Map<String, Object>> queryBlobs(String query, String[] selectionArgs) {
        LinkedList<Map<String, Object>> returnValue = new LinkedList<Map<String, Object>>();

        Cursor cursor = null;
        try {
            cursor = mSqLiteDatabase.rawQuery(query, selectionArgs);

            if (cursor != null && cursor.moveToFirst()) {
                Map<String, Object> item;
                final int columnCount = cursor.getColumnCount();
                do {
                    item = new LinkedHashMap<String, Object>();
                    for (int i = 0; i < columnCount; i++) {
                        if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                            byte[] blob = cursor.getBlob(i);
                            item.put(cursor.getColumnName(i).toLowerCase(), cursor.getBlob(i));
                        } else {
                            String start = cursor.getString(i);
                            item.put(cursor.getColumnName(i).toLowerCase(), DateUtil.nvl(cursor.getString(i), ""));
                        }
                    }
                    returnValue.add(item);
                } while (cursor.moveToNext());
            }
        } catch (NullPointerException e) {
            Log.w("SQLiteAdapter", "data null erro 149 " + query);
        } catch (Exception e) {
            Log.w("SQLiteAdapter", "error 152 " + query);
        } finally {
            try {
                cursor.close();
            } catch (NullPointerException e) {
                CSLog.e("SQLiteAdapter", "error data null");
            } catch (Exception e) {
                CSLog.e("SQLiteAdapter", "error close");
            }
        }
        return returnValue;
    }


    public class MetroOpenHelper extends SQLiteOpenHelper {
        public MetroOpenHelper(Context context) {
            // With version 3, SQLiteOpenHelper calls onCreate for a new file and onUpgrade when
            // the stored version is lower; both hooks leave the schema as it is.
            super(context, "metro.db", null, 3);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.e("@@ onCreate", "sqlite시작");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
