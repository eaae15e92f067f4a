/*
 * Records which news items each user has read, in the news_read_list table of lz_trader_app.db.
 * add first asks isHaveRecord whether the user and news pair is already stored, and inserts it
 * only if not. isHaveRecord is also public for direct lookups. Each call opens and closes its own
 * writable handle.
 */
package com.norvoto.app.dbase.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvavan.app.lib.utils.Encrypt;

// 资讯阅读记录表
public class SqliteNewsReadListObject {
	private static final String LOGCAT = "HOME_NEWS_READ_LIST";	
	private static SqliteNewsReadListObject instance = null;
		
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;
	
	public static SqliteNewsReadListObject getInstance(Context context){
		if(instance == null){
			instance = new SqliteNewsReadListObject(context);
		}
		return instance;
	}
	
	private SqliteNewsReadListObject(Context context) {
		//第一步建立数据库
		dbHelper = new DatabaseHelper(context,"lz_trader_app.db",null,2);
		this.createTable();
	}
	
	private void createTable(){
		//第一步获取可以读写的数据库
		db=dbHelper.getWritableDatabase();
		//第二步执行创建“资讯阅读记录”表
		try{
			db.execSQL("CREATE TABLE IF NOT EXISTS news_read_list (readId VARCHAR PRIMARY KEY, userId VARCHAR, newsId VARCHAR)");
			Log.i(LOGCAT,"表（资讯阅读记录）创建成功");
		}catch(SQLException e){
			Log.i(LOGCAT,"表（资讯阅读记录）创建异常");
		}finally{		
			//第三步关闭数据库
			this.close(db, null);
		}
	}
	
	public void add(String userId, String newsId){
		// The lookup prevents a second insert of the same pair, which would fail the readId
		// primary key.
		if(!this.isHaveRecord(userId, newsId)){
			System.out.println("--新闻标识为已读--");
			this.insert(userId, newsId);
		}
	}
	
	// 插入
	private synchronized void insert(String userId, String newsId) {
		// 第一步获取可以读写的数据库
		db = dbHelper.getWritableDatabase();
		try {
			// readId is the Encrypt.md5 hash of userId followed directly by newsId, so one pair
			// always gives one key; pairs such as "ab"+"c" and "a"+"bc" also give the same key.
			Object[] params = { Encrypt.md5(userId+newsId), userId, newsId };
			// 第二步执行数据库插入操作
			db.execSQL("insert into news_read_list(readId,userId,newsId) values(?,?,?)", params);
			Log.i(LOGCAT, "表（资讯阅读记录）信息插入成功");
		} catch (SQLException e) {
			Log.i(LOGCAT, "表（资讯阅读记录）信息插入异常" + e.getMessage());
		} finally {
			// 第三步关闭数据库
			this.close(db, null);
		}
	}
	
	public boolean isHaveRecord(String userId, String newsId){
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from news_read_list where userId=? and newsId=?", new String[]{userId, newsId});
		boolean isHaveRecord = false;
		try{		
			// Any matching row makes the result true; no rows leave it false.
			while(cursor.moveToNext()){
				isHaveRecord = true;
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.i("TAG","表(搜索记录）信息查询异常");
		}finally{
			this.close(db, cursor);
		}
		return isHaveRecord;
	}
	
	private void close(SQLiteDatabase db,Cursor cursor){
		if(cursor != null && !cursor.isClosed()){
			cursor.close();	
		}
		if(db != null && db.isOpen()){
			db.close();		
		}
	}
}
