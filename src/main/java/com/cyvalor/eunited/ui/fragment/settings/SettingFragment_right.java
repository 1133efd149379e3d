package com.cyvalor.eunited.ui.fragment.settings;

import android.content.Context;
import android.database.Cursor;

import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.downloadModule.ExternalStorageHelper;

import java.io.File;

/**
 * Storage settings action: deletes every downloaded book, its files (stored and decrypted copy) and its rows.
 */
public class SettingFragment_right {

    public static void deleteAllBook(Context context) {
        String storagePath = ExternalStorageHelper.init(context).getStoragePath();
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
        Cursor cursor = downloadedBookDB.getAllBook();
        while (cursor != null && cursor.moveToNext()) {
            // Each book lives in "<release date>/draft/<id>", under the storage root and in the cache.
            String bookFolder = String.format("%s/draft/%s", cursor.getString(cursor.getColumnIndex("item_date")), cursor.getString(cursor.getColumnIndex("id")));
            ExternalStorageHelper.deleteRecursive(new File(storagePath, bookFolder));
            ExternalStorageHelper.deleteRecursive(new File(context.getCacheDir(), bookFolder));
        }
        if (cursor != null)
            cursor.close();
        downloadedBookDB.deleteAllBooks();
    }
}
