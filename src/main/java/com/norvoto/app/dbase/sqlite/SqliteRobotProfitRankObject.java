/*
 * Caches a list of RecommendStockElement stock quotes, with buy, sell, current and previous-close
 * prices, in the robot_profit_rank table, one row per stockCode. add swaps the table's whole
 * content for a non-empty list, and select reads every row back. The query has no ORDER BY, so the
 * list order is whatever SQLite returns. The class follows the same singleton, open-per-call and
 * close-in-finally pattern as the robot list caches.
 */
package com.norvoto.app.dbase.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norvoto.app.elements.RecommendStockElement;

import java.util.ArrayList;

public class SqliteRobotProfitRankObject {

	/**
	 * Created on the first getInstance call; later calls return it and ignore their Context.
	 */
	private static SqliteRobotProfitRankObject instance;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private static final String LOGCAT = "HOME_ROBOT_PROFIT_RANK";

	public static SqliteRobotProfitRankObject getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteRobotProfitRankObject(context);
		}

		return instance;
	}

	private SqliteRobotProfitRankObject(Context context) {
		dbHelper = new DatabaseHelper(context, "lz_trader_app.db", null, 2);
		createTable();
	}

	/**
	 * 创建表
	 */
	private void createTable() {
		db = dbHelper.getWritableDatabase();
		try {
			// The price columns are FLOAT here rather than VARCHAR, so they get real affinity and
			// are stored as numbers. stockCode is the primary key.
			String sql = "CREATE TABLE IF NOT EXISTS robot_profit_rank (stockCode VARCHAR PRIMARY KEY, stockName VARCHAR, marketTime VARCHAR, buyPrice FLOAT, sellPrice FLOAT, nowPrice FLOAT, preClose FLOAT, stockPresent FLOAT, time VARCHAR, annualRange FLOAT)";
			db.execSQL(sql);
			Log.i(LOGCAT, "表（首页机器人收益排名）创建成功");
		} catch (SQLException e) {
			Log.i(LOGCAT, "表（首页机器人收益排名）创建异常");
		} finally {
			close(db, null);
		}
	}

	/**
	 * 添加
	 */
	public void add(ArrayList<RecommendStockElement> obj) {
		// An empty list keeps the existing rows; otherwise the whole table is cleared before the
		// new rows go in.
		if (obj.size() > 0) {
			deleteAll();
			for (RecommendStockElement item : obj) {
				insert(item);
			}
		}

	}

	/**
	 * Returns an empty list, never null, when nothing is cached or the read fails.
	 */
	public synchronized ArrayList<RecommendStockElement> select() {
		db = dbHelper.getWritableDatabase();
		String sql = "select * from robot_profit_rank";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<RecommendStockElement> rList = new ArrayList<RecommendStockElement>();


		try {
			while (cursor.moveToNext()) {
				RecommendStockElement element = new RecommendStockElement();
				element.stockCode = cursor.getString(cursor.getColumnIndex("stockCode"));
				element.stockName = cursor.getString(cursor.getColumnIndex("stockName"));
				element.marketTime = cursor.getString(cursor.getColumnIndex("marketTime"));
				element.buyPrice = cursor.getFloat(cursor.getColumnIndex("buyPrice"));
				element.sellPrice = cursor.getFloat(cursor.getColumnIndex("sellPrice"));
				element.nowPrice = cursor.getFloat(cursor.getColumnIndex("nowPrice"));
				element.preClose = cursor.getFloat(cursor.getColumnIndex("preClose"));
				element.stockPresent = cursor.getFloat(cursor.getColumnIndex("stockPresent"));
				element.time = cursor.getString(cursor.getColumnIndex("time"));
				element.annualRange = cursor.getFloat(cursor.getColumnIndex("annualRange"));

				rList.add(element);
			}
			Log.i(LOGCAT, "表（首页机器人收益排名）信息查询成功，共" + rList.size() + "条数据");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(LOGCAT, "表（首页机器人收益排名）信息查询异常");
		} finally {
			close(db, cursor);
		}

		return rList;
	}

	private synchronized void insert(RecommendStockElement item) {
		db = dbHelper.getWritableDatabase();

		try {
			// The column list puts stockName before stockCode, and bindArgs follows that same
			// order, so the two must change together.
			String sql = "insert into robot_profit_rank(stockName,stockCode,marketTime,buyPrice,sellPrice,nowPrice,preClose,stockPresent,time,annualRange) values(?,?,?,?,?,?,?,?,?,?)";
			Object[] bindArgs = new Object[]{item.stockName, item.stockCode, item.marketTime, item.buyPrice, item.sellPrice, item.nowPrice, item.preClose, item.stockPresent, item.time, item.annualRange};
			db.execSQL(sql, bindArgs);

			Log.i(LOGCAT, "表（首页机器人收益排名）信息插入成功");
		} catch (SQLException e) {
			Log.i(LOGCAT, "表（首页机器人收益排名）信息插入异常" + e.getMessage());
		} finally {
			close(db, null);
		}
	}

	private synchronized void deleteAll() {
		db = dbHelper.getWritableDatabase();

		try {
			// A null where clause deletes every row; i is the count removed.
			int i = db.delete("robot_profit_rank", null, null);
			Log.i(LOGCAT, "表（首页机器人收益排名）信息删除" + i);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(LOGCAT, "表（首页机器人收益排名）信息删除异常" + e.getMessage());
		} finally {
			close(db, null);
		}

	}

	/**
	 * Closes the cursor first, then the database, skipping any handle that is null or already
	 * closed.
	 */
	private void close(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
		}
	}
}
