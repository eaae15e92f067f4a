/*
 * Holds the database file name, schema version and table names used by the SQLite stores. Both
 * stores shown pass DATABASE_NAME and DATABASE_VERSION to DatabaseHelper, so they open the same
 * database file.
 */
package com.norvoto.app.dbase.sqlite;

public class Table {
    public static final String DATABASE_NAME = "lz_trader_app.db";
    public static final int DATABASE_VERSION = 2;

    public static final String TABLE_USER = "trader_user";

    public static final String TABLE_ACCOUNT = "seldelor_account";
    public static final String TABLE_INDEX_STOCK = "self_index_stock_1";
    public static final String TABLE_INDEX_STOCK_OLD = "self_index_stock";

    public static final String TABLE_SELF_STOCK = "self_self_stock_3";
    public static final String TABLE_SELF_STOCK_OLD1 = "self_self_stock";
    public static final String TABLE_SELF_STOCK_OLD2 = "self_self_stock_1";
    public static final String TABLE_SELF_STOCK_OLD3 = "self_self_stock_2";

    public static final String TABLE_SEARCH_HISTORY = "search_history_1";
    /**
     * insert(list) in the symbol store drops and recreates the table by this name, so changing the
     * value makes it start from an empty table under the new name.
     */
    public static final String TABLE_STOCK_SYMBOL = "stock_symbol_1";

    public static final String TABLE_HOME_ROBOT_LIST = "robot_list";
    public static final String TABLE_HOME_ROBOT_PROFIT_RANK = "robot_profit_rank";
    public static final String TABLE_HOME_ROBOT_HOLD_LIST = "robot_hold_list_1";
    /**
     * The ranking store creates this table with IF NOT EXISTS on construction, so a new name gets
     * a fresh empty table.
     */
    public static final String TABLE_HOME_SIMULATION_USER_RANK = "simulation_user_rank";
    public static final String TABLE_HOME_NEWS_LIST = "news_list";
    public static final String TABLE_HOME_NEWS_READ_LIST = "news_read_list";
    public static final String TABLE_HOME_FORECAST_NEW = "forecast_new";
}
