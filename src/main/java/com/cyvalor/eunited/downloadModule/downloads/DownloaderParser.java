/*
 * Handles a DownloadManager download that has finished. onSuccess reads the local file URI and
 * marks a matching PDF as under processing. It then moves the file and, inside the FileMoving
 * callback, encrypts the PDF on the callback's thread. After that it drops the download ID and,
 * when few rows remain for the book, removes the book, broadcasts "updateStore" and starts
 * AddDownloadItemTask for the next queued item. onError and encryptPDF share their logic with
 * DownloaderOperations, whose processPDF calls the encryptPDF here. When "download_log_enable" is
 * set, a logcat process writes to downloadfinish_log.txt in the app's Downloads directory.
 */
package com.cyvalor.eunited.downloadModule.downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.database.ProcessingPDF;
import com.cyvalor.eunited.downloadModule.AddDownloadItemTask;
import com.cyvalor.eunited.downloadModule.DownloadFinish;
import com.cyvalor.eunited.downloadModule.ExternalStorageHelper;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.models.newspaper.Lots;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class DownloaderParser{
    public static String TAG = "Download Parser";

    /**
     * Both cursors must already sit on their rows, and cursor's "id" column supplies the bookID.
     * cursor is read again inside the move callback, so it has to stay open until that callback
     * runs.
     */
    public static void onSuccess(final Context context, long downloadingID, final Cursor downloadManagerCursor, final DownloadingDB downloadingDB, final Cursor cursor){
        final String filePath = downloadManagerCursor.getString(downloadManagerCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        SharedPreferences sharedPreferences = context.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE,Context.MODE_PRIVATE);
        boolean logEnable = sharedPreferences.getBoolean("download_log_enable",false);
        if(MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase().endsWith("pdf")) {
            final String bookID = cursor.getString(cursor.getColumnIndex("id"));
            // The upper-case ".PDF" match decides whether the under-processing marker is set and
            // logging starts.
            if(filePath.contains(bookID + ".PDF")){
                ProcessingPDF.insertPDFUnderProcess(context, bookID);
                if(logEnable) {
                    try {
                        // exec launches logcat as a separate process with "-f" pointing at the log
                        // file, and does not wait for it to finish.
                        Runtime.getRuntime().exec("logcat -f " + context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/downloadfinish_log.txt");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            ExternalStorageHelper.moveFileToExternalStorage(filePath.replace("file://",""), context, new DownloadFinish.FileMoving() {
                @Override
                public void onFinishMoving() {
                    if(MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase().endsWith("pdf")) {
                        Log.d("URL: ", filePath);
                        // The bookID is read again from cursor here, because the callback may run
                        // after the outer code has continued.
                        String bookID = cursor.getString(cursor.getColumnIndex("id"));
                        // The path is lower-cased before matching, so ".../42.PDF" passes for
                        // bookID "42".
                        if(!filePath.toLowerCase().contains(bookID + ".pdf")){
                            return;
                        }
                        SharedPreferences sharedPreferences = context.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE,Context.MODE_PRIVATE);
                        boolean encryptPermission = sharedPreferences.getBoolean("download_encrypt",false);
                        // Encryption runs inside the move callback, on whichever thread invokes
                        // it, unless "download_encrypt" is set. Errors are only printed, and the
                        // marker is cleared whatever the outcome.
                        if(!encryptPermission){
                            try {
                                encryptPDF(context,bookID);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ProcessingPDF.removePDFUnderProcess(context, bookID);
                            }
                        }
                        ProcessingPDF.removePDFUnderProcess(context, bookID);

                        // The flag is read again, so a value changed since onSuccess began is the
                        // one used here.
                        SharedPreferences sharedPreferences2 = context.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE,Context.MODE_PRIVATE);
                        boolean logEnable = sharedPreferences2.getBoolean("download_log_enable",false);
                        if(logEnable) {
                            try {
                                Runtime.getRuntime().exec("logcat -f " + context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/downloadfinish_log.txt");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
            // When the move throws, the marker is cleared using the id from the same cursor row.
            ProcessingPDF.removePDFUnderProcess(context, cursor.getString(cursor.getColumnIndex("id")));
        }

        //remove item from downloading db
        downloadingDB.removeDownloadID(downloadingID);
        // cursor is read again for the id, after removeDownloadID.
        String bookID = cursor.getString(cursor.getColumnIndex("id"));
        //submit new download
        Cursor bookCursor = downloadingDB.getBook(bookID);
        // With at most 5 rows left for the book (for example 5), the book is removed and the next
        // download is queued; with 6 nothing further happens here.
        if(bookCursor!=null && bookCursor.getCount() <= 5) {
            downloadingDB.removeBook(bookID);
            // Receivers of "updateStore" get the finished book's ID in the "finishID" extra.
            Intent downloadFinish = new Intent("updateStore");
            downloadFinish.putExtra("finishID",bookID);
            context.sendBroadcast(downloadFinish);
            ProcessingPDF.removePDFUnderProcess(context, bookID);
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting in the serial queue; it receives null as its params.
            new AddDownloadItemTask(context).executeOnExecutor(AddDownloadItemTask.THREAD_POOL_EXECUTOR, null);
        }

    }


    public static void onError(Context context,long downloadingID, Cursor downloadManagerCursor,DownloadingDB downloadingDB, Cursor cursor){
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The failed download's URI is matched against the URIs of the other tracked downloads
        // below.
        String url = downloadManagerCursor.getString(downloadManagerCursor.getColumnIndex(DownloadManager.COLUMN_URI));
        DownloadedBookDB _downloadBookDB = DownloadedBookDB.getInstance(context);
        Cursor userBook = _downloadBookDB.getBook(cursor.getString(cursor.getColumnIndex("id")));

        boolean isDownloading = true;
        Cursor books = downloadingDB.getAllBook();
        // Each DownloadingDB row contributes one DownloadManager ID to the query filter.
        long[] ids = new long[books.getCount()];
        int index=0;
        while (books != null && books.moveToNext()) {
            ids[index]=books.getLong(books.getColumnIndex("downloadManagerQueryID"));
            index++;
        }
        // check whether another download task still has this url queued
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(ids);
        // The mask returns running, pending, paused or successful entries among the tracked IDs.
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING|DownloadManager.STATUS_PENDING|DownloadManager.STATUS_PAUSED|DownloadManager.STATUS_SUCCESSFUL);
        Cursor _cursor = downloadManager.query(query);
        while (_cursor != null && _cursor.moveToNext()) {
            String _url = _cursor.getString(_cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            // Any matching URI sets isDownloading to false, whichever entry matches.
            if(_url.equals(url)) {
                isDownloading = false;
            }
        }

        // A row must also exist for the book in DownloadedBookDB before the date and appID are
        // read.
        if (isDownloading && userBook.getCount() > 0 && userBook.moveToNext()) {
            String date = userBook.getString(userBook.getColumnIndex("item_date"));
            String appID = url.substring(url.indexOf("mobimax") + 7);
        }

        //close cursor
        downloadManagerCursor.close();
        cursor.close();
        // The caller's DownloadingDB is closed here along with both cursors.
        downloadingDB.close();
    }

    public static void encryptPDF(Context context,String bookID) throws Exception{
        // If the native crypto library cannot load, the method returns without touching any file.
        Crypto crypto = new Crypto(new SharedPrefsBackedKeyChain(context), new SystemNativeCryptoLibrary());
        if (!crypto.isAvailable()) {
            return;
        }

        ExternalStorageHelper externalStorageHelper = ExternalStorageHelper.init(context);
        File f = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        DownloadedBookDB downloadBookDB = DownloadedBookDB.getInstance(context);
        LoginUser loginUser = new LoginUser(context);
        Cursor cursor;
        Lots lots;
        String encryptedFileLocation;
        // The user-download query decides between the Interactive_pdf and preview folders, built
        // from the release date and ID.
        if(downloadBookDB.isUserDownloadBook(bookID,loginUser.getUserID())!=null){
            cursor = downloadBookDB.isUserDownloadBook(bookID,loginUser.getUserID());
            cursor.moveToFirst();
            lots = new Lots(cursor);
            encryptedFileLocation = String.format("%s/draft/%s/Interactive_pdf/%s.PDF", lots.getReleaseDate(), lots.getID(), lots.getID());
        }else{
            cursor = downloadBookDB.getBook(bookID);
            cursor.moveToFirst();
            lots = new Lots(cursor);
            encryptedFileLocation = String.format("%s/draft/%s/preview/%s.PDF", lots.getReleaseDate(), lots.getID(), lots.getID());
        }
        cursor.close();
        String useExternalStorage = externalStorageHelper.getUseExternalStorageFlag();
        File pdfFile;
        // The storage flag picks the base directory; the relative path is the same in both cases.
        if (useExternalStorage != null && useExternalStorage.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE))
            pdfFile = new File(externalStorageHelper.getExternalStoragePath(),encryptedFileLocation);
        else
            pdfFile = new File(f,encryptedFileLocation);

        // When no file exists at the computed path, the method ends quietly.
        if (!pdfFile.exists())
            return;

        try {
            RandomAccessFile f1 = new RandomAccessFile(pdfFile.getAbsolutePath(), "r");
            // The PDF is held fully in memory before the ciphered copy is written.
            byte[] b = new byte[(int)f1.length()];
            f1.read(b);
            f1.close();

            if (!crypto.isAvailable()) {

                return;
            }
            OutputStream fos =
                    new BufferedOutputStream(
                            new FileOutputStream(
                                    new File(pdfFile.getParentFile(),bookID + ".sc")));
            fos = crypto.getCipherOutputStream(
                    fos,
                    new Entity(lots.getReleaseDate() + lots.getID()));
            fos.write(b);
            fos.close();

            // Deletion follows a successful write; failures are printed and the plain PDF remains.
            pdfFile.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
