package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * Stand-in for Picasso's Callback. The modified Picasso this app used also hands over the bitmap
 * (onSuccess(Bitmap)); implement whichever form you need: each form calls the plainer one.
 */
public interface Callback {

    /**
     * Picasso's Callback methods are abstract; here all have empty defaults.
     */
    default void onSuccess() {
    }

    default void onSuccess(Bitmap bitmap) {
        onSuccess();
    }

    default void onError() {
    }

    default void onError(Exception e) {
        onError();
    }

    class EmptyCallback implements Callback {
    }
}
