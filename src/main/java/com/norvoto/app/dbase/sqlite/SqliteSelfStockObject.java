/*
 * Stores each user's watch list of stocks in the self_self_stock_3 table of the shared
 * lz_trader_app.db file. Rows are looked up by userid and stockcode, although the schema makes
 * only ID unique. Building the single instance drops three older tables and then creates the
 * current one. addItem adds one stock at a time: it inserts a new row or only renames an existing
 * one. The list form of insert replaces a user's whole list. update, updateSignal and
 * updateSilence change prices, signal and order in place. selectList reads a user's rows, highest
 * sequence first. Like every method here, it opens and closes the database within the call.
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
import java.util.HashMap;

/**
 * 自选
 */
public class SqliteSelfStockObject {

    private static SqliteSelfStockObject instance;
    private DatabaseHelper dbHelper;
    /**
     * Handle reused by each method; it is reassigned when a call starts and closed before the call
     * returns.
     */
    private SQLiteDatabase db;

    /**
     * The first call creates the instance from its context; later calls return it unchanged.
     */
    public static SqliteSelfStockObject getInstance(Context context) {
        if (instance == null)
            instance = new SqliteSelfStockObject(context);
        return instance;
    }

    private SqliteSelfStockObject(Context context) {
        // Uses the same file name and version as the search-history store, so both tables share
        // one database.
        dbHelper = new DatabaseHelper(context, "lz_trader_app.db", null, 2);

        // The older tables are dropped on every construction, before the current table is created.
        // Once they are gone, DROP TABLE IF EXISTS does nothing.
        dropTable("self_self_stock");
        dropTable("self_self_stock_1");
        dropTable("self_self_stock_2");

        createTable();
    }

    public void createTable() {
        db = dbHelper.getWritableDatabase();
        try {
            // ID is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out. No
            // constraint stops a user from holding two rows for the same code.
            String sql = "CREATE TABLE IF NOT EXISTS " +
                    "self_self_stock_3" +
                    " (ID INTEGER PRIMARY KEY, " +
                    "userid VARCHAR, " +
                    "stockcode VARCHAR, " +
                    "stockname VARCHAR, " +
                    "close VARCHAR, " +
                    "gcode VARCHAR, " +
                    "prclose VARCHAR, " +
                    "signalstate VARCHAR, " +
                    "signaltime VARCHAR, " +
                    "time VARCHAR, " +
                    "sequence VARCHAR)";

            db.execSQL(sql);
            Log.i("TAG", "数据库（自选股）sql语句执行成功");
        } catch (SQLException e) {
            Log.i("TAG", "数据库（自选股）创建失败");
        } finally {
            close(db, null);
        }
    }

