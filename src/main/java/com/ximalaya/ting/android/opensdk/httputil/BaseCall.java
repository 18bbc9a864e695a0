/*
 * Holds one lazily built OkHttp client, with Config's default connect and read limits, and runs
 * requests on it synchronously. Every I/O failure, and every missing client or request, becomes a
 * XimalayaException with the HTTP request error code. A response comes back as is, whatever its
 * status, so callers must check it and close it.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the SDK parts' requests on one shared OkHttp client.
 */
public class BaseCall {

    /**
     * Volatile, so the double-checked creation in getInstanse publishes a fully built instance to
     * other threads.
     */
    private static volatile BaseCall sInstance;

    private final OkHttpClient mOkHttpClient;

    private BaseCall() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(Config.DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(Config.DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .build();
    }

    public static BaseCall getInstanse() {
        if (sInstance == null) {
            synchronized (BaseCall.class) {
                // Checked again under the lock, so two threads that both pass the first check
                // still make only one instance.
                if (sInstance == null) {
                    sInstance = new BaseCall();
                }
            }
        }
        return sInstance;
    }

    /** The shared client; one client serves every address, so url may be null. */
    public OkHttpClient getOkHttpClient(URL url) {
        return mOkHttpClient;
    }

    /** Runs the request on the shared client and returns its response, whatever its status. */
    public Response doSync(Request request) throws XimalayaException {
        return doSync(mOkHttpClient, request);
    }

    public static Response doSync(OkHttpClient client, Request request) throws XimalayaException {
        if (client == null || request == null) {
            throw new XimalayaException(XimalayaException.HTTP_REQUEST_ERROR, "no client or request");
        }
        try {
            // execute blocks the calling thread until the response arrives or a time limit runs
            // out.
            return client.newCall(request).execute();
        } catch (IOException e) {
            throw new XimalayaException(XimalayaException.HTTP_REQUEST_ERROR,
                    e.toString() + " URL:" + request.url(), e);
        }
    }
}
