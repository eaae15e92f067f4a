/*
 * Keeps lesson progress in seldelor_lesson, one row per largeid/smallid pair, with score, pcount,
 * open and passed all stored as text. Writes go through insert and three update methods keyed on
 * largeid and smallid. Reads share getItems and getItem, which turn each row back into a
 * LessonElement by parsing that text. Each call puts a writable database into the shared db field
 * and closes it in finally. Booleans are written with String.valueOf, so passed-level queries and
 * Boolean.parseBoolean depend on the stored text true.
 */
package com.seldelor.app.dbase.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldelor.app.elements.LessonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DAO for seldelor_lesson in the shared seldelor.db file. Unlike the other DAOs, the constructor
 * does not create the table, so createTable must run before first use.
 */
public class SqliteLessonObject {
	private static SqliteLessonObject instance;
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;

	public static SqliteLessonObject getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteLessonObject(context);
		}
		return instance;
	}

	private SqliteLessonObject(Context context) {
		dbHelper = new DatabaseHelper(context, Table.DATABASE_NAME, null, Table.DATABASE_VERSION);
	
	}

	/**
	 * 创建表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS seldelor_lesson (ID INTEGER PRIMARY KEY, largeid VARCHAR, smallid VARCHAR, score VARCHAR, pcount VARCHAR, open VARCHAR, passed VARCHAR);";
		System.out.println(sql);
		try {
			// 执行sql语句
			db.execSQL(sql);
			Log.i("TAG", "数据库sql语句执行成功");
		} catch (SQLException e) {
			Log.i("TAG", "数据库创建失败");
		} finally {
			close(db, null);
		}
	}

	public void dropTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "DROP TABLE IF EXISTS seldelor_lesson";
		try {
			db.execSQL(sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			close(db, null);
		}
	}

	/**
	 * Every field is turned into text with String.valueOf, so largeId 3 and passed true are stored
	 * as "3" and "true". An SQLException is only logged, so the caller cannot tell that an insert
	 * failed.
	 */
	public synchronized void insert(LessonElement el) {
		db = dbHelper.getWritableDatabase();
		try {
			String sql = "insert into seldelor_lesson(largeid,smallid,score,pcount,open,passed) "
					+ " values(?,?,?,?,?,?)";
			String[] params = new String[] { String.valueOf(el.largeId),
					String.valueOf(el.smallId), String.valueOf(el.score),
					String.valueOf(el.pcount), String.valueOf(el.open),
					String.valueOf(el.passed) };
			System.out.println("sql=" + sql);
			db.execSQL(sql, params);
			Log.i("TAG", "表信息插入成功");
		} catch (SQLException e) {
			Log.i("TAG", "表信息插入异常");
		} finally {
			close(db, null);
		}

	}

	/**
	 * Matches the text 'true' that insert and the stars overload of modify write into passed.
	 */
	public ArrayList<LessonElement> selectPassLevels() {
		return getItems("select * from seldelor_lesson where passed='true'",
				null);
	}
	public ArrayList<LessonElement> selectAll() {
		return getItems("select * from seldelor_lesson", null);
	}

	/**
	 * Returns rows whose smallid equals 0, unlike selectSmallLesson, which returns the rows above
	 * 0 for one largeid.
	 */
	public ArrayList<LessonElement> selectBigLesson() {
		return getItems("select * from seldelor_lesson where smallid=0", null);
	}

	public ArrayList<LessonElement> selectSmallLesson(String largeId) {
		return getItems(
				"select * from seldelor_lesson where largeid=? and smallid>0",
				new String[] { largeId });
	}

	/**
	 * Returns the first matching row. It returns null when nothing matches or reading fails, for
	 * example when a non-numeric score makes getItem throw.
	 */
	public synchronized LessonElement selectLesson(String largeId, String smallId) {
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select * from seldelor_lesson where largeid=? and  smallid= ?",
					new String[] { largeId, smallId });
			if (!c.moveToNext()) {
				return null;
			}
			return getItem(c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		return null;
	}

	/**
	 * Map keys are used as column names as given and must exist in seldelor_lesson. An empty map
	 * makes update throw IllegalArgumentException, which is caught, so the method returns false.
	 * Returns true only when at least one row changed.
	 */
	public synchronized boolean modify(String largeId, String smallId,HashMap<String,String> params) {

		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			// Each map entry becomes one column update, so the key "score" mapped to "3" sets
			// score to "3" on every matching row.
			ContentValues cv = new ContentValues();
			Iterator<Map.Entry<String, String>> iterator = params.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value=entry.getValue();				
				cv.put(key, value);
			}		
			String[] args = { largeId, smallId };
			int num = db.update("seldelor_lesson", cv,
					"largeid=? and smallid=?", args);
			return num > 0;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表信息更新异常");
		} finally {
			close(db, c);
		}
		return false;
	}

	/**
	 * Writes "true" or "false" into open for the matching pair and returns whether any row
	 * changed.
	 */
	public synchronized boolean open(String largeId, String smallId,
			boolean open) {

		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put("open", String.valueOf(open));
			String[] args = { largeId, smallId };
			int num = db.update("seldelor_lesson", cv,
					"largeid=? and smallid=?", args);
			return num > 0;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表信息更新异常");
		} finally {
			close(db, c);
		}
		return false;
	}

	/**
	 * Sets score to the star count and passed to "true" in a single update, so a lesson finished
	 * with 2 stars reads back as score 2 and passed true.
	 */
	public synchronized boolean modify(String largeId, String smallId,
			int stars) {
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put("score", String.valueOf(stars));
			cv.put("passed", String.valueOf(true));
			String[] args = { largeId, smallId };
			int num = db.update("seldelor_lesson", cv,
					"largeid=? and smallid=?", args);
			return num > 0;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表信息更新异常");
		} finally {
			close(db, c);
		}
		return false;
	}

	/**
	 * rawQuery runs before the try, so a query error reaches the caller. An error inside getItem
	 * ends the loop, and the rows read so far are returned.
	 */
	private synchronized ArrayList<LessonElement> getItems(String sql,
			String[] param) {
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(sql, param);
		ArrayList<LessonElement> arr = new ArrayList<LessonElement>();
		try {
			while (c.moveToNext()) {
				arr.add(getItem(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		return arr;
	}

	/**
	 * The cursor must already be positioned on a row. The four numeric columns go through
	 * Integer.parseInt, which throws for null or non-numeric text. The two flags come out true
	 * only when their text reads true, ignoring case.
	 */
	public LessonElement getItem(Cursor c) {
		LessonElement bean = new LessonElement();
		bean.largeId = Integer.parseInt(c.getString(c.getColumnIndex("largeid")));
		bean.smallId = Integer.parseInt(c.getString(c.getColumnIndex("smallid")));
		bean.score = Integer.parseInt(c.getString(c.getColumnIndex("score")));
		bean.pcount = Integer.parseInt(c.getString(c.getColumnIndex("pcount")));
		bean.open = Boolean
				.parseBoolean(c.getString(c.getColumnIndex("open")));
		bean.passed = Boolean.parseBoolean(c.getString(c
				.getColumnIndex("passed")));
		System.out.println(bean.toString());
		return bean;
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
