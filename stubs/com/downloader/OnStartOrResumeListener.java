/* Stand-in for PRDownloader's OnStartOrResumeListener: called on the main thread when a download starts. */
package com.downloader;

public interface OnStartOrResumeListener {

    void onStartOrResume();
}
