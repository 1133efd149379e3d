/*
 * Stores one row per downloaded newspaper lot and user in a single SQLite table, and answers
 * lookups by id, release date, section and user. updateBook writes each row from a Lots model
 * together with its download URLs and file sizes. Rows are read back as raw Cursors, as size
 * totals, or as lists of dates. The user-filtered queries return rows saved with userID GUEST
 * alongside the given user's rows. getInstance supplies one shared helper, and most Cursor methods
 * return either an open cursor, which the caller must close, or null when nothing matched.
 */
package com.cyvalor.eunited.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.utils.URLHelp;

import java.util.ArrayList;
import java.util.List;

public class DownloadedBookDB extends SQLiteOpenHelper {
    private static final String TAG = DownloadedBookDB.class.getSimpleName();
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "downloadedBook.db";

    /**
     * Shared instance created lazily by getInstance; later calls return it and ignore their
     * context argument.
     */
    private static DownloadedBookDB db;
    /**
     * Set only by the one-argument constructor; updateBook passes it to URLHelp to get the base
     * download URL.
     */
    private Context context;

    private final String TABLE_NAME = "downloadedBook";

    protected final String TEXT_TYPE = " TEXT";
    protected final String INTEGER_TYPE = " INTEGER";
    protected final String COMMA_SEP = ",";


    /**
     * Every column, including size and preview_size, is TEXT, so sizes are parsed with
     * Long.parseLong when summed, and item_date sorts as text, which matches chronological order
     * only if the stored format sorts that way.
     */
    private final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    "arrangeid" + TEXT_TYPE + COMMA_SEP +
                    "id" + TEXT_TYPE + COMMA_SEP +
                    "sku_id" + TEXT_TYPE + COMMA_SEP +
                    "title" + TEXT_TYPE + COMMA_SEP +
                    "thumbnail" + TEXT_TYPE + COMMA_SEP +
                    "cover" + TEXT_TYPE + COMMA_SEP +
                    "item_date" + TEXT_TYPE + COMMA_SEP +
                    "date" + TEXT_TYPE + COMMA_SEP +
                    "updated" + TEXT_TYPE + COMMA_SEP +
                    "price" + TEXT_TYPE + COMMA_SEP +
                    "status" + TEXT_TYPE +  COMMA_SEP +
                    "issues" + TEXT_TYPE +  COMMA_SEP +
                    "edicategory_id" + TEXT_TYPE +  COMMA_SEP +
                    "lotcategory_id" + TEXT_TYPE +  COMMA_SEP +
                    "desc" + TEXT_TYPE +  COMMA_SEP +
                    "content" + TEXT_TYPE +  COMMA_SEP +
                    "size" + TEXT_TYPE + COMMA_SEP +
                    "preview_size" + TEXT_TYPE + COMMA_SEP +
                    "section_name" + TEXT_TYPE + COMMA_SEP +
                    "userID" + TEXT_TYPE + " )";

    private final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    private final String SQL_SELECT_ENTRIES =
            "SELECT * from " + TABLE_NAME + " where id=%s";

    private final String SQL_SELECT_ALL_ENTRIES =
            "SELECT * from " + TABLE_NAME ;

    private final String SQL_SELECT_ALL_ENTRIES_ORDER_DATE_ASC =
            "SELECT * from " + TABLE_NAME + " ORDER BY item_date ASC";

    /**
     * Matches the given user's rows plus rows saved with userID GUEST, so guest downloads are
     * visible to every user.
     */
    private final String SQL_SELECT_ALL_ENTRIES_BY_USER =
            "SELECT * from " + TABLE_NAME +
                    " WHERE userID IN ('GUEST' , ? ) ";

    /**
     * GROUP BY item_date yields one row per release date; in SQLite the other columns of each
     * result row come from one arbitrary row of that group, so this lists dates rather than every
     * book.
     */
    private final String SQL_SORT_ENTRIES_BY_DATE =
            "SELECT * from " + TABLE_NAME +
                    " WHERE userID IN ('GUEST' , ? ) " +
                    " GROUP BY item_date" +
                    " ORDER BY item_date DESC";

    /**
     * Same as the date grouping but gives one row per section_name, with the newest dates first.
     */
    private final String SQL_SORT_ENTRIES_BY_SECTION =
            "SELECT * from " + TABLE_NAME +
                    " WHERE userID IN ('GUEST' , ? ) " +
                    " GROUP BY section_name" +
                    " ORDER BY item_date DESC";

