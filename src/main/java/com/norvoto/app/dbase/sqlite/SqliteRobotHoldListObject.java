/*
 * Keeps a per-robot copy of stock holdings in robot_hold_list_1, where one robot can have many
 * rows, one per stock. add replaces all rows for one robot with a new list, select reads that
 * robot's rows back into RobotPositionElement objects, and update writes the latest close and open
 * prices onto the single row matching a robotId and stockCode. The table is created once, when the
 * singleton is built. Each later call opens the database through this instance's DatabaseHelper
 * and closes it before returning.
 */
package com.norvoto.app.dbase.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvoto.app.elements.RobotPositionElement;
import com.norvoto.app.stock.elements.StockElement;

import java.util.ArrayList;

/**
 * Caches the home-screen holdings of each robot in the robot_hold_list_1 table. Every operation
 * opens the database and closes it again in its finally block, so no connection stays open between
 * calls.
 */
public class SqliteRobotHoldListObject {
    /**
     * Created on the first getInstance call; later calls ignore their Context argument and return
     * this same object.
     */
    private static SqliteRobotHoldListObject instance;
    /**
     * Opens lz_trader_app.db at schema version 2, the same file name and version the robot list
     * and profit-rank caches pass, so all three tables live in one database file.
     */
    private DatabaseHelper dbHelper;
    /**
     * Shared by every method: each one reassigns it on entry and closes it in its finally block,
     * so it is only usable inside the method that just set it.
     */
    private SQLiteDatabase db;
    private static final String LOGCAT = "HOME_ROBOT_HOLD_LIST";

