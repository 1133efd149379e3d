/*
 * Downloads a book's files with PRDownloader and tracks their progress in shared static state.
 * downloadBook turns a DownloadObject into a list of URLs and target directories and hands them to
 * downloadBookList. downloadBookList registers a BookStatus in bookStatus, starts one download per
 * file and records each download id in DownloadingDB. Callbacks update per-file byte counts and
 * count finished files; once every file is done they remove the book's database rows and its
 * status and broadcast the finish. An error or cancel puts the book id into cancelIds, which the
 * start loop and every callback check before acting, and the getPercentage overloads read
 * bookStatus to report progress.
 */
package com.cyvalor.eunited.downloadModule.downloads;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.cyvalor.eunited.database.DownloadingDB;
import com.cyvalor.eunited.database.DownloadingQueryDB;
import com.cyvalor.eunited.downloadModule.DownloadObject;
import com.cyvalor.eunited.downloadModule.GET;
import com.cyvalor.eunited.downloadModule.downloads.models.BookDownloadContent;
import com.cyvalor.eunited.downloadModule.downloads.models.BookStatus;
import com.cyvalor.eunited.models.newspaper.Lots;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloaderUtilities {
    public static String TAG = "New Download";
    /**
     * Download ids returned by PRDownloader for each file started in downloadBookList; in this
     * class entries are only ever added.
     */
    public static ArrayList<Integer> downloadingItems = new ArrayList<>();
    /**
     * One BookStatus per book in progress; it is removed once all of that book's files complete,
     * or one fails.
     */
    public static ArrayList<BookStatus> bookStatus = new ArrayList<>();
    /**
     * Book ids whose downloads must stop; the start loop and the progress, complete and error
     * callbacks return early when the id is present. addToCancel keeps it free of duplicates.
     */
    public static ArrayList<String> cancelIds = new ArrayList<>();


    /**
     * Adds the id once; a repeated call leaves the list unchanged, so a single removeFromCancel is
     * enough to clear it.
     */
    public synchronized static void addToCancel(String id, Context context) {
        if (!cancelIds.contains(id)) {
            cancelIds.add(id);
        }
    }

    public synchronized static void removeFromCancel(String id) {
        cancelIds.remove(id);
    }

    public synchronized static void removeAllCancel() {
        cancelIds.clear();
    }

    /**
     * Besides answering membership, each call on a cancelled id clears that book's rows from
     * DownloadingDB and DownloadingQueryDB; an id not in the list touches no database.
     */
    public synchronized static boolean cancelContains(String id, Context context) {
        if (cancelIds.contains(id)) {
            DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
            downloadingDB.removeBook(id);
            downloadingDB.close();

            DownloadingQueryDB query = new DownloadingQueryDB(context);
            query.removeFromQuery(id);
            query.close();
        }

        return cancelIds.contains(id);
    }

    /**
     * Builds one download URL and one target directory per listed file, then starts them all; a
     * book already in the cancel list stops here with its rows cleared by cancelContains, and
     * nothing starts.
     */
    public void downloadBook(Context context, DownloadObject downloadObject) {


        Lots lots = new Lots(downloadObject.getDownloadLotsInfo());

        if (cancelContains(lots.getID(), context)) {
            return;
        }

        String path;
        ArrayList<String> pathList = new ArrayList<>();
        ArrayList<String> filesList = new ArrayList<>();

        File file;
        for (int i = 0; i < downloadObject.getFileDownloadList().size(); i++) {
            path = downloadObject.getFilePath() + downloadObject.getFileDownloadList().get(i);
            // Joins the relative path and collapses double slashes: file path "books/" plus entry
            // "/a.pdf" gives "books//a.pdf", then "books/a.pdf".
            path = path.replaceAll("//", "/");
            // Files go under the app's external Downloads directory, with the release date
            // prefixed to the relative path.
            file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), downloadObject.getReleaseDate() + path);

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // A file left from an earlier attempt is deleted so the new download starts from an
            // empty target.
            if (file.exists()) {
                deleteFile(context, file.toString());
            }

            String filePath = file.getAbsolutePath();
            // Keeps only the directory with its trailing slash, because PRDownloader takes
            // directory and file name separately: ".../rel/books/a.pdf" becomes ".../rel/books/".
            filePath = filePath.substring(0, filePath.lastIndexOf('/') + 1);

            filesList.add(downloadObject.getDownloadUrl() + path);
            pathList.add(filePath);
        }

        // The book size string must parse as a long; a non-numeric value throws
        // NumberFormatException before any download starts.
        downloadBookList(context, downloadObject, downloadObject.getBookId(), Long.parseLong(downloadObject.getBookSize()), filesList, pathList);
    }

    /**
     * filesList and pathList are parallel: entry i of each names the same file, and the
     * BookDownloadContent at index i of the new status tracks it.
     */
    public void downloadBookList(Context context, DownloadObject downloadObject, String bookId, long size, ArrayList<String> filesList, ArrayList<String> pathList) {
        final BookStatus bStatus = new BookStatus(bookId);
        String title, path;

        //if book id is in cancel list, remove it.
        bStatus.setTotalSize(size);
        // A book restarted after a cancel leaves the list here, after cancelContains has cleared
        // its old rows, so the checks below let its downloads through.
        if (cancelContains(bookId, context)) {
            removeFromCancel(bookId);
        }

        for (int i = 0; i < filesList.size(); i++) {
            // The title is the last URL segment, e.g. ".../books/a.pdf" gives "a.pdf"; the same
            // split yields the file name in the next loop.
            String[] split = filesList.get(i).split("/");
            title = split[split.length - 1];

            BookDownloadContent content = new BookDownloadContent(title);
            bStatus.addContent(content);
        }

        // Registered before any download starts so callbacks and getPercentage can find it by id.
        bookStatus.add(bStatus);

        BookDownloadContent bContent = null;
        int downloadId = 0;
        DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
        String fileName;

        for (int i = 0; i < filesList.size(); i++) {
            String[] split = filesList.get(i).split("/");
            fileName = split[split.length - 1];
            bContent = null;

            // There is no break, so the last matching status wins, which is the one just appended
            // at the end of the list.
            for (BookStatus bs : bookStatus) {
                if (bs.getBookId().equals(bookId)) {
                    bContent = bs.getContent().get(i);
                }
            }

            if (bContent == null) {
                return;
            }

            path = pathList.get(i);
            final BookDownloadContent finalBContent = bContent;

            // A cancel arriving mid-loop stops further files from starting; files already started
            // keep running, and their listeners return early on the same check.
            if (cancelIds.contains(bookId)) {
                return;
            }

            final String finalPath = path;
            final String finalFileName = fileName;
            downloadId = PRDownloader.download(filesList.get(i), path, fileName)
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {

                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {

                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            // Marks the whole book cancelled, so the later callbacks of its other
                            // files are ignored.
                            DownloaderUtilities.addToCancel(bookId, context);
                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            if (cancelIds.contains(bookId)) {
                                return;
                            }
                            // These per-file counts feed both getPercentage and
                            // isDownloadedFromDownloader.
                            finalBContent.setDownloadedSize(progress.currentBytes);
                            finalBContent.setTotalSize(progress.totalBytes);
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            if (cancelIds.contains(bookId)) {
                                return;
                            }
                            //broadcast the current progress of the book
                            Intent broadcastIntent = new Intent("com.cyvalor.eunited.updateProgress");
                            // The percentage is sent before the finished-file counter goes up and
                            // comes from byte counts, not from that counter.
                            broadcastIntent.putExtra("com.cyvalor.eunited.progress", DownloaderUtilities.getPercentage(bStatus));
                            broadcastIntent.putExtra("com.cyvalor.eunited.updateBookID", bookId);
                            context.sendBroadcast(broadcastIntent);

                            bStatus.setTotalItemsDownloaded(bStatus.getTotalItemsDownloaded() + 1);

                            DownloadingDB downloadingDB = DownloadingDB.getInstance(context);
                            // The download id was stored on the content after start returned; with
                            // no matching row onSuccess is skipped, but the file still counts as
                            // finished.
                            Cursor cursor = downloadingDB.getBookByDownloadId(finalBContent.getDownloadId());
                            if (cursor != null && cursor.moveToFirst()) {
                                DownloaderOperations.onSuccess(context, 0L, finalPath + finalFileName, downloadingDB, bookId);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }

                            // Completion is counted, not sized: with three files the book ends on
                            // the third onDownloadComplete, whatever the byte totals say.
                            if (bStatus.getTotalItemsDownloaded() == filesList.size()) {
                                downloadingDB.removeBook(bookId);
                                DownloadingQueryDB query = new DownloadingQueryDB(context);
                                query.removeFromQuery(bookId);
                                query.close();

                                DownloaderUtilities.bookStatus.remove(bStatus);
                                // new Handler() binds to the calling thread's Looper; the finish
                                // broadcast goes out 100 ms after the status is removed.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent("updateStore");
                                        intent.putExtra("finishID", bookId);
                                        context.sendBroadcast(intent);
                                    }
                                }, 100L);
                            }

                            downloadingDB.close();
                        }

                        // A file that fails ends its book as a cancel does: its other files stop,
                        // its records, status and files go, and the store is told.
                        @Override
                        public void onError(com.downloader.Error error) {
                            // Because the id is added before the sibling downloads are cancelled
                            // below, errors or completions from those files return at their own
                            // checks.
                            if (cancelIds.contains(bookId)) {
                                return;
                            }
                            addToCancel(bookId, context);
                            for (BookDownloadContent c : bStatus.getContent()) {
                                PRDownloader.cancel(c.getDownloadId());
                            }
                            DownloaderUtilities.bookStatus.remove(bStatus);
                            GET.stopDownload(new Lots(downloadObject.getDownloadLotsInfo()));
                            Intent intent = new Intent("updateStore");
                            intent.putExtra("finishID", bookId);
                            context.sendBroadcast(intent);
                        }
                    });


            Lots lots = new Lots(downloadObject.getDownloadLotsInfo());
            // Each file is stored as its own row keyed by its download id, all under the same
            // lots.
            downloadingDB.storeBookOnClick(lots, downloadId, downloadingDB.isFullVersion(lots));
            finalBContent.setDownloadId(downloadId);
            downloadingItems.add(downloadId);
        }

        downloadingDB.close();
    }

    /**
     * Tries a plain delete, then a delete through the canonical path; as a last step
     * Context.deleteFile removes a file of the same name in the app's private files directory, not
     * at this path.
     */
    private synchronized static void deleteFile(Context context, String filePath) {
        File file = new File(filePath);
        file.delete();

        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (file.exists())
                context.deleteFile(file.getName());
        }
    }

    /**
     * Sums the downloaded bytes of all files over the book's declared size. An empty global list
     * yields 0 even for a non-null status, and a null status yields 100. Files at 30 and 20 bytes
     * of a 100-byte book give 50.0. With no bytes yet it stays 0, and a declared size of 0 with
     * bytes downloaded gives Infinity in double arithmetic.
     */
    public synchronized static double getPercentage(BookStatus bookStatus) {
        double progress = 0;
        double totalSize = 0;
        double totalByes = 0;

        if (DownloaderUtilities.bookStatus.isEmpty()) {
            return progress;
        } else {

            if (bookStatus == null) {
                return 100.0;
            }

            totalSize = bookStatus.getTotalSize();
            ArrayList<BookDownloadContent> bookDownloadContents = bookStatus.getContent();
            long downloadedSize = 0;

            for (int i = 0; i < bookDownloadContents.size(); i++) {
                downloadedSize = downloadedSize + bookDownloadContents.get(i).getDownloadedSize();
                totalByes = bookStatus.getTotalSize();
            }

            if (downloadedSize != 0) {
                progress = downloadedSize / totalByes * 100;
            }

            return progress;
        }
    }

    /**
     * Looks the status up by id, keeping the last match, then defers to the other overload.
     */
    public synchronized static double getPercentage(String bookId) {
        double progress = 0;
        BookStatus bookStatus = null;

        if (DownloaderUtilities.bookStatus.isEmpty()) {
            return progress;
        } else {

            for (BookStatus bs : DownloaderUtilities.bookStatus) {
                if (bs.getBookId().equals(bookId)) {
                    bookStatus = bs;
                }
            }

            // Downloaded bytes over the book's whole size, as the other overload: total 200 and 50
            // downloaded give 25.0; a book not found gives 100.
            return getPercentage(bookStatus);
        }
    }

    /**
     * An empty list gives false, but a non-empty list without this book gives true, so an
     * untracked book counts as finished.
     */
    private synchronized static boolean isDownloaded(String bookId) {
        if (DownloaderUtilities.bookStatus.isEmpty()) {
            return false;
        } else {
            BookStatus bookStatus = null;
            for (BookStatus bs : DownloaderUtilities.bookStatus) {
                if (bs.getBookId().equals(bookId)) {
                    bookStatus = bs;
                }
            }

            if (bookStatus == null) {
                return true;
            }

            // Same whole total as getPercentage(String); only an exact byte match counts as
            // downloaded.
            long totalSize = bookStatus.getTotalSize();
            long downloadedSize = 0;
            ArrayList<BookDownloadContent> bookDownloadContents = bookStatus.getContent();

            for (int i = 0; i < bookDownloadContents.size(); i++) {
                downloadedSize = downloadedSize + bookDownloadContents.get(i).getDownloadedSize();
            }

            return downloadedSize == totalSize;
        }
    }

    /**
     * Compares against the per-file totals reported by progress callbacks rather than the declared
     * size. Files with no progress yet add 0 to both sums, so one file at 40 of 40 bytes plus
     * another not yet started gives true. An empty list gives false and a book not found gives
     * true, as in isDownloaded.
     */
    private synchronized static boolean isDownloadedFromDownloader(String bookId) {
        if (DownloaderUtilities.bookStatus.isEmpty() || DownloaderUtilities.bookStatus.size() <= 0) {
            return false;
        } else {
            BookStatus bookStatus = null;
            for (BookStatus bs : DownloaderUtilities.bookStatus) {
                if (bs.getBookId().equals(bookId)) {
                    bookStatus = bs;
                }
            }

            if (bookStatus == null) {
                return true;
            }

            ArrayList<BookDownloadContent> bookDownloadContents = bookStatus.getContent();
            long totalSize = 0;
            long downloadedSize = 0;

            for (int i = 0; i < bookDownloadContents.size(); i++) {
                downloadedSize = downloadedSize + bookDownloadContents.get(i).getDownloadedSize();
                totalSize = totalSize + bookDownloadContents.get(i).getTotalSize();
            }

            return downloadedSize == totalSize;
        }
    }


}
