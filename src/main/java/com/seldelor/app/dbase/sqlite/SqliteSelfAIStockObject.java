package com.seldelor.app.dbase.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldelor.app.elements.TicketElement;

import java.util.ArrayList;

/**
 * AI自选股（已购买AI权限的股票），表 TABLE_SELF_ai_STOCK，每个 ownerId 与 code 一行
 */
public class SqliteSelfAIStockObject {
	private static SqliteSelfAIStockObject instance;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public static SqliteSelfAIStockObject getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteSelfAIStockObject(context);
		}
		return instance;
	}

	private SqliteSelfAIStockObject(Context context) {
		dbHelper = new DatabaseHelper(context, Table.DATABASE_NAME, null,
				Table.DATABASE_VERSION);
		createTable();
	}

	/**
	 * 创建AI自选股表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ Table.TABLE_SELF_ai_STOCK
				+ " (ID INTEGER PRIMARY KEY, ownerId VARCHAR, code VARCHAR, name VARCHAR, normal VARCHAR, prclose VARCHAR, time VARCHAR, serial VARCHAR)";
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			Log.i("TAG", "数据库（AI自选股）创建失败");
		} finally {
			close(db, null);
		}
	}

	/**
	 * 清空全部AI自选股
	 */
	public synchronized void clear() {
		db = dbHelper.getWritableDatabase();
		try {
			db.delete(Table.TABLE_SELF_ai_STOCK, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, null);
		}
	}

	/**
	 * 不存在时插入
	 */
	public void updateAction(String ownerId, TicketElement el) {
		if (!confirmExist(ownerId, el.code)) {
			insert(ownerId, el);
		}
	}

	public synchronized void insert(String ownerId, TicketElement el) {
		db = dbHelper.getWritableDatabase();
		try {
			String sql = "insert into " + Table.TABLE_SELF_ai_STOCK
					+ "(ownerId,code,name,normal,prclose,time,serial) "
					+ " values(?,?,?,?,?,?,?)";
			String[] params = { ownerId, el.code, el.name,
					String.valueOf(el.close), String.valueOf(el.prvClose),
					el.time, "0" };
			db.execSQL(sql, params);
		} catch (SQLException ex) {
			Log.i("TAG", "表（AI自选股）信息插入异常" + ex.getMessage());
		} finally {
			close(db, null);
		}
	}

	public synchronized boolean delete(String ownerId, String code) {
		boolean result;
		db = dbHelper.getWritableDatabase();
		try {
			int num = db.delete(Table.TABLE_SELF_ai_STOCK, "ownerId=? and code=?",
					new String[] { ownerId, code });
			result = num > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(db, null);
		}
		return result;
	}

	public synchronized ArrayList<TicketElement> select(String ownerId) {
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from " + Table.TABLE_SELF_ai_STOCK
				+ " where ownerId=? order by serial desc", new String[] { ownerId });
		ArrayList<TicketElement> arr = new ArrayList<TicketElement>();
		try {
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
		} finally {
			close(db, c);
		}
		return arr;
	}

	public boolean confirmExist(String ownerId, String code) {
		boolean isExist = false;
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery("select * from " + Table.TABLE_SELF_ai_STOCK
				+ " where ownerId=? and code=?", new String[] { ownerId, code });
		try {
			isExist = c.moveToNext();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		return isExist;
	}

	public synchronized boolean update(String ownerId, TicketElement bean) {
		ContentValues cv = new ContentValues();
		cv.put("normal", bean.close);
		cv.put("prclose", bean.prvClose);
		cv.put("time", bean.time);
		return update(ownerId, bean.code, cv);
	}

	/**
	 * label 为列名，value 以文本存储
	 */
	public synchronized boolean updateSilence(String ownerId, String code, String label, String value) {
		ContentValues cv = new ContentValues();
		cv.put(label, value);
		return update(ownerId, code, cv);
	}

	private boolean update(String ownerId, String code, ContentValues cv) {
		boolean result;
		db = dbHelper.getWritableDatabase();
		try {
			int num = db.update(Table.TABLE_SELF_ai_STOCK, cv, "ownerId=? and code=?",
					new String[] { ownerId, code });
			result = num > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(db, null);
		}
		return result;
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
