package com.cyvalor.eunited.downloadModule;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * The app's image cache: the pictures Glide keeps in memory and under the app's cache dir.
 */
public class ImageDownloader {

    private final Context context;

    public ImageDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Empties the memory cache at once and the disk cache on a worker thread, as Glide requires. */
    public void clearCache() {
        Glide.get(context).clearMemory();
        new Thread(() -> Glide.get(context).clearDiskCache()).start();
    }
}
