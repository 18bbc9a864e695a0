/*
 * Turns a url and a parameter map into an OkHttp GET builder. It throws XimalayaException when the
 * url is empty or can't be parsed.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Builds the requests of the SDK parts.
 */
public class BaseBuilder {

    /** A GET of the url with the params added to its query. */
    public static Request.Builder urlGet(String url, Map<String, String> params) throws XimalayaException {
        if (TextUtils.isEmpty(url)) {
            throw new XimalayaException(XimalayaException.REQUEST_URL_EMPTY, "request url is empty");
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for text that isn't a valid http or https url. This case
        // reuses the empty-url code.
        if (httpUrl == null) {
            throw new XimalayaException(XimalayaException.REQUEST_URL_EMPTY, "request url is not valid: " + url);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are skipped; e.g. {a=1, b=null} adds only a=1
                // to the query.
                if (entry.getKey() != null && entry.getValue() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        return new Request.Builder().url(urlBuilder.build()).get();
    }
}
