/*
 * Keeps a fixed list of CREATE statements and runs all of them, in list order, through one private
 * method from the three SQLiteOpenHelper callbacks. Once a writable database is open, every listed
 * table exists. Nothing is dropped or altered, so a version rise only adds tables the file lacks.
 */
package com.norvoto.app.dbase.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database file for the Sqlite*Object classes. Another helper opens the same file
 * at the same version, so whichever opens it first creates the file: the tables are made with
 * IF NOT EXISTS on create, on upgrade and on every open.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Each entry is a complete statement run as written. Editing the columns of a table here has
     * no effect on files that already hold that table, because IF NOT EXISTS skips the whole
     * statement.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS " + Table.TABLE_ACCOUNT + " (ID INTEGER PRIMARY KEY, userid VARCHAR, golds FLOAT, account VARCHAR, totalrise FLOAT, totaltimes INTEGER, updateTime VARCHAR,isUpload VARCHAR,gameId VARCHAR,profit, FlOAT,usetimes FLOAT)",
            "CREATE TABLE IF NOT EXISTS " + Table.TABLE_INDEX_STOCK + " (ID INTEGER PRIMARY KEY, stockcode VARCHAR, stockname VARCHAR, gcode VARCHAR, close VARCHAR, prclose VARCHAR, time VARCHAR, sequence VARCHAR)",
            "CREATE TABLE IF NOT EXISTS " + Table.TABLE_HOME_FORECAST_NEW + " (forecastId VARCHAR PRIMARY KEY, stockCode VARCHAR, stockName VARCHAR, createTimeLong VARCHAR, forecastPercent FLOAT, forecastTime VARCHAR, surplusTime VARCHAR, forecastPrice VARCHAR, forecastStatus VARCHAR, userId VARCHAR, userNick VARCHAR, userIcon VARCHAR)",
            "CREATE TABLE IF NOT EXISTS " + Table.TABLE_HOME_NEWS_LIST + " (newsId VARCHAR PRIMARY KEY, newsTitle VARCHAR, newsUrl VARCHAR, newsAuthor VARCHAR, newsDate FLOAT, newsIcon VARCHAR)",
            "CREATE TABLE IF NOT EXISTS " + Table.TABLE_HOME_NEWS_READ_LIST + " (readId VARCHAR PRIMARY KEY, userId VARCHAR, newsId VARCHAR)",
            "CREATE TABLE IF NOT EXISTS " + Table.TABLE_HOME_ROBOT_HOLD_LIST + " (robotId VARCHAR, stockCode VARCHAR, stockName VARCHAR, holdNumber VARCHAR, buyPrice VARCHAR, nowPrice VARCHAR, openPrice VARCHAR, buyDate VARCHAR)",
            "CREATE TABLE IF NOT EXISTS " + Table.TABLE_HOME_ROBOT_LIST + " (robotId VARCHAR PRIMARY KEY, robotName VARCHAR, robotHoldingDate VARCHAR, robotHoldNumber VARCHAR, robotProfitToday VARCHAR, robotProfitAll VARCHAR, robotStartQuota VARCHAR, robotMarketValue VARCHAR, robotIcon VARCHAR)",
            "CREATE TABLE IF NOT EXISTS " + Table.TABLE_HOME_ROBOT_PROFIT_RANK + " (stockCode VARCHAR PRIMARY KEY, stockName VARCHAR, marketTime VARCHAR, buyPrice FLOAT, sellPrice FLOAT, nowPrice FLOAT, preClose FLOAT, stockPresent FLOAT, time VARCHAR, annualRange FLOAT)",
            "CREATE TABLE IF NOT EXISTS " + Table.TABLE_SEARCH_HISTORY + " (stockcode VARCHAR PRIMARY KEY, stockname VARCHAR,single VARCHAR, stocktype VARCHAR, gcode VARCHAR, area VARCHAR, industry VARCHAR, serial VARCHAR)",
            "CREATE TABLE IF NOT EXISTS " + Table.TABLE_SELF_STOCK + " (ID INTEGER PRIMARY KEY, userid VARCHAR, stockcode VARCHAR, stockname VARCHAR, close VARCHAR, gcode VARCHAR, prclose VARCHAR, signalstate VARCHAR, signaltime VARCHAR, time VARCHAR, sequence VARCHAR)",
            "CREATE TABLE IF NOT EXISTS " + Table.TABLE_HOME_SIMULATION_USER_RANK + "(stockCode VARCHAR, stockName VARCHAR, buyPrice FLOAT, nowPrice FLOAT, preClose FLOAT, userId VARCHAR, userIcon VARCHAR, userNick VARCHAR)",
            "CREATE TABLE IF NOT EXISTS " + Table.TABLE_STOCK_SYMBOL + " (stockcode VARCHAR PRIMARY KEY, stockname VARCHAR,single VARCHAR, stocktype VARCHAR, gcode VARCHAR, area VARCHAR, industry VARCHAR, ontime VARCHAR, stopDate VARCHAR, reopenDate VARCHAR, pinyin VARCHAR, letter VARCHAR)"
    };

    /**
     * The name and version are only passed on. SQLiteOpenHelper opens the file lazily on the first
     * getWritableDatabase or getReadableDatabase call, and the callbacks below run at that point.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the file has no stored version yet, that is, when it is new.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when the stored version is below the one given to the constructor. Since every
        // statement is idempotent, re-running the full list is the whole upgrade, and no rows are
        // migrated.
        createTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // onOpen is called after onCreate or onUpgrade, so on a new file the list runs twice; the
        // second pass does nothing because the tables exist.
        super.onOpen(db);
        // A file first made by the other helper lacks these tables until here.
        if (!db.isReadOnly()) {
            // A read-only handle cannot execute CREATE statements, so a database opened that way
            // is left as it is.
            createTables(db);
        }
    }

    private void createTables(SQLiteDatabase db) {
        // execSQL throws on a failing statement, which ends the loop, so any tables later in the
        // list are not created on that pass.
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
    }
}
