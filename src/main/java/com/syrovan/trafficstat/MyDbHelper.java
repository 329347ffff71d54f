/*
 * Wraps one process-wide SQLiteOpenHelper for the traffic_statistics table, which stores mobile
 * and Wi-Fi receive and transmit counts per day. getInstance builds the instance lazily from
 * MyApplication.mContext. query, insert, update, delete and insertUpdate each fetch the writable
 * database again through the shared helper, and the write methods turn the platform result into a
 * boolean. destory closes the helper and drops the singleton, so the next getInstance creates a
 * fresh one.
 */
package com.syrovan.trafficstat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

/**
 * 数据库操作基类
 *
 */
public class MyDbHelper {
	private static final String TAG = "MyDbHelper";
	public static int RETRY_COUNT = 3;	// 对于插入，更新和删除，失败重试次数
	public static String DATABASE_NAME = "trafficdata.db";
	public static String DATABASE_PATH = "/data/data/com.syrovan.client/databases/" + DATABASE_NAME;
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, which discards all stored
	 * traffic.
	 */
	private static final int DATABASE_VERSION = 3;

	// Creation SQLite statement
	private static final String DATABASE_CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS traffic_statistics ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ "mobile_rx LONG DEFAULT 0 NOT NULL, "
			+ "mobile_tx LONG DEFAULT 0 NOT NULL, "
			+ "wifi_rx LONG DEFAULT 0 NOT NULL, "
			+ "wifi_tx LONG DEFAULT 0 NOT NULL, "
			+ "day LONG NOT NULL "
			+ " )";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_TABLE_SQL);
			Log.i(TAG, "DB onCreate");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS traffic_statistics");
			db.execSQL(DATABASE_CREATE_TABLE_SQL);
			Log.i(TAG, "DB onUpgrade");
		}
	}

	private static MyDbHelper myDbHelper;
	/**
	 * Static, so each new instance overwrites it, and static methods such as ClearData rely on
	 * getInstance having run first.
	 */
	private static DatabaseHelper dbHelper;
	private SQLiteDatabase mDb;

	private MyDbHelper(Context ctx) {
		dbHelper = new DatabaseHelper(ctx);
	}

	public synchronized static void destory() {
		if (myDbHelper != null) {
			myDbHelper.close();
			myDbHelper = null;
		}
	}

	/** 获取实例，不存在时创建 */
	public synchronized static MyDbHelper getInstance()
	{
		if (myDbHelper == null)
		{
			myDbHelper = new MyDbHelper(MyApplication.mContext);
		}
		return myDbHelper;
	}

	/** 打开可写数据库并记录日志，不删除数据 */
	public static void ClearData()
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db != null)
		{
			Log.i(TAG, "DB clear All ");
		}
	}

	/** 判断数据库文件是否存在 */
	public static boolean exists() {
		File file = new File(DATABASE_PATH);
		return file.exists();
	}

	/** 获取数据库连接 */
	public SQLiteDatabase getDb() {
		mDb = dbHelper.getWritableDatabase();	//获取可操作数据库
		return mDb;
	}

	/** 关闭数据库连接 */
	public void close() {
		// Exceptions from either close are printed and swallowed, so destory still clears the
		// singleton.
		try {
			dbHelper.close();
			mDb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------- 数据查询 ---------------- //
	/**
	 * 查询数据
	 *
	 * @param sql
	 *            SQL语句
	 * @param selectionArgs
	 *            sql语句中的问号，用selectionArgs中的数据替换
	 * */
	public Cursor query(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();	//获取可操作数据库
		if(mDb != null)
		{
			cursor = mDb.rawQuery(sql, selectionArgs);
		}
		return cursor;
	}

	// ---------------- 数据插入 ---------------- //
	/** 插入一条数据 */
	public boolean insert(String table, String nullColumnHack, ContentValues cv) {
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();	//获取可操作数据库
		if(mDb != null)
		{
			// SQLiteDatabase.insert returns -1 on failure, so any row id of 0 or more counts as
			// success.
			return mDb.insert(table, nullColumnHack, cv) > -1;
		}
		return false;
	}

	// ---------------- 数据更新 ---------------- //
	/** 更新数据 */
	public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();	//获取可操作数据库
		if(mDb != null)
		{
			// Also false when no row matched, not only on error.
			return mDb.update(table, values, whereClause, whereArgs) > 0;
		}
		return false;
	}

	/** 若条件对应的数据已存在则更新，否则插入  */
	public boolean insertUpdate(String table, ContentValues cv, String whereClause, String[] selectionArgs) {//更新时要注明其条件
		if (whereClause != null) {//有条件时先尝试向修改表中的特定数据
			Cursor cursor = null;
			try {
				// Existence is checked with a SELECT on the same whereClause: with "day=123", an
				// existing row for that day is updated, otherwise cv is inserted as a new row. An
				// exception or a null cursor yields false.
				cursor = query("SELECT _ID FROM " + table + " WHERE " + whereClause, selectionArgs);
				if (cursor != null) {//修改前先查其修改的数据在不在
					if (cursor.getCount() > 0) {
						return update(table, cv, whereClause, selectionArgs);
					} else {
						return insert(table, null, cv);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();//记得释放cursor
			}
			return false;
		} else {
			// Without a condition there is nothing to match, so a new row is always inserted.
			return insert(table, null, cv);
		}
	}

	// ---------------- 数据删除 ---------------- //
	/** 删除数据 */
	public boolean delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase mDb = dbHelper.getWritableDatabase();	//获取可操作数据库
		if(mDb != null)
		{
			// A null whereClause deletes every row; the result is false when nothing was deleted,
			// including when the table is empty.
			return mDb.delete(table, whereClause, whereArgs) > 0;
		}
		return false;
	}
}
