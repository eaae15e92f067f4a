/*
 * Keeps a per-market stock search history in the search_history table, with one row per stock
 * code. save either inserts a new row or sets the serial column of an existing one to the current
 * time in milliseconds. queryByMarket returns the 15 rows with the largest serial for a market, so
 * the list shows the most recently searched stocks first. Market strings map to gcode values: "CN"
 * covers 'sz' and 'sh', and "US" covers 'us'. Every method opens its own writable handle and
 * closes it in finally.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.rank.StockInfo;

import java.util.ArrayList;

public class SearchHistoryDb {

	public DbOpenHelper dbHelper;
	public SQLiteDatabase database;
	public static SearchHistoryDb instance;

	public SearchHistoryDb(Context context) {
		dbHelper = new DbOpenHelper(context, "lz_trader_app.db", null, 1);
		this.createTable();
	}

	public static SearchHistoryDb getInstance(Context context) {
		if (null == instance) {
			instance = new SearchHistoryDb(context);
		}
		return instance;
	}

	/**
	 * A repeat search changes only the serial, which moves the stock to the front; the other
	 * stored fields stay as first inserted. exists and the write each take the lock separately.
	 */
	public void save(StockInfo StockName) {
		if (!exists(StockName.symbol)) {
			insert(StockName);
		} else {
			String serialNum = String.valueOf(System.currentTimeMillis());
			updateSerial(StockName.symbol, serialNum);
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
			// stockcode is the primary key, so each code appears once. serial is text, so ordering
			// by it compares strings, which matches time order only while every value has the same
			// number of digits.
			String sql = "CREATE TABLE IF NOT EXISTS search_history (stockcode VARCHAR PRIMARY KEY, stockname VARCHAR,single VARCHAR, gcode VARCHAR, area VARCHAR, industry VARCHAR, serial VARCHAR)";
			database.execSQL(sql);
			Log.i("TAG", "数据库sql语句执行成功");
		} catch (SQLException e) {
			Log.i("TAG", "数据库创建失败");
		} finally {
			closeResources(database, null);
		}
	}

	/**
	 * Clears the history of one market; "CN" removes both the 'sz' and the 'sh' rows.
	 */
	public synchronized void deleteByMarket(String market) {
		database = dbHelper.getWritableDatabase();
		try {
			String where = "";
			if(market.equals("CN")) {
				where = "(gcode = 'sz') or (gcode = 'sh')";
			} else if(market.equals("US")) {
				where = "(gcode = 'us')";
			}
			int row = database.delete("search_history", where , null);
			String ret = "表（搜索记录）信息删除" + row;
			Log.i("TAG", ret);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（搜索记录）信息删除异常" + e.getMessage());
		} finally {
			closeResources(database, null);
		}
	}

	public final synchronized void insert(StockInfo stockName) {
		database = dbHelper.getWritableDatabase();
		try {
			String sql = "insert into search_history(stockcode,stockname,single,gcode,area,industry,serial) "
					+ " values(?,?,?,?,?,?,?)";
			// The current time becomes the recency key that queryByMarket sorts on. The bind order
			// stores indexing as single and market as gcode.
			String serial = String.valueOf(System.currentTimeMillis());
			String[] bindArgs = { stockName.symbol, stockName.name, stockName.indexing, stockName.market,  stockName.area, stockName.industry,  serial};
			System.out.println("sql="+sql);
			database.execSQL(sql, bindArgs);
			String ret = "表信息插入成功";
			Log.i("TAG", ret);
		} catch (SQLException e) {
			Log.i("TAG", "表信息插入异常" + e.getMessage());
		} finally {
			closeResources(database, null);
		}
	}

	/**
	 * Returns true when at least one row has this code. An exception is logged and the method
	 * returns false.
	 */
	public synchronized boolean exists(String stockcode) {
		boolean result = false;
		database = dbHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select * from search_history where stockcode=?", new String[] { stockcode });
		try {
			while (cursor.moveToNext()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表(搜索记录）信息查询异常");
		} finally {
			closeResources(database, cursor);
		}
		return result;
	}

	public synchronized ArrayList<StockInfo> queryByMarket(String market) {
		database = dbHelper.getWritableDatabase();
		String sql = "";
		if(market.equals("CN")) {
			// limit 0,15 means offset 0 and at most 15 rows, newest serial first.
			sql = "select * from search_history where (gcode = 'sz') or (gcode = 'sh') order by serial desc limit 0,15 ";
		} else if(market.equals("US")) {
			sql = "select * from search_history where gcode = 'us' order by serial desc limit 0,15 ";
		}
		Cursor cursor = database.rawQuery(sql, null);
		ArrayList<StockInfo> stockNames = new ArrayList<StockInfo>();
		try {
			while (cursor.moveToNext()) {
				StockInfo stockName = new StockInfo();
				stockName.symbol = cursor.getString(cursor.getColumnIndex("stockcode"));
				stockName.name = cursor.getString(cursor.getColumnIndex("stockname"));
				stockName.indexing = cursor.getString(cursor.getColumnIndex("single"));
				stockName.market = cursor.getString(cursor.getColumnIndex("gcode"));
				stockName.area = cursor.getString(cursor.getColumnIndex("area"));
				stockName.industry = cursor.getString(cursor.getColumnIndex("industry"));			
				stockNames.add(stockName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（自选股）信息查询异常");
		} finally {
			closeResources(database, cursor);
		}
		return stockNames;
	}

	/**
	 * Returns true only when a row with this code was changed. A code that is not stored gives
	 * false, and nothing is inserted.
	 */
	public synchronized boolean updateSerial(String stockcode, String serial) {
		database = dbHelper.getWritableDatabase();
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put("serial", serial);
			int rows = database.update("search_history", values, " stockcode=?", new String[] { stockcode });
			if (rows > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表信息更新异常");
		} finally {
			closeResources(database, null);
		}
		return result;
	}


}
