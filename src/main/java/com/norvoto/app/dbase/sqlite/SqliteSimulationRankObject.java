/*
 * Caches the home-page simulation ranking in a local SQLite table, with one row per
 * SimulationUserElement holding its stock prices and user fields. A single lazily built instance
 * creates the table when it is constructed. add replaces the whole table content and select reads
 * it back. Every operation takes the writable database from the helper and stores it in the shared
 * db field. It then closes that database in its finally block through close, so no connection is
 * held between calls.
 */
package com.norvoto.app.dbase.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvoto.app.elements.SimulationUserElement;

import java.util.ArrayList;

public class SqliteSimulationRankObject {

    private static final String LOGCAT = "HOME_SIMULATION_RANK";
    /**
     * Built on the first getInstance call and reused afterwards, so only the context passed on
     * that first call ever reaches the helper.
     */
    private static SqliteSimulationRankObject instance = null;
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    public static SqliteSimulationRankObject getInstance(Context context) {
        if (null == instance) {
            instance = new SqliteSimulationRankObject(context);
        }
        return instance;
    }

    private SqliteSimulationRankObject(Context context) {
        dbHelper = new DatabaseHelper(context, Table.DATABASE_NAME, null, Table.DATABASE_VERSION);
        createTable();
    }

    private void createTable() {
        db = dbHelper.getWritableDatabase();
        // IF NOT EXISTS keeps the existing rows when the table is already there, so building the
        // instance again does not wipe the cached ranking.
        String sqlTable = "CREATE TABLE IF NOT EXISTS " + Table.TABLE_HOME_SIMULATION_USER_RANK + "(stockCode VARCHAR, stockName VARCHAR, buyPrice FLOAT, nowPrice FLOAT, preClose FLOAT, userId VARCHAR, userIcon VARCHAR, userNick VARCHAR)";
        try {
            db.execSQL(sqlTable);
            Log.i(LOGCAT, "表（首页模拟持股最优收益排名）创建成功");
        } catch (SQLException e) {
            // A failed create is only logged, so construction still completes and the failure
            // shows up later in the calls that use the table.
            Log.i(LOGCAT, "表（首页模拟持股最优收益排名）创建异常");
        } finally {
            this.close(db, null);
        }
    }

    /**
     * An empty list is ignored and the previous ranking stays. Otherwise every row is deleted and
     * each element is inserted, and each step opens and closes the database on its own with no
     * enclosing transaction. A failing insert is only logged, so the table then holds the rows
     * inserted before it.
     */
    public void add(ArrayList<SimulationUserElement> list) {
        if (list.size() > 0) {
            deleteAll();
            for (SimulationUserElement ele : list) {
                insert(ele);
            }
        }
    }

    /**
     * Reads all rows, with buyPrice filling ele.price and the three user columns filling ele.user.
     * An exception partway through is logged, and the rows read before it are still returned.
     */
    public synchronized ArrayList<SimulationUserElement> select() {
        db = dbHelper.getWritableDatabase();
        String sql = "select * from " + Table.TABLE_HOME_SIMULATION_USER_RANK;
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<SimulationUserElement> list = new ArrayList<SimulationUserElement>();
        try {
            while (cursor.moveToNext()) {
                SimulationUserElement ele = new SimulationUserElement();
                ele.stockCode = cursor.getString(cursor.getColumnIndex("stockCode"));
                ele.stockName = cursor.getString(cursor.getColumnIndex("stockName"));
                ele.price = cursor.getFloat(cursor.getColumnIndex("buyPrice"));
                ele.nowPrice = cursor.getFloat(cursor.getColumnIndex("nowPrice"));
                ele.preClose = cursor.getFloat(cursor.getColumnIndex("preClose"));
                ele.user.userId = cursor.getString(cursor.getColumnIndex("userId"));
                ele.user.iconUrl = cursor.getString(cursor.getColumnIndex("userIcon"));
                ele.user.nickName = cursor.getString(cursor.getColumnIndex("userNick"));
                list.add(ele);
            }
            Log.i(LOGCAT, "表（首页模拟持股最优收益排名）信息查询成功，共" + list.size() + "条数据");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOGCAT, "表（首页模拟持股最优收益排名）信息查询异常");
        } finally {
            this.close(db, cursor);
        }
        return list;
    }

    private synchronized void insert(SimulationUserElement ele) {
        db = dbHelper.getWritableDatabase();
        String sql = "insert into " + Table.TABLE_HOME_SIMULATION_USER_RANK + "(stockName,stockCode,buyPrice,nowPrice,preClose,userId,userIcon,userNick) values(?,?,?,?,?,?,?,?)";
        try {
            // Bind values follow the column list of the statement, with stockName before
            // stockCode, and the three prices are bound as boxed floats.
            Object[] bindArgs = {ele.stockName, ele.stockCode, ele.price, ele.nowPrice, ele.preClose, ele.user.userId, ele.user.iconUrl, ele.user.nickName};
            db.execSQL(sql, bindArgs);
            Log.i(LOGCAT, "表（首页模拟持股最优收益排名）信息插入成功");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOGCAT, "表（首页模拟持股最优收益排名）信息插入异常" + e.getMessage());
        } finally {
            this.close(db, null);
        }
    }

    private synchronized void deleteAll() {
        db = dbHelper.getWritableDatabase();
        try {
            // A null whereClause deletes every row, and deleteCount is the number of rows removed.
            int deleteCount = db.delete(Table.TABLE_HOME_SIMULATION_USER_RANK, null, null);
            Log.i(LOGCAT, "表（首页模拟持股最优收益排名）信息删除" + deleteCount);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOGCAT, "表（首页模拟持股最优收益排名）信息删除异常" + e.getMessage());
        } finally {
            this.close(db, null);
        }
    }

    private void close(SQLiteDatabase db, Cursor cursor) {
        // The cursor is closed before the database it was read from.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
