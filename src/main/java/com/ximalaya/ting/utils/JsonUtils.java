/*
 * Wraps a shared Gson instance that serialises an object and passes the text to a callback;
 * nothing is asynchronous, so the callback has run before toJson returns.
 */
package com.ximalaya.ting.utils;

import com.google.gson.Gson;

public final class JsonUtils {

    public interface JsonCallback {
        void execute(String json);
    }

    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    /** Serialises on the calling thread and hands the JSON to the callback. */
    public static void toJson(Object src, JsonCallback callback) {
        String json = GSON.toJson(src);
        if (callback != null) {
            callback.execute(json);
        }
    }
}
