/*
 * Creates rounded gradient backgrounds from a color array.
 */
package com.ximalaya.ting.himalaya.utils;

import android.graphics.drawable.GradientDrawable;

import com.evbevo.ting.base.DensityUtils;

public class GradientDrawableUtils {

    public static GradientDrawable generateDrawable(int[] colors) {
        // Default shape uses 8dp corners, converted to pixels because setCornerRadius takes
        // pixels, with colors running from bottom-right to top-left.
        return generateDrawable(colors, DensityUtils.dp2px(8.0f), GradientDrawable.Orientation.BR_TL);
    }

    public static GradientDrawable generateDrawable(int[] colors, float cornerRadius, GradientDrawable.Orientation orientation) {
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
        gradientDrawable.setCornerRadius(cornerRadius);
        return gradientDrawable;
    }
}
