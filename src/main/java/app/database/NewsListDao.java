/*
 * Caches a list of news items in the news_list table of the shared app database. saveAll wipes the
 * table through clearTable and then adds each item with insert, and queryAll turns every row back
 * into a NewsItem. Every operation opens a writable handle through the helper, stores it in the
 * database field, and closes it in a finally block, so nothing stays open between calls. The
 * constructor creates the table, so it exists before the first save or query.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.rank.NewsItem;

import java.util.ArrayList;

public class NewsListDao
{

    public static NewsListDao instance;
    public DbOpenHelper helper;
    public SQLiteDatabase database;

    /**
     * The first call builds the instance with the given context; later calls return it and ignore
     * their argument.
     */
    public static NewsListDao getInstance(Context context)
    {
        if(instance == null)
            instance = new NewsListDao(context);
        return instance;
    }

    /**
     * Opens the same lz_trader_app.db file, version 1, as the other DAOs here and creates
     * news_list at once, so later calls can assume the table exists.
     */
    public NewsListDao(Context context)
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
    public void saveAll(ArrayList<NewsItem> list)
    {

        // An empty list returns at once, so the stored rows are kept instead of being cleared.
        if(list.size() > 0)
        {
            // 先清除原始数据
            clearTable();

            for(NewsItem newsItem : list)
            {

                // Each insert locks, opens and closes the database on its own; a failed row is
                // logged there and the loop continues.
                insert(newsItem);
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
            // IF NOT EXISTS keeps an existing table and its rows, and the primary key lets each
            // newsId appear at most once.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS news_list (" +
                            "newsId VARCHAR PRIMARY KEY, " +
                            "newsTitle VARCHAR, " +
                            "newsUrl VARCHAR, " +
                            "newsAuthor VARCHAR, " +
                            "newsDate FLOAT, " +
                            "newsIcon VARCHAR" +
                            ")");
            Log.i("HOME_NEWS_LIST", "表（资讯新闻）创建成功");
        }
        catch(SQLException e)
        {
            Log.i("HOME_NEWS_LIST", "表（资讯新闻）创建异常");
        }
        finally
        {
            // Runs whether or not the statement failed, so the handle is always closed.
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
            // A null where clause removes every row; count is how many were removed, 0 when the
            // table was already empty.
            int count = database.delete("news_list", null, null);
            Log.i("HOME_NEWS_LIST", "表（资讯新闻）信息删除" + count);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.i("HOME_NEWS_LIST", "表（资讯新闻）信息删除异常" + e.getMessage());
        }
        finally
        {
            closeResources(database, null);
        }
    }

    /**
     * 向表格中插入新的数据
     *
     * @param newsItem 数据
     */
    public final synchronized void insert(NewsItem newsItem)
    {
        database = helper.getWritableDatabase();

        try
        {
            // Six placeholders bind in order to the six listed columns, and the values go in as
            // bound arguments rather than being pasted into the SQL text.
            database.execSQL(
                    "insert into news_list(" +
                            "newsId," +
                            "newsTitle," +
                            "newsUrl," +
                            "newsAuthor," +
                            "newsDate," +
                            "newsIcon" +
                            ") values(?,?,?,?,?,?)",
                    new Object[]{
                            newsItem.newsId,
                            newsItem.title,
                            newsItem.url,
                            newsItem.author,
                            newsItem.publishDate,
                            newsItem.icon
                    });
            Log.i("HOME_NEWS_LIST", "表（资讯新闻）信息插入成功");
        }
        catch(SQLException e)
        {
            // A newsId that is already stored breaks the primary key; SQLite throws an
            // SQLException subclass, so the row is only logged and skipped.
            Log.i("HOME_NEWS_LIST", "表（资讯新闻）信息插入异常" + e.getMessage());
        }
        finally
        {
            closeResources(database, null);
        }
    }

    /**
     * 读取表格中的所有数据
     */
    public synchronized ArrayList<NewsItem> queryAll()
    {
        database = helper.getWritableDatabase();

        // The query runs outside the try, so a failure here reaches the caller instead of
        // returning an empty list.
        Cursor cursor = database.rawQuery("select * from news_list", null);

        ArrayList<NewsItem> list = new ArrayList<>();

        try
        {
            // moveToNext is false at once on an empty table, which yields an empty list.
            while(cursor.moveToNext())
            {
                NewsItem newsItem = new NewsItem();
                newsItem.newsId = cursor.getString(cursor.getColumnIndex("newsId"));
                newsItem.title = cursor.getString(cursor.getColumnIndex("newsTitle"));
                newsItem.url = cursor.getString(cursor.getColumnIndex("newsUrl"));
                newsItem.author = cursor.getString(cursor.getColumnIndex("newsAuthor"));
                // getString returns the stored value as text, whatever storage class the FLOAT
                // column gave it.
                newsItem.publishDate = cursor.getString(cursor.getColumnIndex("newsDate"));
                newsItem.icon = cursor.getString(cursor.getColumnIndex("newsIcon"));

                list.add(newsItem);
            }

            Log.i("HOME_NEWS_LIST", "表（资讯新闻）信息查询成功，共" + list.size() + "条数据");
        }
        catch(Exception e)
        {
            // If a row fails mid-read, the items already added are still returned.
            e.printStackTrace();
            Log.i("HOME_NEWS_LIST", "表（资讯新闻）信息查询异常");
        }
        finally
        {
            // Closes the cursor before the database; the returned list no longer depends on
            // either.
            closeResources(database, cursor);
        }

        return list;
    }
}
