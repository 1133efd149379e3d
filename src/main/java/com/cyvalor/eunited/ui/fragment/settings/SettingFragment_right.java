/*
 * Deletes every downloaded book by first removing each book's folder, found by the item_date and
 * id of its database row, and then clearing all rows from DownloadedBookDB.
 */
package com.cyvalor.eunited.ui.fragment.settings;

import android.content.Context;
import android.database.Cursor;

import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.downloadModule.ExternalStorageHelper;

/**
 * Storage settings action: deletes every downloaded book, its files (stored and decrypted copy) and its rows.
 */
public class SettingFragment_right {

    public static void deleteAllBook(Context context) {
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
        Cursor cursor = downloadedBookDB.getAllBook();
        // A null cursor from getAllBook skips the folder loop, but the rows are still deleted
        // afterwards.
        while (cursor != null && cursor.moveToNext()) {
            ExternalStorageHelper.deleteBookFolder(context, cursor.getString(cursor.getColumnIndex("item_date")), cursor.getString(cursor.getColumnIndex("id")));
        }
        if (cursor != null)
            cursor.close();
        downloadedBookDB.deleteAllBooks();
    }
}
