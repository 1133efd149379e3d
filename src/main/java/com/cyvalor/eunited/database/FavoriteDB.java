package com.cyvalor.eunited.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvalor.eunited.models.newspaper.FavoriteLots;

/**
 * The user's bookmarked pages as the server last listed them (rows id, page, userID); the store
 * rebuilds it on each sync and the reader shows its bookmark icon from it.
 */
public class FavoriteDB extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "favorite.db";
    private static final String TABLE_NAME = "FavoriteBook";

    public FavoriteDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id TEXT, userID TEXT, page TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /** Rows of this id and page, whatever the user. */
    public synchronized Cursor getBook(String id, String page) {
        return getReadableDatabase().rawQuery("SELECT * from " + TABLE_NAME + " where id=? AND page=?", new String[]{id, page});
    }

    public boolean deleteBook(String id, String page) {
        return getWritableDatabase().delete(TABLE_NAME, "id=? AND page=?", new String[]{id, page}) > 0;
    }

    public boolean deleteAllBook() {
        return getWritableDatabase().delete(TABLE_NAME, null, null) > 0;
    }

    /** Inserts the page; isFullVersion has no bearing on a bookmark and is not kept. */
    public boolean updateBook(FavoriteLots favorite, boolean isFullVersion, String userId) {
        ContentValues values = new ContentValues();
        values.put("id", favorite.getID());
        values.put("userID", userId);
        values.put("page", favorite.getPage());
        getWritableDatabase().insert(TABLE_NAME, null, values);
        return true;
    }
}
