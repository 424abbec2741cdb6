// Stand-in for Google Play services' PendingResult: a result given now or completed later with setResult.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

    private R mResult;
    private boolean mDone;
    private ResultCallback<R> mCallback;

    public PendingResult() {
    }

    public PendingResult(R result) {
        setResult(result);
    }

    /** Completes the result; a callback already set gets it on the main looper. */
    public void setResult(R result) {
        ResultCallback<R> callback;
        synchronized (this) {
            if (mDone) {
                return;
            }
            mResult = result;
            mDone = true;
            callback = mCallback;
            mCallback = null;
            notifyAll();
        }
        if (callback != null) {
            post(callback, result);
        }
    }

    public void setResultCallback(ResultCallback<R> callback) {
        R result;
        synchronized (this) {
            if (!mDone) {
                mCallback = callback;
                return;
            }
            result = mResult;
        }
        post(callback, result);
    }

    /** Blocks until the result is set or the time is up; null when it is not set by then. */
    public synchronized R await(long time, TimeUnit unit) {
        long end = System.currentTimeMillis() + unit.toMillis(time);
        long left;
        while (!mDone && (left = end - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return mResult;
    }

    private static <R> void post(final ResultCallback<R> callback, final R result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
