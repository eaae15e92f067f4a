/*
 * Keeps the conversation list: one row per owner and contact (friend or group), holding the latest
 * message, the unread count and per-conversation settings. A single lazily built instance shares
 * one DatabaseHelper. Every public method is synchronized, takes a fresh writable database into
 * the shared db field and passes it to close when done, so calls do not overlap on that field.
 * insertRecord upserts a row, select and getRecord rebuild element objects through getItems, and
 * the sum queries go through count.
 */
package com.seldelor.app.dbase.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.MsgRecordElement;
import com.seldelor.app.elements.UserElement;

import java.util.ArrayList;

import static com.seldelor.app.dbase.sqlite.SqliteSelfStockObject.close;

/**
 * 最近聊天记录（会话列表），每个 ownerid 与 userid（好友或群）一行，保存最后一条消息、未读数、置顶(serial)、免打扰(silence)与备注
 */
public class SqliteRecordsObject {
	private static SqliteRecordsObject instance;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public static SqliteRecordsObject getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteRecordsObject(context);
		}
		return instance;
	}

	private SqliteRecordsObject(Context context) {
		dbHelper = new DatabaseHelper(context, Table.DATABASE_NAME, null, Table.DATABASE_VERSION);
		// Runs at construction, so the table exists before the first insert even on a database
		// created without it.
		createTable();
	}

	/**
	 * 创建表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS " + Table.TABLE_LAST_RECORDS
				+ " (ID INTEGER PRIMARY KEY, ownerid VARCHAR, userid VARCHAR, nickname VARCHAR, iconurl VARCHAR, usertype VARCHAR, senderid VARCHAR,"
				+ " content VARCHAR, msgtype VARCHAR, lastdate VARCHAR, unread INTEGER, remark VARCHAR, silence VARCHAR, serial VARCHAR)";
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			// A failure is only logged, so construction still succeeds.
			Log.i("TAG", "数据库（聊天记录）创建失败");
		} finally {
			close(db, null);
		}
	}

	/**
	 * 插入或更新一条会话记录：已存在时只更新对方信息、最后一条消息和未读数，置顶、免打扰与备注保持不变
	 */
	public synchronized void insertRecord(String ownerId, MsgRecordElement recEl) {
		UserElement userEl = recEl.userEl;
		MsgElement msgEl = recEl.msgEl;
		ContentValues cv = new ContentValues();
		cv.put("nickname", userEl.nickName);
		cv.put("iconurl", userEl.iconUrl);
		cv.put("usertype", userEl.userType);
		cv.put("senderid", msgEl.sender == null ? null : msgEl.sender.userId);
		cv.put("content", msgEl.content);
		cv.put("msgtype", msgEl.msgType);
		cv.put("lastdate", msgEl.lastDate);
		cv.put("unread", recEl.unread);
		db = dbHelper.getWritableDatabase();
		// Update comes first. For an owner "o1" and contact "u1" seen before, one row changes, and
		// remark, silence and serial stay as stored. For a new pair, zero rows change, so the same
		// values plus the key columns and recEl's settings are inserted. unread is overwritten
		// with recEl.unread, not added to the stored count, so the caller passes the running
		// total.
		try {
			int num = db.update(Table.TABLE_LAST_RECORDS, cv, "ownerid=? and userid=?",
					new String[] { ownerId, userEl.userId });
			if (num <= 0) {
				cv.put("ownerid", ownerId);
				cv.put("userid", userEl.userId);
				cv.put("remark", recEl.remark);
				cv.put("silence", recEl.silence);
				cv.put("serial", recEl.serial);
				db.insert(Table.TABLE_LAST_RECORDS, null, cv);
			}
		} catch (Exception e) {
			// Errors are only logged and the method returns nothing, so a caller cannot tell a
			// failed write.
			Log.i("TAG", "表（聊天记录）信息插入异常" + e.getMessage());
		} finally {
			close(db, null);
		}
	}

	/**
	 * 会话列表，置顶的在前，其余按最后消息时间倒序
	 */
	public synchronized ArrayList<MsgRecordElement> select(String ownerId) {
		// serial and lastdate are text columns, so they sort as strings: a serial of "9" ranks
		// above "10", and rows with a NULL serial fall below all others.
		return getItems("select * from " + Table.TABLE_LAST_RECORDS
				+ " where ownerid=? order by serial desc, lastdate desc", new String[] { ownerId });
	}

	public synchronized MsgRecordElement getRecord(String ownerId, String userId) {
		ArrayList<MsgRecordElement> arr = getItems("select * from " + Table.TABLE_LAST_RECORDS
				+ " where ownerid=? and userid=?", new String[] { ownerId, userId });
		// Null when no row matches; if duplicates exist, only the first one returned is used.
		return arr.size() > 0 ? arr.get(0) : null;
	}

	public synchronized int selectUnreadCount(String ownerId, String userId) {
		return count("select sum(unread) from " + Table.TABLE_LAST_RECORDS
				+ " where ownerid=? and userid=?", new String[] { ownerId, userId });
	}

	public synchronized int selectAllUnreadCount(String ownerId) {
		return count("select sum(unread) from " + Table.TABLE_LAST_RECORDS
				+ " where ownerid=?", new String[] { ownerId });
	}

	/**
	 * label 为列名，value 以文本存储；没有匹配的行时返回 false
	 */
	public synchronized boolean modify(String ownerId, String userId, String label, String value) {
		boolean result;
		db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(label, value);
			int num = db.update(Table.TABLE_LAST_RECORDS, cv, "ownerid=? and userid=?",
					new String[] { ownerId, userId });
			result = num > 0;
		} catch (Exception e) {
			e.printStackTrace();
			// An exception also yields false, after close has still run in finally; a label that
			// names no column of the table throws and so returns false.
			return false;
		} finally {
			close(db, null);
		}
		return result;
	}

	public synchronized boolean delete(String ownerId, String userId) {
		boolean result;
		db = dbHelper.getWritableDatabase();
		try {
			int num = db.delete(Table.TABLE_LAST_RECORDS, "ownerid=? and userid=?",
					new String[] { ownerId, userId });
			// True only when at least one row was removed; deleting a conversation that was never
			// stored returns false.
			result = num > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(db, null);
		}
		return result;
	}

	private int count(String sql, String[] args) {
		int count = 0;
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(sql, args);
		try {
			// An aggregate such as sum always returns exactly one row, so moveToFirst succeeds and
			// the value is read from column 0.
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		return count;
	}

	private ArrayList<MsgRecordElement> getItems(String sql, String[] args) {
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(sql, args);
		ArrayList<MsgRecordElement> arr = new ArrayList<MsgRecordElement>();
		try {
			// A row that cannot be read stops the loop, and the rows gathered so far are returned;
			// an empty result gives an empty list rather than null.
			while (c.moveToNext()) {
				UserElement userEl = new UserElement(c.getString(c.getColumnIndex("userid")),
						c.getString(c.getColumnIndex("nickname")), c.getString(c.getColumnIndex("iconurl")));
				userEl.userType = c.getString(c.getColumnIndex("usertype"));
				MsgElement msgEl = new MsgElement();
				msgEl.userEl = userEl;
				// The sender is rebuilt with only its id; its name and icon are not stored in this
				// table.
				msgEl.sender = new UserElement();
				msgEl.sender.userId = c.getString(c.getColumnIndex("senderid"));
				msgEl.content = c.getString(c.getColumnIndex("content"));
				msgEl.msgType = c.getString(c.getColumnIndex("msgtype"));
				msgEl.lastDate = c.getString(c.getColumnIndex("lastdate"));
				MsgRecordElement recEl = new MsgRecordElement(userEl, msgEl);
				recEl.unread = c.getInt(c.getColumnIndex("unread"));
				recEl.remark = c.getString(c.getColumnIndex("remark"));
				recEl.silence = c.getString(c.getColumnIndex("silence"));
				recEl.serial = c.getString(c.getColumnIndex("serial"));
				// remark and silence are copied onto the user element too, so code holding only
				// userEl sees the per-conversation settings.
				userEl.remark = recEl.remark;
				userEl.silence = recEl.silence;
				arr.add(recEl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		return arr;
	}
}
