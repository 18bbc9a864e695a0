/*
 * Gives AsyncTask subclasses myexec, which runs them on the parallel thread pool.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs on the shared thread pool rather than the serial executor, so one slow
 * task does not hold the others up. MyAsyncTask.execute(Runnable) is AsyncTask's.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> myexec(Params... params) {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
