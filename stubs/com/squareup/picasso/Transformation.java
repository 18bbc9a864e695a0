package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * Stand-in for Picasso's Transformation: changes a loaded bitmap before it is cached and shown.
 * If transform() returns a new bitmap it must recycle the source.
 */
public interface Transformation {

    Bitmap transform(Bitmap source);

    /** Identifies the transformation in the cache key. */
    String key();
}
