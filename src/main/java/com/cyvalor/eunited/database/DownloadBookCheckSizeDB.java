package com.cyvalor.eunited.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvalor.eunited.models.newspaper.Lots;

/**
 * The size reserved for each book while its download is being set up (one row per book id), so
 * the space check counts it.
 */
public class DownloadBookCheckSizeDB extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "downloadBookCheckSize.db";
    private static final String TABLE_NAME = "downloadBookCheckSize";
    private static DownloadBookCheckSizeDB db;

    public static DownloadBookCheckSizeDB getInstance(Context context) {
        if (db == null) {
            db = new DownloadBookCheckSizeDB(context.getApplicationContext());
        }
        return db;
    }

    private DownloadBookCheckSizeDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id TEXT PRIMARY KEY, size INTEGER, userID TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * The size reserved for the book, 0 when none is.
     */
    public synchronized long getBookSize(String bookId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT size from " + TABLE_NAME + " WHERE id=?", new String[]{bookId});
        long size = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        cursor.close();
        return size;
    }

    /**
     * Reserves the full or the preview size of the book, replacing an earlier reservation.
     */
    public synchronized void updateBook(Lots book, boolean isFullVersion, String userId) {
        ContentValues values = new ContentValues();
        values.put("id", book.getID());
        values.put("size", Long.parseLong(isFullVersion ? book.getTotalFileSize() : book.getPreviewFileSize()));
        values.put("userID", userId);
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteBook(String bookId) {
        getWritableDatabase().delete(TABLE_NAME, "id=?", new String[]{bookId});
    }
}
