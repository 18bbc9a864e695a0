package com.squareup.picasso;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for Picasso's OkHttp3Downloader: loads images with the given OkHttpClient. The
 * modified Picasso could swap the client later (setClient), e.g. when a proxy is switched.
 */
public class OkHttp3Downloader implements Downloader {

    private volatile OkHttpClient mClient;

    public OkHttp3Downloader(OkHttpClient client) {
        mClient = client;
    }

    public void setClient(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public Response load(Request request) throws IOException {
        return mClient.newCall(request).execute();
    }

    /**
     * Picasso leaves a passed-in client alone here; this stub stops its dispatcher and pool.
     */
    @Override
    public void shutdown() {
        mClient.dispatcher().executorService().shutdown();
        mClient.connectionPool().evictAll();
    }
}
