/*
 * Serialises an object to JSON on AsyncTask's shared thread pool, then posts the string, or the
 * exception thrown, to a callback on the main looper. One Gson instance is shared by every
 * AsyncGson, and each AsyncGson holds a handler bound to the main looper.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

/**
 * Gson conversion off the calling thread; the result (or the failure) is handed back on the main
 * thread.
 */
public class AsyncGson<T> {

    public interface IResult<R> {
        void postResult(R result);

        void postException(Exception e);
    }

    private static final Gson GSON = new Gson();

    /**
     * The handler is bound to the main looper explicitly, so an AsyncGson can be created on any
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void toJson(final Object src, final IResult<String> callback) {
        MyAsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String json = GSON.toJson(src);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null callback is allowed: the conversion still runs, and its
                            // result is dropped.
                            if (callback != null) {
                                callback.postResult(json);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Failures are delivered on the main thread as well, so callers handle both
                    // outcomes in one place.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.postException(e);
                            }
                        }
                    });
                }
            }
        });
    }
}
