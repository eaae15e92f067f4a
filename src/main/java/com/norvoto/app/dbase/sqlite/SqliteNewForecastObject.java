/*
 * Keeps a local copy of the latest forecast list in the forecast_new table of lz_trader_app.db.
 * getInstance builds one shared object whose constructor makes sure the table exists. add replaces
 * the table contents with the given elements, and select reads every row back into ForecastElement
 * objects. Every method shares the db field: it opens a writable handle, does its work and closes
 * the handle in finally, so no connection stays open between calls.
 */
package com.norvoto.app.dbase.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvoto.app.elements.ForecastElement;

import java.util.ArrayList;

// “最新预测”本地缓存表
public class SqliteNewForecastObject {
	private static final String LOGCAT = "HOME_FORECAST_NEW";	
	/**
	 * Created by the first getInstance call; any context passed to later calls is ignored.
	 */
	private static SqliteNewForecastObject instance = null;
		
	private DatabaseHelper dbHelper = null;
	/**
	 * Handle of the operation in progress; each method reassigns it from dbHelper and closes it
	 * before returning.
	 */
	private SQLiteDatabase db = null;
	
	
	public static SqliteNewForecastObject getInstance(Context context){
		if(instance == null){
			instance = new SqliteNewForecastObject(context);
		}
		return instance;
	}
	
	private SqliteNewForecastObject(Context context) {
		// Version 2 of the same database file that the other sqlite cache classes in this package
		// open.
		dbHelper = new DatabaseHelper(context,"lz_trader_app.db",null,2);
		this.createTable();
	}
		
	private void createTable(){
		//第一步获取可以读写的数据库
		db=dbHelper.getWritableDatabase();
		// IF NOT EXISTS makes this harmless when the table already exists.
		try{
			//第二步执行创建“最新预测”表
			db.execSQL("CREATE TABLE IF NOT EXISTS forecast_new (forecastId VARCHAR PRIMARY KEY, stockCode VARCHAR, stockName VARCHAR, createTimeLong VARCHAR, forecastPercent FLOAT, forecastTime VARCHAR, surplusTime VARCHAR, forecastPrice VARCHAR, forecastStatus VARCHAR, userId VARCHAR, userNick VARCHAR, userIcon VARCHAR)");
			Log.i(LOGCAT,"表（最新预测）创建成功");
		}catch(SQLException e){
			Log.i(LOGCAT,"表（最新预测）创建异常");
		}finally{		
			//第三步关闭数据库
			this.close(db, null);
		}
	}
	
	public void add(ArrayList<ForecastElement> datas){
		// An empty list leaves the cached rows untouched, so it never erases the previous copy.
		if(datas.size()>0){
			this.deleteAll();
			// Each row is written by its own insert call with its own open and close; a row that
			// fails is logged and the remaining rows are still written.
			for(ForecastElement object : datas){
				this.insert(object);
			}
		}
	}
	
	//查询
	public synchronized ArrayList<ForecastElement> select() {
		//第一步获取可以读写的数据库
		db=dbHelper.getWritableDatabase();
		//第二步获取数据
		Cursor cursor=db.rawQuery("select * from forecast_new", null);
		// If reading throws partway through, the rows collected so far are still returned.
		ArrayList<ForecastElement> datas = new ArrayList<ForecastElement>();
		try{
			while(cursor.moveToNext()){
				ForecastElement element = new ForecastElement();
				element.forecastId = cursor.getString(cursor.getColumnIndex("forecastId"));
				element.stockCode = cursor.getString(cursor.getColumnIndex("stockCode"));
				element.stockName = cursor.getString(cursor.getColumnIndex("stockName"));
				element.createTimeLong = cursor.getString(cursor.getColumnIndex("createTimeLong"));
				
				element.forecastPercent = cursor.getFloat(cursor.getColumnIndex("forecastPercent"));
				// forecastPrice is declared VARCHAR but is read with getFloat, and insert writes
				// the numeric field back into it.
				element.forecastPrice = cursor.getFloat(cursor.getColumnIndex("forecastPrice"));
				element.forecastStatus = cursor.getString(cursor.getColumnIndex("forecastStatus"));
				// The forecastTime and surplusTime columns hold the day counts endDay and
				// surplusDay, read back as ints.
				element.endDay = cursor.getInt(cursor.getColumnIndex("forecastTime"));
				element.surplusDay = cursor.getInt(cursor.getColumnIndex("surplusTime"));
				
				element.forecastUser.userId = cursor.getString(cursor.getColumnIndex("userId"));
				element.forecastUser.nickName = cursor.getString(cursor.getColumnIndex("userNick"));
				element.forecastUser.iconUrl = cursor.getString(cursor.getColumnIndex("userIcon"));
				datas.add(element);
			}
			Log.i(LOGCAT,"表（最新预测）信息查询成功，共"+datas.size()+"条数据");
		}catch(Exception e){
			e.printStackTrace();
			Log.i(LOGCAT,"表（最新预测）信息查询异常");
		}finally{		
			//第三步关闭数据库
			this.close(db, cursor);
		}
		return datas;
	}
	
	//插入最新预测
	private synchronized void insert(ForecastElement dataElement){				
		//第一步获取可以读写的数据库
		db=dbHelper.getWritableDatabase();
		// A row whose forecastId already exists breaks the primary key; the SQLException is caught
		// and only logged.
		try{
			// Values must follow the column order of the insert statement below, where stockName
			// comes before stockCode.
			Object[] params={
					dataElement.forecastId,
					dataElement.stockName,
					dataElement.stockCode,
					dataElement.createTimeLong,
					
					dataElement.forecastPercent,
					dataElement.endDay,
					dataElement.surplusDay,
					dataElement.forecastPrice,
					dataElement.forecastStatus,
					
					dataElement.forecastUser.userId,
					dataElement.forecastUser.nickName,
					dataElement.forecastUser.iconUrl};
			//第二步执行数据库插入操作
			db.execSQL("insert into forecast_new(forecastId,stockName,stockCode,createTimeLong,forecastPercent,forecastTime,surplusTime,forecastPrice,forecastStatus,userId,userNick,userIcon) values(?,?,?,?,?,?,?,?,?,?,?,?)",params);
			Log.i(LOGCAT,"表（最新预测）信息插入成功");
		}catch(SQLException e){
			Log.i(LOGCAT,"表（最新预测）信息插入异常"+e.getMessage());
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
			int row = db.delete("forecast_new", null, null);
			Log.i(LOGCAT, "表（最新预测）信息删除" + row);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(LOGCAT, "表（最新预测）信息删除异常" + e.getMessage());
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
