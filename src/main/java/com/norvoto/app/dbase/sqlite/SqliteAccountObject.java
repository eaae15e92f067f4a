/*
 * Keeps per-user account rows in table seldelor_account, in database file lz_trader_app.db. Writes
 * take two forms. ContentValues updates overwrite a column and return true only when some row
 * matched. Raw SQL increments add to a column and return true whenever the statement runs, even if
 * no row has that userid. setAccount and setProfit also stamp updateTime and set isUpload to "1",
 * while updateIsUpload sets the flag and resets profit to "0". Reads map the first matching row
 * into an AccountElement.
 */
package com.norvoto.app.dbase.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvoto.app.elements.AccountElement;

/**
 * Singleton over table seldelor_account, with rows looked up by userid. Every method opens the
 * writable database and closes it again before returning.
 */
public class SqliteAccountObject {

    private static SqliteAccountObject instance;

    public static SqliteAccountObject getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteAccountObject(context);
        }
        return instance;
    }

    private DatabaseHelper dbHelper;
    /**
     * Holds the handle opened by whichever method ran last. Each method reassigns it and closes it
     * in finally.
     */
    private SQLiteDatabase db;

    private SqliteAccountObject(Context context) {
        // SqliteIndexStockObject opens the same file name and version, so both tables live in one
        // database.
        dbHelper = new DatabaseHelper(context, "lz_trader_app.db", null, 2);
        createTable();
    }


    public void createTable() {
        db = dbHelper.getWritableDatabase();
        try {
            // IF NOT EXISTS leaves an existing table untouched, so columns added here never reach
            // tables already created on a device. A failure is only logged.
            db.execSQL("CREATE TABLE IF NOT EXISTS seldelor_account (ID INTEGER PRIMARY KEY, userid VARCHAR, golds FLOAT, account VARCHAR, totalrise FLOAT, totaltimes INTEGER, updateTime VARCHAR,isUpload VARCHAR,gameId VARCHAR,profit, FlOAT,usetimes FLOAT)");
            Log.i("TAG", "数据库sql语句执行成功");
        } catch (SQLException e) {
            Log.i("TAG", "数据库创建失败");
        } finally {
            close(db, null);
        }
    }


    public void dropTable(String tableName) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // With IF EXISTS, dropping a table that is absent does nothing.
        String sql = "DROP TABLE IF EXISTS " + tableName;
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            close(database, null);
        }
    }

    public synchronized void insert(AccountElement accountElement) {
        db = dbHelper.getWritableDatabase();
        try {
            String sql = "insert into seldelor_account(userid,golds,account,totalrise,totaltimes,updateTime,isUpload,usetimes,gameId,profit) values(?,?,?,?,?,?,?,?,?,?)";
            // Values follow the column list in order. updateTime starts as "0", isUpload as "1",
            // gameId as the text "null" (not SQL NULL), and profit as "0". Nothing checks for an
            // existing row, so a repeat insert adds a second row for the same userid, and
            // getAccount reads only the first.
            String[] values = new String[]{accountElement.userId, String.valueOf(accountElement.golds), String.valueOf(accountElement.account), String.valueOf(accountElement.totalRise), String.valueOf(accountElement.totalTimes), 0 + "", 1 + "", String.valueOf(accountElement.useTimes), "null", "0"};
            System.out.println("sql=" + sql);
            db.execSQL(sql, values);
            Log.i("TAG", "表信息插入成功");
        } catch (SQLException e) {
            Log.i("TAG", "表信息插入异常");
        } finally {
            close(db, null);
        }
    }

    public synchronized AccountElement getAccount(String userId) {
        return getItem("select * from seldelor_account where userid=?", new String[]{userId});
    }

    public synchronized boolean setAccount(String userId, double account) {
        long nowTime = System.currentTimeMillis();
        // updateTime is the current epoch time in milliseconds, stored as decimal text.
        String updateTime = "" + nowTime;

        db = dbHelper.getWritableDatabase();
        boolean ret = false;
        try {
            ContentValues values = new ContentValues();
            values.put("account", String.valueOf(account));
            values.put("updateTime", updateTime);
            values.put("isUpload", "1");

            String where = "userid=?";
            String[] whereValue = {userId};
            // update returns the number of rows changed. An unknown userid gives 0, so the method
            // returns false.
            int c = db.update("seldelor_account", values, where, whereValue);
            if (c > 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            Log.i("TAG", "表（帐户）信息更新异常");
        } finally {
            close(db, null);
        }
        return ret;
    }

    /**
     * Despite the parameter name, the int is written to profit as text, e.g. 150 becomes "150".
     */
    public synchronized boolean setProfit(String userId, int account) {
        long nowTime = System.currentTimeMillis();
        String updateTime = "" + nowTime;

        db = dbHelper.getWritableDatabase();
        boolean ret = false;
        try {
            ContentValues values = new ContentValues();
            values.put("profit", String.valueOf(account));
            values.put("updateTime", updateTime);
            values.put("isUpload", "1");

            String where = "userid=?";
            String[] whereValue = {userId};
            int c = db.update("seldelor_account", values, where, whereValue);
            if (c > 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            Log.i("TAG", "表（帐户）信息更新异常");
        } finally {
            close(db, null);
        }
        return ret;
    }

    /**
     * The second argument is written to isUpload, and profit is reset to "0" in the same update.
     * updateTime is left as it was.
     */
    public synchronized boolean updateIsUpload(String userId, String account) {
        db = dbHelper.getWritableDatabase();
        boolean ret = false;
        try {
            ContentValues values = new ContentValues();
            values.put("isUpload", account);
            values.put("profit", "0");

            String where = "userid=?";
            String[] whereValue = {userId};
            int c = db.update("seldelor_account", values, where, whereValue);
            if (c > 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            Log.i("TAG", "表（帐户）信息更新异常");
        } finally {
            close(db, null);
        }
        return ret;
    }

    public synchronized boolean updateGameId(String userId, String gameId) {
        db = dbHelper.getWritableDatabase();
        boolean ret = false;
        try {
            ContentValues values = new ContentValues();
            values.put("gameId", gameId);
            String where = "userid=?";
            String[] whereValue = {userId};
            int c = db.update("seldelor_account", values, where, whereValue);
            if (c > 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            Log.i("TAG", "表（帐户）信息更新异常");
        } finally {
            close(db, null);
        }
        return ret;
    }


    public synchronized boolean updateAccount(String userId, float account) {
        db = dbHelper.getWritableDatabase();
        // SQLite does the addition, so a negative argument subtracts. For example, account 100
        // with -25.5 becomes 74.5. ret is set true after execSQL without checking whether any row
        // matched.
        String sql = "update seldelor_account set account=account+? where userid=?";
        boolean ret = false;
        try {
            String values[] = new String[]{String.valueOf(account), userId};
            db.execSQL(sql, values);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            Log.i("TAG", "表信息更新异常");
        } finally {
            close(db, null);
        }
        return ret;
    }

    public synchronized boolean updateRise(String userId, float rise) {
        db = dbHelper.getWritableDatabase();
        // Each call adds rise to totalrise and adds 1 to totaltimes. For example, calls with 2.0
        // and -1.0 leave totalrise 1.0 and totaltimes 2, an average of 0.5 per call.
        String sql = "update seldelor_account set totalrise=totalrise+?,totaltimes=totaltimes+1 where userid=?";
        boolean ret = false;
        try {
            String values[] = new String[]{String.valueOf(rise), userId};
            db.execSQL(sql, values);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            Log.i("TAG", "表信息更新异常");
        } finally {
            close(db, null);
        }
        return ret;
    }

    public synchronized boolean updateTimes(String userId, float time) {
        db = dbHelper.getWritableDatabase();
        // Adds the argument to usetimes. As with the other raw increments, true does not mean a
        // row existed.
        String sql = "update seldelor_account set usetimes=usetimes+?  where userid=?";
        boolean ret = false;
        try {
            System.out.println(sql);
            String values[] = new String[]{String.valueOf(time), userId};
            db.execSQL(sql, values);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            Log.i("TAG", "表信息更新异常");
        } finally {
            close(db, null);
        }
        return ret;
    }

    /**
     * Returns true when at least one row has this userid. The loop walks every match but only the
     * flag matters.
     */
    public synchronized boolean isExsit(String userId) {
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from seldelor_account where userid=?", new String[]{userId});
        boolean ret = false;
        try {
            while (cursor.moveToNext()) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（帐户）信息查询异常");
        } finally {
            close(db, cursor);
        }
        return ret;
    }

    //查询
    private synchronized AccountElement getItem(String sql, String values[]) {
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, values);
        try {
            while (cursor.moveToNext()) {
                return getItem(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db, cursor);
        }
        return null;
    }

    //获取数据
    private AccountElement getItem(Cursor cursor) {
        AccountElement accountElement = new AccountElement();
        accountElement.userId = cursor.getString(cursor.getColumnIndex("userid"));
        accountElement.golds = cursor.getFloat(cursor.getColumnIndex("golds"));
        accountElement.account = cursor.getDouble(cursor.getColumnIndex("account"));
        accountElement.totalRise = cursor.getFloat(cursor.getColumnIndex("totalrise"));
        accountElement.totalTimes = cursor.getInt(cursor.getColumnIndex("totaltimes"));
        accountElement.useTimes = cursor.getFloat(cursor.getColumnIndex("usetimes"));
        accountElement.updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
        accountElement.isUpload = cursor.getString(cursor.getColumnIndex("isUpload"));
        accountElement.gameId = cursor.getString(cursor.getColumnIndex("gameId"));
        accountElement.profit = cursor.getInt(cursor.getColumnIndex("profit"));

        System.out.println(
                accountElement.toString()
        );
        return accountElement;
    }

    /**
     * Checks isClosed and isOpen before closing, so calling this again on already-closed objects
     * does nothing.
     */
    private void close(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
