/*
 * Keeps one account row per user id in the local SQLite table seldelor_account and offers reads,
 * an insert and field updates on it. Every method takes a writable database from the helper into
 * the shared database field, runs one statement or query, and closes the handle and any cursor in
 * a finally block through closeQuietly, so no handle stays open between calls. readRecord turns a
 * row into a Profile using the same column-to-field mapping that insert writes with. The
 * ContentValues updates match rows by userid and report success only when a row changed, while the
 * two increment methods report success whenever no exception is thrown.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.rank.Profile;

/**
 * 个人账户的表(seldelor_account)
 */
public class AccountDatabase {

    /**
     * Set by the first getInstance call and reused afterwards, so contexts passed on later calls
     * are ignored.
     */
    public static AccountDatabase instance = null;

    public DbOpenHelper helper;

    /**
     * Reassigned at the start of each method and closed at its end, so between calls it may refer
     * to a closed database.
     */
    public SQLiteDatabase database;

    public AccountDatabase(Context context) {
        // Construction also runs createTable, so the table exists before any query made through
        // this object.
        helper = new DbOpenHelper(context, "lz_trader_app.db", null, 1);
        createTable();
    }

    /**
     * The context is only used when no instance exists yet.
     */
    public static AccountDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AccountDatabase(context);
        }
        return instance;
    }

    /**
     * Closes the cursor before the database and skips either one when it is null or already
     * closed, so finally blocks can call it whether or not a cursor was produced.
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
            // IF NOT EXISTS makes repeated construction harmless; a table that already exists
            // keeps its old columns.
            sql = "CREATE TABLE IF NOT EXISTS seldelor_account (ID INTEGER PRIMARY KEY, userid VARCHAR, golds FLOAT, account VARCHAR, totalrise FLOAT, totaltimes INTEGER, updateTime VARCHAR,isUpload VARCHAR,gameId VARCHAR,profit, FlOAT,usetimes FLOAT)";
            database.execSQL(sql);
            Log.i("TAG", "数据库sql语句执行成功");
        } catch (SQLException e) {
            // A failure is only logged, so the constructor still completes without throwing.
            Log.i("TAG", "数据库创建失败");
        } finally {
            closeQuietly(database, null);
        }
    }

    /**
     * 按用户查询信息
     */
    public synchronized Profile findByUserId(String userId) {

        // The id is bound as a parameter rather than concatenated, so any quotes in it are matched
        // literally.
        final String sql = "select * from seldelor_account where userid=?";
        return queryOne(sql, new String[]{userId});
    }

    /**
     * Reads the row the cursor currently points at, so the caller must already have moved it onto
     * a row; getColumnIndex gives -1 for a missing column, and the getter then throws.
     */
    public final Profile readRecord(Cursor cursor) {
        Profile profile = new Profile();
        // ratio comes from the golds column and capital from the account column.
        profile.label = cursor.getString(cursor.getColumnIndex("userid"));
        profile.ratio =cursor.getFloat(cursor.getColumnIndex("golds"));//当前余额
        profile.capital = (cursor.getDouble(cursor.getColumnIndex("account")));//当前余额
        profile.minValue = (cursor.getFloat(cursor.getColumnIndex("totalrise")));                //累计涨幅
        profile.maxValue = (cursor.getInt(cursor.getColumnIndex("totaltimes")));                 //累计次数
        profile.rate = cursor.getFloat( cursor.getColumnIndex("usetimes"));                 //使用次数
        cursor.getString(cursor.getColumnIndex("updateTime"));  //上次更新时间
        profile.balance = (cursor.getString(cursor.getColumnIndex("isUpload")));               //上传状态
        profile.note = (cursor.getString(cursor.getColumnIndex("gameId")));  //比赛id
        profile.level = (cursor.getInt(cursor.getColumnIndex("profit")));          //盈亏
        System.out.println(profile.toString());
        return profile;
    }

    /**
     * 按条件查询
     */
    public final synchronized Profile queryOne(String sql, String[] params) {

        database = helper.getWritableDatabase();

        Cursor cursor = database.rawQuery(sql, params);
        try {
            // Returns on the first pass, so only the first matching row is read; no rows, or an
            // exception while reading, leads to the null at the end.
            while (cursor.moveToNext()) {
                return readRecord(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after readRecord has built the Profile, so the object is complete before the
            // cursor and database close.
            closeQuietly(database, cursor);
        }
        return null;
    }

    /**
     * 插入用户记录
     */
    public synchronized void insert(Profile profile) {
        database = helper.getWritableDatabase();
        try {
            // Values follow the column list below position by position: updateTime starts as "0",
            // isUpload as "1", usetimes comes from rate, gameId gets the text "null" rather than
            // SQL NULL, and profit starts as "0".
            String[] params = {profile.label, String.valueOf(profile.ratio),String.valueOf(profile.capital),String.valueOf(profile.minValue),String.valueOf(profile.maxValue), "0", "1",String.valueOf(profile.rate),"null","0"};

            String sql = "insert into seldelor_account(userid,golds,account,totalrise,totaltimes,updateTime,isUpload,usetimes,gameId,profit) values(?,?,?,?,?,?,?,?,?,?)";
            System.out.println("sql="+sql);
            // The table has no unique constraint on userid, so inserting the same id twice makes
            // two rows, and findByUserId then returns only the first.
            database.execSQL(sql, params);
            Log.i("TAG", "表信息插入成功");
        } catch (SQLException e) {
            // The failure is only logged; the method returns normally and the caller gets no
            // signal.
            Log.i("TAG", "表信息插入异常");
        } finally {
            closeQuietly(database, null);
        }
    }

    /**
     * 查询是否存在
     */
    public synchronized boolean exists(String phone) {
        database = helper.getWritableDatabase();
        boolean isSuccess = false;
        String sql = "select * from seldelor_account where userid=?";
        Cursor cursor = database.rawQuery(sql, new String[]{phone});

        try {
            // Any row at all makes the result true; the loop keeps reading until the cursor is
            // exhausted.
            while (cursor.moveToNext()) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（帐户）信息查询异常");
        } finally {
            closeQuietly(database, cursor);
        }

        return isSuccess;
    }

    /**
     * 更新资金帐号(当前余额)
     */
    public synchronized boolean updateAccount(String userName, double account) {

        // Epoch milliseconds stored as a decimal string.
        String tempTime = "" + System.currentTimeMillis();
        database = helper.getWritableDatabase();
        boolean isSuccess = false;
        try {
            ContentValues values = new ContentValues();
            values.put("account", String.valueOf(account));
            values.put("updateTime", tempTime);
            // Each balance or profit change sets isUpload to "1", the value insert starts with;
            // updateUploadStatus overwrites it with the status the caller passes.
            values.put("isUpload", "1");

            // update returns the number of rows changed, so an unknown user gives 0 and a false
            // result, and duplicate rows for one id are all changed.
            int count = database.update("seldelor_account",
                    values, "userid=?", new String[]{userName});
            if (count > 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（帐户）信息更新异常");
        } finally {
            closeQuietly(database, null);
        }

        return isSuccess;
    }

    /**
     * 更新盈亏
     */
    public synchronized boolean updateProfit(String userName, int profit) {

        String tempTime = "" + System.currentTimeMillis();
        database = helper.getWritableDatabase();
        boolean isSuccess = false;
        try {
            ContentValues values = new ContentValues();
            // Overwrites rather than adds: storing 350 and then 120 leaves 120.
            values.put("profit", String.valueOf(profit));
            values.put("updateTime", tempTime);
            values.put("isUpload", "1");

            int count = database.update("seldelor_account",
                    values, "userid=?", new String[]{userName});
            if (count > 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（帐户）信息更新异常");
        } finally {
            closeQuietly(database, null);
        }

        return isSuccess;
    }
    /**
     * 更新比赛id
     */
    public synchronized boolean updateGameId(String userName, String gameId) {

        database = helper.getWritableDatabase();
        boolean isSuccess = false;
        try {
            ContentValues values = new ContentValues();
            // Unlike the balance and profit updates, this leaves updateTime and isUpload
            // unchanged.
            values.put("gameId", gameId);

            int count = database.update("seldelor_account",
                    values, "userid=?", new String[]{userName});
            if (count > 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（帐户）信息更新异常");
        } finally {
            closeQuietly(database, null);
        }

        return isSuccess;
    }

    /**
     * 提交后 更新状态
     */
    public synchronized boolean updateUploadStatus(String userName, String status) {

        database = helper.getWritableDatabase();
        boolean isSuccess = false;
        try {
            ContentValues values = new ContentValues();
            values.put("isUpload", status);
            // Profit is reset to "0" together with the new status.
            values.put("profit", "0");

            int count = database.update("seldelor_account",
                    values, "userid=?", new String[]{userName});
            if (count > 0) {
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表（帐户）信息更新异常");
        } finally {
            closeQuietly(database, null);
        }

        return isSuccess;
    }

    /**
     * 累加涨幅，次数加一
     */
    public synchronized boolean recordRise(String userId, float rise) {

        database = helper.getWritableDatabase();
        try {
            // The addition happens inside SQL, so no separate read is needed; for example
            // totalrise 2.5 and totaltimes 3 with rise 1.5 become 4.0 and 4. A userid with no row
            // is not an error and still returns true.
            String sql = "update seldelor_account set totalrise=totalrise+?,totaltimes=totaltimes+1 where userid=?";
            database.execSQL(sql, new String[]{String.valueOf(rise), userId});
        } catch (Exception e) {

            e.printStackTrace();
            Log.i("TAG", "表信息更新异常");
            // False only when execSQL throws; the finally block still closes the database first.
            return false;
        } finally {
            closeQuietly(database, null);
        }

        return true;
    }

    /**
     * 累加使用次数
     */
    public synchronized boolean addUseTimes(String userId, float usetimes) {

        database = helper.getWritableDatabase();
        try {
            // Adds the given amount, which may be fractional or negative, to usetimes for every
            // row with that userid; like recordRise it returns true even when no row matches.
            String sql = "update seldelor_account set usetimes=usetimes+?  where userid=?";
            System.out.println(sql);
            database.execSQL(sql, new String[]{String.valueOf(usetimes), userId});
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表信息更新异常");
            return false;
        } finally {
            closeQuietly(database, null);
        }

        return true;
    }
}
