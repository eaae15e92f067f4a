/*
 * Keeps the stock symbol list in a local SQLite table and answers lookups against it. insert(list)
 * drops the table, recreates it and fills it in one transaction. addSymbol adds or partly updates
 * a single row, choosing insert or modify through an existence check. All reads go through
 * getItems, which maps each row to a SymbolElement. Every method that touches the database reopens
 * it, keeps it in the shared db field and closes it in its finally block.
 */
package com.norvoto.app.dbase.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvavan.app.lib.utils.StringTools;
import com.norvoto.app.elements.SymbolElement;

import java.util.ArrayList;

public class SqliteStockSymbolObject {

    private static SqliteStockSymbolObject instance = null;
    private DatabaseHelper dbHelper = null;
    private SQLiteDatabase db = null;

    public static SqliteStockSymbolObject getInstance(Context context) {
        if (null == instance) {
            instance = new SqliteStockSymbolObject(context);
        }
        return instance;
    }

    /**
     * No table is created here, and within this class only insert(list) creates the symbol table.
     */
    private SqliteStockSymbolObject(Context context) {
        dbHelper = new DatabaseHelper(context, Table.DATABASE_NAME, null, Table.DATABASE_VERSION);
    }

    /**
     * The name is joined into the SQL text as it is, so it must be a plain table name such as a
     * Table constant. A SQL error is printed and swallowed.
     */
    public void dropTable(String tradename) {
        db = dbHelper.getWritableDatabase();
        String sql = "DROP TABLE IF EXISTS " + tradename;
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            this.close(db, null);
        }
    }

    /**
     * Upsert by stockcode. A new code gets every column, while an existing one gets only the four
     * columns modify writes, so single, stocktype, gcode, area, industry, ontime and pinyin keep
     * their stored values. Being synchronized, no other method of this instance runs between the
     * check and the write.
     */
    public synchronized void addSymbol(SymbolElement element) {
        if (!isExist(element)) {
            insert(element);
        } else {
            modify(element);
        }
    }

    /**
     * Counts the rows with this stockcode. An exception during the query leaves count at 0, so the
     * element is reported as absent and addSymbol attempts an insert.
     */
    private synchronized boolean isExist(SymbolElement element) {
        db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        int count = 0;
        boolean bResult = true;
        try {
            String sql = "select * from " + Table.TABLE_STOCK_SYMBOL + " where stockcode =?";
            String[] selectionArgs = new String[]{element.stockcode};
            cursor = db.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                count++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.close(db, cursor);
        }
        if (count <= 0) {
            bResult = false;
        }
        return bResult;
    }

    private synchronized void insert(SymbolElement element) {
        db = dbHelper.getWritableDatabase();
        String sql = "insert into " + Table.TABLE_STOCK_SYMBOL + "(stockcode,stockname,single,stocktype,gcode,area,industry,ontime,stopDate,reopenDate,pinyin,letter)  values(?,?,?,?,?,?,?,?,?,?,?,?)";
        try {
            String[] bindArgs = {element.stockcode, element.stockname, element.single, element.stockType, element.gcode, element.area, element.industry, element.ontime, element.stopDate, element.reopenDate, element.pinyin, element.letter};
            db.execSQL(sql, bindArgs);
            Log.i("TAG", "表信息插入成功");
        } catch (SQLException e) {
            // A SQLException, including the constraint failure from a duplicate stockcode once the
            // column is a primary key, is logged and swallowed, so the caller is not told the row
            // was skipped.
            Log.i("TAG", "表信息插入异常");
        } finally {
            this.close(db, null);
        }
    }

    /**
     * Returns true only when at least one row with this stockcode was updated. A code that is not
     * stored, or an exception, gives false.
     */
    public synchronized boolean modify(SymbolElement element) {
        db = dbHelper.getWritableDatabase();
        boolean bResult = false;
        try {
            ContentValues values = new ContentValues();
            // Only these four columns change, and a null field in element writes NULL into its
            // column.
            values.put("stockname", element.stockname);
            values.put("stopDate", element.stopDate);
            values.put("reopenDate", element.reopenDate);
            values.put("letter", element.letter);

            String whereClause = "stockcode =?";
            String[] whereArgs = new String[]{element.stockcode};
            bResult = db.update(Table.TABLE_STOCK_SYMBOL, values, whereClause, whereArgs) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "表信息更新异常");
        } finally {
            this.close(db, null);
        }
        return bResult;
    }

    /**
     * market must be non-null because equals is called on it. CN limits gcode to sz, sh or bj, and
     * US limits it to us. Any other market returns null rather than an empty list.
     */
    public synchronized ArrayList<SymbolElement> match(String key, String market) {
        System.out.println(" match key=" + key);
        ArrayList<SymbolElement> list = null;
        if (market.equals("CN")) {
            // Substring search on code, name or letter, ordered by stockcode. limit 0,25 means
            // offset 0 and at most 25 rows. For key "60" each pattern is "%60%", so a code such as
            // 600000 matches. Percent and underscore in key also act as wildcards because key is
            // not escaped.
            String sql = "select * from " + Table.TABLE_STOCK_SYMBOL + " where ((gcode = 'sz') or (gcode = 'sh') or (gcode = 'bj')) and ((stockcode like ?) or (stockname like ?) or (letter like ?)) " + " order by stockcode ASC limit 0,25";
            String[] selectionArgs = new String[]{"%" + key + "%", "%" + key + "%", "%" + key + "%"};
            list = getItems(sql, selectionArgs);
        } else if (market.equals("US")) {
            String sql = "select * from " + Table.TABLE_STOCK_SYMBOL + " where gcode = 'us' and ((stockcode like ?) or (stockname like ?) or (letter like ?)) " + " order by stockcode ASC limit 0,25";
            String[] selectionArgs = new String[]{"%" + key + "%", "%" + key + "%", "%" + key + "%"};
            list = getItems(sql, selectionArgs);
        }
        return list;
    }

    /**
     * Returns null instead of an empty list when no symbol has this type, so callers must check
     * for null.
     */
    public synchronized ArrayList<SymbolElement> findByType(String type) {
        String sql = "select * from " + Table.TABLE_STOCK_SYMBOL + " where stocktype = ?";
        String[] selectionArgs = new String[]{type};
        ArrayList<SymbolElement> list = getItems(sql, selectionArgs);
        if (list.size() <= 0) {
            return null;
        }
        return list;
    }

    /**
     * Returns the first matching row or null. After insert(list) stockcode is the primary key, so
     * at most one row can match.
     */
    public synchronized SymbolElement find(String stockcode) {
        String sql = "select * from " + Table.TABLE_STOCK_SYMBOL + " where stockcode = ?";
        String[] selectionArgs = new String[]{stockcode};
        ArrayList<SymbolElement> list = getItems(sql, selectionArgs);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same null-for-empty rule as findByType, covering the whole table.
     */
    public synchronized ArrayList<SymbolElement> get() {
        String sql = "select * from " + Table.TABLE_STOCK_SYMBOL;
        ArrayList<SymbolElement> list = getItems(sql, null);
        if (list.size() > 0) {
            return list;
        } else {
            return null;
        }
    }

    /**
     * Full reload. The table is dropped and recreated, then every element is inserted, all in one
     * transaction. An empty list therefore leaves an empty table.
     */
    public synchronized boolean insert(ArrayList<SymbolElement> list) {
        db = dbHelper.getWritableDatabase();
        try {
            // One transaction avoids a separate commit per row on large symbol lists, and a failed
            // reload rolls back the drop as well, so the previous symbols stay.
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS " + Table.TABLE_STOCK_SYMBOL);
            // stockcode is PRIMARY KEY, so a duplicate code in the list throws. That rolls back
            // the whole reload and the method returns false.
            String sqlTable = "CREATE TABLE IF NOT EXISTS " + Table.TABLE_STOCK_SYMBOL + " (stockcode VARCHAR PRIMARY KEY, stockname VARCHAR,single VARCHAR, stocktype VARCHAR, gcode VARCHAR, area VARCHAR, industry VARCHAR, ontime VARCHAR, stopDate VARCHAR, reopenDate VARCHAR, pinyin VARCHAR, letter VARCHAR);";
            db.execSQL(sqlTable);
            for (SymbolElement element : list) {
                String sql = "insert into " + Table.TABLE_STOCK_SYMBOL + "(stockcode,stockname,single,stocktype,gcode,area,industry,ontime,stopDate,reopenDate,pinyin,letter)  values(?,?,?,?,?,?,?,?,?,?,?,?)";
                String[] bindArgs = {element.stockcode, element.stockname, element.single, element.stockType, element.gcode, element.area, element.industry, element.ontime, element.stopDate, element.reopenDate, element.pinyin, element.letter};
                db.execSQL(sql, bindArgs);
            }
            Log.i("TAG", "数据库全局插入完成");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // finally still runs before false is returned. Because setTransactionSuccessful was
            // skipped, endTransaction rolls back the drop, the create and the inserts.
            return false;
        } finally {
            Log.i("TAG", "数据库全局插入执行成功");
            db.endTransaction();
            this.close(db, null);
        }
        // Reached only after the loop finished and the transaction was marked successful, so true
        // means the new list was committed.
        return true;
    }

    /**
     * Shared reader for every query method. rawQuery runs before the try, so an error from the
     * query itself propagates to the caller. An error while reading rows is printed, and the rows
     * read so far are returned. Columns are looked up by name, so the order of the select list
     * does not matter.
     */
    private synchronized ArrayList<SymbolElement> getItems(String sql, String[] selectionArgs) {
        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        ArrayList<SymbolElement> list = new ArrayList<SymbolElement>();
        try {
            while (cursor.moveToNext()) {
                SymbolElement element = new SymbolElement();
                element.stockcode = cursor.getString(cursor.getColumnIndex("stockcode"));
                element.stockname = cursor.getString(cursor.getColumnIndex("stockname"));
                element.single = cursor.getString(cursor.getColumnIndex("single"));
                element.stockType = cursor.getString(cursor.getColumnIndex("stocktype"));
                String gcodetemp = cursor.getString(cursor.getColumnIndex("gcode"));
                if (StringTools.isNull(gcodetemp)) {
                    // Symbols without a market code default to Shenzhen
                    element.gcode = "sz";
                } else {
                    element.gcode = cursor.getString(cursor.getColumnIndex("gcode"));
                }
                element.area = cursor.getString(cursor.getColumnIndex("area"));
                element.industry = cursor.getString(cursor.getColumnIndex("industry"));
                element.ontime = cursor.getString(cursor.getColumnIndex("ontime"));
                element.stopDate = cursor.getString(cursor.getColumnIndex("stopDate"));
                element.reopenDate = cursor.getString(cursor.getColumnIndex("reopenDate"));
                element.pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                element.letter = cursor.getString(cursor.getColumnIndex("letter"));
                list.add(element);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.close(db, cursor);
        }
        return list;
    }

    private void close(SQLiteDatabase db, Cursor cursor) {
        // The cursor is closed before the database it was read from.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
