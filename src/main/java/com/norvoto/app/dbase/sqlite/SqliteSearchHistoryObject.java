/*
 * Keeps a per-device history of searched stock symbols in the search_history_1 table of the
 * lz_trader_app.db file, with one row per stock code. addItem inserts a new row, or, when the code
 * is already present, only resets its serial column to the current time in milliseconds.
 * selectlist orders by serial descending and keeps the first 15 rows, so it returns the most
 * recently searched symbols of one market. Each method opens the database through the helper,
 * keeps the handle in the shared db field and closes it in a finally block, so no connection stays
 * open between calls.
 */
package com.norvoto.app.dbase.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvoto.app.elements.SymbolElement;

import java.util.ArrayList;

/**
 * 搜索记录
 */
public class SqliteSearchHistoryObject {

    private static SqliteSearchHistoryObject instance;
    /**
     * Handle shared by the methods; each call reassigns it on entry and closes it on exit, so
     * between calls it refers to a closed database.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * The first call creates the instance from its context; later calls ignore their context and
     * return that same object.
     */
    public static SqliteSearchHistoryObject getInstance(Context context) {
        if (instance == null)
            instance = new SqliteSearchHistoryObject(context);
        return instance;
    }

    private SqliteSearchHistoryObject(Context context) {
        // Uses the same file name and schema version 2 as the self-stock store, so both stores
        // live in one database file.
        dbHelper = new DatabaseHelper(context, "lz_trader_app.db", null, 2);
        createTable();
    }

    public void createTable() {
        db = dbHelper.getWritableDatabase();
        try {
            // IF NOT EXISTS lets this run on every construction without failing. Making stockcode
            // the primary key allows at most one row per code.
            String sql = "CREATE TABLE IF NOT EXISTS " +
                    "search_history_1" +
                    " (stockcode VARCHAR PRIMARY KEY, " +
                    "stockname VARCHAR," +
                    "single VARCHAR, " +
                    "stocktype VARCHAR, " +
                    "gcode VARCHAR, " +
                    "area VARCHAR, " +
                    "industry VARCHAR, " +
                    "serial VARCHAR)";

            db.execSQL(sql);
            Log.i("TAG", "数据库sql语句执行成功");
        } catch (SQLException e) {
            // The SQLException is only logged, so construction still completes.
            Log.i("TAG", "数据库创建失败");
        } finally {
            close(db, null);
        }
    }

