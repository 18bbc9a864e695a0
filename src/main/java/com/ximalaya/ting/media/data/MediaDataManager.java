/*
 * Holds one MediaDataConfig and turns its User-Agent into the HTTP headers that streams are opened
 * with.
 */
package com.ximalaya.ting.media.data;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The player process's media data source: the request headers every stream is opened with.
 */
public class MediaDataManager {

    private final MediaDataConfig mConfig;

    public MediaDataManager(MediaDataConfig config) {
        mConfig = config;
    }

    public MediaDataConfig getConfig() {
        return mConfig;
    }

    public Map<String, String> getHeaders() {
        // With no User-Agent, an immutable empty map is returned, so callers must not add to it.
        if (TextUtils.isEmpty(mConfig.getUserAgent())) {
            return Collections.emptyMap();
        }
        // Otherwise a fresh mutable map is built on each call, so a caller adding headers does not
        // affect later calls.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", mConfig.getUserAgent());
        return headers;
    }
}
