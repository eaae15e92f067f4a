/*
 * Caches id, title, image url, link url and creation text in the SQLite table seldelor_barnner,
 * opening and closing the database on every call. getInstance builds one object, and its
 * constructor creates the table. insert stores one element or each element of a list, selectAll
 * reads every row back through getItems and the cursor-based getItem, and deleteAll empties the
 * table.
 */
package com.seldelor.app.dbase.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldelor.app.elements.BarnnerElement;

import java.util.ArrayList;

public class SqliteBarnnerObject {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private static SqliteBarnnerObject instance;

	/**
	 * The first call builds the object, and later calls return it and ignore their Context.
	 */
	public static SqliteBarnnerObject getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteBarnnerObject(context);
		}
		return instance;
	}

	private SqliteBarnnerObject(Context context) {
		dbHelper = new DatabaseHelper(context, Table.DATABASE_NAME,
				null, Table.DATABASE_VERSION);
		createTable();
	}

	/**
	 * 创建表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ "seldelor_barnner" + " ("
				+ "ID INTEGER PRIMARY KEY, "
				+ "barnnerid VARCHAR, title VARCHAR, imgurl VARCHAR, tourl VARCHAR, created VARCHAR"
				+ ");";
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
	 * 删除表
	 */
	public void dropTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "DROP TABLE IF EXISTS " + "seldelor_barnner";
		try {
			db.execSQL(sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			close(db, null);
		}
	}

	/**
	 * 插入表信息
	 */
	public synchronized void insert(ArrayList<BarnnerElement> arr) {
		// Each element goes through the single-row insert, which opens and closes the database
		// once per element; a row that fails is logged there and the loop goes on.
		for (BarnnerElement el : arr) {
			insert(el);
		}
	}

	/**
	 * 插入表信息
	 */
	public synchronized void insert(BarnnerElement bean) {
		db = dbHelper.getWritableDatabase();
		try {
			String sql = "insert into "
					+ "seldelor_barnner"
					+ " (barnnerid,title,imgurl,tourl,created)  values(?,?,?,?,?)";

			// Values are bound in the same order as the column list in the statement above.
			String[] args = new String[] { bean.barnnerId, bean.title,
					bean.imgUrl, bean.toUrl, bean.created };

			System.out.println("sql=" + sql);
			db.execSQL(sql, args);
			Log.i("TAG", "表信息插入成功");
		} catch (SQLException e) {
			Log.i("TAG", "表信息插入异常");
		} finally {
			close(db, null);
		}
	}

	/**
	 * 查询全部
	 */
	public synchronized ArrayList<BarnnerElement> selectAll() {
		String sql = "select * from " + "seldelor_barnner";
		// The query has no placeholders, so no arguments are bound.
		String[] args = null;
		return getItems(sql, args);
	}

	/**
	 * 删除全部广告
	 */
	public synchronized boolean deleteAll() {
		db = dbHelper.getWritableDatabase();
		boolean flag = true;
		try {
			// The "1=1" clause removes every row and makes delete return how many were removed, so
			// the count can be logged and checked.
			int num = db.delete("seldelor_barnner", "1=1", null);
			Log.i("TAG", "表（广告）信息删除" + num);
			// An already empty table gives 0 and so false, the same result as an exception.
			if (num <= 0) {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（广告）信息删除异常" + e.getMessage());
			flag = false;
		} finally {
			close(db, null);
		}
		return flag;
	}

	/**
	 * 查询
	 * 
	 * @param sql
	 *            sql语句
	 * @param args
	 *            参数
	 */
	private synchronized ArrayList<BarnnerElement> getItems(String sql,
			String[] args) {
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(sql, args);

		// The list exists before the loop, so an empty table or a read failure gives an empty
		// list, never null.
		ArrayList<BarnnerElement> arr = new ArrayList<BarnnerElement>();
		try {
			while (c.moveToNext()) {
				arr.add(getItem(c));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		System.out.println("广告查询结果：" + arr.size() + "\n----sql:" + sql);
		return arr;
	}

	/**
	 * 查询结果转换为BarnnerElement
	 */
	private BarnnerElement getItem(Cursor c) {
		BarnnerElement bean = new BarnnerElement();
		// Each column is read by name as text into its field; the ID column is not copied.
		bean.barnnerId = c.getString(c.getColumnIndex("barnnerid"));
		bean.title = c.getString(c.getColumnIndex("title"));
		bean.imgUrl = c.getString(c.getColumnIndex("imgurl"));
		bean.toUrl = c.getString(c.getColumnIndex("tourl"));
		bean.created = c.getString(c.getColumnIndex("created"));

		System.out.println(bean.toString());
		return bean;
	}

	/**
	 * 关闭连接
	 */
	private void close(SQLiteDatabase db, Cursor c) {
		// Closes the cursor first and then the database, skipping null or already-closed handles.
		if ((c != null) && !c.isClosed()) {
			c.close();
		}
		if ((db != null) && db.isOpen()) {
			db.close();
		}
	}

}