    /**
     * 删除表
     */
    public void dropTable(String table) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The table name is concatenated rather than bound, because SQL parameters cannot stand
        // for identifiers.
        String sql = "DROP TABLE IF EXISTS " + table;
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(db, null);
        }
    }

    public synchronized void addItem(SymbolElement element) {
        // An existing code keeps its stored name and other fields; only its serial moves to now,
        // which places it first in selectlist.
        boolean b = isExist(element.stockcode);
        if (b)
            updateSilence(element.stockcode, String.valueOf(System.currentTimeMillis()));
        else
            insert(element);
    }

    public synchronized ArrayList<SymbolElement> selectlist(String gcode) {
        db = dbHelper.getWritableDatabase();
        String sql = "";
        // CN gathers the sz, sh and bj markets and US gathers us. Serial holds millisecond
        // timestamps of equal digit count, so sorting the text descending puts the newest first.
        // limit 0,15 returns at most 15 rows.
        if (gcode.equals("CN")) {
            sql = "select * from search_history_1" +
                    " where (gcode = 'sz') or (gcode = 'sh') or (gcode = 'bj') order by serial desc limit 0,15 ";
        } else if (gcode.equals("US")) {
            sql = "select * from search_history_1" +
                    " where gcode = 'us' order by serial desc limit 0,15 ";
        }

        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<SymbolElement> list = new ArrayList<SymbolElement>();

        try {
            while (cursor.moveToNext()) {
                SymbolElement item = new SymbolElement();
                // The serial column is read by the query but is not copied into the element.
                item.stockcode = cursor.getString(cursor.getColumnIndex("stockcode"));
                item.stockname = cursor.getString(cursor.getColumnIndex("stockname"));
                item.single = cursor.getString(cursor.getColumnIndex("single"));
                item.stockType = cursor.getString(cursor.getColumnIndex("stocktype"));
                item.gcode = cursor.getString(cursor.getColumnIndex("gcode"));
                item.area = cursor.getString(cursor.getColumnIndex("area"));
                item.industry = cursor.getString(cursor.getColumnIndex("industry"));

                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（自选股）信息查询异常");
        } finally {
            close(db, cursor);
        }
        return list;
    }

    /**
     * Writes the given value into serial for the row with this code. Returns true only when a row
     * changed; a code with no row gives false.
     */
    public synchronized boolean updateSilence(String stockcode, String array) {
        db = dbHelper.getWritableDatabase();
        boolean flag = false;
        try {
            ContentValues values = new ContentValues();
            values.put("serial", array);
            String whereclouse = " stockcode=?";
            String[] whereargs = new String[]{stockcode};
            flag = db.update("search_history_1", values, whereclouse, whereargs) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表信息更新异常");
        } finally {
            close(db, null);
        }
        return flag;
    }

    /**
     * Returns true when at least one row has this code. The loop sets the flag for each row, so
     * the result only reports presence.
     */
    public synchronized boolean isExist(String code) {
        boolean flag = false;
        Cursor cursor = null;

        db = dbHelper.getWritableDatabase();
        String sql = "select * from search_history_1" +
                " where stockcode=?";
        String[] sarr = new String[1];
        sarr[0] = code;

        cursor = db.rawQuery(sql, sarr);

        try {
            while (cursor.moveToNext()) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表(搜索记录）信息查询异常");
        } finally {
            close(db, cursor);
        }
        return flag;
    }

    /**
     * Adds a row whose serial is the current time, so a new entry sorts first.
     */
    private synchronized void insert(SymbolElement element) {

        db = dbHelper.getWritableDatabase();
        try {
            String sql = "insert into " +
                    "search_history_1" +
                    "(stockcode,stockname,single,stocktype,gcode,area,industry,serial) "
                    + " values(?,?,?,?,?,?,?,?)";

            String[] sarr = new String[8];
            sarr[0] = element.stockcode;
            sarr[1] = element.stockname;
            sarr[2] = element.single;
            sarr[3] = element.stockType;
            sarr[4] = element.gcode;
            sarr[5] = element.area;
            sarr[6] = element.industry;
            sarr[7] = String.valueOf(System.currentTimeMillis());

            System.out.println("sql=" + sql);

            db.execSQL(sql, sarr);
            Log.i("TAG", "表信息插入成功");
        } catch (SQLException e) {
            // A failed insert, for example a repeated stockcode hitting the primary key, is only
            // logged.
            Log.i("TAG", "表信息插入异常" + e.getMessage());
        } finally {
            close(db, null);
        }

    }

    /**
     * 删除指定市场的搜索记录
     */
    public synchronized void deleteAll(String gcode) {
        // Maps markets the same way as selectlist: CN removes sz, sh and bj rows, and US removes
        // us rows. The count of deleted rows is only logged.
        db = dbHelper.getWritableDatabase();
        try {
            String condition = "";
            if (gcode.equals("CN")) {
                condition = "(gcode = 'sz') or (gcode = 'sh') or (gcode = 'bj')";
            } else if (gcode.equals("US")) {
                condition = "(gcode = 'us')";
            }

            int result = db.delete("search_history_1",
                    condition, null);
            Log.i("TAG", "表（搜索记录）信息删除" + result);

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（搜索记录）信息删除异常" + e.getMessage());
        } finally {
            close(db, null);
        }
    }

    /**
     * 关闭数据库
     */
    private void close(SQLiteDatabase db, Cursor cursor) {
        // Closes the cursor before the database, while its connection is still open; either
        // argument may be null.
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        if (db != null && db.isOpen())
            db.close();
    }
}
