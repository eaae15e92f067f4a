/*
 * Caches stock quotes in the SQLite table self_index_stock_1, each tagged with a gcode group such
 * as "CN" or "US", and reads them back as StockQuote lists. Construction drops a table named
 * self_index_stock and then creates self_index_stock_1 if it is absent, so rows in the _1 table
 * survive across constructions. Like the account table code, each method takes a writable database
 * from the helper into the shared field and closes it in finally through closeQuietly. Inserts
 * stamp each row with the current time in the sequence column, and updates match rows by stockcode
 * alone, whatever their gcode.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.chart.data.StockQuote;
import app.toolkit.StringUtils;

import java.util.ArrayList;

/**
 * 指数股，自选股由本地缓存
 */
public class IndexStockDao {

    public static IndexStockDao instance = null;

    public DbOpenHelper helper;

    public SQLiteDatabase database;

    public IndexStockDao(Context context) {
        helper = new DbOpenHelper(context, "lz_trader_app.db", null, 1);
        // The dropped name differs from the created one, so this call never removes rows from
        // self_index_stock_1.
        dropTable("self_index_stock");
        createTable();
    }

    /**
     * The context is only used when no instance exists yet; later calls return the same object.
     */
    public static IndexStockDao getInstance(Context context) {
        if (instance == null) {
            instance = new IndexStockDao(context);
        }
        return instance;
    }

    /**
     * Closes the cursor before the database and skips either one when it is null or already
     * closed.
     */
    public final void closeQuietly(SQLiteDatabase dbInstance, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (dbInstance != null && dbInstance.isOpen()) {
            dbInstance.close();
        }
    }

    /**
     * 创建表
     */
    public void createTable() {

        database = helper.getWritableDatabase();

        String sql = "";
        try {
            // Every column except ID is VARCHAR, so prices are stored as text: a close of 12.5 is
            // written as "12.5" and read back with getFloat.
            sql = "CREATE TABLE IF NOT EXISTS self_index_stock_1 (ID INTEGER PRIMARY KEY, stockcode VARCHAR, stockname VARCHAR, gcode VARCHAR, close VARCHAR, prclose VARCHAR, time VARCHAR, sequence VARCHAR)";
            database.execSQL(sql);
            Log.i("TAG", "数据库（指数股）sql语句执行成功");
        } catch (SQLException e) {
            Log.i("TAG", "数据库（指数股）创建失败");
        } finally {
            closeQuietly(database, null);
        }
    }

    /**
     * 删除表
     */
    public void dropTable(String tableName) {
        // Uses a local handle and leaves the shared database field alone.
        SQLiteDatabase dbInstance = helper.getWritableDatabase();
        try {
            // DDL cannot take bound parameters, so the name is concatenated; the constructor
            // passes a constant here.
            String sql = "DROP TABLE IF EXISTS " + tableName;
            dbInstance.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(dbInstance, null);
        }
    }

    /**
     * 插入数据
     */
    public synchronized void insertStock(StockQuote stock, String gcode) {

        database = helper.getWritableDatabase();
        try {
            // sequence gets the insert time in epoch milliseconds, so a row inserted later carries
            // a larger value; the float prices go through String.valueOf, for example 3.2f becomes
            // "3.2".
            String[] params = {stock.symbol, stock.stockName, gcode, String.valueOf(stock.close), String.valueOf(stock.prevClose), stock.time, String.valueOf(System.currentTimeMillis())};

            String sql = "insert into self_index_stock_1(stockcode,stockname,gcode,close,prclose,time,sequence) " +
                    " values(?,?,?,?,?,?,?)";
            System.out.println("sql="+sql);
            // Nothing stops the same stockcode from being inserted twice; updateStock would then
            // change every copy and queryStocks would return each one.
            database.execSQL(sql, params);
            Log.i("TAG", "表（自选股）信息插入成功");
        } catch (SQLException e) {
            Log.i("TAG", "表（自选股）信息插入异常" + e.getMessage());
        } finally {
            closeQuietly(database, null);
        }
    }

    /**
     * 查询数据
     */
    public synchronized ArrayList<StockQuote> queryStocks(String gcode) {

        database = helper.getWritableDatabase();
        String sql = "";
        // Only the exact strings "CN" and "US" filter; any other value, including an empty string,
        // returns every row, and a null gcode throws NullPointerException before any query runs.
        if (gcode.equals("CN")) {
            sql = "select * from self_index_stock_1 where gcode = 'CN'";
        }else if (gcode.equals("US")) {
            sql = "select * from self_index_stock_1 where gcode = 'US'";
        } else {
            sql = "select * from self_index_stock_1";
        }


        Cursor cursor = database.rawQuery(sql, null);
        ArrayList<StockQuote> list = new ArrayList<>();
        try {
            // The query has no ORDER BY, so rows come back in the database's own order; gcode is
            // not copied into the StockQuote.
            while (cursor.moveToNext()) {

                StockQuote item = new StockQuote();

                item.symbol = (cursor.getString(cursor.getColumnIndex("stockcode")));
                item.stockName = (cursor.getString(cursor.getColumnIndex("stockname")));
                item.close = (cursor.getFloat(cursor.getColumnIndex("close")));
                item.prevClose = (cursor.getFloat(cursor.getColumnIndex("prclose")));
                item.time = (cursor.getString(cursor.getColumnIndex("time")));
                item.sequence = (cursor.getString(cursor.getColumnIndex("sequence")));
                System.out.println(item.stockName+"="+item.sequence);
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（指数股）信息查询异常");
        } finally {
            closeQuietly(database, cursor);
        }
        return list;
    }

    /**
     * 更新记录
     */
    public synchronized boolean updateStock(StockQuote stock) {

        database = helper.getWritableDatabase();
        boolean isSuccess = false;
        try {
            ContentValues values = new ContentValues();
            //如果没有返回股票名称，则不更新
            if (!StringUtils.isEmpty(stock.stockName)) {
                values.put("stockname", stock.stockName);
            }
            // close, prclose and time are written on every update, so a quote whose time is null
            // clears the stored time.
            values.put("close", stock.close);
            values.put("prclose", stock.prevClose);
            values.put("time", stock.time);
            // Matches on stockcode only, so one code stored under both gcodes is updated in both
            // places; returns false when no cached row has that code.
            int count = database.update("self_index_stock_1", values, " stockcode=?", new String[]{stock.symbol});
            if (count > 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（指数股）信息更新异常");
        } finally {
            closeQuietly(database, null);
        }
        return isSuccess;
    }
}
