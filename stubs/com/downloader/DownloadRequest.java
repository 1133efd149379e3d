/*
 * Stand-in for PRDownloader's DownloadRequest: start() fetches the URL over OkHttp on a
 * background thread into dirPath/fileName (through fileName.temp, renamed when complete) and
 * calls the listeners on the main thread. A cancelled download calls onCancel and nothing after.
 */
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DownloadRequest {

    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger lastId = new AtomicInteger();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private volatile boolean cancelled;
    private volatile Call call;
    private int id;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /** Downloads are never paused here, so this listener is not called. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        // Ids come from a counter starting at 1, so starting the same url, folder and file twice
        // gives two ids; PRDownloader itself derives the id from those three values.
        id = lastId.incrementAndGet();
        PRDownloader.running.put(id, this);
        executor.execute(() -> run(listener));
        return id;
    }

    void cancel() {
        cancelled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        if (onCancelListener != null) {
            onMain(onCancelListener::onCancel);
        }
    }

    private void run(OnDownloadListener listener) {
        File temp = new File(dirPath, fileName + ".temp");
        try {
            if (onStartOrResumeListener != null) {
                onMain(onStartOrResumeListener::onStartOrResume);
            }
            call = client.newCall(new Request.Builder().url(url).build());
            if (cancelled) {
                throw new IOException("Cancelled");
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = response.body().contentLength();
                temp.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (onProgressListener != null) {
                            Progress progress = new Progress(done, total);
                            onMain(() -> onProgressListener.onProgress(progress));
                        }
                    }
                }
            }
            File file = new File(dirPath, fileName);
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot write " + file);
            }
            finish(listener::onDownloadComplete);
        } catch (IOException e) {
            temp.delete();
            if (!cancelled) {
                Log.w("PRDownloader", "Download failed: " + url, e);
                // The stub's Error carries nothing, unlike PRDownloader's, which says whether the
                // failure was a server or a connection error; here the cause is only logged.
                finish(() -> listener.onError(new Error()));
            }
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Delivers the end on the main thread, unless the download was cancelled meanwhile. */
    private void finish(Runnable end) {
        onMain(() -> {
            if (PRDownloader.running.remove(id) != null) {
                end.run();
            }
        });
    }
}
