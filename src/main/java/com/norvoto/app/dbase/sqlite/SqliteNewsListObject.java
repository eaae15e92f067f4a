/*
 * Caches the news list in the news_list table of lz_trader_app.db, following the same pattern as
 * the forecast cache. getInstance returns one shared object that creates the table when it is
 * constructed. add replaces the whole table with the given NewsElement list, and select reads all
 * rows back. Every operation opens a writable handle into the shared db field and closes it in
 * finally.
 */
package com.norvoto.app.dbase.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvoto.app.elements.NewsElement;

import java.util.ArrayList;

// 资讯新闻
public class SqliteNewsListObject {
	private static final String LOGCAT = "HOME_NEWS_LIST";	
	/**
	 * Built by the first getInstance call and reused afterwards.
	 */
	private static SqliteNewsListObject instance = null;
		
	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db = null;
	
	public static SqliteNewsListObject getInstance(Context context){
		if(instance == null){
			instance = new SqliteNewsListObject(context);
		}
		return instance;
	}
	
	private SqliteNewsListObject(Context context) {
		dbHelper = new DatabaseHelper(context,"lz_trader_app.db",null,2);
		this.createTable();
	}
	
	private void createTable(){
		//第一步获取可以读写的数据库
		db=dbHelper.getWritableDatabase();
		// newsDate has FLOAT type, so SQLite stores numeric-looking date text as a real number;
		// select reads it back with getString.
		try{
			//第二步执行创建“资讯新闻”表
			db.execSQL("CREATE TABLE IF NOT EXISTS news_list (newsId VARCHAR PRIMARY KEY, newsTitle VARCHAR, newsUrl VARCHAR, newsAuthor VARCHAR, newsDate FLOAT, newsIcon VARCHAR)");
			Log.i(LOGCAT,"表（资讯新闻）创建成功");
		}catch(SQLException e){
			Log.i(LOGCAT,"表（资讯新闻）创建异常");
		}finally{
			//第三步关闭数据库
			this.close(db, null);
		}
	}
	
	public void add(ArrayList<NewsElement> datas){
		// Only a non-empty list clears the table, so passing an empty list keeps the old rows.
		if(datas.size()>0){
			this.deleteAll();
			for(NewsElement news : datas){
				this.insert(news);
			}
		}
	}
	
	//查询
	public synchronized ArrayList<NewsElement> select() {
		//第一步获取可以读写的数据库
		db=dbHelper.getWritableDatabase();
		//第二步获取数据
		Cursor cursor=db.rawQuery("select * from news_list", null);
		// Stays partly filled if reading throws, because the catch still lets the method return
		// it.
		ArrayList<NewsElement> datas = new ArrayList<NewsElement>();
		try{
			while(cursor.moveToNext()){
				NewsElement news = new NewsElement();
				news.newsId = cursor.getString(cursor.getColumnIndex("newsId"));
				news.title = cursor.getString(cursor.getColumnIndex("newsTitle"));
				news.url = cursor.getString(cursor.getColumnIndex("newsUrl"));
				news.author = cursor.getString(cursor.getColumnIndex("newsAuthor"));
				news.date = cursor.getString(cursor.getColumnIndex("newsDate"));
				news.icon = cursor.getString(cursor.getColumnIndex("newsIcon"));
				datas.add(news);
			}
			Log.i(LOGCAT,"表（资讯新闻）信息查询成功，共"+datas.size()+"条数据");
		}catch(Exception e){
			e.printStackTrace();
			Log.i(LOGCAT,"表（资讯新闻）信息查询异常");
		}finally{			
			//第三步关闭数据库
			this.close(db, cursor);
		}
		return datas;
	}
	
	//插入新闻列表
	private synchronized void insert(NewsElement newsEle){				
		//第一步获取可以读写的数据库
		db=dbHelper.getWritableDatabase();
		try{
			// Order must match the column list of the insert below; a duplicate newsId fails the
			// primary key and is only logged.
			Object[] params={
					newsEle.newsId,
					newsEle.title,
					newsEle.url,
					newsEle.author,
					newsEle.date,
					newsEle.icon};
			//第二步执行数据库插入操作
			db.execSQL("insert into news_list(newsId,newsTitle,newsUrl,newsAuthor,newsDate,newsIcon) values(?,?,?,?,?,?)",params);
			Log.i(LOGCAT,"表（资讯新闻）信息插入成功");
		}catch(SQLException e){
			Log.i(LOGCAT,"表（资讯新闻）信息插入异常"+e.getMessage());
		}finally{
			//第三步关闭数据库
			this.close(db, null);
		}
	}
	
	// 删除全表
	private synchronized void deleteAll() {
		// 第一步获取可以读写的数据库
		db = dbHelper.getWritableDatabase();
		try {
			// 执行数据删除操作
			int row = db.delete("news_list", null, null);
			Log.i(LOGCAT, "表（资讯新闻）信息删除" + row);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(LOGCAT, "表（资讯新闻）信息删除异常" + e.getMessage());
		} finally {
			// 第三步关闭数据库
			this.close(db, null);
		}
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
