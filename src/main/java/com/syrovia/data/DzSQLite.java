/*
 * Wraps SQLiteDatabase queries and changes so that any Throwable is logged through Log and turned
 * into a sentinel result instead of propagating. Null argument arrays become the shared empty
 * sBindArgs, and an empty where clause becomes "1", which matches every row. select hands an open
 * Cursor to the caller, who must close it, while exist and scale close the cursor they open
 * themselves.
 */
package com.syrovia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzTime;

/**
 * SQLite 数据库操作辅助方法类。
 */
public class DzSQLite {

    public static final DzLog Log = DzLog.getLog("DzSQLite");

    public static final DzTime.TimeFormat timeFormat = DzTime.TimeFormat.Second;

    public static Cursor select(SQLiteDatabase da, String sql) {
        return select(da, sql, null);
    }

    public static Cursor select(SQLiteDatabase da, String sql, String[] bindArgs) {
        try {
            // Returns null on failure, so callers must check before use.
            return da.rawQuery(sql, bindArgs == null ? sBindArgs : bindArgs);
        } catch (Throwable e) {
            Log.e("", "DzSQLite.select() failed, sql: %s, args: %s. Reason: %s", sql, DzArrays.toString(bindArgs), e.toString());
        }

        return null;
    }

    public static boolean exist(SQLiteDatabase da, String sql) {
        return exist(da, sql, null);
    }

    public static boolean exist(SQLiteDatabase da, String sql, String[] bindArgs) {
        Cursor cursor = select(da, sql, bindArgs);
        // True only when the query ran and gave at least one row; the cursor is closed either way.
        boolean ret = cursor != null && !isEmpty(cursor);
        if (cursor != null) cursor.close();
        return ret;
    }

    public static boolean isEmpty(Cursor cursor) {
        if (cursor == null) {
            return true;
        }

        // For a cursor that has not been moved, this holds only when the result has no rows.
        return cursor.isBeforeFirst() && cursor.isAfterLast();
    }

    public static int scale(SQLiteDatabase da, String sql) {
        return scale(da, sql, null);
    }

    public static int scale(SQLiteDatabase da, String sql, String[] bindArgs) {
        // Yields the first column of the first row as an int; no row, a failed query and a thrown
        // error all give 0, so 0 cannot tell them apart.
        int ret = 0;
        Cursor cursor = select(da, sql, bindArgs);
        try {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    ret = cursor.getInt(0);
                }
            }
        } catch (Throwable e) {
            Log.e("", "DzSQLite.scale() failed, sql: %s, args: %s. Reason: %s", sql, DzArrays.toString(bindArgs), e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }

        return ret;
    }

    public static boolean insert(SQLiteDatabase da, String table, ContentValues values) {
        try {
            // SQLiteDatabase.insert returns the new row ID or -1 on error, so only a positive ID
            // counts as success.
            return da.insert(table, null, values) > 0;
        } catch (Throwable e) {
            Log.e("", "DzSQLite.insert(%s) failed, values: %s. Reason: %s", table, values.toString(), e.toString());
        }

        return false;
    }

    public static int delete(SQLiteDatabase da, String table, String where) {
        return delete(da, table, where, null);
    }

    public static int delete(SQLiteDatabase da, String table, String where, String[] filterArgs) {
        try {
            // Returns the number of rows deleted, or -1 if the call threw.
            return da.delete(table, TextUtils.isEmpty(where) ? "1" : where, filterArgs == null ? sBindArgs : filterArgs);
        } catch (Throwable e) {
            Log.e("", "DzSQLite.delete(%s) failed, where: %s, args: %s. Reason: %s", table, where, DzArrays.toString(filterArgs), e.toString());
        }

        return -1;
    }

    public static int update(SQLiteDatabase da, String table, ContentValues values, String where) {
        return update(da, table, values, where, null);
    }

    public static int update(SQLiteDatabase da, String table, ContentValues values, String where, String[] filterArgs) {
        try {
            // Returns the number of rows updated, or -1 if the call threw.
            return da.update(table, values, TextUtils.isEmpty(where) ? "1" : where, filterArgs == null ? sBindArgs : filterArgs);
        } catch (Throwable e) {
            Log.e("", "DzSQLite.update(%s) failed, values: %s, where: %s, args: %s. Reason: %s", table, values.toString(), where, DzArrays.toString(filterArgs), e.toString());
        }

        return -1;
    }

    public static boolean schema(SQLiteDatabase da, String sql) {
        return schema(da, sql, null);
    }

    public static boolean schema(SQLiteDatabase da, String sql, Object[] bindArgs) {
        // For statements that return no rows, such as schema changes; true unless execSQL threw.
        boolean ret = true;

        try {
            da.execSQL(sql, bindArgs == null ? sBindArgs : bindArgs);
        } catch (Throwable e) {
            ret = false;
            Log.e("", "DzSQLite.schema() failed, sql: %s, args: %s. Reason: %s", sql, DzArrays.toString(bindArgs), e.toString());
        }

        return ret;
    }

    /**
     * Zero-length, so one array can be shared by every call that passes no arguments.
     */
    static final String[] sBindArgs = new String[0];
}
