/*
 * Stores each user's selected stocks in self_self_stock_3 of the shared lz_trader_app.db, tagging
 * each row with the market string passed in. Building an instance drops three other tables and
 * then creates this one. save inserts a row when the (userid, stockcode) pair is missing and
 * otherwise only refreshes its name. update, updateSignal and updateSequence later rewrite the
 * prices, the signal fields or the sort key. queryByUser reads a user's rows back, highest
 * sequence first, with one entry per code. Each method opens a writable handle through dbHelper
 * and closes it in finally.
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
import java.util.HashMap;

/**
 * 数据库增删改查功能(自选股)
 * 
 *
 */
public class SelfStockDb {

	public DbOpenHelper dbHelper;
	public SQLiteDatabase database;
	public static SelfStockDb instance;

	/**
	 * Runs on every construction, so through getInstance the three named tables are dropped when
	 * the first instance is built, before self_self_stock_3 is created; any rows they held are
	 * lost.
	 */
	public SelfStockDb(Context context) {
		dbHelper = new DbOpenHelper(context, "lz_trader_app.db", null, 1);
		dropTable("self_self_stock");
		dropTable("self_self_stock_1");
		dropTable("self_self_stock_2");
		this.createTable();
	}

	public static SelfStockDb getInstance(Context context) {
		if (null == instance) {
			instance = new SelfStockDb(context);
		}
		return instance;
	}

	/**
	 * For an existing row only the name is refreshed here. Prices, time, signal and sequence keep
	 * their inserted values until update, updateSignal or updateSequence change them. exists and
	 * the write each take the lock separately.
	 */
	public void save(String userId, StockQuote quote, String market) {
		if (!exists(userId, quote.symbol)) {
			insert(userId, quote, market);
		} else {
			updateName(userId, quote);
		}
	}