    /**
     * 删除表
     */
    public void dropTable(String table) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "DROP TABLE IF EXISTS " + table;
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(db, null);
        }
    }

    /**
     * A stock already present for this user only has its name refreshed; its prices, signal and
     * sequence stay as stored. A new stock goes through the single insert with the caller's
     * market.
     */
    public synchronized void addItem(String userId, StockElement element, String gcode) {
        boolean b = isExist(userId, element.stockcode);
        if (b)
            updateName(userId, element);
        else
            insert(userId, element, gcode);
    }

    /**
     * Removes this user's rows for the code and returns true when at least one row was deleted.
     */
    public synchronized boolean delete(String userid, String code) {
        db = dbHelper.getWritableDatabase();
        boolean flag = false;
        try {
            String wheres = "userid=? and stockcode=?";
            String[] whereargs = new String[]{userid, code};
            int result = db.delete("self_self_stock_3", wheres, whereargs);
            Log.i("TAG", "表（自选股）信息删除" + result + "---" + code);

            flag = result > 0;

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（自选股）信息删除异常" + e.getMessage());
        } finally {
            close(db, null);
        }
        return flag;
    }


    public synchronized ArrayList<StockElement> selectList(String userid,  String gcode) {
        db = dbHelper.getWritableDatabase();
        String sql;

        // CN and US filter on the market stored in each row, which the inserts write as CN or US.
        // Any other value returns all of the user's rows.
        if (gcode.equals("CN"))
            sql = "select * from self_self_stock_3 where (userid=?) and gcode = 'CN' order by sequence desc";
        else if (gcode.equals("US"))
            sql = "select * from self_self_stock_3 where (userid=?) and gcode = 'US' order by sequence desc";
        else
            sql = "select * from self_self_stock_3 where userid=? order by sequence desc";

        Cursor cursor = db.rawQuery(sql, new String[]{userid});
        ArrayList<StockElement> list = new ArrayList<StockElement>();

        HashMap<String, String> mapData = new HashMap<String, String>();
        try {
            while (cursor.moveToNext()) {
                StockElement item = new StockElement();

                item.stockcode = cursor.getString(cursor.getColumnIndex("stockcode"));
                item.stockname = cursor.getString(cursor.getColumnIndex("stockname"));
                // The numeric columns were written as text with String.valueOf; getFloat and
                // getLong read them back through SQLite's type conversion.
                item.close = cursor.getFloat(cursor.getColumnIndex("close"));
                item.prvClose = cursor.getFloat(cursor.getColumnIndex("prclose"));
                item.ms1 = cursor.getFloat(cursor.getColumnIndex("signalstate"));
                item.signalTime = cursor.getLong(cursor.getColumnIndex("signaltime"));
                item.timeOriginal = cursor.getString(cursor.getColumnIndex("time"));
                // Both time and timeOriginal come from the single stored time column.
                item.time = cursor.getString(cursor.getColumnIndex("time"));
                item.sequence = cursor.getString(cursor.getColumnIndex("sequence"));

                // A repeated code is skipped after its first row. Rows arrive in descending
                // sequence, so the row kept is the one with the highest sequence. Example: two
                // rows for one code with sequences 200 and 100 yield a single element carrying
                // 200.
                if (!mapData.containsKey(item.stockcode)) {
                    list.add(item);
                    mapData.put(item.stockcode, item.stockname);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（自选股）信息查询异常");
        } finally {
            close(db, cursor);
        }
        return list;
    }

    public synchronized boolean update(String userid, StockElement element, String gcode) {
        db = dbHelper.getWritableDatabase();
        boolean flag = false;

        try {
            ContentValues values = new ContentValues();
            // When StringTools.isNull reports the name, the stored name is left unchanged. The
            // prices are always overwritten.
            if (!StringTools.isNull(element.stockname)) {
                values.put("stockname", element.stockname);
            }
            values.put("close", element.close);
            values.put("prclose", element.prvClose);

            // US stores timeOriginal, while CN and any other market store time. The single insert
            // follows the same rule.
            if (gcode.equals("CN")) {
                values.put("time", element.time);
            } else if (gcode.equals("US")) {
                values.put("time", element.timeOriginal);
            } else {
                values.put("time", element.time);
            }

            String whereclouse = "userid=? and stockcode=?";
            String[] whereargs = new String[]{userid, element.stockcode};
            flag = db.update("self_self_stock_3", values, whereclouse, whereargs) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（自选股）信息更新异常");
        } finally {
            close(db, null);
        }
        return flag;
    }

    /**
     * Matches on stockcode only, so every user's row for the code gets the new signal state and
     * time. The update count is ignored.
     */
    public synchronized void updateSignal(String stockcode, float confidence, long timestamp) {
        db = dbHelper.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("signalstate", String.valueOf(confidence));
            values.put("signaltime", String.valueOf(timestamp));
            String whereclouse = "stockcode=?";
            String[] whereargs = new String[]{stockcode};
            db.update("self_self_stock_3", values, whereclouse, whereargs);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（自选股）信息更新异常");
        } finally {
            close(db, null);
        }
    }

    /**
     * Sets the sort key used by selectList. For sequences of equal digit count, a larger value
     * moves the row higher. Returns true when a row for this user and code changed.
     */
    public synchronized boolean updateSilence(String userid, String stockcode, String sequence) {
        db = dbHelper.getWritableDatabase();
        boolean flag = false;
        try {
            ContentValues values = new ContentValues();
            values.put("sequence", sequence);
            String whereclouse = "userid=? and stockcode=?";
            String[] whereargs = new String[]{userid, stockcode};
            flag = db.update("self_self_stock_3", values, whereclouse, whereargs) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（自选股）信息更新异常");
        } finally {
            close(db, null);
        }
        return flag;
    }

    /**
     * Returns true when at least one row matches both the user and the code.
     */
    public synchronized boolean isExist(String userid, String code) {
        boolean flag = false;
        Cursor cursor = null;

        db = dbHelper.getWritableDatabase();
        String sql = "select * from self_self_stock_3" +
                " where userid=? and stockcode=?";
        String[] sarr = new String[2];
        sarr[0] = userid;
        sarr[1] = code;

        cursor = db.rawQuery(sql, sarr);

        try {
            while (cursor.moveToNext()) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（自选股）信息查询异常");
        } finally {
            close(db, cursor);
        }
        return flag;
    }

    /**
     * Replaces the user's whole list. deleteAll runs first and commits on its own; the new rows
     * are then inserted in one transaction. A failing row therefore rolls back only the new rows,
     * and the method returns false.
     */
    public synchronized boolean insert(String userid, ArrayList<StockElement> list) {
        deleteAll(userid);

        db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();

            for (StockElement item : list) {
                // gcode comes from the code's market in the symbol table, as the callers of the
                // single insert choose it: us is US, and any other market (or none) is CN.
                String sql = "insert into " +
                        "self_self_stock_3" +
                        "(userid,stockcode,stockname,close,prclose,signalstate,signaltime,time,sequence,gcode) "
                        + " values(?,?,?,?,?,?,?,?,?,(case (select gcode from " + Table.TABLE_STOCK_SYMBOL
                        + " where stockcode=?) when 'us' then 'US' else 'CN' end))";

                String[] sarr = new String[10];
                sarr[0] = userid;
                sarr[1] = item.stockcode;
                sarr[2] = item.stockname;
                // Unlike the single insert, sequence comes from each element, so the order the
                // caller supplies is what selectList later sorts by.
                sarr[3] = String.valueOf(item.close);
                sarr[4] = String.valueOf(item.prvClose);
                sarr[5] = String.valueOf(item.ms1);
                sarr[6] = String.valueOf(item.signalTime);
                sarr[7] = item.time;
                sarr[8] = item.sequence;
                sarr[9] = item.stockcode;

                db.execSQL(sql, sarr);
            }

            // Without this mark, endTransaction in the finally block rolls back every insert.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            Log.i("TAG", "数据库全局插入执行成功");
            // endTransaction must run before close. The finally block also runs when the catch
            // returns false.
            db.endTransaction();
            close(db, null);
        }
        return true;
    }

    /**
     * 删除该用户的所有自选数据
     */
    public synchronized void deleteAll(String userid) {
        // Removes every row of the user across all markets.
        db = dbHelper.getWritableDatabase();
        try {
            int result = db.delete("self_self_stock_3",
                    "userid=? ", new String[]{userid});
            Log.i("TAG", "表（自选股）信息删除" + result);

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（自选股）信息删除异常" + e.getMessage());
        } finally {
            close(db, null);
        }
    }

    public synchronized void insert(String userid, StockElement element, String gcode) {

        db = dbHelper.getWritableDatabase();
        try {

            // Uses the same market rule as update: US takes timeOriginal, and every other market
            // takes time.
            String sTime = "";
            if (gcode.equals("CN")) {
                sTime = element.time;
            } else if (gcode.equals("US")) {
                sTime = element.timeOriginal;
            } else {
                sTime = element.time;
            }

            String[] sarr = new String[10];
            sarr[0] = userid;
            sarr[1] = element.stockcode;
            sarr[2] = element.stockname;
            sarr[3] = gcode;
            sarr[4] = String.valueOf(element.close);
            sarr[5] = String.valueOf(element.prvClose);
            sarr[6] = String.valueOf(element.ms1);
            sarr[7] = String.valueOf(element.signalTime);
            sarr[8] = sTime;
            // The sequence is the current time in milliseconds, so a newly added stock sorts first
            // in selectList.
            sarr[9] = String.valueOf(System.currentTimeMillis());

            String sql = "insert into " +
                    "self_self_stock_3" +
                    "(userid,stockcode,stockname,gcode,close,prclose,signalstate,signaltime,time,sequence) "
                    + " values(?,?,?,?,?,?,?,?,?,?)";

            db.execSQL(sql, sarr);
            Log.i("TAG", "表（自选股）信息插入成功");
        } catch (SQLException e) {
            // Only SQLException is caught, and it is logged without being rethrown.
            Log.i("TAG", "表（自选股）信息插入异常" + e.getMessage());
        } finally {
            close(db, null);
        }

    }

    /**
     * Changes only stockname, writing NULL when the element has no name. Returns whether a row
     * matched this user and code.
     */
    private synchronized boolean updateName(String userid, StockElement element) {
        db = dbHelper.getWritableDatabase();

        boolean flag = false;
        try {
            ContentValues values = new ContentValues();
            values.put("stockname", element.stockname);

            String whereclouse = "userid=? and stockcode=?";
            String[] whereargs = new String[]{userid, element.stockcode};
            flag = db.update("self_self_stock_3", values, whereclouse, whereargs) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（自选股）信息更新异常");
        } finally {
            close(db, null);
        }

        return flag;
    }

    /**
     * 关闭数据库
     */
    private void close(SQLiteDatabase db, Cursor cursor) {
        // Closes the cursor before the database; either argument may be null.
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        if (db != null && db.isOpen())
            db.close();
    }
}
