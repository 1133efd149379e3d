/*
 * On a background thread, takes the first book waiting in the download query table and turns it
 * into a start request for DownloadFileService. The book is skipped and left queued when it is
 * marked cancelled or already has a DownloadingDB record. Otherwise its file rows supply the URLs,
 * folder and release date for the intent. When DownloadedBookDB has a record for the book, that
 * record is stored in DownloadingDB and attached to the intent as a bundle and a size. The book is
 * then removed from the query table, whether or not a service start happened.
 */
package com.cyvalor.eunited.downloadModule;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.database.DownloadingQueryDB;
import com.cyvalor.eunited.downloadModule.downloads.DownloaderUtilities;
import com.cyvalor.eunited.models.newspaper.Lots;

import java.util.ArrayList;

public class AddDownloadItemTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    public static boolean cancelled = false;
    public AddDownloadItemTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        DownloadingQueryDB downloadingQueryDB = new DownloadingQueryDB(context);
        // Only the first row of this cursor is used, so one execution hands off at most one book.
        // The params passed to execute are not read.
        Cursor cursor =  downloadingQueryDB.getAllQueryBookNoRepeat();

        DownloadingDB downloadingDB = DownloadingDB.getInstance(context);

        // A null or empty queue falls through to return TRUE with nothing started.
        if(cursor!=null && cursor.moveToFirst()){
            String bookId = cursor.getString(cursor.getColumnIndex("id"));
            // If book cancel download, just return
            if (DownloaderUtilities.cancelContains(bookId, context)) {
                cursor.close();
                return Boolean.FALSE;
            }
            // If book is already downloading, just return
            if(downloadingDB.getBook(bookId)!=null){
                cursor.close();
                return Boolean.FALSE;
            }

            //Start service for download
            Cursor fileCursor = downloadingQueryDB.getAllQueryBookDownloadList(bookId);

            // The file rows fetched above may be null or empty. In that case no service is
            // started, but the book is still removed from the queue below.
            ArrayList<String> mUrls = new ArrayList<>();

            // dlURL, folder, release date and the full-version flag come from the first row. mUrls
            // are read from every row.
            if(fileCursor != null && fileCursor.moveToFirst()){
                String dlURL = fileCursor.getString(fileCursor.getColumnIndex("dlURL"));
                String folder = fileCursor.getString(fileCursor.getColumnIndex("folder"));
                String releaseDate = fileCursor.getString(fileCursor.getColumnIndex("releaseDate"));
                // The flag is true only when the stored text is exactly "true".
                boolean isFullVersion = fileCursor.getString(fileCursor.getColumnIndex("isFullversion")).equals("true") ;
                do {
                    mUrls.add(fileCursor.getString( fileCursor.getColumnIndex("mUrls")));
                } while (fileCursor.moveToNext());

                Intent intent= new Intent(context, DownloadFileService.class);
                intent.putExtra("dlURL",dlURL);
                intent.putStringArrayListExtra("mUrls",mUrls);
                intent.putExtra("folder",folder);
                intent.putExtra("releaseDate",releaseDate);
                intent.putExtra(DownloadFileService.DOWNLOAD_BOOK_ID, bookId);

                DownloadedBookDB downloadedBookDB = DownloadedBookDB.getInstance(context);
                Cursor downloadedCursor = downloadedBookDB.getBook(bookId);
                // Without a downloaded-book record, the intent goes out without the bundle and
                // size extras, and nothing is written to DownloadingDB.
                if (!downloadedCursor.isClosed() && downloadedCursor.getCount() != 0 && downloadedCursor.moveToFirst()) {
                    Lots lots = new Lots(downloadedCursor);

                    intent.putExtra("bundle",lots.getLotsBundle());
                    intent.putExtra(DownloadFileService.DOWNLOAD_BOOK_SIZE, lots.getTotalFileSize());
                    // Repeats the DownloadingDB check just before storing. If a record now exists,
                    // the run stops and the book stays queued.
                    if (downloadingDB.getBook(bookId) != null) {
                        downloadedCursor.close();
                        fileCursor.close();
                        cursor.close();
                        return Boolean.FALSE;
                    }
                    // Records the book in DownloadingDB before the service starts, which makes the
                    // check at the top reject a later run for the same id.
                    downloadingDB.storeBookOnClick(lots, 0L, isFullVersion);
                    downloadingDB.close();
                }
                downloadedCursor.close();

                context.startService(intent);
            }

            // Runs even when no file rows were found, so a book without files is dropped from the
            // queue.
            downloadingQueryDB.removeFromQuery(bookId);
            downloadingQueryDB.close();

            if (fileCursor != null)
                fileCursor.close();

            cursor.close();
        }
        // TRUE also covers the empty-queue case; FALSE only means the book was skipped.
        return Boolean.TRUE;
    }


    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Adds nothing to the base behaviour, and the result is not used.
        super.onPostExecute(aBoolean);
    }
}