	public final void closeResources(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public void createTable() {
		database = dbHelper.getWritableDatabase();
		try {
			// SQLite fills the INTEGER PRIMARY KEY ID automatically, and nothing makes (userid,
			// stockcode) unique. save's exists check and the de-duplication in queryByUser keep
			// one entry per code. Every value column is VARCHAR, so numbers are stored as text.
			String sql = "CREATE TABLE IF NOT EXISTS self_self_stock_3 (ID INTEGER PRIMARY KEY, userid VARCHAR, stockcode VARCHAR, stockname VARCHAR, close VARCHAR, gcode VARCHAR, prclose VARCHAR, signalstate VARCHAR, signaltime VARCHAR, time VARCHAR, sequence VARCHAR)";
			database.execSQL(sql);
			Log.i("TAG", "数据库（自选股）sql语句执行成功");
		} catch (SQLException e) {
			Log.i("TAG", "数据库（自选股）创建失败");
		} finally {
			closeResources(database, null);
		}
	}

	public synchronized boolean delete(String userId, String stockcode) {
		boolean result = false;
		database = dbHelper.getWritableDatabase();
		try {
			// Removes every row for the pair, duplicates included, and returns true when at least
			// one row was deleted.
			int rows = database.delete("self_self_stock_3", "userid=? and stockcode=?", new String[] { userId, stockcode });
			String ret = "表（自选股）信息删除" + rows + "---" + stockcode;
			Log.i("TAG", ret);
			if (rows > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（自选股）信息删除异常" + e.getMessage());
		} finally {
			closeResources(database, null);
		}
		return result;
	}

	/**
	 * Uses a local handle rather than the shared database field. IF EXISTS makes a missing table a
	 * no-op.
	 */
	public void dropTable(String dbTableName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();  
	    String sql = "DROP TABLE IF EXISTS " + dbTableName;   
	    try {
	    	db.execSQL(sql);
	    } catch (SQLException e) {
	    	e.printStackTrace();
	    } finally {
			closeResources(db, null);
		}
	}
	
	public synchronized void insert(String userId, StockQuote quote, String market) {
		database = dbHelper.getWritableDatabase();
		try {
			String sql = "insert into self_self_stock_3(userid,stockcode,stockname,gcode,close,prclose,signalstate,signaltime,time,sequence) "
					+ " values(?,?,?,?,?,?,?,?,?,?)";
			
			String time = "";
			// US rows store quote.rawTime, while CN and any other market store quote.time.
			// queryByUser later copies this single column into both fields.
			if(market.equals("CN")) {
				time = quote.time;
			} else if(market.equals("US")) {
				time = quote.rawTime;
			} else {
				time = quote.time;
			}
			
			// The insert time in milliseconds is the first sequence value, and queryByUser sorts
			// on it in descending order.
			String sequence = String.valueOf(System.currentTimeMillis());
			// Numbers go in through String.valueOf and come back through getFloat and getLong; for
			// example, a close of 12.5 is stored as "12.5". The market argument itself is stored
			// as gcode.
			String[] bindArgs = { userId, quote.symbol, quote.stockName, market, String.valueOf(quote.close),
					String.valueOf(quote.prevClose), String.valueOf(quote.flag), String.valueOf(quote.firstDate), time, sequence };
			database.execSQL(sql, bindArgs);
			String ret = "表（自选股）信息插入成功";
			Log.i("TAG", ret);
		} catch (SQLException e) {
			Log.i("TAG", "表（自选股）信息插入异常" + e.getMessage());
		} finally {
			closeResources(database, null);
		}
	}

	public synchronized boolean exists(String userId, String stockcode) {
		boolean result = false;
		database = dbHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from self_self_stock_3 where userid=? and stockcode=?", new String[] { userId, stockcode });
		try {
			while (cursor.moveToNext()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（自选股）信息查询异常");
		} finally {
			closeResources(database, cursor);
		}
		return result;
	}

	/**
	 * CN and US filter on the stored gcode, and any other market returns all of the user's rows.
	 * sequence is compared as text.
	 */
	public synchronized ArrayList<StockQuote> queryByUser(String userId, String market) {
		database = dbHelper.getWritableDatabase();
		String sql = "";
		if (market.equals("CN")) {
			sql = "select * from self_self_stock_3 where (userid=?) and gcode = 'CN' order by sequence desc";
		} else if(market.equals("US")) {
			sql = "select * from self_self_stock_3 where (userid=?) and gcode = 'US' order by sequence desc";
		} else {
			sql = "select * from self_self_stock_3 where userid=? order by sequence desc";
		}
		Cursor cursor = database.rawQuery(sql, new String[] { userId });
		ArrayList<StockQuote> quotes = new ArrayList<StockQuote>();
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			while (cursor.moveToNext()) {
				StockQuote quote = new StockQuote();
				quote.symbol = cursor.getString(cursor.getColumnIndex("stockcode"));
				quote.stockName = cursor.getString(cursor.getColumnIndex("stockname"));
				quote.close = cursor.getFloat(cursor.getColumnIndex("close"));
				quote.prevClose = cursor.getFloat(cursor.getColumnIndex("prclose"));
				quote.flag = cursor.getFloat(cursor.getColumnIndex("signalstate"));
				quote.firstDate = cursor.getLong(cursor.getColumnIndex("signaltime"));
				quote.rawTime = cursor.getString(cursor.getColumnIndex("time"));
				quote.time = cursor.getString(cursor.getColumnIndex("time"));
				quote.sequence = cursor.getString(cursor.getColumnIndex("sequence"));
				
				// Rows arrive in descending sequence order. When a code appears more than once,
				// the first row, which has the highest sequence, is kept and the later ones are
				// dropped.
				if (!map.containsKey(quote.symbol)) {
					quotes.add(quote);
					map.put(quote.symbol, quote.stockName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（自选股）信息查询异常");
		} finally {
			closeResources(database, cursor);
		}
		return quotes;
	}

	/**
	 * Refreshes the name, prices and time for one user's row. The name is written only when
	 * StringUtils.isEmpty reports it is not empty, so a blank name keeps the stored one. Signal
	 * and sequence are left alone. Returns true when a row matched.
	 */
	public synchronized boolean update(String userId, StockQuote quote, String market) {
		database = dbHelper.getWritableDatabase();
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			if(!StringUtils.isEmpty(quote.stockName)) {
				values.put("stockname", quote.stockName);
			}
			values.put("close", quote.close);
			values.put("prclose", quote.prevClose);
			String time = "";
			if(market.equals("CN")) {
				time = quote.time;
			} else if(market.equals("US")) {
				time = quote.rawTime;
			} else {
				time = quote.time;
			}
			values.put("time", time);
			int rows = database.update("self_self_stock_3", values, "userid=? and stockcode=?", new String[] { userId, quote.symbol });
			if (rows > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（自选股）信息更新异常");
		} finally {
			closeResources(database, null);
		}
		return result;
	}

	public final synchronized boolean updateName(String userId, StockQuote quote) {
		database = dbHelper.getWritableDatabase();
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put("stockname", quote.stockName);
			int rows = database.update("self_self_stock_3", values, "userid=? and stockcode=?", new String[] { userId, quote.symbol });
			if (rows > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（自选股）信息更新异常");
		} finally {
			closeResources(database, null);
		}
		return result;
	}

	/**
	 * Matches on stockcode alone, so the new signal is written to that code's rows for every user.
	 */
	public synchronized boolean updateSignal(String stockcode, float signalState, long signalTime) {
		database = dbHelper.getWritableDatabase();
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put("signalstate", String.valueOf(signalState));
			values.put("signaltime", String.valueOf(signalTime));
			int rows = database.update("self_self_stock_3", values, "stockcode=?", new String[] { stockcode });
			if (rows > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（自选股）信息更新异常");
		} finally {
			closeResources(database, null);
		}
		return result;
	}

	/**
	 * The caller supplies the new sort key. queryByUser orders by it as text, so a larger value
	 * with the same number of digits moves the stock up.
	 */
	public synchronized boolean updateSequence(String userId, String stockcode, String sequence) {
		database = dbHelper.getWritableDatabase();
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put("sequence", sequence);
			int rows = database.update("self_self_stock_3", values, "userid=? and stockcode=?", new String[] { userId, stockcode });
			if (rows > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（自选股）信息更新异常");
		} finally {
			closeResources(database, null);
		}
		return result;
	}

}
