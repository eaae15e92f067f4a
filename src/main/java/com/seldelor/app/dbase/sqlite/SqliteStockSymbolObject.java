/*
 * Keeps a local lookup table of stock symbols, each row holding code, name, short letter code,
 * city and market, in the same database file as the other tables. A single shared instance comes
 * from getInstance, and constructing it creates the table if it is missing. addSymbol is the write
 * path that keeps one row per code: isExist checks for the code, then insert adds a full row or
 * modify refreshes name and letter. match serves search by passing a pattern to getItems, which
 * maps cursor rows to SymbolElement objects; like every method here it opens the database and
 * closes it in a finally block.
 */
package com.seldelor.app.dbase.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldelor.app.elements.SymbolElement;

import java.util.ArrayList;

public class SqliteStockSymbolObject {
	private static SqliteStockSymbolObject instance;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public static SqliteStockSymbolObject getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteStockSymbolObject(context);
		}
		return instance;
	}

	private SqliteStockSymbolObject(Context context) {
		dbHelper = new DatabaseHelper(context, Table.DATABASE_NAME, null,
				Table.DATABASE_VERSION);
		createTable();
	}

	/**
	 * 创建着标的表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ Table.TABLE_STOCK_SYMBOL
				+ " (ID INTEGER PRIMARY KEY, code VARCHAR, name VARCHAR, letter VARCHAR, city VARCHAR, market VARCHAR);";
		System.out.println("本地码表创建：" + sql);
		try {
			db.execSQL(sql);
			Log.i("TAG", "数据库sql语句执行成功");
		} catch (SQLException e) {
			Log.i("TAG", "数据库创建失败");
		} finally {
			close(db, null);
		}
	}

	/**
	 * 删除所创建的表
	 */
	public void dropTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "DROP TABLE IF EXISTS " + Table.TABLE_STOCK_SYMBOL;
		try {
			db.execSQL(sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			close(db, null);
		}
	}

	/**
	 * 编码或者简码相匹配
	 * @param key
	 * @return
	 */
	public synchronized ArrayList<SymbolElement> match(String key) {
		
		// The key is wrapped as %key% for all three columns, so "60" matches a code such as
		// "600000" anywhere in the string; a % or _ inside key also acts as a wildcard. limit 0,10
		// returns at most the first ten matches.
		return getItems(
				"select * from " + Table.TABLE_STOCK_SYMBOL
						+ " where  (code like" + " ?) or (name like ?) or"
						+ " (letter like ?) limit 0,10", new String[]{
						"%"+key + "%","%"+key + "%","%"+key + "%"});
	}

	/**
	 * 新增一个标的
	 * @param el
	 */
	public synchronized void addSymbol(SymbolElement el) {
		// Both branches run under this instance's lock, so the existence check and the write are
		// not interleaved with other synchronized calls; city and market of an existing row stay
		// unchanged.
		if (!isExist(el)) {
			insert(el);
		}
		else {
			modify(el);
		}
	}
	
	public synchronized boolean modify(SymbolElement el) {
		boolean result = true;
		db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("name", el.name);
			cv.put("letter", el.letter);
			String[] args = { el.code };
			int num = db.update(Table.TABLE_STOCK_SYMBOL, cv, "code =?", args);
			// False when no row has this code or the update throws.
			result = (num <= 0) ? false : true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表信息更新异常");
			return false;
		} finally {
			close(db, null);
		}
		return result;
	}
	

	private synchronized boolean isExist(SymbolElement el) {
		boolean result = true;
		int count = 0;
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			String sql = "select * from " + Table.TABLE_STOCK_SYMBOL
					+ " where code =?";
			String[] params = { el.code };
			c = db.rawQuery(sql, params);
			while (c.moveToNext()) {
				count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		// Stays false when the query throws, since count is still zero, so addSymbol then inserts.
		result = count <= 0 ? false : true;
		return result;
	}
	
	public synchronized void insert(SymbolElement el) {
		db = dbHelper.getWritableDatabase();
		try {
			String sql = "insert into " + Table.TABLE_STOCK_SYMBOL
					+ "(code,name,letter,city,market) " + " values(?,?,?,?,?)";
			String[] params = { el.code, el.name, el.letter, el.city, el.market };
			System.out.println("sql=" + sql);
			db.execSQL(sql, params);
			Log.i("TAG", "表信息插入成功");
		} catch (SQLException ex) {
			Log.i("TAG", "表信息插入异常");
		} finally {
			close(db, null);
		}
	}

	public synchronized boolean delete(String code) {
		db = dbHelper.getWritableDatabase();
		try {
			// execSQL reports no row count, so true means only that the statement ran, including
			// when no row had this code.
			db.execSQL("delete  from " + Table.TABLE_STOCK_SYMBOL
					+ " where code=?", new String[] { code });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(db, null);
		}
		return true;
	}

	private synchronized ArrayList<SymbolElement> getItems(String sql,
			String[] param) {

		db = dbHelper.getWritableDatabase();
		// Opened before the try, so an error in rawQuery itself reaches the caller; errors while
		// reading end the loop and return the rows read so far.
		Cursor c = db.rawQuery(sql, param);
		ArrayList<SymbolElement> arr = new ArrayList<SymbolElement>();
		try {
			while (c.moveToNext()) {
				SymbolElement bean = new SymbolElement();
				bean.code = c.getString(c.getColumnIndex("code"));
				bean.name = c.getString(c.getColumnIndex("name"));
				bean.letter = c.getString(c.getColumnIndex("letter"));
				bean.city = c.getString(c.getColumnIndex("city"));
				bean.market = c.getString(c.getColumnIndex("market"));
				arr.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		return arr;
	}

	private void close(SQLiteDatabase db, Cursor c) {
		if (c != null && !c.isClosed()) {
			c.close();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
