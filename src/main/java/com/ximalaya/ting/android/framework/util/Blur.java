/*
 * Blurs a bitmap by shrinking it to a quarter of each side, running a box blur over rows and then
 * columns with running channel sums, and laying translucent black over the result. fastBlur owns
 * the scaled copies it makes and returns a new mutable bitmap. The source is never changed, and it
 * is returned itself whenever blurring is skipped or runs out of memory.
 */
package com.ximalaya.ting.android.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

/**
 * Box-blur ("fast blur") of a bitmap, darkened afterwards so text stays readable on it.
 */
public class Blur {
    /** Blur radius in pixels of the scaled-down copy. */
    public static final int RADIUS_DEFAULT = 10;
    /** Alpha (0-255) of the black layer drawn over the blurred picture. */
    public static final int DARK_DEFAULT = 30;

    private static final String TAG = "Blur";
    /** The picture is blurred at this fraction of its size, which also widens the blur. */
    private static final int SCALE_DOWN = 4;

    public static Bitmap fastBlur(Context context, Bitmap source, int radius, int lightness) {
        return fastBlur(context, source, radius, lightness, null);
    }

    /**
     * @param key names the picture in the log when blurring fails (the caller's image url)
     * @return a new bitmap, or the source itself when it can't be blurred
     */
    public static Bitmap fastBlur(Context context, Bitmap source, int radius, int lightness, String key) {
        if (source == null || source.isRecycled() || source.getWidth() == 0 || source.getHeight() == 0) {
            return source;
        }
        try {
            // Worked: a 1000x600 source is blurred at 250x150. Math.max keeps a side shorter than
            // 4 pixels at 1.
            int width = Math.max(1, source.getWidth() / SCALE_DOWN);
            int height = Math.max(1, source.getHeight() / SCALE_DOWN);
            Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
            // copy gives a mutable ARGB_8888 bitmap, which setPixels in boxBlur and drawing on a
            // Canvas both need.
            Bitmap blurred = small.copy(Bitmap.Config.ARGB_8888, true);
            // createScaledBitmap may hand back the source itself when the size is unchanged. The
            // small copy is therefore recycled only when it is neither the source nor the result.
            if (small != source && small != blurred) {
                small.recycle();
            }
            if (radius > 0) {
                boxBlur(blurred, radius);
            }
            if (lightness > 0) {
                // lightness becomes the overlay's alpha, capped at 255; 30 darkens by about 12
                // percent.
                new Canvas(blurred).drawColor(Color.argb(Math.min(lightness, 255), 0, 0, 0));
            }
            return blurred;
        } catch (OutOfMemoryError e) {
            Log.w(TAG, "blur failed for " + key, e);
            return source;
        }
    }

    /** Two passes (rows, then columns) of a running-sum box blur over the bitmap's pixels. */
    static void boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // First pass: length w over h lines, neighbours 1 apart and lines w apart, so each row is
        // blurred from pixels into temp.
        blurLine(pixels, temp, w, h, radius, 1, w);
        // The second pass swaps those roles and blurs each column of temp back into pixels, which
        // setPixels then writes.
        blurLine(temp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Blurs `lines` lines of `length` pixels each; step is the distance between neighbours in a
     * line and lineStep the distance between the first pixels of two lines.
     */
    private static void blurLine(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Fills the window for pixel 0. clamp repeats the edge pixel, so with radius 1 the
            // window is pixels 0, 0 and 1.
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, length) * step];
                // The unsigned shift keeps alpha in 0-255 even though the top bit makes the int
                // negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            int size = radius * 2 + 1;
            for (int i = 0; i < length; i++) {
                // Each channel sum is at most 255 times size; dividing by size gives the average,
                // truncated.
                out[base + i * step] = ((a / size) << 24) | ((r / size) << 16) | ((g / size) << 8) | (b / size);
                // Slides the window from [i-radius, i+radius] to [i+1-radius, i+1+radius] by
                // adding the pixel that enters on the right and removing the one that leaves on
                // the left. Each pixel therefore costs the same work whatever the radius.
                int add = in[base + clamp(i + radius + 1, length) * step];
                int remove = in[base + clamp(i - radius, length) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        // An index outside 0..length-1 takes the nearest edge pixel.
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
