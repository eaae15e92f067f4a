/*
 * Opens the app's local SQLite file and lays out every table that the Sqlite*Object classes read
 * and write. onCreate runs each CREATE statement with IF NOT EXISTS. onUpgrade just calls onCreate
 * again, so a version bump only adds tables that are missing.
 */
package com.seldelor.app.dbase.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库 seldelor.db，建立各 Sqlite*Object 使用的表
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Name and version come from the caller; SqliteRecordsObject passes Table.DATABASE_NAME and
	 * Table.DATABASE_VERSION.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every table has ID INTEGER PRIMARY KEY, which SQLite fills in when an insert leaves it
		// out.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Table.TABLE_ACCOUNT + " (ID INTEGER PRIMARY KEY, userid VARCHAR, golds FLOAT, account VARCHAR, totalrise FLOAT, totaltimes INTEGER, usetimes FLOAT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Table.TABLE_BARNNER + " (ID INTEGER PRIMARY KEY, barnnerid VARCHAR, title VARCHAR, imgurl VARCHAR, tourl VARCHAR, created VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Table.TABLE_RELATION + " (ID INTEGER PRIMARY KEY, ownerid VARCHAR, userid VARCHAR, nickname VARCHAR, iconurl VARCHAR, usertype VARCHAR, author VARCHAR, remark VARCHAR, silence VARCHAR, created VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Table.TABLE_INTERACTIVE_RECORDS + " (ID INTEGER PRIMARY KEY, ownerId VARCHAR, forecastId VARCHAR, stockCode VARCHAR, stockName VARCHAR, userId VARCHAR, nickName VARCHAR, iconUrl VARCHAR, interactiveType VARCHAR, content VARCHAR, createTime VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Table.TABLE_LESSON + " (ID INTEGER PRIMARY KEY, largeid VARCHAR, smallid VARCHAR, score VARCHAR, pcount VARCHAR, open VARCHAR, passed VARCHAR)");
		// extraInfo carries no declared type, so SQLite keeps whatever value is stored without
		// converting it.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Table.TABLE_HISTORY_RECORDS + " (ID INTEGER PRIMARY KEY, ownerid VARCHAR, userid VARCHAR, senderid VARCHAR, nickname VARCHAR, iconurl VARCHAR, msgid VARCHAR, content VARCHAR, counterId VARCHAR, extraInfo, remoteuri VARCHAR, isRead VARCHAR, duration VARCHAR, lastdate VARCHAR, msgtype VARCHAR)");
		// These columns must stay in step with SqliteRecordsObject.createTable, which issues the
		// same statement for this table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Table.TABLE_LAST_RECORDS + " (ID INTEGER PRIMARY KEY, ownerid VARCHAR, userid VARCHAR, nickname VARCHAR, iconurl VARCHAR, usertype VARCHAR, senderid VARCHAR, content VARCHAR, msgtype VARCHAR, lastdate VARCHAR, unread INTEGER, remark VARCHAR, silence VARCHAR, serial VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Table.TABLE_SELF_STOCK + " (ID INTEGER PRIMARY KEY, ownerId VARCHAR, code VARCHAR, name VARCHAR, normal VARCHAR, prclose VARCHAR, time VARCHAR, serial VARCHAR)");
		// Same columns as the table above, which lets SqliteSelfAIStockObject reuse the self-stock
		// code with only the table name changed.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Table.TABLE_SELF_ai_STOCK + " (ID INTEGER PRIMARY KEY, ownerId VARCHAR, code VARCHAR, name VARCHAR, normal VARCHAR, prclose VARCHAR, time VARCHAR, serial VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Table.TABLE_STOCK_SYMBOL + " (ID INTEGER PRIMARY KEY, code VARCHAR, name VARCHAR, letter VARCHAR, city VARCHAR, market VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Tables that already exist keep their rows and their old columns; a column added to one
		// of the statements above reaches only databases where that table is created fresh.
		onCreate(db);
	}
}
