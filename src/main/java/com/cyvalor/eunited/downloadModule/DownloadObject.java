package com.cyvalor.eunited.downloadModule;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * One book waiting in DownloadFileService: the base URL, the folder and files to fetch, the
 * release date, the book (as its Lots bundle), its id and its size in bytes.
 */
public class DownloadObject {
    private final String downloadUrl;
    private final String releaseDate;
    private final String filePath;
    private final ArrayList<String> fileDownloadList;
    private final Bundle downloadLotsInfo;
    private final String bookId;
    private final String bookSize;

    public DownloadObject(String dlURL, String releaseDate, String folder, ArrayList<String> mUrls, Bundle bundle, String bookId, String bookSize) {
        this.downloadUrl = dlURL;
        this.releaseDate = releaseDate;
        this.filePath = folder;
        this.fileDownloadList = mUrls;
        this.downloadLotsInfo = bundle;
        this.bookId = bookId;
        this.bookSize = bookSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getFilePath() {
        return filePath;
    }

    public List<String> getFileDownloadList() {
        return fileDownloadList;
    }

    public Bundle getDownloadLotsInfo() {
        return downloadLotsInfo;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookSize() {
        return bookSize;
    }
}
