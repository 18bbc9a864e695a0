package com.ximalaya.ting.himalaya.utils;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;

/**
 * 色彩相关的工具类
 */
public class ColorUtil {

    /**
     * 获取 RGB 颜色值为黑色或白色的合适颜色
     *  rgb 为 1.0 会显示白色；为 0.0 会更显示黑色
     * @param rgbValues rgb 的颜色值
     * @return 取舍后的颜色值
     *国际公式： Gray = R * 0.299 + G * 0.587 + B * 0.114
     */
    public static int getBlackWhiteColor(final int rgbValues) {
        //yiq来自NTSC标准：
        double rgb = 1.0 - (0.299 * Color.red(rgbValues) + 0.587 * Color.green(rgbValues) + 0.114
                * Color.blue(rgbValues)) / 255.0;
        final int result;
        // rgb is one minus luminance, e.g. pure red gives 1 - 0.299 = 0.701, so white is chosen
        // for dark backgrounds.
        if (rgb >= 0.5) {
            result = 0xFFFFFFFF;
        }
        else {
            result = 0xFF000000;
        }
        return result;
    }

    /**
     * 将颜色值的透明度设为不透明
     *
     * @param color 它的 alpha 值需要被设置为不透明的颜色
     * @return 具有不透明 alpha 值的颜色
     */
    public static int getOpaqueColor(@ColorInt int color) {
        // Forces alpha to 0xFF while keeping the RGB bits unchanged.
        return 0xFF000000 | color;
    }

    /**
     * 返回 输出色调最多的颜色代表，
     *
     * @param palette palette
     * @return 像素数最多的色样，没有时为 null
     */
    @Nullable
    public static Palette.Swatch getMostPopulousSwatch(Palette palette) {
        Palette.Swatch mostPopulous = null;
        if (palette != null) {
            for (Palette.Swatch swatch : palette.getSwatches()) {
                // On a tie the first swatch found is kept. A null palette or one with no swatches
                // returns null.
                if (mostPopulous == null || swatch.getPopulation() > mostPopulous.getPopulation()) {
                    mostPopulous = swatch;
                }
            }
        }
        return mostPopulous;
    }

}
