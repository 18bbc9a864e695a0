/*
 * Thin static wrappers over the framework's Blur.fastBlur; the shorter form passes a darkening of
 * 0, so both forms share one code path.
 */
package com.ximalaya.ting.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.ximalaya.ting.android.framework.util.Blur;

/**
 * Blurred backgrounds for the app's own views (album header, play progress bar).
 */
public class ImageBlurUtils {

    /** Blurs without darkening. */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        return blur(context, source, radius, 0);
    }

    /** Blurs and lays black of alpha `dark` (0-255) over the result. */
    public static Bitmap blur(Context context, Bitmap source, int radius, int dark) {
        // The radius and darkening are passed through unchecked.
        return Blur.fastBlur(context, source, radius, dark);
    }
}
