/*
 * Immutable loader settings built through its Builder: the context (the application context when
 * one exists), a cache folder name, and a disk cache size that defaults to 50 MB. ImageLoader.init
 * turns the folder and size into an OkHttp disk cache.
 */
package com.ximalaya.ting.image;

import android.content.Context;

import java.io.File;

/**
 * Settings for {@link ImageLoader#init}: where downloaded images are cached on disk and how much
 * space that cache may take.
 */
public class ImageLoaderConfig {
    /**
     * 50 × 1024 × 1024 = 52428800 bytes; the L makes the product a long.
     */
    private static final long DEFAULT_DISK_CACHE_SIZE = 50L * 1024 * 1024;

    private final Context mContext;
    private final String mCacheName;
    private final long mDiskCacheSize;

    private ImageLoaderConfig(Builder builder) {
        // When getApplicationContext returns null, the given context is kept instead.
        mContext = builder.mContext.getApplicationContext() != null
                ? builder.mContext.getApplicationContext() : builder.mContext;
        mCacheName = builder.mCacheName;
        mDiskCacheSize = builder.mDiskCacheSize;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The disk cache lives in the app's cache directory, in a folder named after the config.
     */
    public File getDiskCacheDir() {
        // Returns a new File on each call; the folder is not created here.
        return new File(mContext.getCacheDir(), mCacheName);
    }

    public long getDiskCacheSize() {
        return mDiskCacheSize;
    }

    public static class Builder {
        private final Context mContext;
        private final String mCacheName;
        private long mDiskCacheSize = DEFAULT_DISK_CACHE_SIZE;

        /**
         * A null context only fails later, when build() calls getApplicationContext on it.
         */
        public Builder(Context context, String cacheName) {
            mContext = context;
            mCacheName = cacheName;
        }

        /**
         * Size in bytes, passed to OkHttp's Cache unchanged.
         */
        public Builder setDiskCacheSize(long diskCacheSize) {
            mDiskCacheSize = diskCacheSize;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