    private final String SQL_SELECT_ENTRIES_DATE =
            "SELECT * from " + TABLE_NAME + " WHERE item_date=? AND (" +
                    "userID=? OR userID='GUEST')";

    private final String SQL_SELECT_ENTRIES_SECTION =
            "SELECT * from " + TABLE_NAME + " WHERE section_name=? AND (" +
            "userID=? OR userID='GUEST')";

    private final String SQL_SELECT_ENTRIES_USER_DOWNLOAD =
            "SELECT * from " + TABLE_NAME + " WHERE id='%s' AND userID='%s'";

    public static DownloadedBookDB getInstance(Context context) {
        if (db == null) {
            db = new DownloadedBookDB(context);
        }
        return db;
    }

    public DownloadedBookDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public DownloadedBookDB(Context context, String fileName, int version) {
        super(context, fileName, null, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Any version change drops the table, so every stored download row is lost before the table is
     * recreated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop the table and recreate it on any version change
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Unlike the other cursor queries this returns the cursor even when it is empty, so callers
     * must check the count and close it themselves.
     */
    public synchronized Cursor getBook(String id) {
        return this.getReadableDatabase().rawQuery("SELECT * from " + TABLE_NAME + " where id=?",
                new String[]{ String.valueOf(id) });
    }

    /**
     * Returns each distinct item_date among the given ids once, in whatever order SQLite yields;
     * ids must be non-empty because makePlaceholders throws for length zero.
     */
    public synchronized List<String> getReleaseDateByIdsNoRepeat(String[] ids) {
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT DISTINCT item_date from " + TABLE_NAME +
                 " where id IN (" + makePlaceholders(ids.length) + ")";
        Cursor cursor = db.rawQuery(sql, ids);
        while (cursor.moveToNext()) {
            String date = cursor.getString(cursor.getColumnIndex("item_date"));
            list.add(date);
        }
        cursor.close();
        return list;
    }

    /**
     * Sums sizes for the given ids: a row owned by the current user adds its full size, and any
     * other row, such as a GUEST row, adds its preview size. For example, rows (current user, size
     * 500) and (GUEST, preview_size 120) give 620.
     */
    public synchronized long getMultiBookTotalSize(String[] ids) {
        long downloadSizeData = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * from " + TABLE_NAME +
                " where id IN (" + makePlaceholders(ids.length) + ")";
        Cursor cursor = db.rawQuery(sql, ids);
        try {
            while (cursor.moveToNext()) {
                String userID = cursor.getString(cursor.getColumnIndex("userID"));
                // BaseActivity.currentUser must be set before this runs; a null or non-numeric
                // size string makes parseLong throw, and the finally block still closes the
                // cursor.
                if (userID.equals(BaseActivity.currentUser.getUserID())) {
                    downloadSizeData += Long.parseLong(cursor.getString(cursor.getColumnIndex("size")));
                }
                else {
                    downloadSizeData += Long.parseLong(cursor.getString(cursor.getColumnIndex("preview_size")));
                }
            }
        } finally {
            cursor.close();
        }
        return downloadSizeData;
    }

    /**
     * Builds the comma-separated ? list for an IN clause: len 3 gives ?,?,? whose length 5 equals
     * the capacity len*2-1.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /** The cursor when it has rows; an empty one is closed and null returned. */
    private static Cursor rowsOrNull(Cursor cursor) {
        if (cursor.getCount() > 0) return cursor;
        cursor.close();
        return null;
    }

    /**
     * Returns all columns of the rows with this id, or null when there are none; the caller reads
     * the size columns and closes the cursor.
     */
    public Cursor getBookTotalSize(String id){
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT * from " + TABLE_NAME + " where id=?",
                new String[]{ String.valueOf(id) });
        return rowsOrNull(cursor);
    }

    /**
     * No user filter: returns the rows of every user and of GUEST.
     */
    public Cursor getAllBook() {
        Cursor cursor = this.getReadableDatabase().rawQuery(SQL_SELECT_ALL_ENTRIES, null);
        return rowsOrNull(cursor);
    }

    public Cursor getAllBookByUser(String userID) {
        Cursor cursor = this.getReadableDatabase().rawQuery(SQL_SELECT_ALL_ENTRIES_BY_USER,
                new String[]{ userID });
        return rowsOrNull(cursor);
    }

    public Cursor getAllBookReleaseDate(String userID) {
        Cursor cursor = this.getReadableDatabase().rawQuery(SQL_SORT_ENTRIES_BY_DATE,
                new String[]{ userID });
        return rowsOrNull(cursor);
    }

    /**
     * Oldest release date comes first; any exception during the query is printed and turned into
     * null, the same result an empty table gives.
     */
    public Cursor getAllOrderByReleaseDate() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        try {
            cursor= db.rawQuery(SQL_SELECT_ALL_ENTRIES_ORDER_DATE_ASC, null);
            return rowsOrNull(cursor);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public Cursor getAllBookBySection(String userID) {
        Cursor cursor = this.getReadableDatabase().rawQuery(SQL_SORT_ENTRIES_BY_SECTION,
                new String[]{ userID });
        return rowsOrNull(cursor);
    }

    /**
     * Returns the rows released on this date that the user or GUEST owns, without grouping, so
     * every book of that date is included.
     */
    public Cursor getAllBookDates(String date, String userID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL_SELECT_ENTRIES_DATE,
                new String[]{ date, userID });
        return rowsOrNull(cursor);
    }

    public synchronized Cursor getAllBookSection(String SectionName, String userID) {
        Cursor cursor = this.getReadableDatabase().rawQuery(SQL_SELECT_ENTRIES_SECTION,
                new String[]{ SectionName , userID });
        return rowsOrNull(cursor);
    }

    /**
     * Reads the rows of all users, newest item_date first.
     */
    public Cursor getAllBookSortByDate() {
        Cursor cursor = this.getReadableDatabase().query(
                TABLE_NAME,  // The table to query
                null,            // The array of columns to return (pass null to get all)
                null,             // The columns for the WHERE clause
                null,         // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                "item_date DESC"                 // The sort order
        );
        return rowsOrNull(cursor);
    }

    /**
     * Matches only the exact user, with no GUEST fallback; a non-null result means this user has
     * the book, and the caller must close it.
     */
    public synchronized Cursor isUserDownloadBook(String bookID, String userID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE id=? AND userID=?",
                new String[]{ String.valueOf(bookID), String.valueOf(userID) });
        try {
            if (cursor == null || cursor.getCount() <= 0)
                return null;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return cursor;
    }

    /**
     * Returns true only when at least one row was removed, so an already empty table gives false.
     */
    public boolean deleteAllBooks() {
        return this.getWritableDatabase().delete(TABLE_NAME, "", null) > 0;
    }

    /**
     * Removes every row with this id, for all users.
     */
    public boolean deleteBook(Lots book) {
        return this.getWritableDatabase().delete(TABLE_NAME, "id=?",
                new String[]{ String.valueOf(book.getID()) }) > 0;
    }

    public boolean deleteBookWhereReleaseDate(String releaseDate) {
        return this.getWritableDatabase().delete(TABLE_NAME,
                "item_date=?", new String[]{ String.valueOf(releaseDate) }) > 0;
    }

    public boolean deleteBook(String bookID) {
        return this.getWritableDatabase().delete(TABLE_NAME, "id=?",
                new String[]{ String.valueOf(bookID) }) > 0;
    }

    /**
     * Each call inserts a new row rather than replacing one, so calling it twice for the same id
     * and user leaves two rows, and deleteBook later removes both. Thumbnail and cover URLs are
     * resolved now from the base download URL and the full-or-preview flag, and stored as text.
     */
    public boolean updateBook(Lots book, boolean isFullVersion, String userID) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("arrangeid", book.getArrangeid());
        values.put("id", book.getID());
        values.put("sku_id", book.getSKU());
        values.put("title", book.getTitle());
        String baseUrl = new URLHelp(context).getBaseDownloadURL();
        values.put("thumbnail", book.getThumbnailURL(isFullVersion,baseUrl));
        values.put("cover", book.getCoverURL(isFullVersion,baseUrl));
        values.put("item_date", book.getReleaseDate());
        values.put("date", book.getDate());
        values.put("updated", book.getUpdateDate());
        values.put("price", book.getPrice());
        values.put("status", book.getStatus());
        values.put("issues", book.getIssues());
        values.put("edicategory_id", book.getEdditionID());
        values.put("lotcategory_id", book.getLotCatogoryID());
        values.put("desc",book.getDesc());
        values.put("content",book.getContent());
        values.put("size",book.getTotalFileSize());
        values.put("preview_size",book.getPreviewFileSize());
        // Requires the book to carry a lots category with a section category; section_name feeds
        // the section grouping and the section lookups.
        values.put("section_name", book.getLotsCategory().getSectionCatogory().getSectionTitle());
        values.put("userID", userID);
        // Insert the new row
        db.insert(TABLE_NAME, null, values);
        return true;
    }


}
