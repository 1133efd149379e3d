/*
 * Holds one book's download state: its id, one BookDownloadContent per file in the order added,
 * the declared total size and a count of finished files. DownloaderUtilities reads the contents by
 * index, so their order must match its file list.
 */
package com.cyvalor.eunited.downloadModule.downloads.models;

import java.util.ArrayList;

public class BookStatus {
    String bookId = "";
    ArrayList<BookDownloadContent> content = new ArrayList<BookDownloadContent>();
    boolean downloadedAll = false;
    int totalItemsDownloaded = 0;
    /**
     * Declared book size in bytes; getPercentage divides the summed downloaded bytes by it.
     */
    long totalSize = 0;
    public BookStatus(String bookId ){
        this.bookId = bookId;
        downloadedAll = false;
        totalItemsDownloaded = 0;
    }
    public int getTotalItemsDownloaded() {
        return totalItemsDownloaded;
    }
    public void setTotalItemsDownloaded(int totalItemsDownloaded) {
        this.totalItemsDownloaded = totalItemsDownloaded;
    }
    public String getBookId() {
        return bookId;
    }
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
    public long getTotalSize() {
        return totalSize;
    }
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    /**
     * Returns the live list, so changes made by callers show in this status.
     */
    public ArrayList<BookDownloadContent> getContent() {
        return content;
    }
    public void setContent(ArrayList<BookDownloadContent> content) {
        this.content = content;
    }

    public void addContent(BookDownloadContent content) {
        this.content.add(content);
    }
    public boolean isDownloadedAll() {
        return downloadedAll;
    }
    public void setDownloadedAll(boolean downloadedAll) {
        this.downloadedAll = downloadedAll;
    }

}
