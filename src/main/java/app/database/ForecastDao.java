/*
 * Keeps a local copy of the latest forecast list in the forecast_new table of the shared app
 * database. saveAll replaces the whole table by calling clearTable and then insert once per item,
 * and queryAll rebuilds Forecast objects from every row. Each operation opens a writable handle
 * through the helper, keeps it in the database field, and closes it in a finally block before
 * returning, so no connection stays open between calls. One instance is normally shared through
 * getInstance, and its constructor creates the table before any other call can run.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.rank.Forecast;

import java.util.ArrayList;

public class ForecastDao
{

    /**
     * Set by the first getInstance call; later calls return this same object whatever context they
     * pass.
     */
    public static ForecastDao instance;
    public DbOpenHelper helper;
    /**
     * Every method reassigns this to a newly opened handle and closes it before returning, so
     * between calls it refers to a closed database.
     */
    public SQLiteDatabase database;

    public static ForecastDao getInstance(Context context)
    {
        if(instance == null)
            instance = new ForecastDao(context);
        return instance;
    }

    /**
     * Uses database file lz_trader_app.db at version 1, the same file the other DAOs here open,
     * and runs createTable at once so the table exists before the first read or write.
     */
    public ForecastDao(Context context)
    {
        // 初始化时，如果数据库或表格不存在，则创建数据库和表

        helper = new DbOpenHelper(context, "lz_trader_app.db", null, 1);

        // 创建表
        createTable();

    }

    /**
     * 保存新数据（先清除原有数据，再插入新数据）
     *
     * @param linkedList 数据
     */
    public void saveAll(ArrayList<Forecast> linkedList)
    {

        // An empty list returns at once, so the rows already stored stay in place rather than
        // being wiped.
        if(linkedList.size() > 0)
        {
            // 先清除原始数据
            clearTable();

            // clearTable and each insert take and release the lock on their own; saveAll holds no
            // lock, so calls from other threads can run between the clear and the inserts.
            for(Forecast forecast : linkedList)
            {

                // A failed row, such as one whose forecastId is already stored, is logged inside
                // insert and skipped, and the loop goes on with the next item.
                insert(forecast);
            }
        }
    }


    /**
     * Closes the cursor before the database; a null or already closed argument skips that step, so
     * callers can pass null for the cursor.
     */
    public final void closeResources(SQLiteDatabase db, Cursor cursor)
    {
        // 关闭Cursor
        if(cursor != null && !cursor.isClosed())
            cursor.close();
        // 关闭数据库连接
        if(db != null && db.isOpen())
            db.close();
    }

    /**
     * 创建数据库表格
     */
    public final void createTable()
    {
        database = helper.getWritableDatabase();

        try
        {
            // IF NOT EXISTS makes repeated construction leave an existing table and its rows
            // untouched.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS forecast_new (" +
                            "forecastId VARCHAR PRIMARY KEY, " +
                            "stockCode VARCHAR, " +
                            "stockName VARCHAR, " +
                            "createTimeLong VARCHAR, " +
                            "forecastPercent FLOAT, " +
                            "forecastTime VARCHAR, " +
                            "surplusTime VARCHAR, " +
                            "forecastPrice VARCHAR, " +
                            "forecastStatus VARCHAR, " +
                            "userId VARCHAR, " +
                            "userNick VARCHAR, " +
                            "userIcon VARCHAR" +
                            ")");
            Log.i("HOME_FORECAST_NEW", "表（最新预测）创建成功");
        }
        catch(SQLException e)
        {
            Log.i("HOME_FORECAST_NEW", "表（最新预测）创建异常");
        }
        finally
        {
            // Runs on success and failure alike, so the handle opened above is always closed.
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
            // A null where clause deletes every row; the returned count is the number removed, for
            // example 0 on an empty table.
            int count = database.delete("forecast_new", null, null);
            Log.i("HOME_FORECAST_NEW", "表（最新预测）信息删除" + count);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.i("HOME_FORECAST_NEW", "表（最新预测）信息删除异常" + e.getMessage());
        }
        finally
        {
            closeResources(database, null);
        }
    }

    /**
     * 向表格中插入新的数据
     *
     * @param forecast 数据
     */
    public final synchronized void insert(Forecast forecast)
    {
        database = helper.getWritableDatabase();

        try
        {
            // Values bind by position to the listed columns, whose order differs from the table:
            // summary goes to stockName and symbol to stockCode, the same pairing queryAll reads
            // back. forecast.user is dereferenced here, so it must be non-null; a
            // NullPointerException is not an SQLException and is not caught by this method.
            database.execSQL(
                    "insert into forecast_new(" +
                            "forecastId," +
                            "stockName," +
                            "stockCode," +
                            "createTimeLong," +
                            "forecastPercent," +
                            "forecastTime," +
                            "surplusTime," +
                            "forecastPrice," +
                            "forecastStatus," +
                            "userId," +
                            "userNick," +
                            "userIcon" +
                            ") values(?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            forecast.forecastId,
                            forecast.summary,
                            forecast.symbol,
                            forecast.created,

                            forecast.rate,
                            forecast.days,
                            forecast.remainingDays,
                            forecast.price,

                            forecast.status,
                            forecast.user.userId,
                            forecast.user.nickname,
                            forecast.user.avatar
                    });
            Log.i("HOME_FORECAST_NEW", "表（最新预测）信息插入成功");
        }
        catch(SQLException e)
        {
            // A repeated forecastId breaks the primary key; SQLite reports this with an
            // SQLException subclass, so it is logged here and that row is not stored.
            Log.i("HOME_FORECAST_NEW", "表（最新预测）信息插入异常" + e.getMessage());
        }
        finally
        {
            closeResources(database, null);
        }
    }

    /**
     * 读取表格中的所有数据
     */
    public synchronized ArrayList<Forecast> queryAll()
    {
        database = helper.getWritableDatabase();

        // This query runs before the try, so a failure here reaches the caller instead of
        // producing an empty list.
        Cursor cursor = database.rawQuery("select * from forecast_new", null);

        ArrayList<Forecast> linkedList = new ArrayList<>();

        try
        {
            // The cursor starts before the first row and moveToNext returns false past the last
            // one, so an empty table yields an empty list.
            while(cursor.moveToNext())
            {
                Forecast forecast = new Forecast();
                forecast.forecastId = cursor.getString(cursor.getColumnIndex("forecastId"));
                forecast.symbol = cursor.getString(cursor.getColumnIndex("stockCode"));
                forecast.summary = cursor.getString(cursor.getColumnIndex("stockName"));
                forecast.created = cursor.getString(cursor.getColumnIndex("createTimeLong"));

                forecast.rate = cursor.getFloat(cursor.getColumnIndex("forecastPercent"));
                // forecastPrice, forecastTime and surplusTime are VARCHAR columns; getFloat and
                // getInt have SQLite convert the stored text, so "12.5" becomes 12.5f and "3"
                // becomes 3.
                forecast.price = cursor.getFloat(cursor.getColumnIndex("forecastPrice"));
                forecast.status = cursor.getString(cursor.getColumnIndex("forecastStatus"));
                forecast.days = cursor.getInt(cursor.getColumnIndex("forecastTime"));
                forecast.remainingDays = cursor.getInt(cursor.getColumnIndex("surplusTime"));

                // The user object is filled in place, not replaced, so new Forecast() must already
                // supply one.
                forecast.user.userId = cursor.getString(cursor.getColumnIndex("userId"));
                forecast.user.nickname = cursor.getString(cursor.getColumnIndex("userNick"));
                forecast.user.avatar = cursor.getString(cursor.getColumnIndex("userIcon"));

                linkedList.add(forecast);
            }

            Log.i("HOME_FORECAST_NEW", "表（最新预测）信息查询成功，共" + linkedList.size() + "条数据");
        }
        catch(Exception e)
        {
            // If a row fails mid-read, the rows added before it are still returned.
            e.printStackTrace();
            Log.i("HOME_FORECAST_NEW", "表（最新预测）信息查询异常");
        }
        finally
        {
            // Closes both the cursor and the handle; the list is built before this runs, so it
            // stays usable afterwards.
            closeResources(database, cursor);
        }

        return linkedList;
    }
}
