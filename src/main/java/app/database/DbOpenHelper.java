package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens lz_trader_app.db for the app.database DAOs. norvoto's DatabaseHelper shares the same file
 * at version 2, so this helper opens it at version 2 as well, whatever version a DAO passes;
 * opening it lower would fail with a downgrade. Each DAO creates its own table in its
 * constructor, except StockDao, whose table is made here: stock_symbol_1, the symbol table the
 * start saves through the other helper (same columns as there). That runs on every open, because
 * the file may have been created by the other helper.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 2;

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, Math.max(version, DATABASE_VERSION));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS stock_symbol_1 (stockcode VARCHAR PRIMARY KEY, stockname VARCHAR,single VARCHAR, stocktype VARCHAR, gcode VARCHAR, area VARCHAR, industry VARCHAR, ontime VARCHAR, stopDate VARCHAR, reopenDate VARCHAR, pinyin VARCHAR, letter VARCHAR)");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
