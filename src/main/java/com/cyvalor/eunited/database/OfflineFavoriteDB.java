/*
 * SQLite table with no key, so the same id and page can be stored several times. deleteBook
 * removes every matching row at once, and deleteAllBook empties the table.
 */
package com.cyvalor.eunited.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Bookmarks added while offline (rows id, page, userID), uploaded when the store next opens; the
 * counterpart of OfflineRemoveFavoriteDB.
 */
public class OfflineFavoriteDB extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "offline_favorite.db";
    private static final String TABLE_NAME = "OfflineFavoriteBook";

    public OfflineFavoriteDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key, so inserting a bookmark again adds a duplicate row instead of
        // replacing the first.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id TEXT, userID TEXT, page TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and every pending offline bookmark with it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /** Rows of this id and page, whatever the user. */
    public synchronized Cursor getBook(String id, String page) {
        return getReadableDatabase().rawQuery("SELECT * from " + TABLE_NAME + " where id=? AND page=?", new String[]{id, page});
    }

    /** Every row, or null when there is none. */
    public Cursor getAllBook() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * from " + TABLE_NAME, null);
        // Callers must test for null before iterating and close the cursor they receive.
        return cursor.getCount() > 0 ? cursor : null;
    }

    public boolean deleteBook(String id, String page) {
        // Returns true when at least one row matched; duplicates of the pair all go together.
        return getWritableDatabase().delete(TABLE_NAME, "id=? AND page=?", new String[]{id, page}) > 0;
    }

    public boolean deleteAllBook() {
        return getWritableDatabase().delete(TABLE_NAME, null, null) > 0;
    }

    /** Insert book */
    public boolean updateBook(String id, String page, String userId) {
        // Always inserts a new row and returns true; it never updates an existing row.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("userID", userId);
        values.put("page", page);
        getWritableDatabase().insert(TABLE_NAME, null, values);
        return true;
    }
}
