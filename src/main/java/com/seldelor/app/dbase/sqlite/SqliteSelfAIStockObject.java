/*
 * Runs the same stock-list storage as its parent against the AI table, with its own singleton, and
 * adds a method that empties that table.
 */
package com.seldelor.app.dbase.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * AI自选股（已购买AI权限的股票），表 TABLE_SELF_ai_STOCK，每个 ownerId 与 code 一行；
 * 列与读写同 SqliteSelfStockObject，只是表不同
 */
public class SqliteSelfAIStockObject extends SqliteSelfStockObject {
	private static SqliteSelfAIStockObject instance;

	public static SqliteSelfAIStockObject getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteSelfAIStockObject(context);
		}
		return instance;
	}

	private SqliteSelfAIStockObject(Context context) {
		super(context, Table.TABLE_SELF_ai_STOCK);
	}

	/**
	 * 清空全部AI自选股
	 */
	public synchronized void clear() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// A null where clause deletes every row, for every owner.
			db.delete(Table.TABLE_SELF_ai_STOCK, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, null);
		}
	}
}
