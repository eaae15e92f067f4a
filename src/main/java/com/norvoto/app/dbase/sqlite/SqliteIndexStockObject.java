/*
 * Caches index quotes in table self_index_stock_1, in the database file lz_trader_app.db.
 * insertAll replaces the whole contents, while insert adds a single row tagged with a gcode.
 * update overwrites the price fields of rows matching a stockcode. selectIndexList reads rows
 * filtered by gcode "CN" or "US", or all rows for any other value. Every method opens a writable
 * database and closes it before returning.
 */
package com.norvoto.app.dbase.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.stock.elements.StockElement;

import java.util.ArrayList;

public class SqliteIndexStockObject {

    private static SqliteIndexStockObject instance;

    public static SqliteIndexStockObject getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteIndexStockObject(context);
        }
        return instance;
    }

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    private SqliteIndexStockObject(Context context) {
        dbHelper = new DatabaseHelper(context, "lz_trader_app.db", null, 2);
        // Runs once per process, when the singleton is first built. It removes the table named
        // without the _1 suffix, then creates the _1 table.
        dropTable("self_index_stock");
        createTable();
    }


    public void createTable() {
        db = dbHelper.getWritableDatabase();
        try {
            // IF NOT EXISTS keeps existing rows and columns. Columns are VARCHAR, so prices are
            // stored as text.
            db.execSQL("CREATE TABLE IF NOT EXISTS self_index_stock_1 (ID INTEGER PRIMARY KEY, stockcode VARCHAR, stockname VARCHAR, gcode VARCHAR, close VARCHAR, prclose VARCHAR, time VARCHAR, sequence VARCHAR)");
            Log.i("TAG", "数据库（指数股）sql语句执行成功");
        } catch (SQLException e) {
            Log.i("TAG", "数据库（指数股）创建失败");
        } finally {
            close(db, null);
        }
    }

    public void dropTable(String tableName) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String sql = "DROP TABLE IF EXISTS " + tableName;
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(database, null);
        }
    }

    /**
     * Any gcode other than "CN" or "US" returns every row, and a null gcode throws from equals.
     * Rows written by insertAll have no gcode, so only the unfiltered query returns them. No rows,
     * or a read error, gives an empty list.
     */
    public synchronized ArrayList<StockElement> selectIndexList(String gcode) {
        db = dbHelper.getWritableDatabase();
        String sql = "select * from self_index_stock_1";
        if (gcode.equals("CN")) {
            sql = "select * from self_index_stock_1 where gcode = 'CN'";
        } else if (gcode.equals("US")) {
            sql = "select * from self_index_stock_1 where gcode = 'US'";
        }
        Cursor cursor = db.rawQuery(sql, null);

        ArrayList<StockElement> list = new ArrayList<StockElement>();
        try {
            while (cursor.moveToNext()) {
                StockElement stockElement = new StockElement();
                stockElement.stockcode = cursor.getString(cursor.getColumnIndex("stockcode"));
                stockElement.stockname = cursor.getString(cursor.getColumnIndex("stockname"));
                // close and prclose are stored as text and converted by getFloat. For example,
                // "3021.5" is read as 3021.5f.
                stockElement.close = cursor.getFloat(cursor.getColumnIndex("close"));
                stockElement.prvClose = cursor.getFloat(cursor.getColumnIndex("prclose"));
                stockElement.time = cursor.getString(cursor.getColumnIndex("time"));
                stockElement.sequence = cursor.getString(cursor.getColumnIndex("sequence"));
                System.out.println(stockElement.stockname + "=" + stockElement.sequence);
                list.add(stockElement);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（指数股）信息查询异常");
        } finally {
            close(db, cursor);
        }
        return list;
    }


    public synchronized boolean update(StockElement stockElement) {
        db = dbHelper.getWritableDatabase();
        boolean ret = false;
        try {
            ContentValues values = new ContentValues();
            // stockname is left as stored when StringTools.isNull reports it. close, prclose and
            // time are always written.
            if (!StringTools.isNull(stockElement.stockname)) {
                values.put("stockname", stockElement.stockname);
            }
            values.put("close", stockElement.close);
            values.put("prclose", stockElement.prvClose);
            values.put("time", stockElement.time);
            String where = " stockcode=?";
            String[] whereValue = {stockElement.stockcode};
            // Every row with this stockcode is updated. If none match, the method returns false.
            int c = db.update("self_index_stock_1", values, where, whereValue);
            if (c > 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            Log.i("TAG", "表（指数股）信息更新异常");
        } finally {
            close(db, null);
        }
        return ret;
    }

    /**
     * deleteAll runs and commits on its own connection before the transaction starts, so that
     * delete is not undone if an insert later fails. This method is not synchronized, unlike
     * insert and update.
     */
    public boolean insertAll(ArrayList<StockElement> list) {
        deleteAll();
        db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (StockElement stockElement : list) {
                String sql = "insert into self_index_stock_1(stockcode,stockname,close,prclose,time,sequence)  values(?,?,?,?,?,?)";
                // gcode is not in this insert, so these rows keep a NULL gcode. sequence is copied
                // from the element.
                String[] values = new String[]{stockElement.stockcode, stockElement.stockname, String.valueOf(stockElement.close), String.valueOf(stockElement.prvClose), stockElement.time, stockElement.sequence};
                db.execSQL(sql, values);
            }
            // If this line is not reached, endTransaction rolls back every insert from the loop.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            Log.i("TAG", "数据库全局插入执行成功");
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            close(db, null);
        }
    }

    public synchronized void insert(StockElement stockElement, String gcode) {
        db = dbHelper.getWritableDatabase();
        try {
            String sql = "insert into self_index_stock_1(stockcode,stockname,gcode,close,prclose,time,sequence)  values(?,?,?,?,?,?,?)";
            // sequence is set to the current time in milliseconds, recording when this row was
            // added.
            String[] values = new String[]{stockElement.stockcode, stockElement.stockname, gcode, String.valueOf(stockElement.close), String.valueOf(stockElement.prvClose), stockElement.time, String.valueOf(System.currentTimeMillis())};
            System.out.println("sql=" + sql);
            db.execSQL(sql, values);
            Log.i("TAG", "表（自选股）信息插入成功");
        } catch (SQLException e) {
            Log.i("TAG", "表（自选股）信息插入异常" + e.getMessage());
        } finally {
            close(db, null);
        }
    }

    public synchronized void deleteAll() {
        db = dbHelper.getWritableDatabase();
        try {
            // A null where clause deletes every row. The returned count is only logged.
            int c = db.delete("self_index_stock_1", null, null);
            Log.i("TAG", "表（指数股）信息删除" + c);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（指数股）信息删除异常" + e.getMessage());
        } finally {
            close(db, null);
        }
    }

    private void close(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
