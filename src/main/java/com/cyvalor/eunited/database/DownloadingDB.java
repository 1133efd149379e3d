/*
 * Keeps a small SQLite table of download requests, each row holding a book id, a long download id
 * and the expected byte size. storeBookOnClick adds a row, getBookByDownloadId maps a download id
 * back to its row, and removeDownloadID or removeBook delete rows. getDownloadingSize reads the
 * size recorded for a book, and isFullVersion compares that size with the book's total file size.
 * getInstance supplies one shared helper, and returned cursors must be closed by the caller.
 */
package com.cyvalor.eunited.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvalor.eunited.models.newspaper.Lots;

public class DownloadingDB extends SQLiteOpenHelper {
    /**
     * Column name for the download id; it is public so callers can read that column from the
     * returned cursors.
     */
    public static final String DOWNLOAD_QUERY_ID = "downloadManagerQueryID";
    public static final String DOWNLOAD_COUNT = "downloadCount";
    /**
     * Shared instance created lazily by getInstance; later calls ignore their context argument.
     */
    private static DownloadingDB db;
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "downloadingBook.db";

    private final String TABLE_NAME = "downloadingBook";

    private final String TEXT_TYPE = " TEXT";
    private final String INTEGER_TYPE = " INTEGER";
    private final String COMMA_SEP = ",";

    /**
     * download_size is stored as INTEGER, unlike the TEXT sizes in the downloaded-book table, so
     * it is read with getLong.
     */
    private final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    "id" + TEXT_TYPE + COMMA_SEP +
                    DOWNLOAD_QUERY_ID + INTEGER_TYPE + COMMA_SEP +
                    "download_size" + INTEGER_TYPE + " )";

    private final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    private final String SQL_SELECT_ENTRIES =
            "SELECT * from " + TABLE_NAME + " where id=%s";

    private final String SQL_SELECT_ENTRIES_IS_FULL_VERSION =
            "SELECT * from " + TABLE_NAME + " where id=%s AND " + DOWNLOAD_QUERY_ID + "=0";

    private final String SQL_SELECT_ENTRIES_TOTAL_DOWNLOADING_SIZE =
            "SELECT * from " + TABLE_NAME + " where id=%s AND " + DOWNLOAD_QUERY_ID + "=0";

    private final String SQL_SELECT_ENTRIES_BY_DOWNLOAD_ID=
            "SELECT * from " + TABLE_NAME + " where " + DOWNLOAD_QUERY_ID + "=%d";

    private final String SQL_SELECT_ALL_ENTRIES =
            "SELECT * from " + TABLE_NAME;

    private final String SQL_SELECT_ALL_ENTRIES_NO_REPEAT =
            "SELECT DISTINCT id from " + TABLE_NAME;

    private final String DATABASE_ALTER_COLUMN =
            "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DOWNLOAD_COUNT + " INTEGER_TYPE;";


    public static DownloadingDB getInstance(Context context) {
        if (db == null) {
            db = new DownloadingDB(context);
        }
        return db;
    }

    public DownloadingDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized Cursor getBook(String id) {
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * from " + TABLE_NAME + " where id=?",
                new String[]{ String.valueOf(id) });
        if (cursor.getCount() > 0) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    /**
     * True when the size recorded for this book equals its total file size, compared as text: a
     * total of "3500000" and a stored 3500000 match, while no matching row gives 0 and so false.
     */
    public synchronized boolean isFullVersion(Lots book) {
        Long downloadSize = getDownloadingSize(book.getID());
        return book.getTotalFileSize().equals(String.valueOf(downloadSize));
    }

    /**
     * Only rows whose download id column is 0 are read; the first such row's download_size is
     * returned, or 0 when there is none.
     */
    public synchronized Long getDownloadingSize(String id) {
        Cursor cursor = db.getReadableDatabase().rawQuery(
                "SELECT * from " + TABLE_NAME + " where id=? AND " + DOWNLOAD_QUERY_ID + "=0",
                new String[]{ String.valueOf(id) });
        if (cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                Long downloadSize = cursor.getLong(cursor.getColumnIndex("download_size"));
                cursor.close();
                return downloadSize;
            }
        }
        cursor.close();
        return 0L;
    }

    /**
     * The id is formatted in with %d, so only a number reaches the SQL; any exception and an empty
     * result both give null, and a non-null cursor must be closed by the caller.
     */
    public synchronized Cursor getBookByDownloadId(long downloadId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        try {
             cursor = db.rawQuery(String.format(SQL_SELECT_ENTRIES_BY_DOWNLOAD_ID, downloadId), null);
            if (cursor.getCount() > 0) {
                return cursor;
            }
            cursor.close();
        }
        catch (Exception e) {
            return null;
        }
        return null;
    }

    public synchronized Cursor getAllBook() {
        Cursor cursor = this.getReadableDatabase().rawQuery(SQL_SELECT_ALL_ENTRIES, null);
        if (cursor != null && cursor.getCount() > 0) {
            return cursor;
        }
        if (cursor != null) cursor.close();
        return null;
    }

    /**
     * Returns only the id column, one row per distinct book id, since a book can have several
     * rows.
     */
    public synchronized Cursor getAllBookNoRepeat() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor = db.rawQuery(SQL_SELECT_ALL_ENTRIES_NO_REPEAT, null);
            if (cursor != null && cursor.getCount() > 0) {
                return cursor;
            }
            if (cursor != null) cursor.close();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized boolean removeBook(Lots book) {
        return removeBook(book.getID());
    }

    /**
     * True only if at least one row was deleted.
     */
    public synchronized boolean removeAllBooks() {
        return this.getWritableDatabase().delete(TABLE_NAME, "", null) > 0;
    }

    public synchronized boolean removeBook(String bookID) {
        return this.getWritableDatabase().delete(TABLE_NAME, "id=?",
                new String[]{ String.valueOf(bookID) }) > 0;
    }

    /**
     * Deletes every row carrying this download id; the value is a long, so only digits enter the
     * where clause.
     */
    public synchronized boolean removeDownloadID(long downloadId) {
        return this.getWritableDatabase().delete(TABLE_NAME, DOWNLOAD_QUERY_ID + "=" + downloadId, null) > 0;
    }

    /**
     * Each call inserts a row, so repeated calls add rows with the same id. The recorded size is
     * the total size for a full download and the preview size otherwise, parsed with Long.valueOf,
     * which throws if the string is not a number.
     */
    public synchronized boolean storeBookOnClick(Lots book, long downloadId, boolean isFullVersion){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", book.getID());
        values.put(DOWNLOAD_QUERY_ID, downloadId);
        if (isFullVersion) {
            values.put("download_size", Long.valueOf(book.getTotalFileSize()));
        } else {
            values.put("download_size", Long.valueOf(book.getPreviewFileSize()));
        }
        db.insert(TABLE_NAME, null, values);
        return true;
    }

}
