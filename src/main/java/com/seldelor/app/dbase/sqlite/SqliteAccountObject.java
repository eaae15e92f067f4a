/*
 * Persists per-user numeric figures in the SQLite table seldelor_account and matches rows by the
 * userid column. getInstance hands out one object, and its constructor builds the DatabaseHelper
 * and runs createTable before any other call. Each operation opens the writable database into the
 * shared db field, runs one statement or query, and closes it in a finally block through close.
 * Updates either overwrite a column (setAccount) or add a delta inside SQL (updateAccount,
 * updateRise, updateTimes), and reads map a row to an AccountElement through the cursor-based
 * getItem.
 */
package com.seldelor.app.dbase.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldelor.app.elements.AccountElement;

/**
 * 用户账户
 */
public class SqliteAccountObject {
	private DatabaseHelper dbHelper;
	/**
	 * Holds the connection most recently opened by a method; methods reassign it before use, and
	 * close shuts it again.
	 */
	private SQLiteDatabase db;

	private static SqliteAccountObject instance;

	/**
	 * The first call builds the object, and later calls return that same object and ignore the
	 * Context they pass.
	 */
	public static SqliteAccountObject getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteAccountObject(context);
		}
		return instance;
	}

	private SqliteAccountObject(Context context) {
		dbHelper = new DatabaseHelper(context, Table.DATABASE_NAME,
				null, Table.DATABASE_VERSION);
		// Creating the table here means the table is in place before the instance is used; IF NOT
		// EXISTS leaves existing rows untouched on later runs.
		createTable();
	}

	/**
	 * 创建表
	 */
	public void createTable() {
		db = dbHelper.getWritableDatabase();
		String sql = "CREATE TABLE IF NOT EXISTS "
				+ "seldelor_account" + " ("
				+ "ID INTEGER PRIMARY KEY, "
				+ "userid VARCHAR, " //账户id
				+ "golds FLOAT, "//金币数量
				+ "account VARCHAR, "//当前账户数量
				+ "totalrise FLOAT, " //累计涨幅
				+ "totaltimes INTEGER, " //累计次数
				+ "usetimes FLOAT" //使用频率
				+ ")" ;
		try {
			db.execSQL(sql);
			Log.i("TAG", "数据库sql语句执行成功");
		} catch (SQLException e) {
			Log.i("TAG", "数据库创建失败");
		} finally {
			close(db, null);
		}
	}

	/**
	 * 删除表
	 */
	public void dropTable() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "DROP TABLE IF EXISTS " + "seldelor_account";
		try {
			db.execSQL(sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			close(db, null);
		}
	}

	/**
	 * 插入表信息
	 */
	public synchronized void insert(AccountElement bean) {
		db = dbHelper.getWritableDatabase();
		try {
			String sql = "insert into "
					+ "seldelor_account"
					+ "(userid,golds,account,totalrise,totaltimes,usetimes) values(?,?,?,?,?,?)";
			// Numbers are turned to text with String.valueOf and bound to the placeholders in
			// column order. A second insert for the same userid adds another row, and getAccount
			// then returns only the first one found.
			String[] args = new String[] { bean.userId, String.valueOf(bean.golds),
					String.valueOf(bean.account),String.valueOf(bean.totalRise), String.valueOf(bean.totalTimes),String.valueOf(bean.useTimes)  };
			System.out.println("sql="+sql );
			 db.execSQL(sql, args);
			Log.i("TAG", "表信息插入成功");
		} catch (SQLException e) {
			Log.i("TAG", "表信息插入异常");
		} finally {
			close(db, null);
		}
	}

	/**
	 * 查询账户
	 * 
	 * @param userId
	 *            用户id
	 */
	public synchronized AccountElement getAccount(String userId) {
		String sql = "select * from " + "seldelor_account"
				+ " where userid=?";
		String[] args = new String[] { userId   };
		// Yields the first matching row as an AccountElement, or null when no row matches or the
		// query throws.
		return getItem(sql, args);
	}

	/**
	 * 帐户表信息修改
	 */
	public synchronized boolean setAccount(String userId,double account) {
		db =dbHelper.getWritableDatabase();       
		boolean flag = false;
		try {
			ContentValues cv = new ContentValues();            
			// Overwrites the stored value with the text of the new one, so 12.5 is stored as
			// "12.5" and the old value is discarded.
			cv.put("account",String.valueOf(account)); //key为字段名，value为值         
			String[] args = new String[] { userId   };
			int num  = db.update("seldelor_account", cv, "userid=?", args);  
			// True only when at least one row with this userid was changed, so an unknown userid
			// gives false.
			if(num>0){
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（帐户）信息更新异常");
		} finally {
			close(db, null);
		}
		return flag;
	}
	
	
	/**
	 * 帐户表信息修改
	 */
	public synchronized boolean updateAccount(String userId,float account) {
		Cursor c = null;
		db = dbHelper.getWritableDatabase();
		boolean flag = false;
		try {
			String sql = "update "
					+ "seldelor_account"
					+ " set account=account+? where userid=?";
			String[] args = new String[] { String.valueOf(account), userId };
			db.execSQL(sql, args);
			// execSQL reports no row count, so true means only that no exception occurred, even
			// when no row has this userid.
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表信息更新异常");
		} finally {
			close(db, c);
		}
		return flag;
	}

	
	/**
	 * 帐户表信息修改
	 */
	public synchronized boolean updateRise(String userId,float rise) {
		Cursor c = null;
		db = dbHelper.getWritableDatabase();
		boolean flag = false;
		try {
			String sql = "update "
					+ "seldelor_account"
					+ " set totalrise=totalrise+?,totaltimes=totaltimes+1 where userid=?";
			String[] args = new String[] { String.valueOf(rise), userId };
			db.execSQL(sql, args);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表信息更新异常");
		} finally {
			close(db, c);
		}
		return flag;
	}
	
	
	/**
	 * 帐户表信息修改
	 */
	public synchronized boolean updateTimes(String userId,float times) {
		Cursor c = null;
		db = dbHelper.getWritableDatabase();
		boolean flag = false;
		try {
			String sql = "update "
					+ "seldelor_account"
					+ " set usetimes=usetimes+?  where userid=?";
			System.out.println(sql);
			// Adds times to usetimes, so 4.0 with times 0.5 becomes 4.5; as in updateAccount, true
			// does not show whether a row matched.
			db.execSQL(sql, new String[] { String.valueOf(times), userId });
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表信息更新异常");
		} finally {
			close(db, c);
		}
		return flag;
	}
 

	/**
	 * 查询帐户是否存在
	 */
	public synchronized boolean isExsit(String userId) { 
		boolean isExist = false;
		db  = dbHelper.getWritableDatabase();  
		String sql = "select * from " + "seldelor_account"
				+ " where userid=?";
		Cursor c = db.rawQuery(sql, new String[] {userId });
		try { 
 			// True if at least one row has this userId. This method is synchronized, like
 			// the others.
 			while(c.moveToNext()){
				isExist =true;
			}
 		} catch (Exception e) {
			e.printStackTrace();
			Log.i("TAG", "表（帐户）信息查询异常");
		} finally {
			close(db, c);
		}
		return isExist;
	}

	/**
	 * 查询
	 * 
	 * @param sql
	 *            sql语句
	 * @param args
	 *            参数
	 */
	private synchronized AccountElement getItem(String sql, String[] args) {
		db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(sql, args);
		try {  
			// Only the first row is read, and further rows with the same userid are ignored.
			if (c.moveToNext()) {
				// Returning inside the try still runs finally, which closes the cursor after the
				// row has been copied out.
				return getItem(c);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db, c);
		}
		return null;
	}

	/**
	 * 查询结果转换为AccountElement
	 */
	private AccountElement getItem(Cursor c) {
		AccountElement bean = new AccountElement();
		// Columns are found by name, so the names must match createTable; account is read back as
		// a double although it was written as text.
		bean.userId = c.getString(c.getColumnIndex("userid"));
		bean.golds = c.getFloat(c.getColumnIndex("golds"));
		bean.account= c.getDouble(c.getColumnIndex("account"));  
		bean.totalRise = c.getFloat(c.getColumnIndex("totalrise"));
		bean.totalTimes= c.getInt(c.getColumnIndex("totaltimes"));  
		bean.useTimes= c.getFloat(c.getColumnIndex("usetimes"));  
		System.out.println(bean.toString());
		return bean;
	}

	/**
	 * 关闭连接
	 */
	private void close(SQLiteDatabase db, Cursor c) {
		// Closes the cursor before the database and skips null or already-closed handles.
		if ((c != null) && !c.isClosed()) {
			c.close();
		}
		if ((db != null) && db.isOpen()) {
			db.close();
		}
	}

}
