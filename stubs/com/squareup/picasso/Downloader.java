package com.squareup.picasso;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for Picasso's Downloader: fetches an image over HTTP.
 */
public interface Downloader {

    Response load(Request request) throws IOException;

    void shutdown();
}
