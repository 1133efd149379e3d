/*
 * Reacts to a download-completion broadcast carrying a DownloadManager id. On a new thread it
 * looks up the book in DownloadingDB by that download id and asks DownloadManager for the
 * download's status. Successful downloads go to DownloaderParser.onSuccess and failed ones to
 * DownloaderParser.onError. Any other status, or an id with no matching book, leads only to
 * closing the cursors and the database.
 */
package com.cyvalor.eunited.downloadModule;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.downloadModule.downloads.DownloaderParser;

public class DownloadFinish extends BroadcastReceiver {
    private static final String TAG = "DownloadFinish";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The database and DownloadManager queries run on this new thread instead of the thread
        // that calls onReceive, and onReceive returns as soon as the thread starts.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Bundle extras = intent.getExtras();
                // getLong yields 0 when the extra is missing, and that id is then looked up like
                // any other.
                Long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);

                //Get downloaded Item Id
                DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
                Cursor cursor = downloadingDB.getBookByDownloadId(downloadId);

                // Downloads with no matching row in DownloadingDB are not acted on.
                if (cursor != null && cursor.moveToFirst()) {
                    //Get download file(s) state
                    DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    DownloadManager.Query downloadQuery = new DownloadManager.Query();

                    //set the query filter to our previously Enqueued download
                    downloadQuery.setFilterById(downloadId);

                    Cursor downloadManagerCursor = mgr.query(downloadQuery);

                    if (downloadManagerCursor != null && downloadManagerCursor.moveToFirst()) {
                        int status = downloadManagerCursor.getInt(downloadManagerCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Statuses such as pending, running or paused match neither branch, so
                        // nothing is done for them here.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            DownloaderParser.onSuccess(context, downloadId, downloadManagerCursor, downloadingDB, cursor);
                        }
                        else if (status == DownloadManager.STATUS_FAILED) {
                            DownloaderParser.onError(context, downloadId, downloadManagerCursor, downloadingDB, cursor);
                        }
                    }

                    if (downloadManagerCursor != null)
                        downloadManagerCursor.close();

                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }

                downloadingDB.close();
            }
        }).start();
    }

    public interface FileMoving {
        void onFinishMoving();
    }
}
