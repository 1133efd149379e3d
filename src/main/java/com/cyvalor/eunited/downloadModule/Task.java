/*
 * Starts an AsyncTask as soon as it is built and passes the result to a DoThis callback held
 * through a weak reference, so a collected callback gets nothing. With a limit, a result arriving
 * maxMillis or more after construction is dropped; -1 means no limit.
 */
package com.cyvalor.eunited.downloadModule;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class Task<T> extends AsyncTask<Void, Void, T> {

    private long mMaxMillis;
    private long mStartTime;

    private WeakReference<DoThis> mCallback;

    public Task(DoThis dt, long maxMillis) {
        mCallback = new WeakReference<>(dt);
        mStartTime = System.currentTimeMillis();
        mMaxMillis = maxMillis;
        execute();
    }

    // no time limit
    public Task(DoThis dt) {
        mCallback = new WeakReference<>(dt);
        mMaxMillis = -1;
        execute();
    }

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);

        if (mMaxMillis < 0 || System.currentTimeMillis() - mStartTime < mMaxMillis) {
            DoThis dt = mCallback.get();

            if (dt != null) {
                dt.ifOK(result);
            }
        }
    }
}
