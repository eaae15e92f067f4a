/*
 * Keeps a per-owner list of stock entries in one SQLite table, one row per owner and code, holding
 * name, latest and previous close, time and a sort serial. A single shared instance comes from
 * getInstance, and building it creates the table if it is missing, so later calls can assume the
 * table exists. Each operation opens the database through the helper, runs one statement or query,
 * and closes the database and any cursor in a finally block, so no connection stays open between
 * calls. updateAction combines confirmExist and insert to add an entry only once, and select
 * returns an owner's entries as TicketElement objects.
 */
package com.seldelor.app.dbase.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldelor.app.elements.TicketElement;

import java.util.ArrayList;

public class SqliteSelfStockObject {
	/**
	 * Created lazily by getInstance; instances built through the protected constructor are never
	 * stored here.
	 */
	private static SqliteSelfStockObject instance;
	protected DatabaseHelper dbHelper;
	/**
	 * Reassigned by every operation to the database it opens, and closed again before that
	 * operation returns.
	 */
	private SQLiteDatabase db;
	/**
	 * Table name used in every statement, fixed at construction.
	 */
	private final String table;

	public static SqliteSelfStockObject getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteSelfStockObject(context);
		}
		return instance;
	}

	private SqliteSelfStockObject(Context context) {
		this(context, Table.TABLE_SELF_STOCK);
	}

	/** For a subclass keeping the same rows in another table. */
	protected SqliteSelfStockObject(Context context, String table) {
		this.table = table;
		dbHelper = new DatabaseHelper(context, Table.DATABASE_NAME, null,
				Table.DATABASE_VERSION);
		// Runs in the constructor so the table exists before any instance method is used.
		createTable();
	}

	/**
	 * 创建自选股表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ table
				+ " (ID INTEGER PRIMARY KEY, ownerId VARCHAR, code VARCHAR, name VARCHAR, normal VARCHAR, prclose VARCHAR, time VARCHAR, serial VARCHAR)";
		System.out.println(sql);
		try {
			db.execSQL(sql);
			Log.i("TAG", "数据库（自选股）sql语句执行成功");
		} catch (SQLException e) {
			Log.i("TAG", "数据库（自选股）创建失败");
		} finally {
			close(db, null);
		}
	}

	/**
	 * 删除所创建的表
	 */
	public void dropTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "DROP TABLE IF EXISTS " + table;
		try {
			db.execSQL(sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			close(db, null);
		}
	}
	
	/**
	 * 不存在时插入自选股
	 * @param ownerId
	 * @param el
	 */
	public synchronized void updateAction(String ownerId,TicketElement el){
		// The table has no unique key on owner and code, so this check is what keeps a pair from
		// being stored twice through this method; both calls take this instance's lock, so no
		// other synchronized call can run between them.
		boolean isExist=confirmExist(ownerId, el.code);
		if (!isExist) {
			insert(ownerId, el);
		}
	}

	public synchronized void insert(String ownerId, TicketElement el) {
		db = dbHelper.getWritableDatabase();
		try {
			String sql = "insert into " + table
					+ "(ownerId,code,name,normal,prclose,time,serial) "
					+ " values(?,?,?,?,?,?,?)";
			// Prices are stored as text, for example a close of 12.5f becomes "12.5", which select
			// reads back with getFloat; serial always starts at "0".
			String[] params = { ownerId, el.code, el.name,
					String.valueOf(el.close), String.valueOf(el.prvClose),
					el.time, "0" };
			System.out.println("sql=" + sql);
			db.execSQL(sql, params);
			Log.i("TAG", "表（自选股）信息插入成功");
		} catch (SQLException ex) {
			Log.i("TAG", "表（自选股）信息插入异常" + ex.getMessage());
		} finally {
			close(db, null);
		}
	}
	
	/**
	 * 删除
	 * @param ownerId
	 * @param code
	 * @return
	 */
	public synchronized boolean delete(String ownerId,String code) {
		boolean result=true;
		db = dbHelper.getWritableDatabase();
		try {
			int num = db.delete(table, "ownerId=? and code=?",
					new String[] { ownerId,code });
			Log.i("TAG", "表（自选股）信息删除" + num + "---" + code);
			// True only when at least one row matched; an exception returns false after the
			// finally block has closed the database.
			result=(num<=0)?false:true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（自选股）信息删除异常" + e.getMessage());
			return false;
		} finally {
			close(db, null);
		}
		return result;
	}
	
	public synchronized ArrayList<TicketElement> select(String ownerId) {

		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from " + table
				+ " where ownerId=? order by serial desc", new String[]{ownerId});
		ArrayList<TicketElement> arr = new ArrayList<TicketElement>();
		try {
			// An owner with no rows gives an empty list; a failure while reading returns the rows
			// read so far.
			while (c.moveToNext()) {
				TicketElement bean = new TicketElement();
				bean.code = c.getString(c.getColumnIndex("code"));
				bean.name = c.getString(c.getColumnIndex("name"));
				bean.close = c.getFloat(c.getColumnIndex("normal"));
				bean.prvClose = c.getFloat(c.getColumnIndex("prclose"));
				bean.time = c.getString(c.getColumnIndex("time"));
				bean.serial = c.getString(c.getColumnIndex("serial"));
				arr.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（自选股）信息查询异常");
		} finally {
			close(db, c);
		}
		return arr;
	}
	
	/**
	 * 确认是否存在
	 * @param ownerId
	 * @param code
	 * @return
	 */
	public synchronized boolean confirmExist(String ownerId,String code){
		boolean isExist=false;
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from " + table
				+ " where ownerId=? and code=?", new String[] { ownerId,code });

		try {
			// Any matching row sets the flag; the number of matches does not matter.
			while (c.moveToNext()) {
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（自选股）信息查询异常");
		} finally {
			close(db, c);
		}
		return isExist;
	}
	
	public synchronized boolean update(String ownerId, TicketElement bean) {
		boolean result = true;
		db = dbHelper.getWritableDatabase();
		try {
			// Only the price and time columns change; name and serial keep their stored values.
			ContentValues cv = new ContentValues();
			cv.put("normal", bean.close);
			cv.put("prclose", bean.prvClose);
			cv.put("time", bean.time);

			String[] args = { ownerId,bean.code };
			int num = db.update(table, cv, "ownerId=? and code=?",
					args);
			result =(num <= 0) ? false : true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（自选股）信息更新异常");
			return false;
		} finally {
			close(db, null);
		}
		return result;
	}
	
	/**
	 * Writes one column, named by label, for the owner's entry with this code; for example label
	 * "serial" changes the order select returns. True only when a row was updated.
	 */
	public synchronized boolean updateSilence(String ownerId,String code,String label,String value) {
		boolean result = true;
		db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(label, value);

			String[] args = { ownerId,code };
			int num = db.update(table, cv, "ownerId=? and code=?",
					args);
			result =(num <= 0) ? false : true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（自选股）信息更新异常");
			return false;
		} finally {
			close(db, null);
		}
		return result;
	}
	
	/**
	 * Closes the cursor before the database and skips anything already closed, so null is accepted
	 * for either argument; protected and static so a subclass can reuse it.
	 */
	protected static void close(SQLiteDatabase db, Cursor c) {
		if (c != null && !c.isClosed()) {
			c.close();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
