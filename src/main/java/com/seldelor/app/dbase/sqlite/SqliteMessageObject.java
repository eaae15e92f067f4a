/*
 * Persists chat messages in seldelor_chat_history, grouped by an owner id and a conversation user
 * id. insert flattens a MsgElement, its sender and its conversation UserElement into one row, and
 * getItems rebuilds them, finishing each row by passing the stored extraInfo text to
 * parseExtraInfoJson. The update methods rewrite the sender's profile fields, extraInfo, or isRead
 * on rows matched by owner plus sender or by owner plus counterId. The deletes remove a whole
 * conversation, or the rows matching a given content and lastdate. As in the lesson and
 * interaction DAOs, each call puts a writable database into the shared db field and closes it in
 * finally, and the table is created when the single instance is built.
 */
package com.seldelor.app.dbase.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldelor.app.elements.MsgElement;
import com.seldelor.app.elements.UserElement;

import java.util.ArrayList;

public class SqliteMessageObject {
	private static SqliteMessageObject instance;
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;

	public static SqliteMessageObject getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteMessageObject(context);
		}
		return instance;
	}

	private SqliteMessageObject(Context context) {
		dbHelper = new DatabaseHelper(context, Table.DATABASE_NAME, null, Table.DATABASE_VERSION);
		createTable();
	}

	/**
	 * 创建表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		// extraInfo is declared without a type, so SQLite gives it no type affinity and keeps
		// values as they are bound; every other named column is VARCHAR.
		String sql = "CREATE TABLE IF NOT EXISTS seldelor_chat_history (ID INTEGER PRIMARY KEY, ownerid VARCHAR, userid VARCHAR, senderid VARCHAR, nickname VARCHAR, iconurl VARCHAR, msgid VARCHAR,"
				+ "content VARCHAR,counterId VARCHAR,extraInfo,remoteuri VARCHAR,isRead VARCHAR,duration VARCHAR,lastdate VARCHAR,msgtype VARCHAR);";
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
		String sql = "DROP TABLE IF EXISTS seldelor_chat_history";
		try {
			db.execSQL(sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			close(db, null);
		}
	}

	/**
	 * Copies the user's nickname and iconurl onto every message this owner holds from that sender,
	 * so older rows show the current profile. Returns true if any row changed.
	 */
	public synchronized boolean modify(String ownerId, UserElement userEl) {
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put("nickname", userEl.nickName);
			cv.put("iconurl", userEl.iconUrl);
			String[] args = { ownerId, userEl.userId };
			int num = db.update("seldelor_chat_history", cv,
					"ownerid=? and senderid=?", args);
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
	 * Replaces extraInfo on the rows whose owner and counterId match. counterId has no unique
	 * constraint, so several rows may change, and any change makes the result true.
	 */
	public synchronized boolean modifyReceiptStatus(String ownerId,
			String counterId,String extraInfo) {
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put("extraInfo", extraInfo);
			String[] args = { ownerId, counterId };
			int num = db.update("seldelor_chat_history", cv,
					"ownerid=? and counterId=?", args);
			if(num>0){
				Log.i("TAG", "消息回执状态修改成功");
			}else{
				Log.i("TAG", "消息回执状态修改失败");
			}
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
	 * Writes "1" into isRead, which getItems later reads back as the number 1 through getInt.
	 */
	public synchronized boolean modifyReadStatus(String ownerId,
			String counterId) {
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			ContentValues cv = new ContentValues();
			cv.put("isRead", "1");
			String[] args = { ownerId, counterId };
			int num = db.update("seldelor_chat_history", cv,
					"ownerid=? and counterId=?", args);
			if(num>0){
				Log.i("TAG", "消息未读状态修改成功");
			}else{
				Log.i("TAG", "消息未读状态修改失败");
			}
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
	 * This method already holds the lock when it calls the synchronized getItems, which Java
	 * allows because the lock is reentrant. The query has no ORDER BY, so no row order is imposed.
	 */
	public synchronized ArrayList<MsgElement> select(String ownerId,
			String userId) {
		return getItems(
				"select * from seldelor_chat_history where  ownerid=? and userid=? ",
				new String[] { ownerId, userId });
	}

	public synchronized void insert(String ownerId, MsgElement bean) {
		db = dbHelper.getWritableDatabase();
		try {
			String sql = "insert into seldelor_chat_history "
					+ "(ownerid,userid,senderid,nickname,iconurl,msgid,content,counterId,extraInfo,remoteuri,isRead,duration,lastdate,msgtype) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// bean.userEl and bean.sender must be non-null, because a NullPointerException here is
			// not caught by the SQLException handler and reaches the caller. isRead and duration
			// become text by concatenation, so isRead 0 is stored as "0".
			String[] params = new String[] { ownerId, bean.userEl.userId,
					bean.sender.userId, bean.sender.nickName,
					bean.sender.iconUrl, bean.msgId, bean.content,
					bean.counterId,bean.extraInfo, bean.remoteUri, bean.isRead + "",
					bean.duration + "", bean.lastDate, bean.msgType };
			System.out.println("sql=" + sql);
			db.execSQL(sql, params);
			Log.i("TAG", "表（聊天记录）信息插入成功");
		} catch (SQLException e) {
			Log.i("TAG", "表信息插入异常");
		} finally {
			close(db, null);
		}

	}

	/**
	 * Returns true whenever no exception occurs, even if the conversation had no rows.
	 */
	public synchronized boolean delete(String ownerId, String userId) {
		db = dbHelper.getWritableDatabase();
		try {
			db.execSQL("delete  from seldelor_chat_history where ownerid=? and userid=?",
					new String[] { ownerId, userId });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(db, null);
		}
		return true;
	}
	
	/**
	 * Deletes every row whose content and lastdate both match, across all owners, so two identical
	 * messages with the same lastdate are both removed. Returns true if at least one row was
	 * deleted.
	 */
	public synchronized boolean deleteItem(String msgContent,String msgTime) {
		db = dbHelper.getWritableDatabase();
		try {
			int num=db.delete("seldelor_chat_history", "content=? and lastdate=?", new String[] { msgContent, msgTime });
			if(num>0){
				Log.i("TAG", "消息删除成功"+num+":"+msgTime);
			}else{
				Log.i("TAG", "消息删除失败");
			}
			return num>0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			close(db, null);
		}
	}
	

	private synchronized ArrayList<MsgElement> getItems(String sql,
			String[] param) {
		db = dbHelper.getWritableDatabase();
		// rawQuery sits outside the try, so a query failure reaches the caller instead of
		// producing an empty list.
		Cursor c = db.rawQuery(sql, param);
		ArrayList<MsgElement> arr = new ArrayList<MsgElement>();
		try {
			while (c.moveToNext()) {
				MsgElement bean = new MsgElement();
				bean.msgId = c.getString(c.getColumnIndex("msgid"));
				bean.userEl = new UserElement();
				bean.userEl.userId = c.getString(c.getColumnIndex("userid"));
				bean.sender = new UserElement();
				bean.sender.userId = c.getString(c.getColumnIndex("senderid"));
				bean.sender.nickName = c.getString(c
						.getColumnIndex("nickname"));
				bean.sender.iconUrl = c.getString(c.getColumnIndex("iconurl"));
				bean.content = c.getString(c.getColumnIndex("content"));
				bean.extraInfo = c.getString(c.getColumnIndex("extraInfo"));
				bean.remoteUri = c.getString(c.getColumnIndex("remoteuri"));
				// getInt turns the stored text, such as "1" written by modifyReadStatus, back into
				// a number.
				bean.isRead = c.getInt(c.getColumnIndex("isRead"));
				bean.duration = c.getInt(c.getColumnIndex("duration"));
				bean.lastDate = c.getString(c.getColumnIndex("lastdate"));
				bean.msgType = c.getString(c.getColumnIndex("msgtype"));
				// parseExtraInfoJson runs after all columns are copied. If it or any earlier read
				// throws, the loop stops and the rows built so far are returned.
				bean.parseExtraInfoJson(bean.extraInfo);
				System.out.println("@@@@@@@@@@@@@@"+bean.extraInfo);
				arr.add(bean);
			}
			Log.i("TAG", "表信息查询" + arr.size());
		} catch (Exception e) {
			Log.i("TAG", "表信息查询" + e.getMessage());
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		return arr;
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
