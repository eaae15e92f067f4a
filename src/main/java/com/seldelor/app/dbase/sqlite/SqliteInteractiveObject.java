/*
 * Stores and reads per-owner interaction records in the tragergem_interactive_records table of a
 * SQLite database that is opened through DatabaseHelper. One lazily created instance builds the
 * table when it is constructed. After that, insert, delete, select and selectCount each work on
 * the rows for a given owner id. Every operation puts a writable database into the shared db field
 * and closes it again in a finally block, so no connection stays open between calls. Failures are
 * caught and logged instead of being thrown to the caller.
 */
package com.seldelor.app.dbase.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldelor.app.elements.InteractiveMsgElement;

import java.util.ArrayList;

public class SqliteInteractiveObject {
	/**
	 * The one instance that getInstance hands out; once it exists, Context arguments passed in
	 * later calls are ignored.
	 */
	private static SqliteInteractiveObject instance;
	/**
	 * Each operation sets this and closes it before returning, so it refers to an open database
	 * only while a call is running.
	 */
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;

	public static SqliteInteractiveObject getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteInteractiveObject(context);
		}
		return instance;
	}

	private SqliteInteractiveObject(Context context) {
		// The database name and version come from Table, so this object opens the same file as the
		// lesson and message DAOs.
		dbHelper = new DatabaseHelper(context, Table.DATABASE_NAME, null, Table.DATABASE_VERSION);
		createTable();
	}

	/**
	 * 创建表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS tragergem_interactive_records (ID INTEGER PRIMARY KEY, ownerId VARCHAR, forecastId VARCHAR, stockCode VARCHAR, stockName VARCHAR, userId VARCHAR, nickName VARCHAR, iconUrl VARCHAR,"
				+ "interactiveType VARCHAR,content VARCHAR,createTime VARCHAR);";
		try {
			// 执行sql语句
			db.execSQL(sql);
			Log.i("TAG", "数据库sql语句执行成功");
		} catch (SQLException e) {
			Log.i("TAG", "数据库创建失败");
		} finally {
			// Passing a null cursor means only the database is closed.
			close(db, null);
		}
	}

	public void dropTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "DROP TABLE IF EXISTS tragergem_interactive_records";
		try {
			db.execSQL(sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			close(db, null);
		}
	}

	/**
	 * Parameters must follow the column list exactly: ownerId first, then the bean's fields in the
	 * same order. An SQLException is only logged, so the caller gets no sign that a row was not
	 * written.
	 */
	public synchronized void insert(String ownerId, InteractiveMsgElement bean) {
		db = dbHelper.getWritableDatabase();
		try {
			String sql = "insert into tragergem_interactive_records("
					+ "ownerId,forecastId,stockCode,stockName,userId,nickName,iconUrl,interactiveType,content,createTime) "
					+ " values(?,?,?,?,?,?,?,?,?,?)";
			String[] params = new String[] { ownerId, bean.forecastId,
					bean.stockCode, bean.stockName, bean.userId, bean.nickName,
					bean.iconUrl, bean.interactiveType, bean.content,
					bean.createTime };
			db.execSQL(sql, params);
			Log.i("TAG", "表（预测互动记录表）信息插入成功");
		} catch (SQLException e) {
			Log.i("TAG", "表信息插入异常");
		} finally {
			close(db, null);
		}

	}

	/**
	 * Returns true whenever execSQL does not throw, even if no row had this ownerId, because
	 * execSQL reports no row count.
	 */
	public synchronized boolean delete(String ownerId) {
		db = dbHelper.getWritableDatabase();
		try {
			String sql = "delete  from tragergem_interactive_records where ownerId=?";
			String[] params = new String[] { ownerId };
			db.execSQL(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(db, null);
		}
		return true;
	}

	/**
	 * Rows come back newest first by createTime, which is compared as text because the column is
	 * VARCHAR. If an exception occurs mid-read, the rows gathered so far are returned, so an empty
	 * list can mean either no match or a failure.
	 */
	public synchronized ArrayList<InteractiveMsgElement> select(String ownerId) {
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		ArrayList<InteractiveMsgElement> arr = new ArrayList<InteractiveMsgElement>();
		try {
			c = db
				.rawQuery(
						"select * from tragergem_interactive_records where ownerId=? order by createTime desc",
						new String[] { ownerId });
			while (c.moveToNext()) {
				InteractiveMsgElement interactiveMsg = new InteractiveMsgElement();
				interactiveMsg.forecastId = c.getString(c
						.getColumnIndex("forecastId"));
				interactiveMsg.stockCode = c.getString(c
						.getColumnIndex("stockCode"));
				interactiveMsg.stockName = c.getString(c
						.getColumnIndex("stockName"));
				interactiveMsg.userId = c.getString(c.getColumnIndex("userId"));
				interactiveMsg.nickName = c.getString(c
						.getColumnIndex("nickName"));
				interactiveMsg.iconUrl = c
						.getString(c.getColumnIndex("iconUrl"));
				interactiveMsg.interactiveType = c.getString(c
						.getColumnIndex("interactiveType"));
				interactiveMsg.content = c.getString(c
						.getColumnIndex("content"));
				interactiveMsg.createTime = c.getString(c
						.getColumnIndex("createTime"));
				arr.add(interactiveMsg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		return arr;
	}

	public synchronized int selectCount(String ownerId) {
		int count = 0;
		Cursor c = null;
		db = dbHelper.getWritableDatabase();
		try {
			// count(*) yields exactly one row, so the loop adds a single value. The lowercase
			// ownerid still matches the ownerId column because SQLite column names ignore case.
			c = db.rawQuery(
					"select count(*) from tragergem_interactive_records where ownerid=?",
					new String[] { ownerId });
			while (c.moveToNext()) {
				count += c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		Log.i("TAG", "unreadCountAll" + count);
		return count;
	}

	/**
	 * Closes the cursor before the database, and skips either one when it is null or already
	 * closed.
	 */
	private void close(SQLiteDatabase db, Cursor c) {
		if (c != null && !c.isClosed()) {
			c.close();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

}
