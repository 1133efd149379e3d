/*
 * Runs book downloads one after another in the background. Each start command carries one book's
 * URLs, folder, release date, bundle, id and size, which are wrapped in a DownloadObject and
 * appended to a list. A null list means nothing is running, so the first command creates the list
 * and starts the chain, while later commands only append to it. doDownloadFiles hands the head of
 * the list to DownloaderUtilities through TinyTask. Its callback removes that head, then either
 * starts the next download or clears the list and stops the service.
 */
package com.cyvalor.eunited.downloadModule;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.cyvalor.eunited.downloadModule.downloads.DownloaderUtilities;

import java.util.ArrayList;

public class DownloadFileService extends Service
{
    public static String DOWNLOAD_BOOK_ID = "dlBookId";
    public static String DOWNLOAD_BOOK_SIZE = "dlBookSize";

    private static int downloadItemCount;
    /**
     * The head element is the book currently downloading; the list is null while the service is
     * idle.
     */
    private ArrayList<DownloadObject> listDownload;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    @Override
    public IBinder onBind (Intent intent)
    {
        return null;
    }
    @Override
    public int onStartCommand (Intent intent,int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        String dlURL;
        ArrayList<String> mUrlList;
        String releaseDate;
        String folder;

        // A null intent is ignored and nothing is queued.
        if(intent!=null) {
            mUrlList = intent.getStringArrayListExtra("mUrls");
            mUrlList.size();
            dlURL = intent.getStringExtra("dlURL");
            String dlBookId = intent.getStringExtra(DOWNLOAD_BOOK_ID);
            String dlBookSize = intent.getStringExtra(DOWNLOAD_BOOK_SIZE);
            folder = intent.getStringExtra("folder");
            releaseDate = intent.getStringExtra("releaseDate");
            Bundle bundle = intent.getBundleExtra("bundle");

            // Items appended while a download runs are picked up by the callback in
            // doDownloadFiles, so no second chain is started.
            if (listDownload == null) {
                listDownload = new ArrayList<>();
                listDownload.add(new DownloadObject(dlURL, releaseDate, folder, mUrlList, bundle, dlBookId, dlBookSize));
                doDownloadFiles();
            } else {
                listDownload.add(new DownloadObject(dlURL, releaseDate, folder, mUrlList, bundle, dlBookId, dlBookSize));
            }
        }
        // START_NOT_STICKY, so the system does not restart the service with the pending list
        // after killing it.
        return Service.START_NOT_STICKY;

    }

    void doDownloadFiles(){
        TinyTask.perform(new Something<String>() {
            @Override
            public String whichDoes() throws Exception {
                // Reads the head without removing it. Removal happens only in the callback after
                // the download ends, so the list stays non-null while work is pending.
                DownloadObject downloadObject = listDownload.get(0);
                DownloaderUtilities downloaderUtilities = new DownloaderUtilities();
                downloaderUtilities.downloadBook(getApplicationContext(),downloadObject);
                return "";
            }
        }).whenDone(new DoThis<String>() {
            @Override
            public void ifOK(String s) {
                listDownload.remove(0);
                if (listDownload.size() != 0)
                    doDownloadFiles();
                else {
                    // Resetting the list to null lets the next start command begin a new chain.
                    listDownload = null;
                    stopSelf();
                }
            }
            // A failed book is dropped as a finished one is, so the rest still start.
            @Override
            public void ifNotOK(Exception e) {
                ifOK(null);
            }
        }).go();
    }
}
