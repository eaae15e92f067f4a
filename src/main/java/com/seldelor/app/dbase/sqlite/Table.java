/*
 * Holds the database file name, schema version and table names shared by the SQLite access
 * classes.
 */
package com.seldelor.app.dbase.sqlite;

public class Table {
	public final static String DATABASE_NAME="seldelor.db";
	/**
	 * Passed with DATABASE_NAME to each DatabaseHelper built by these classes, so their tables
	 * live in one file at one version.
	 */
	public final static int DATABASE_VERSION=1;
	public static final String TABLE_ACCOUNT="seldelor_account";
	public static final String TABLE_RELATION="seldelor_friends";
	public static final String TABLE_HISTORY_RECORDS="seldelor_chat_history";
	public static final String TABLE_LAST_RECORDS="seldelor_last_records";
	public static final String TABLE_INTERACTIVE_RECORDS="tragergem_interactive_records";
	public static final String TABLE_BARNNER="seldelor_barnner";
	public static final String TABLE_STOCK_SYMBOL="stock_symbol";
	public static final String TABLE_SELF_STOCK="self_stock";
	public static final String TABLE_SELF_ai_STOCK="self_ai_stock";
	//课程表
	public static final String TABLE_LESSON="seldelor_lesson";
}
