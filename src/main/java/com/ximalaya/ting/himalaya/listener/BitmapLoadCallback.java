/*
 * Receives a loaded bitmap; only success is reported, with no failure callback.
 */
package com.ximalaya.ting.himalaya.listener;

import android.graphics.Bitmap;

public interface BitmapLoadCallback {
    void onLoadSuccess(Bitmap bitmap);
}