    public static SqliteRobotHoldListObject getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteRobotHoldListObject(context);
        }

        return instance;
    }

    private SqliteRobotHoldListObject(Context context) {
        // Table creation runs here, once per process, so every later method can rely on the table
        // existing.
        dbHelper = new DatabaseHelper(context, "lz_trader_app.db", null, 2);
        createTable();
    }

    /**
     * 创建表
     */
    private void createTable() {
        db = dbHelper.getWritableDatabase();
        try {
            // IF NOT EXISTS makes this a no-op once the table exists, so cached rows survive and a
            // changed column list never reaches an existing table: hence the _1 name, since the
            // older robot_hold_list keyed rows on robotId alone and kept one stock per robot.
            // VARCHAR columns get text affinity, so numbers bound on insert are stored as text and
            // converted back by getInt/getFloat. For example, 300 is stored as "300" and read back
            // as 300.
            String sql = "CREATE TABLE IF NOT EXISTS robot_hold_list_1 (robotId VARCHAR, stockCode VARCHAR, stockName VARCHAR, holdNumber VARCHAR, buyPrice VARCHAR, nowPrice VARCHAR, openPrice VARCHAR, buyDate VARCHAR)";
            db.execSQL(sql);
            Log.i(LOGCAT, "表（首页机器人持仓列表）创建成功");
        } catch (SQLException e) {
            Log.i(LOGCAT, "表（首页机器人持仓列表）创建异常");
        } finally {
            close(db, null);
        }
    }

    /**
     * 添加
     */
    public void add(ArrayList<RobotPositionElement> obj) {
        // An empty list returns at once, so the rows already cached for that robot are kept rather
        // than cleared.
        if (obj.size() > 0) {
            // Only the first element's robot id is cleared; each element is then inserted under
            // its own mPositionRobotId. For example, a robot with 3 cached rows given a 2-item
            // list for it ends with exactly those 2 rows.
            deleteAll(obj.get(0).mPositionRobotId);
            // Each insert opens and closes the database on its own, so the rows are written one
            // call at a time rather than in one transaction.
            for (RobotPositionElement item : obj) {
                insert(item);
            }
        }

    }

    /**
     * Returns an empty list, never null, when the robot has no cached rows.
     */
    public synchronized ArrayList<RobotPositionElement> select(String robotId) {
        db = dbHelper.getWritableDatabase();
        String sql = "select * from robot_hold_list_1 where robotId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{robotId});
        ArrayList<RobotPositionElement> rList = new ArrayList<RobotPositionElement>();


        try {
            // moveToNext starts before the first row, so the loop visits each matching row once
            // and does nothing on an empty result.
            while (cursor.moveToNext()) {
                RobotPositionElement item = new RobotPositionElement();
                item.mPositionRobotId = cursor.getString(cursor.getColumnIndex("robotId"));
                item.mPositionStockCode = cursor.getString(cursor.getColumnIndex("stockCode"));
                item.mPositionStockName = cursor.getString(cursor.getColumnIndex("stockName"));
                item.mPositionStockBuyNumber = cursor.getInt(cursor.getColumnIndex("holdNumber"));
                item.mPositionStockBuyPrice = cursor.getFloat(cursor.getColumnIndex("buyPrice"));
                item.mPositionStockBuyTime = cursor.getString(cursor.getColumnIndex("buyDate"));

                rList.add(item);
            }

            Log.i(LOGCAT, "表（首页机器人持仓列表）信息查询成功，共" + rList.size() + "条数据" + robotId);

        } catch (SQLException e) {
            e.printStackTrace();
            Log.i(LOGCAT, "表（首页机器人持仓列表）信息查询异常" + e.getMessage());
        } finally {
            close(db, cursor);
        }

        return rList;
    }

    /**
     * Private, reached only from add after that robot's old rows were deleted.
     */
    private synchronized void insert(RobotPositionElement item) {
        db = dbHelper.getWritableDatabase();

        try {
            String sql = "insert into robot_hold_list_1(robotId,stockCode,stockName,holdNumber,buyPrice,nowPrice,openPrice,buyDate) values (?,?,?,?,?,?,?,?)";
            // nowPrice and openPrice are filled in later by update()
            Object[] bindArgs = new Object[]{item.mPositionRobotId, item.mPositionStockCode, item.mPositionStockName, item.mPositionStockBuyNumber, item.mPositionStockBuyPrice, null, null, item.mPositionStockBuyTime};
            db.execSQL(sql, bindArgs);

            Log.i(LOGCAT, "表（首页机器人持仓列表）信息插入成功" + item.mPositionRobotId + "---" + item.mPositionStockCode);
        } catch (SQLException e) {
            Log.i(LOGCAT, "表（首页机器人持仓列表）信息插入异常" + e.getMessage());
        } finally {
            close(db, null);
        }
    }

    /**
     * Sets nowPrice and openPrice on rows that add inserted with both left null.
     */
    public synchronized void update(String robotId, StockElement item) {
        db = dbHelper.getWritableDatabase();

        try {
            ContentValues cv = new ContentValues();
            cv.put("nowPrice", item.close);
            cv.put("openPrice", item.open);

            // A robot can hold several stocks, so robotId alone would touch all of its rows;
            // stockCode narrows the update to one. With no match nothing changes and the success
            // line is still logged.
            db.update("robot_hold_list_1", cv, "robotId=? and stockCode=?", new String[]{robotId, item.stockcode});
            Log.i(LOGCAT, "表（首页机器人持仓列表）信息更新成功" + item.stockcode);

        } catch (SQLException e) {
            e.printStackTrace();
            Log.i(LOGCAT, "表（首页机器人持仓列表）信息更新异常" + e.getMessage());
        } finally {
            close(db, null);
        }
    }

    private synchronized void deleteAll(String robotId) {
        db = dbHelper.getWritableDatabase();

        try {
            // Removes only this robot's rows; i is the count deleted, 0 when nothing was cached.
            int i = db.delete("robot_hold_list_1", "robotId=?", new String[]{robotId});
            Log.i(LOGCAT, "表（首页机器人持仓列表）信息删除" + i + "--" + robotId);

        } catch (SQLException e) {
            e.printStackTrace();
            Log.i(LOGCAT, "表（首页机器人持仓列表）信息删除异常" + e.getMessage());
        } finally {
            close(db, null);
        }

    }

    /**
     * Closes the cursor before the database; each check skips a handle that is null or already
     * closed, so closing twice does nothing.
     */
    private void close(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

}
