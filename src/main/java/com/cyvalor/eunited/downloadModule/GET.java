package com.cyvalor.eunited.downloadModule;

import android.content.Context;

import com.cyvalor.eunited.database.DownloadBookCheckSizeDB;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.database.DownloadingQueryDB;
import com.cyvalor.eunited.models.newspaper.Lots;
import com.cyvalor.eunited.utils.App;

import java.io.File;

/**
 * Ends a cancelled book download: drops the book from the download tables, the downloaded-book
 * record made when its file list arrived and its reserved size, and deletes the files fetched so far.
 */
public class GET {

    public static void stopDownload(Lots book) {
        Context context = App.instance;
        DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
        downloadingDB.removeBook(book.getID());
        downloadingDB.close();
        DownloadingQueryDB queryDB = new DownloadingQueryDB(context);
        queryDB.removeFromQuery(book.getID());
        queryDB.close();
        DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
        downloadedBookDB.deleteBook(book);
        downloadedBookDB.close();
        DownloadBookCheckSizeDB.getInstance(context).deleteBook(book.getID());
        ExternalStorageHelper.deleteRecursive(new File(ExternalStorageHelper.init(context).getStoragePath(),
                book.getReleaseDate() + "/draft/" + book.getID()));
    }
}
