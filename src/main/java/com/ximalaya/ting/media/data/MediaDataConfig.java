/*
 * Immutable settings for the player process's media data. They are gathered in the nested Builder
 * and copied field by field when build() runs. MediaDataManager reads the User-Agent through
 * getUserAgent to form the headers of stream requests.
 */
package com.ximalaya.ting.media.data;

import android.app.Service;
import android.content.Context;

/**
 * Settings of the player process's media data source: the name it goes by, the User-Agent of its
 * stream requests, buffer and cache sizes, retries and timeout, and the service that hosts it.
 */
public class MediaDataConfig {

    /**
     * Always an application context, because the Builder converts whatever it is given.
     */
    private final Context context;
    private final String name;
    private final String userAgent;
    private final long bufferSize;
    private final long maxCacheSize;
    private final boolean cacheEnabled;
    private final int retryCount;
    private final int timeout;
    private final Class<? extends Service> serviceClass;

    /**
     * Takes a snapshot: changing the Builder afterwards does not affect a config already built.
     */
    private MediaDataConfig(Builder builder) {
        context = builder.context;
        name = builder.name;
        userAgent = builder.userAgent;
        bufferSize = builder.bufferSize;
        maxCacheSize = builder.maxCacheSize;
        cacheEnabled = builder.cacheEnabled;
        retryCount = builder.retryCount;
        timeout = builder.timeout;
        serviceClass = builder.serviceClass;
    }

    /**
     * May be null or empty when the Builder never set it; MediaDataManager then sends no
     * User-Agent header.
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Each setter returns the builder for chaining. A setter that is never called leaves Java's
     * default of 0, false or null.
     */
    public static class Builder {

        private final Context context;
        private String name;
        private String userAgent;
        private long bufferSize;
        private long maxCacheSize;
        private boolean cacheEnabled;
        private int retryCount;
        private int timeout;
        private Class<? extends Service> serviceClass;

        /**
         * Keeps only the application context, so a config that outlives an activity does not hold
         * on to it; a null context throws here.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder setBufferSize(long bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setMaxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setServiceClass(Class<? extends Service> serviceClass) {
            this.serviceClass = serviceClass;
            return this;
        }

        /**
         * Nothing is validated: zero sizes, negative retries or a null service class pass through
         * as given.
         */
        public MediaDataConfig build() {
            return new MediaDataConfig(this);
        }
    }
}
