/*
 * Records which user has opened which news item, one row per pair in the news_read_list table of
 * the shared app database. markRead checks isRead first and calls insert only when no row matches,
 * so repeated marks add nothing. Each call opens a writable handle through the helper and closes
 * it in a finally block. The constructor creates the table before any other call.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.toolkit.HashUtils;

public class NewsReadDao
{

    public static NewsReadDao instance;
    public SQLiteDatabase database;
    public DbOpenHelper helper;

    /**
     * The first call builds the instance; later calls return that object whatever context they
     * pass.
     */
    public static NewsReadDao getInstance(Context context)
    {
        if(instance == null)
            instance = new NewsReadDao(context);
        return instance;
    }

    public NewsReadDao(Context context)
    {
        // 初始化时，如果数据库或表格不存在，则创建数据库和表

        helper = new DbOpenHelper(context, "lz_trader_app.db", null, 1);

        // 创建表
        this.createTable();
    }


    /**
     * The check and the insert each open and close the database separately; when isRead finds a
     * row, nothing is written.
     */
    public void markRead(String userId, String newsId)
    {
        if(isRead(userId, newsId) == false)
        {
            System.out.println("--新闻标识为已读--");
            insert(userId, newsId);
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
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS news_read_list (" +
                            "readId VARCHAR PRIMARY KEY, " +
                            "userId VARCHAR, " +
                            "newsId VARCHAR" +
                            ")");
            Log.i("HOME_NEWS_READ_LIST", "表（资讯阅读记录）创建成功");
        }
        catch(SQLException e)
        {
            Log.i("HOME_NEWS_READ_LIST", "表（资讯阅读记录）创建异常");
        }
        finally
        {
            closeResources(database, null);
        }
    }


    /**
     * 向表格中插入新的数据
     */
    public final synchronized void insert(String userId, String newsId)
    {
        database = helper.getWritableDatabase();

        try
        {
            // readId is HashUtils.md5 of userId followed directly by newsId, and it is the primary
            // key, so inserting the same pair twice makes the second insert fail and be logged
            // below.
            database.execSQL(
                    "insert into news_read_list(" +
                            "readId," +
                            "userId," +
                            "newsId" +
                            ") values(?,?,?)",
                    new Object[]{
                            HashUtils.md5(userId + newsId),
                            userId,
                            newsId
                    });
            Log.i("HOME_NEWS_READ_LIST", "表（资讯阅读记录）信息插入成功");
        }
        catch(SQLException e)
        {
            Log.i("HOME_NEWS_READ_LIST", "表（资讯阅读记录）信息插入异常" + e.getMessage());
        }
        finally
        {
            closeResources(database, null);
        }
    }

    /**
     * 查询指定用户是否已读指定新闻
     */
    public boolean isRead(String userId, String newsId)
    {
        boolean isRead = false;
        database = helper.getWritableDatabase();

        // Both values are bound as query arguments, so quotes in an id cannot change the SQL.
        Cursor cursor = database.rawQuery("select * from news_read_list where userId=? and newsId=?", new String[]{userId, newsId});

        try
        {
            // Any matching row sets the flag, so one row or several both give true, and no rows
            // leaves false.
            while(cursor.moveToNext())
            {
                isRead = true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.i("TAG", "表(搜索记录）信息查询异常");
        }
        finally
        {
            // The answer is already held in the local flag, so closing here does not affect the
            // result.
            closeResources(database, cursor);
        }

        return isRead;
    }


}
