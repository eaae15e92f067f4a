/*
 * Maps rows of the local stock tables to StockInfo objects and back. query turns cursor rows into
 * StockInfo lists and serves findByCode, findAll and search, while save runs exists and then picks
 * update or insert. Each call stores the database it opened in the shared db field. Every method
 * that touches the database is synchronized, so calls through the one getInstance object run one
 * after another.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.rank.StockInfo;
import app.toolkit.StringUtils;

import java.util.ArrayList;

/**
 * Data access for the stock_symbol table. Every method opens the helper's database and closes it
 * again before returning. Reads and row writes go to stock_symbol_1, the table the program's start
 * fills through SqliteStockSymbolObject; replaceAll still rebuilds the older stock_symbol table.
 */
public class StockDao {
	/**
	 * Created once per StockDao; every method gets its writable database from this helper.
	 */
	public DbOpenHelper helper;
	/**
	 * Holds the database of the latest call; each method overwrites it before using it.
	 */
	public SQLiteDatabase db;
	/**
	 * The object getInstance hands out, created on the first call and reused afterwards.
	 */
	public static StockDao instance;

	public StockDao(Context context) {
		// The database file name and version 1 are fixed here.
		helper = new DbOpenHelper(context, "lz_trader_app.db", null, 1);
	}

	/**
	 * Only the context of the first call is used; later calls return the existing object.
	 */
	public static StockDao getInstance(Context context) {
		if (instance == null)
			instance = new StockDao(context);
		return instance;
	}

	/**
	 * Upserts by stock code. An existing row gets only its name, stopDate, reopenDate and letter
	 * replaced, and its other columns keep their stored values. exists and the chosen write each
	 * open and close the database on their own.
	 */
	public synchronized void save(StockInfo stock) {
		if (exists(stock))
			update(stock);
		else
			insert(stock);
	}

