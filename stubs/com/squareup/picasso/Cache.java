package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * Stand-in for Picasso's Cache: the memory cache of decoded bitmaps.
 */
public interface Cache {

    /**
     * Picasso also defines Cache.NONE here; this stub lacks it.
     */
    Bitmap get(String key);

    void set(String key, Bitmap bitmap);

    int size();

    int maxSize();

    void clear();

    /** Drops every entry whose key starts with the given uri. */
    void clearKeyUri(String keyPrefix);
}
