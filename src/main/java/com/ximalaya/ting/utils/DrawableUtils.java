/*
 * Static helpers that either recolour a drawable resource or shrink a bitmap, the latter by
 * delegating to the framework's BitmapUtils.
 */
package com.ximalaya.ting.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.ximalaya.ting.android.framework.util.BitmapUtils;

/**
 * Drawable and picture helpers.
 */
public class DrawableUtils {

    /**
     * The drawable resource tinted with a colour given as "#RRGGBB" (or "#AARRGGBB"); a mutated
     * copy, so other users of the resource keep their colour.
     */
    public static Drawable getTintedDrawable(Context context, int resId, String color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        // Color.parseColor throws IllegalArgumentException for text it cannot read, so a malformed
        // colour string fails here after the drawable has already been loaded.
        DrawableCompat.setTint(wrapped, Color.parseColor(color));
        return wrapped;
    }

    /** Scales a picture down so its longer side is at most maxSide pixels. */
    public static Bitmap limitSize(Bitmap bitmap, double maxSide) {
        return BitmapUtils.compressBySize(bitmap, maxSide);
    }
}
