package com.cyvalor.eunited.downloadModule.downloads.models;

/**
 * One file of a book download (named by the caller; the name is not kept): its downloader id and
 * its byte counts so far.
 */
public class BookDownloadContent {
    private int downloadId;
    private long downloadedSize;
    private long totalSize;

    public BookDownloadContent(String title) {
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
