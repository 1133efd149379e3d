/* Stand-in for PRDownloader's OnPauseListener: called on the main thread when a download is paused. */
package com.downloader;

public interface OnPauseListener {

    void onPause();
}
