/*
 * Stores rows of book id, user id and page text in one SQLite table, and lets callers look rows up
 * by id and page, list them all, insert them, and delete them by id, by id and page, or all at
 * once. SQLiteOpenHelper creates the table on first open. On a version bump it drops and recreates
 * the table, so stored rows do not survive a schema change. The read methods hand back open
 * cursors, and the caller must close them.
 */
package com.cyvalor.eunited.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineRemoveFavoriteDB extends SQLiteOpenHelper {
	// If you change the database schema, you must increment the database
	// version.
	public static final int DATABASE_VERSION = 1;
	private static String OFFLINE_REMOVE_FAVORITE_DATABASE_NAME = "offline_remove_favorite.db";
	private static String OFFLINE_REMOVE_FAVORITE_TABLE_NAME = "OfflineRemoveFavoriteBook";

	protected final String TEXT_TYPE = " TEXT";
	protected final String INTEGER_TYPE = " INTEGER";
	protected final String COMMA_SEP = ",";
	
	/**
	 * All three columns are TEXT and there is no key or unique constraint, so identical rows can
	 * coexist.
	 */
	private final String SQL_CREATE_ENTRIES = "CREATE TABLE " + OFFLINE_REMOVE_FAVORITE_TABLE_NAME + " (" + "id" + " TEXT" + COMMA_SEP
			+ "userID" + TEXT_TYPE +COMMA_SEP+ "page" + TEXT_TYPE+" )";
			
	private final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + OFFLINE_REMOVE_FAVORITE_TABLE_NAME;

	private final String SQL_SELECT_ENTRIES = "SELECT * from " + OFFLINE_REMOVE_FAVORITE_TABLE_NAME + " where "+"id"+"=? AND "+ "page"+ "=?";
	private final String SQL_SELECT_ALL_ENTRIES = "SELECT * from " + OFFLINE_REMOVE_FAVORITE_TABLE_NAME;

	public OfflineRemoveFavoriteDB(Context context) {
		super(context, OFFLINE_REMOVE_FAVORITE_DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Discard the data and start over
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}

	/**
	 * Get book from OfflineRemoveFavorite table
	 */
	public synchronized Cursor getBook(String id,String page) {
		// String.valueOf turns a null argument into the text "null", so a null id matches only
		// rows whose id is that text. A cursor comes back even when nothing matches, and the
		// caller closes it.
		return this.getReadableDatabase().rawQuery(SQL_SELECT_ENTRIES, new String[]{String.valueOf(id), String.valueOf(page)});
	}

	public Cursor getAllBook() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(SQL_SELECT_ALL_ENTRIES, null);
		// An empty result is closed here and reported as null, so callers test for null rather
		// than for a zero count.
		if (cursor.getCount() > 0) {
			return cursor;
		}
		cursor.close();
		return null;
	}

	/**
	 * delete book from OfflineRemoveFavoriteBook
	 */
	public boolean deleteBook(String id,String page) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns true when at least one row was removed, and false when no row matched.
		return db.delete(OFFLINE_REMOVE_FAVORITE_TABLE_NAME, "id" + "=?" + " AND " + "page" + "=?", new String[]{String.valueOf(id), String.valueOf(page)}) > 0;
	}
	
	public boolean deleteAllBook() {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(OFFLINE_REMOVE_FAVORITE_TABLE_NAME , null, null) > 0;
	}
	
	public boolean deleteBook(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row with this id, whatever its page.
		return db.delete(OFFLINE_REMOVE_FAVORITE_TABLE_NAME, "id" + "=?", new String[]{String.valueOf(id)}) > 0;
	}


	/** Insert book */
	public boolean updateBook(String id, String page,String userId) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("userID", userId);
		values.put("page",page);
		// insert adds a new row on every call and never replaces one with the same id and page.
		// Its result, -1 on failure, is ignored, so the method always returns true.
		db.insert(OFFLINE_REMOVE_FAVORITE_TABLE_NAME, null, values);
		return true;
	}

}
