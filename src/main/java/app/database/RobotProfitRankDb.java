/*
 * Keeps the home-page robot profit ranking as a local snapshot in the robot_profit_rank table of
 * lz_trader_app.db. saveAll replaces the stored list by calling clearAll and then insert once per
 * quote, and queryAll rebuilds StockQuote objects from every row. Each method gets its own handle
 * from dbHelper.getWritableDatabase, puts it in the shared database field and closes it in
 * finally, so no connection stays open between calls.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.rank.StockQuote;

import java.util.ArrayList;

/**
 * 数据库增删改查功能(首页机器人收益排名)
 * 
 *
 */
public class RobotProfitRankDb {

	public DbOpenHelper dbHelper;
	public SQLiteDatabase database;
	/**
	 * Created lazily by getInstance; the first Context passed in is the one handed to the helper.
	 */
	public static RobotProfitRankDb instance;

	/**
	 * Opens the helper on version 1 of the shared database file and creates the table right away,
	 * before any read or write.
	 */
	public RobotProfitRankDb(Context context) {
		dbHelper = new DbOpenHelper(context, "lz_trader_app.db",
				null, 1);
		createTable();
	}

	public static RobotProfitRankDb getInstance(Context context) {
		if (null == instance) {
			instance = new RobotProfitRankDb(context);
		}
		return instance;
	}

	/**
	 * An empty list returns early and leaves the old snapshot in place. Each insert is a separate
	 * write that takes the lock on its own. If one insert fails, for example a second quote with
	 * the same symbol hitting the stockCode primary key, it is logged and skipped, and the rows
	 * already written stay.
	 */
	public void saveAll(ArrayList<StockQuote> quotes) {
		if (quotes.size() > 0) {
			clearAll();
			for (StockQuote quote : quotes) {
				insert(quote);
			}
		}
	}

	/**
	 * Closes the cursor first, then the database, and skips any argument that is null or already
	 * closed. Callers can therefore pass null for the cursor.
	 */
	public final void closeResources(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public final void createTable() {
		database = dbHelper.getWritableDatabase();
		try {
			// IF NOT EXISTS makes this a no-op once the table exists, so a table that is already
			// there keeps its old columns.
			String sql = "CREATE TABLE IF NOT EXISTS robot_profit_rank (stockCode VARCHAR PRIMARY KEY, stockName VARCHAR, marketTime VARCHAR"
					+ ", buyPrice FLOAT, sellPrice FLOAT, nowPrice FLOAT, preClose FLOAT, stockPresent FLOAT, time VARCHAR"
					+ ", annualRange FLOAT)";
			database.execSQL(sql);
			String ret = "表（首页机器人收益排名）创建成功";
			Log.i("HOME_ROBOT_PROFIT_RANK", ret);
		} catch (SQLException e) {
			Log.i("HOME_ROBOT_PROFIT_RANK", "表（首页机器人收益排名）创建异常");
		} finally {
			closeResources(database, null);
		}
	}

	public final synchronized void clearAll() {
		database = dbHelper.getWritableDatabase();
		try {
			int row = database.delete("robot_profit_rank", null, null);
			String ret = "表（首页机器人收益排名）信息删除" + row;
			Log.i("HOME_ROBOT_PROFIT_RANK", ret);
		} catch (Exception e) {
			e.printStackTrace();
			String ret = "表（首页机器人收益排名）信息删除异常" + e.getMessage();
			Log.i("HOME_ROBOT_PROFIT_RANK", ret);
		} finally {
			closeResources(database, null);
		}
	}

	public final synchronized void insert(StockQuote quote) {
		database = dbHelper.getWritableDatabase();
		try {
			// The bind array follows this column order, which puts stockName before stockCode.
			// symbol is stored as stockCode, nominal as nowPrice, prvClose as preClose, earning as
			// stockPresent, date as time and annualEarnings as annualRange.
			String sql = "insert into robot_profit_rank(stockName,stockCode,marketTime,buyPrice,sellPrice,nowPrice,preClose,stockPresent,time,annualRange) values(?,?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs = { quote.stockName, quote.symbol, quote.marketDay, quote.buyPrice, quote.sellPrice,
					quote.nominal, quote.prvClose, quote.earning, quote.date, quote.annualEarnings };
			database.execSQL(sql, bindArgs);
			String ret = "表（首页机器人收益排名）信息插入成功";
			Log.i("HOME_ROBOT_PROFIT_RANK", ret);
		} catch (SQLException e) {
			Log.i("HOME_ROBOT_PROFIT_RANK", "表（首页机器人收益排名）信息插入异常" + e.getMessage());
		} finally {
			closeResources(database, null);
		}
	}

	/**
	 * Reads columns by name, using the reverse of insert's mapping. An empty table gives an empty
	 * list, never null, and after an exception the rows read so far are still returned.
	 */
	public synchronized ArrayList<StockQuote> queryAll() {
		database = dbHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from robot_profit_rank", null);
		ArrayList<StockQuote> quotes = new ArrayList<StockQuote>();
		try {
			while (cursor.moveToNext()) {
				StockQuote quote = new StockQuote();
				quote.symbol = cursor.getString(cursor.getColumnIndex("stockCode"));
				quote.stockName = cursor.getString(cursor.getColumnIndex("stockName"));
				quote.marketDay = cursor.getString(cursor.getColumnIndex("marketTime"));

				quote.buyPrice = cursor.getFloat(cursor.getColumnIndex("buyPrice"));
				quote.sellPrice = cursor.getFloat(cursor.getColumnIndex("sellPrice"));
				quote.nominal = cursor.getFloat(cursor.getColumnIndex("nowPrice"));
				quote.prvClose = cursor.getFloat(cursor.getColumnIndex("preClose"));
				quote.earning = cursor.getFloat(cursor.getColumnIndex("stockPresent"));
				quote.date = cursor.getString(cursor.getColumnIndex("time"));

				quote.annualEarnings = cursor.getFloat(cursor.getColumnIndex("annualRange"));
				quotes.add(quote);
			}
			String ret = "表（首页机器人收益排名）信息查询成功，共" + quotes.size() + "条数据";
			Log.i("HOME_ROBOT_PROFIT_RANK", ret);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("HOME_ROBOT_PROFIT_RANK", "表（首页机器人收益排名）信息查询异常");
		} finally {
			closeResources(database, cursor);
		}
		return quotes;
	}

}