	/**
	 * Closes the cursor and then the database, each only when it is non-null and still open, so
	 * finally blocks can call it whether or not earlier steps ran.
	 */
	public final void closeQuietly(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null && cursor.isClosed() == false)
			cursor.close();
		if (db != null && db.isOpen())
			db.close();
	}

	/**
	 * Returns the first row whose stockcode equals the symbol, or null when there is none.
	 */
	public synchronized StockInfo findByCode(String symbol) {
		ArrayList<StockInfo> stocks = query("select * from stock_symbol_1 where stockcode = ?", new String[] { symbol });
		if (stocks.size() > 0)
			return stocks.get(0);
		else
			return null;
	}

	/**
	 * Returns null, not an empty list, when the table has no rows, so callers must check for null.
	 */
	public synchronized ArrayList<StockInfo> findAll() {
		ArrayList<StockInfo> stocks = query("select * from stock_symbol_1", null);
		if (stocks.size() > 0)
			return stocks;
		else
			return null;
	}

	/**
	 * Builds one StockInfo per result row, reading columns by name, so the result needs all of the
	 * columns read below. params fill the ? placeholders in order, and null means no placeholders.
	 * An exception while reading rows is printed, and the rows read so far are returned.
	 */
	public final synchronized ArrayList<StockInfo> query(String sql, String[] params) {
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, params);
		ArrayList<StockInfo> stocks = new ArrayList<StockInfo>();
		try {
			while (cursor.moveToNext()) {
				StockInfo stock = new StockInfo();
				stock.symbol = cursor.getString(cursor.getColumnIndex("stockcode"));
				stock.name = cursor.getString(cursor.getColumnIndex("stockname"));
				stock.indexing = cursor.getString(cursor.getColumnIndex("single"));
				// market takes gcode and falls back to the sz column when StringUtils.isEmpty
				// reports gcode as empty.
				stock.market = StringUtils.isEmpty(cursor.getString(cursor.getColumnIndex("gcode"))) ? cursor.getString(cursor.getColumnIndex("sz")) : cursor.getString(cursor.getColumnIndex("gcode"));
				stock.area = cursor.getString(cursor.getColumnIndex("area"));
				stock.industry = cursor.getString(cursor.getColumnIndex("industry"));
				stock.openDate = cursor.getString(cursor.getColumnIndex("ontime"));
				stock.stopDate = cursor.getString(cursor.getColumnIndex("stopDate"));
				stock.reopenDate = cursor.getString(cursor.getColumnIndex("reopenDate"));
				stock.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
				stock.acronym = cursor.getString(cursor.getColumnIndex("letter"));
				stocks.add(stock);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(db, cursor);
		}
		return stocks;
	}

	/**
	 * Binds the eleven fields in column order. A SQLException is only logged, so the caller cannot
	 * tell whether the row was added.
	 */
	public final synchronized void insert(StockInfo stock) {
		db = helper.getWritableDatabase();
		try {
			db.execSQL("insert into stock_symbol_1(stockcode,stockname," + "single,gcode,area,industry,ontime,stopDate,reopenDate,pinyin,letter) " + " values(?,?,?,?,?,?,?,?,?,?,?)", new String[] { stock.symbol, stock.name, stock.indexing, stock.market, stock.area, stock.industry, stock.openDate, stock.stopDate, stock.reopenDate, stock.pinyin, stock.acronym });
			Log.i("TAG", "表信息插入成功");
		} catch (SQLException e) {
			Log.i("TAG", "表信息插入异常");
		} finally {
			closeQuietly(db, null);
		}
	}

	/**
	 * 该方法仅供批量全表插入使用（全局替换）
	 * */
	public synchronized boolean replaceAll(ArrayList<StockInfo> stocks) {
		// Drops and recreates stock_symbol with stockcode as primary key before the transaction
		// starts, then inserts every stock inside it. A repeated stockcode in the list raises an
		// exception, so the result is false. An empty list leaves an empty table and returns true.
		db = helper.getWritableDatabase();
		boolean isSuccess = false;
		try {
            db.execSQL("DROP TABLE IF EXISTS stock_symbol");
            db.execSQL("CREATE TABLE IF NOT EXISTS stock_symbol (stockcode VARCHAR PRIMARY KEY, stockname VARCHAR,single VARCHAR, gcode VARCHAR, area VARCHAR, industry VARCHAR, ontime VARCHAR, stopDate VARCHAR, reopenDate VARCHAR, pinyin VARCHAR, letter VARCHAR);");
			db.beginTransaction(); // 开始事务
			for (StockInfo stock : stocks)
				db.execSQL("insert into stock_symbol(stockcode,stockname," + "single,gcode,area,industry,ontime,stopDate,reopenDate,pinyin,letter) " + " values(?,?,?,?,?,?,?,?,?,?,?)", new String[] { stock.symbol, stock.name, stock.indexing, stock.market, stock.area, stock.industry, stock.openDate, stock.stopDate, stock.reopenDate, stock.pinyin, stock.acronym });
			db.setTransactionSuccessful();// 设置事务成功
			isSuccess = true; // 插入数据成功标志
		} catch (java.lang.Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			Log.i("TAG", "数据库全局插入执行成功");
			// endTransaction commits only if setTransactionSuccessful was reached; otherwise the
			// inserts are rolled back.
			db.endTransaction(); // 结束事务
			closeQuietly(db, null);
		}
		return isSuccess;
	}

	/**
	 * Counts matching rows by walking the cursor, and any count above zero gives true. An
	 * exception while querying is printed and gives false.
	 */
	public final synchronized boolean exists(StockInfo stock) {
		db = helper.getWritableDatabase();
		Cursor cursor = null;
		int counter = 0;
		try {
			cursor = db.rawQuery("select * from stock_symbol_1 where stockcode =?", new String[] { stock.symbol });
			while (cursor.moveToNext()) {
				counter++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(db, cursor);
		}
		return counter > 0 ? true : false;
	}

	/**
	 * @param key 搜索的关键词
	 * @param country 国别
	 * */
	public synchronized ArrayList<StockInfo> search(String key, String country) {
		// CN restricts to gcode sz or sh and US to gcode us. Any other country returns null, and a
		// null country throws NullPointerException. The key is wrapped in %, so it matches
		// anywhere in code, name or letter: key 60 matches code 600000. At most the first 25 rows
		// by ascending stockcode come back.
		System.out.println(" match key=" + key);
		if (country.equals("CN")){
			return query("select * from stock_symbol_1 where ((gcode = 'sz') or (gcode = 'sh')) and "
					+ "((stockcode like ?) or (stockname like ?) or (letter like ?)) " + " order by stockcode ASC limit 0,25", new String[] { "%" + key + "%", "%" + key + "%", "%" + key + "%" });
		}else if(country.equals("US")){
			return query("select * from stock_symbol_1 where gcode = 'us' and "
					+ "((stockcode like ?) or (stockname like ?) or (letter like ?)) " + " order by stockcode ASC limit 0,25", new String[] { "%" + key + "%", "%" + key + "%", "%" + key + "%" });
		}else{
			return null;
		}
	}

	/**
	 * Only these four columns change. The result is true when at least one row changed, and false
	 * when no stockcode matched or an exception was caught.
	 */
	public synchronized boolean update(StockInfo stock) {
		boolean isSuccess = false;
		db = helper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("stockname", stock.name);
			values.put("stopDate", stock.stopDate);
			values.put("reopenDate", stock.reopenDate);
			values.put("letter", stock.acronym);
			long stocks = db.update("stock_symbol_1", values, "stockcode =?", new String[] { stock.symbol });
			if (stocks > 0)
				isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表信息更新异常");
		} finally {
			closeQuietly(db, null);
		}
		return isSuccess;
	}
}
