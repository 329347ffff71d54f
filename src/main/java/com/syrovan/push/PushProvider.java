/*
 * Exposes one SQLite table through the content provider calls and ignores the URI when choosing
 * the table. After each change it notifies observers of the URI that was passed in. Cursors
 * returned by query watch that URI, so they can reload.
 */
package com.syrovan.push;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.syrovan.engine.HMMsgDefines;

/**
 * The push messages table (HMMsgDefines.DB_TABLE_NAME in DB_NAME). Selections, their arguments and
 * the sort order are passed on to SQLite as given.
 */
public class PushProvider extends ContentProvider {

	// Must equal android:authorities of this provider in the manifest.
	public static final Uri PUSH_CONTENT_URI = Uri.parse("content://com.syrovan.push.PushProvider/"
			+ HMMsgDefines.DB_TABLE_NAME);

	/**
	 * New rows are unread unless the insert sets the read column, because that column defaults to
	 * 0.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + HMMsgDefines.DB_TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ HMMsgDefines.DB_COLUMN_TYPE + " INTEGER, "
			+ HMMsgDefines.DB_COLUMN_SN + " TEXT, "
			+ HMMsgDefines.DB_COLUMN_MESSAGE + " TEXT, "
			+ HMMsgDefines.DB_COLUMN_TIME + " TEXT, "
			+ HMMsgDefines.DB_COLUMN_USER + " TEXT, "
			+ HMMsgDefines.DB_COLUMN_CHANNEL + " INTEGER, "
			+ HMMsgDefines.DB_COLUMN_IS_READ + " INTEGER DEFAULT 0, "
			+ HMMsgDefines.DB_COLUMN_RESERVE + " TEXT)";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// The database is opened lazily, by the first getReadableDatabase or getWritableDatabase
		// call, not here.
		mHelper = new SQLiteOpenHelper(getContext(), HMMsgDefines.DB_NAME, null, HMMsgDefines.DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL(CREATE_TABLE_SQL);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Any version change drops the table, and every stored message with it, before
				// creating it again.
				db.execSQL("DROP TABLE IF EXISTS " + HMMsgDefines.DB_TABLE_NAME);
				onCreate(db);
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mHelper.getReadableDatabase().query(HMMsgDefines.DB_TABLE_NAME, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Ties the cursor to the URI that insert, delete and update notify.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(HMMsgDefines.DB_TABLE_NAME, null, values);
		// A negative id means SQLite rejected the row, and no observers are notified then.
		if (id < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(HMMsgDefines.DB_TABLE_NAME, selection, selectionArgs);
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(HMMsgDefines.DB_TABLE_NAME, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports the directory type, since single-row URIs are not told apart.
		return "vnd.android.cursor.dir/" + HMMsgDefines.DB_TABLE_NAME;
	}
}
