package com.cyvalor.eunited.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download queue: one row per file of a book (id, dlURL, folder, releaseDate, isFullversion
 * as "true"/"false", mUrls = the file), kept until the book's download ends.
 */
public class DownloadingQueryDB extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "downloadingQuery.db";
    private static final String TABLE_NAME = "downloadingQuery";

    public DownloadingQueryDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id TEXT, dlURL TEXT, folder TEXT, releaseDate TEXT, isFullversion TEXT, mUrls TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * One row per queued book, oldest first; null when the queue is empty.
     */
    public synchronized Cursor getAllQueryBookNoRepeat() {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id from " + TABLE_NAME + " GROUP BY id ORDER BY MIN(rowid)", null);
        return cursor.getCount() > 0 ? cursor : null;
    }

    /**
     * The book's file rows in the order they were stored; null when the book is not queued.
     */
    public synchronized Cursor getAllQueryBookDownloadList(String bookId) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT * from " + TABLE_NAME + " WHERE id=? ORDER BY rowid", new String[]{bookId});
        return cursor.getCount() > 0 ? cursor : null;
    }

    public synchronized boolean removeFromQuery(String bookId) {
        return getWritableDatabase().delete(TABLE_NAME, "id=?", new String[]{bookId}) > 0;
    }

    /**
     * The base download URL is stored formatted with the book id, as DownloadFileService wants it.
     */
    public synchronized void storeBookInQuerry(String bookId, String folder, String baseDownloadUrl, String file, String releaseDate, boolean isFullVersion) {
        ContentValues values = new ContentValues();
        values.put("id", bookId);
        values.put("dlURL", String.format(baseDownloadUrl, bookId));
        values.put("folder", folder);
        values.put("releaseDate", releaseDate);
        values.put("isFullversion", String.valueOf(isFullVersion));
        values.put("mUrls", file);
        getWritableDatabase().insert(TABLE_NAME, null, values);
    }
}
