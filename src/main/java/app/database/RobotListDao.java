/*
 * Caches the home screen's robot list in the robot_list table of the shared app database. saveAll
 * clears the table and then writes each robot with insert, and queryAll rebuilds Robot objects
 * from every row. Holdings are not stored themselves: only their count goes into the table, and
 * reading rebuilds that many empty Holding objects. Every operation opens a writable handle
 * through the helper and closes it in a finally block before returning.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.rank.Holding;
import app.model.rank.Robot;

import java.util.ArrayList;

public class RobotListDao
{

    public static RobotListDao instance;
    public DbOpenHelper helper;
    public SQLiteDatabase database;

    /**
     * The first call builds the instance; later calls return it and ignore their context argument.
     */
    public static RobotListDao getInstance(Context context)
    {
        if(instance == null)
            instance = new RobotListDao(context);
        return instance;
    }

    /**
     * Opens the same lz_trader_app.db file, version 1, as the other DAOs here and creates
     * robot_list at once, so later calls can assume the table exists.
     */
    public RobotListDao(Context context)
    {
        // 初始化时，如果数据库或表格不存在，则创建数据库和表

        helper = new DbOpenHelper(context, "lz_trader_app.db", null, 1);

        // 创建表
        this.createTable();
    }

    /**
     * 保存新数据（先清除原有数据，再插入新数据）
     *
     * @param list 数据
     */
    public void saveAll(ArrayList<Robot> list)
    {

        // An empty list returns at once, leaving the stored robots in place.
        if(list.size() > 0)
        {
            // 先清除原始数据
            clearTable();

            for(Robot robot : list)
            {

                // Each insert locks and opens the database on its own; a robot that fails, such as
                // a repeated robotId, is logged there and skipped.
                insert(robot);
            }
        }
    }

    /**
     * 关闭资源
     *
     * @param database 数据库连接
     * @param cursor   查询游标
     */
    public final void closeResources(SQLiteDatabase database, Cursor cursor)
    {
        // 关闭Cursor
        if(cursor != null && !cursor.isClosed())
            cursor.close();
        // 关闭数据库连接
        if(database != null && database.isOpen())
            database.close();
    }

    /**
     * 创建数据库表格
     */
    public final void createTable()
    {
        database = helper.getWritableDatabase();

        try
        {
            // Every column is VARCHAR, including the numeric ones, so the numbers are kept as text
            // and converted back when queryAll reads them.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS robot_list (" +
                            "robotId VARCHAR PRIMARY KEY, " +
                            "robotName VARCHAR, " +
                            "robotHoldingDate VARCHAR, " +
                            "robotHoldNumber VARCHAR, " +
                            "robotProfitToday VARCHAR, " +
                            "robotProfitAll VARCHAR, " +
                            "robotStartQuota VARCHAR, " +
                            "robotMarketValue VARCHAR, " +
                            "robotIcon VARCHAR" +
                            ")");
            Log.i("HOME_ROBOT_LIST", "表（首页机器人列表）创建成功");
        }
        catch(SQLException e)
        {
            Log.i("HOME_ROBOT_LIST", "表（首页机器人列表）创建异常");
        }
        finally
        {
            // Runs on success and failure, so the handle opened above is always closed.
            closeResources(database, null);
        }
    }

    /**
     * 清空表格数据
     */
    public final synchronized void clearTable()
    {
        database = helper.getWritableDatabase();

        try
        {
            // A null where clause deletes every row; count is the number removed, 0 on an empty
            // table.
            int count = database.delete("robot_list", null, null);
            Log.i("HOME_ROBOT_LIST", "表（首页机器人列表）信息删除" + count);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.i("HOME_ROBOT_LIST", "表（首页机器人列表）信息删除异常" + e.getMessage());
        }
        finally
        {
            closeResources(database, null);
        }
    }

    /**
     * 向表格中插入新的数据
     *
     * @param robot 数据
     */
    public final synchronized void insert(Robot robot)
    {
        database = helper.getWritableDatabase();

        try
        {
            // Nine values bind by position: created goes to robotHoldingDate, and robotHoldNumber
            // gets robot.logs.size(), so a robot with 3 holdings stores 3 and the holdings
            // themselves are dropped. logs must be non-null, because a NullPointerException here
            // is not caught.
            database.execSQL(
                    "insert into robot_list(" +
                            "robotId," +
                            "robotName," +
                            "robotHoldingDate," +
                            "robotHoldNumber," +
                            "robotProfitToday," +
                            "robotProfitAll," +
                            "robotStartQuota," +
                            "robotMarketValue," +
                            "robotIcon" +
                            ") values (?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            robot.robotId,
                            robot.name,
                            robot.created,
                            robot.logs.size(),

                            robot.todayGains,
                            robot.totalGains,
                            robot.startFunds,
                            robot.marketValue,

                            robot.avatar
                    });
            Log.i("HOME_ROBOT_LIST", "表（首页机器人列表）信息插入成功");
        }
        catch(SQLException e)
        {
            // A repeated robotId breaks the primary key; SQLite throws an SQLException subclass,
            // so the robot is logged and not stored.
            Log.i("HOME_ROBOT_LIST", "表（首页机器人列表）信息插入异常" + e.getMessage());
        }
        finally
        {
            closeResources(database, null);
        }
    }

    /**
     * 读取表格中的所有数据
     */
    public synchronized ArrayList<Robot> queryAll()
    {
        database = helper.getWritableDatabase();

        // The query runs outside the try, so a failure here reaches the caller instead of
        // returning an empty list.
        Cursor cursor = database.rawQuery("select * from robot_list", null);

        ArrayList<Robot> list = new ArrayList<>();

        try
        {
            // moveToNext is false at once on an empty table, which gives an empty list.
            while(cursor.moveToNext())
            {
                Robot robot = new Robot();
                robot.robotId = cursor.getString(cursor.getColumnIndex("robotId"));
                robot.name = cursor.getString(cursor.getColumnIndex("robotName"));
                robot.created = cursor.getString(cursor.getColumnIndex("robotHoldingDate"));
                robot.avatar = cursor.getString(cursor.getColumnIndex("robotIcon"));

                robot.startFunds = cursor.getString(cursor.getColumnIndex("robotStartQuota"));
                // The profit columns hold text, and getDouble has SQLite convert it, so "12.5"
                // becomes 12.5.
                robot.totalGains = cursor.getDouble(cursor.getColumnIndex("robotProfitAll"));
                robot.todayGains = cursor.getDouble(cursor.getColumnIndex("robotProfitToday"));

                // 只保存了持仓数量，这里用空的持仓对象占位
                int holdCount = cursor.getInt(cursor.getColumnIndex("robotHoldNumber"));
                // With robotHoldNumber 3 this adds three blank Holding objects, so logs.size() is
                // 3 again and a later insert writes the same count back.
                for(int i = 0; i < holdCount; i++)
                    robot.logs.add(new Holding());


                // robotMarketValue is converted from its stored text the same way as the profit
                // fields.
                robot.marketValue = cursor.getDouble(cursor.getColumnIndex("robotMarketValue"));

                list.add(robot);
            }

            Log.i("HOME_ROBOT_LIST", "表（首页机器人列表）信息查询成功，共" + list.size() + "条数据");
        }
        catch(Exception e)
        {
            // If a row fails mid-read, the robots already added are still returned.
            e.printStackTrace();
            Log.i("HOME_ROBOT_LIST", "表（首页机器人列表）信息查询异常");
        }
        finally
        {
            // Closes the cursor and then the database; the list is complete by this point and
            // stays valid.
            closeResources(database, cursor);
        }

        return list;
    }
}
