/*
 * Receives the outcome of one image request: the bitmap on success, or a possibly null exception
 * on failure.
 */
package com.ximalaya.ting.image;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

/**
 * Result of one {@link ImageLoader} request, delivered on the main thread.
 */
public interface ImageLoadCallback {

    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(@Nullable Exception e);
}
