/*
 * perform stores the work and whenDone stores the handler. go then runs the work on AsyncTask's
 * shared thread pool and posts the outcome through a Handler bound to the main looper.
 */
package com.cyvalor.eunited.downloadModule;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a Something off the main thread, then hands its result (or its exception) to a DoThis on
 * the main thread: TinyTask.perform(something).whenDone(doThis).go().
 */
public class TinyTask<T> {
    private final Something<T> something;
    private DoThis<T> doThis;

    private TinyTask(Something<T> something) {
        this.something = something;
    }

    public static <T> TinyTask<T> perform(Something<T> something) {
        return new TinyTask<>(something);
    }

    public TinyTask<T> whenDone(DoThis<T> doThis) {
        // Must be called before go, because the posted runnables call doThis without checking it
        // for null.
        this.doThis = doThis;
        return this;
    }

    public void go() {
        // The Handler is bound to the main looper rather than the caller's, so go may be called
        // from any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only Exception is caught; an Error thrown by the work reaches neither ifOK
                    // nor ifNotOK.
                    final T result = something.whichDoes();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            doThis.ifOK(result);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            doThis.ifNotOK(e);
                        }
                    });
                }
            }
        });
    }
}
