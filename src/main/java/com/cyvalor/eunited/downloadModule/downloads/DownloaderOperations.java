/*
 * Finishes a completed download and prepares its PDF for storage. onSuccess marks a matching PDF
 * as under processing and moves the file to external storage. From the FileMoving callback, it
 * starts a ProcessDownloadedPDF task, which runs processPDF in the background, and processPDF
 * calls DownloaderParser.encryptPDF. onError checks whether the failed download's URI is still
 * among the DownloadManager entries tracked in DownloadingDB. encryptPDF writes a ciphered copy of
 * the book's PDF and removes the plain file. onSuccess and processPDF are synchronized on the
 * class, so they never overlap.
 */
package com.cyvalor.eunited.downloadModule.downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.cyvalor.eunited.database.DownloadedBookDB;
import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.database.ProcessingPDF;
import com.cyvalor.eunited.downloadModule.DownloadFinish;
import com.cyvalor.eunited.downloadModule.ExternalStorageHelper;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.models.newspaper.Lots;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class DownloaderOperations {
    public static String TAG = "Download Parser";

    public synchronized static void onSuccess(final Context context, final long downloadingID, final String filePath, final DownloadingDB downloadingDB,final String bookID){
        // The marker is set only for a pdf extension whose path holds bookID plus the upper-case
        // ".PDF", for example ".../42.PDF" with bookID "42".
        if(MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase().endsWith("pdf") && filePath.contains(bookID + ".PDF")){
            ProcessingPDF.insertPDFUnderProcess(context, bookID);
        }
        try {
            ExternalStorageHelper.moveFileToExternalStorage(filePath.replace("file://",""), context, new DownloadFinish.FileMoving() {
                @Override
                public void onFinishMoving() {
                    if(MimeTypeMap.getFileExtensionFromUrl(filePath).toLowerCase().endsWith("pdf")) {
                        // The path is lower-cased before the check, so ".../42.PDF" still matches
                        // "42.pdf".
                        if(!filePath.toLowerCase().contains(bookID + ".pdf")){
                            return;
                        }

                        // Both fields must be set before execute(), because doInBackground reads
                        // them on the worker thread.
                        ProcessDownloadedPDF processDownloadedPDF = new ProcessDownloadedPDF();
                        processDownloadedPDF.bookID = bookID;
                        processDownloadedPDF.context = context;
                        processDownloadedPDF.execute();
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
            // If the move throws, the marker is cleared so the book is not left marked as under
            // processing.
            ProcessingPDF.removePDFUnderProcess(context, bookID);
        }
        downloadingDB.removeDownloadID(downloadingID);

        //remove item from downloading db
        downloadingDB.removeDownloadID(downloadingID);

        Cursor cursor = downloadingDB.getBook(bookID);
        // With 5 or fewer rows left for the book (for example 3), the marker is cleared here; with
        // 6 or more it stays set at this point.
        if(cursor!=null && cursor.getCount() <= 5) {
            ProcessingPDF.removePDFUnderProcess(context, bookID);
        }

        //close cursor
        if(cursor != null) cursor.close();
    }

    public static class ProcessDownloadedPDF extends AsyncTask<Void,Void,Void> {
        /**
         * Package-private fields filled in by onSuccess before the task is started.
         */
        Context context;
        String bookID;

        @Override
        protected Void doInBackground(Void... voids) {
            processPDF(context,bookID);
            return null;
        }
    }
    /**
     * Encrypts the PDF unless "download_encrypt" is set. Encryption errors are only printed. Every
     * path out of this method clears the marker.
     */
    public synchronized static void processPDF(Context context, String bookID){
        SharedPreferences sharedPreferences = context.getSharedPreferences(ExternalStorageHelper.EXTERNAL_STORAGE_PREF_FILE,Context.MODE_PRIVATE);
        // A missing key reads as false, so encryption runs unless the flag was stored as true.
        boolean encryptPermission = sharedPreferences.getBoolean("download_encrypt",false);
        if(!encryptPermission){
            try {
                // This calls the encryptPDF in DownloaderParser, not the one declared in this
                // class.
                DownloaderParser.encryptPDF(context,bookID);
            } catch (Exception e) {
                e.printStackTrace();
                ProcessingPDF.removePDFUnderProcess(context, bookID);
            }
        }
        ProcessingPDF.removePDFUnderProcess(context, bookID);
    }

    public static void onError(Context context,long downloadingID, Cursor downloadManagerCursor,DownloadingDB downloadingDB, Cursor cursor){
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String url = downloadManagerCursor.getString(downloadManagerCursor.getColumnIndex(DownloadManager.COLUMN_URI));
        DownloadedBookDB _downloadBookDB = DownloadedBookDB.getInstance(context);
        Cursor userBook = _downloadBookDB.getBook(cursor.getString(cursor.getColumnIndex("id")));

        boolean isDownloading = true;
        Cursor books = downloadingDB.getAllBook();
        // The array is sized from the row count, and each slot holds that row's
        // downloadManagerQueryID.
        long[] ids = new long[books.getCount()];
        int index=0;
        while (books != null && books.moveToNext()) {
            ids[index]=books.getLong(books.getColumnIndex("downloadManagerQueryID"));
            index++;
        }
        // check whether another download task still has this url queued
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(ids);
        // The statuses are OR-ed into one mask, so an entry in any of these four states is
        // returned.
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING|DownloadManager.STATUS_PENDING|DownloadManager.STATUS_PAUSED|DownloadManager.STATUS_SUCCESSFUL);
        Cursor _cursor = downloadManager.query(query);
        while (_cursor != null && _cursor.moveToNext()) {
            String _url = _cursor.getString(_cursor.getColumnIndex(DownloadManager.COLUMN_URI));
            if(_url.equals(url)) {
                isDownloading = false;
            }
        }

        if (isDownloading && userBook.getCount() > 0 && userBook.moveToNext()) {
            String date = userBook.getString(userBook.getColumnIndex("item_date"));
            // If "mobimax" is absent, indexOf gives -1, and the substring then starts at index 6.
            String appID = url.substring(url.indexOf("mobimax") + 7);
        }

        //close cursor
        downloadManagerCursor.close();
        cursor.close();
        // This closes the DownloadingDB passed in, so callers must not use it after onError
        // returns.
        downloadingDB.close();
    }

    public static void encryptPDF(Context context,String bookID) throws Exception{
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
        // A non-null result means the user's own copy, stored under Interactive_pdf; otherwise the
        // preview copy is used. With release date D and ID 42, the result is
        // "D/draft/42/Interactive_pdf/42.PDF".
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
        // Files go under the external storage root only when the flag equals
        // USE_EXTERNAL_STORAGE_TRUE; otherwise they go in the app's Downloads directory.
        if (useExternalStorage != null && useExternalStorage.equals(ExternalStorageHelper.USE_EXTERNAL_STORAGE_TRUE))
            pdfFile = new File(externalStorageHelper.getExternalStoragePath(),encryptedFileLocation);
        else
            pdfFile = new File(f,encryptedFileLocation);

        if (!pdfFile.exists())
            return;

        try {
            RandomAccessFile f1 = new RandomAccessFile(pdfFile.getAbsolutePath(), "r");
            // The whole file is read into memory, with its length narrowed to int.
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
            // Decrypting needs the same Entity string, release date followed by ID, for example
            // "D42".
            fos = crypto.getCipherOutputStream(
                    fos,
                    new Entity(lots.getReleaseDate() + lots.getID()));
            fos.write(b);
            fos.close();

            // The plain PDF is removed only after the ciphered write and close succeed; any
            // exception is printed and leaves it in place.
            pdfFile.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
