/*
 * Stores friend entries per owner in the SQLite table seldelor_friends, where the pair of ownerid
 * and userid identifies an entry. getInstance gives one object whose constructor creates the
 * table, and every call opens the writable database into the shared db field and closes it in
 * finally. addRecord combines modify and insert into an upsert of nickname and icon. The select
 * methods return lists built by getItems, and getItem turns each row into a UserElement with an
 * index letter taken from its remark or nickname.
 */
package com.seldelor.app.dbase.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvavan.app.lib.utils.CharacterUtil;
import com.telvavan.app.lib.utils.StringTools;
import com.seldelor.app.elements.UserElement;

import java.util.ArrayList;

/**
 * 我的好友
 */
public class SqliteFriendsObject {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private static SqliteFriendsObject instance;

	/**
	 * The first call builds the object, and later calls return it and ignore their Context.
	 */
	public static SqliteFriendsObject getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteFriendsObject(context);
		}
		return instance;
	}

	private SqliteFriendsObject(Context context) {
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
				+ "seldelor_friends" + " ("
				+ "ID INTEGER PRIMARY KEY, "
				+ "ownerid VARCHAR, "//用户id
				+ "userid VARCHAR, "//好友用户id
				+ "nickname VARCHAR, "//好友昵称
				+ "iconurl VARCHAR, " //好友图像
				+ "usertype VARCHAR," //好友分组
				+ "author VARCHAR," //认证标识
				+ "remark VARCHAR," //备注
				+ "silence VARCHAR," //静默标识
				+ "created VARCHAR" //用户添加时间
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
		String sql = "DROP TABLE IF EXISTS " + "seldelor_friends";
		try {
			db.execSQL(sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			close(db, null);
		}
	}
	
	/**
	 * 已存在则更新，否则插入
	 * @param ownerId 拥有者
	 * @param bean 好友元素
	 */
	public synchronized void addRecord( String ownerId, UserElement bean ){  
		System.out.println("########"+(!modify(ownerId, bean)));
		// modify returns true when it updated a row for this owner and friend, and only when none
		// exists is a full row inserted. An existing entry therefore keeps its other columns and
		// gets only the new nickname and icon.
		if(!modify(ownerId,bean)){
			insert(ownerId,bean);
		}
	} 

	/**
	 * 插入表信息
	 */
	public synchronized void insert(String ownerId, UserElement bean) {
		db = dbHelper.getWritableDatabase();
		try {
			String sql = "insert into "
					+ "seldelor_friends"
					+ " (ownerid,userid,nickname,iconurl,usertype,author,remark,silence,created)  values(?,?,?,?,?,?,?,?,?)";

			// Arguments follow the column list: ownerId first, then the element's fields in the
			// same order.
			String[] args = new String[] { ownerId, bean.userId, bean.nickName,
					bean.iconUrl, bean.userType, bean.author, bean.remark,
					bean.silence, bean.created };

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
	 * 查询
	 * 
	 * @param ownerId 拥有者
	 * @param userType 好友分组
	 */
	public synchronized ArrayList<UserElement> select(String ownerId,String userType) {
		String sql = "select * from " + "seldelor_friends"
				+ " where ownerid=? and usertype=?";
		// Both ownerid and usertype must match exactly, so the result is one group of one owner's
		// friends.
		String[] args = new String[] { ownerId, userType };
		return getItems(sql, args);
	}
	
	/**
	 * 按备注或昵称模糊查询
	 * 
	 * @param ownerId 拥有者
	 * @param key 关键字
	 */
	public synchronized ArrayList<UserElement> matchFriends(String ownerId,String key) {
		String sql = "select * from " + "seldelor_friends"
				+ " where  ownerid=? and ((remark like ?) or (nickname like ?))";
		// The key is wrapped in % so it matches anywhere in remark or nickname, so "li" finds
		// "Alice". SQLite LIKE ignores case only for ASCII letters, and a % or _ in the key acts
		// as a wildcard.
		String[] args = new String[] {ownerId, "%"+key+"%", "%"+key+"%" };
		return getItems(sql, args);
	}

	/**
	 * 好友表信息修改
	 * @param ownerId 所有者
	 * @param userId 帐号
	 * @param label 字段名
	 * @param value 值
	 */
	public synchronized boolean modify(String ownerId, String userId,String label,String value) {
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		boolean flag = false;
		try {
			ContentValues cv = new ContentValues();            
			// label is used as the column name; a name that is not a column makes update throw,
			// which is logged, and the method returns false.
			cv.put(label, value); //key为字段名，value为值         
			String[] args = new String[] { ownerId,userId   };
			int num  = db.update("seldelor_friends", cv, "ownerid=? and userid=?", args);
			// True only if a row for this owner and friend was changed.
			if(num>0){
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表信息更新异常");
		} finally {
			close(db, c);
		}
		return flag;
	}
	
	/**
	 * 好友表信息修改
	 * @param ownerId 所有者
	 * @param userEl 好友元素 
	 */
	public synchronized boolean modify(String ownerId,  UserElement userEl) {
		db = dbHelper.getWritableDatabase();
		Cursor c = null;
		boolean flag = false;
		try {
			ContentValues cv = new ContentValues();            
			// Only nickname and iconurl are overwritten; remark, usertype and the other columns
			// keep their stored values.
			cv.put("nickname", userEl.nickName); 
			cv.put("iconurl", userEl.iconUrl); 
			String[] args = new String[] { ownerId, userEl.userId   };
			int num  = db.update("seldelor_friends", cv, "ownerid=? and userid=?", args);
			if(num>0){
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表信息更新异常");
		} finally {
			close(db, c);
		}
		return flag;
	}

	/**
	 * 删除用户
	 * @param ownerId 拥有者
	 * @param userId 需要删除的好友
	 */
	public synchronized boolean delete(String ownerId,String userId) {
		db = dbHelper.getWritableDatabase();
		// flag starts true and nothing sets it false, so the result is true whether a row was
		// removed, none matched, or the statement failed.
		boolean flag = true;
		try {
			String sql = "delete  from "  + "seldelor_friends"	+ " where ownerid=? and userid=?";
			db.execSQL(sql, new String[] { ownerId ,userId });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, null);
		}
		return flag;
	}
	
	/**
	 * 查询一个用户
	 * @param ownerId 拥有者userId
	 * @param userId 好友userId
	 */
	public synchronized UserElement getUser(String ownerId,String userId) {
		db = dbHelper.getWritableDatabase();
		 
		Cursor c=null;
		try {
			// The query runs inside try, so a failure returns null just like a missing row; only
			// the first match is used.
			c = db.rawQuery("select * from "+ "seldelor_friends"	+ " where ownerid=? and  userid= ?",	new String[] {ownerId, userId });
			if (c.moveToNext()) {
				return getItem(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		return null;
	}

	/**
	 * 查询
	 * 
	 * @param sql
	 *            sql语句
	 * @param args
	 *            参数
	 */
	private synchronized ArrayList<UserElement> getItems(String sql,String[] args) {
		db = dbHelper.getWritableDatabase();
		Cursor c = null;

		ArrayList<UserElement> arr = new ArrayList<UserElement>();
		try {
			// rawQuery is inside try, so a failing query gives the empty list instead of an
			// exception.
			c = db.rawQuery(sql, args);
			while (c.moveToNext()) {
				arr.add(getItem(c));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		System.out.println("好友列表查询结果：" + arr.size() + "\n----sql:" + sql);
		return arr;
	}

	/**
	 * 查询结果转换为UserElement
	 */
	private UserElement getItem(Cursor c) {
		UserElement bean = new UserElement();
		// The element does not carry ownerid, so callers keep track of the owner themselves.
		bean.userId = c.getString(c.getColumnIndex("userid"));
		bean.nickName = c.getString(c.getColumnIndex("nickname"));
		bean.iconUrl = c.getString(c.getColumnIndex("iconurl"));
		bean.userType = c.getString(c.getColumnIndex("usertype"));
		bean.author = c.getString(c.getColumnIndex("author"));
		bean.created = c.getString(c.getColumnIndex("created"));
		// relation gets the same fixed value for every row instead of a value read from a column.
		bean.relation = "666666";
		bean.remark = c.getString(c.getColumnIndex("remark"));
		bean.silence = c.getString(c.getColumnIndex("silence"));
		// 首字母取自备注，没有备注时取自昵称
		String str ;
		// The index letter comes from the remark, or from the nickname when the remark is empty.
		// If getSpells returns "abc", letter is "A". letter stays unset when the spelling is
		// empty.
		if(StringTools.isNull( bean.remark)){
			str = CharacterUtil.getSpells(bean.nickName);
		}else{
			str = CharacterUtil.getSpells(bean.remark);
		}
		// Without this check, substring(0, 1) would throw on an empty spelling.
		if(str.length() > 0){
			bean.letter =str.substring(0, 1).toUpperCase();
		}
		System.out.println("==========="+bean.iconUrl+" remark="+bean.remark);
		return bean;
	}

	/**
	 * 关闭连接
	 */
	private void close(SQLiteDatabase db, Cursor c) {
		// Closes the cursor before the database and skips null or already-closed handles.
		if ((c != null) && !c.isClosed()) {
			c.close();
		}
		if ((db != null) && db.isOpen()) {
			db.close();
		}
	}

}
