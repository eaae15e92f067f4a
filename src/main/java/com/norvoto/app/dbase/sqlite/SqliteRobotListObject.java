/*
 * Caches the home-screen robot list in the robot_list table, one row per robotId. add clears the
 * whole table and inserts the given robots, and select rebuilds RobotInfoElement objects from
 * every row. Individual holdings are not kept in this table, only their count. select refills
 * holdingStock with that many blank RobotPositionElement objects, so its size matches the saved
 * number. Like the other caches, it is a singleton that opens and closes the database inside each
 * call.
 */
package com.norvoto.app.dbase.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvoto.app.elements.RobotInfoElement;
import com.norvoto.app.elements.RobotPositionElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页机器人列表
 */
public class SqliteRobotListObject {
    /**
     * Created on the first getInstance call; later calls return it and ignore their Context.
     */
    private static SqliteRobotListObject instance;
    private final DatabaseHelper dbHelper;
    /**
     * Reassigned on entry by each method and closed in its finally block, so it is only valid
     * inside that method.
     */
    private SQLiteDatabase db;
    private static final String LOGCAT = "HOME_ROBOT_LIST";

    public static SqliteRobotListObject getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteRobotListObject(context);
        }

        return instance;
    }

    private SqliteRobotListObject(Context context) {
        dbHelper = new DatabaseHelper(context, "lz_trader_app.db", null, 2);
        // Runs once as the singleton is built, so later calls can rely on robot_list existing.
        createTable();
    }

    /**
     * 创建表
     */
    private void createTable() {
        db = dbHelper.getWritableDatabase();
        try {
            // robotId is the primary key, so a second row with the same id fails with a constraint
            // exception, which insert catches and logs. The numeric columns are VARCHAR, so
            // numbers are stored as text.
            String sql = "CREATE TABLE IF NOT EXISTS robot_list (robotId VARCHAR PRIMARY KEY, robotName VARCHAR, robotHoldingDate VARCHAR, robotHoldNumber VARCHAR, robotProfitToday VARCHAR, robotProfitAll VARCHAR, robotStartQuota VARCHAR, robotMarketValue VARCHAR, robotIcon VARCHAR)";
            db.execSQL(sql);
            Log.i(LOGCAT, "表（首页机器人列表）创建成功");
        } catch (SQLException e) {
            Log.i(LOGCAT, "表（首页机器人列表）创建异常");
        } finally {
            close(db, null);
        }
    }

    public void add(List<RobotInfoElement> obj) {
        // An empty list leaves the table untouched; otherwise every robot row is deleted first,
        // not only the rows for the robots in the list.
        if (obj.size() > 0) {
            deleteAll();
            for (RobotInfoElement item : obj) {
                insert(item);
            }
        }
    }

    /**
     * Returns an empty list, never null, when the table is empty or the read fails.
     */
    public synchronized ArrayList<RobotInfoElement> select() {
        db = dbHelper.getWritableDatabase();
        String sql = "select * from robot_list";
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<RobotInfoElement> rList = new ArrayList<RobotInfoElement>();


        try {
            while (cursor.moveToNext()) {
                RobotInfoElement element = new RobotInfoElement();

                element.mRobotId = cursor.getString(cursor.getColumnIndex("robotId"));
                element.mRobotName = cursor.getString(cursor.getColumnIndex("robotName"));
                element.mRobotHoldingDate = cursor.getString(cursor.getColumnIndex("robotHoldingDate"));
                element.mRobotIcon = cursor.getString(cursor.getColumnIndex("robotIcon"));
                element.mRobotStartBalance = cursor.getString(cursor.getColumnIndex("robotStartQuota"));
                // The value is stored as text under the VARCHAR column and converted back by
                // getDouble; for example 12.5 is stored as "12.5" and read back as 12.5.
                element.mRobotProfitAll = cursor.getDouble(cursor.getColumnIndex("robotProfitAll"));
                element.mRobotProfitToday = cursor.getDouble(cursor.getColumnIndex("robotProfitToday"));

                // robotHoldNumber holds the holdingStock size written by insert. For example, a
                // stored 2 appends two new RobotPositionElement objects whose fields are left
                // unset.
                int size = cursor.getInt(cursor.getColumnIndex("robotHoldNumber"));
                for (int i = 0; i < size; i++) {
                    RobotPositionElement item = new RobotPositionElement();
                    element.holdingStock.add(item);
                }

                element.mRobotMarketValue = cursor.getDouble(cursor.getColumnIndex("robotMarketValue"));

                rList.add(element);
            }
            Log.i(LOGCAT, "表（首页机器人列表）信息查询成功，共" + rList.size() + "条数据");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOGCAT, "表（首页机器人列表）信息查询异常");
        } finally {
            close(db, cursor);
        }

        return rList;
    }

    private synchronized void insert(RobotInfoElement item) {
        db = dbHelper.getWritableDatabase();

        try {
            String sql = "insert into robot_list(robotId,robotName,robotHoldingDate,robotHoldNumber,robotProfitToday,robotProfitAll,robotStartQuota,robotMarketValue,robotIcon) values (?,?,?,?,?,?,?,?,?)";
            // For robotHoldNumber only holdingStock.size() is bound, so the positions themselves
            // are not written.
            Object[] bindArgs = new Object[]{item.mRobotId, item.mRobotName, item.mRobotHoldingDate, item.holdingStock.size(), item.mRobotProfitToday, item.mRobotProfitAll, item.mRobotStartBalance, item.mRobotMarketValue, item.mRobotIcon};
            db.execSQL(sql, bindArgs);

            Log.i(LOGCAT, "表（首页机器人列表）信息插入成功");
        } catch (SQLException e) {
            Log.i(LOGCAT, "表（首页机器人列表）信息插入异常" + e.getMessage());
        } finally {
            close(db, null);
        }
    }

    private synchronized void deleteAll() {
        db = dbHelper.getWritableDatabase();

        try {
            // A null where clause deletes every row; i is the number removed.
            int i = db.delete("robot_list", null, null);
            Log.i(LOGCAT, "表（首页机器人列表）信息删除" + i);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOGCAT, "表（首页机器人列表）信息删除异常" + e.getMessage());
        } finally {
            close(db, null);
        }

    }

    /**
     * Closes the cursor before the database, skipping any handle that is null or already closed.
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
