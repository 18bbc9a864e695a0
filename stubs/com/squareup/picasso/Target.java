package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for Picasso's Target: receives a loaded bitmap instead of an ImageView. Both failure
 * forms of Picasso 2.5 and 2.71828 are offered; each calls the plainer one.
 */
public interface Target {

    void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

    /**
     * Picasso has no default bodies for these methods; here an implementer may skip them.
     */
    default void onBitmapFailed(Drawable errorDrawable) {
    }

    default void onBitmapFailed(Exception e, Drawable errorDrawable) {
        onBitmapFailed(errorDrawable);
    }

    default void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
