/*
 * Scales bitmaps down to a size limit, rounds their corners and writes them to files as PNG or
 * JPEG. Each method hands back its input, or false, for a missing bitmap instead of throwing.
 */
package com.ximalaya.ting.android.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: scaling down, round corners, saving to a file.
 */
public class BitmapUtils {
    /** JPEG quality used by writeBitmapToFile; callers may raise it for one save. */
    public static int mCompressQuality = 80;

    /**
     * Scales the bitmap down so that its longer side is at most maxSide pixels; a bitmap that
     * already fits is returned as it is.
     */
    public static Bitmap compressBySize(Bitmap bitmap, double maxSide) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The longer == 0 test keeps the division below from running for an empty bitmap.
        if (longer <= maxSide || longer == 0) {
            return bitmap;
        }
        // Worked: 1600x900 with maxSide 800 gives scale 0.5 and an 800x450 result. Math.max(1,
        // ...) keeps a very thin side from rounding to 0 pixels.
        double scale = maxSide / longer;
        int width = Math.max(1, (int) Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** A copy of the bitmap with its corners rounded by radius pixels. */
    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null || bitmap.isRecycled()) {
            // A recycled bitmap can't be read by the shader, so it is handed back unchanged.
            return bitmap;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The source is painted through a shader, so only pixels inside the rounded rectangle
        // reach the transparent output. CLAMP matters only at the edges.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * Saves the bitmap to the file at path (quality mCompressQuality), as PNG when fileName
     * ends in .png, else as JPEG.
     *
     * @return whether the bitmap was written
     */
    public static boolean writeBitmapToFile(Bitmap bitmap, String path, String fileName) throws IOException {
        if (bitmap == null || path == null || fileName == null) {
            return false;
        }
        // Only the file name picks the format, while the bytes go to path. A name like "a.PNG"
        // still counts as PNG.
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // try-with-resources closes the stream even when compress throws. An IOException from
        // opening or closing the file reaches the caller.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // For PNG the quality value is ignored, because that format is lossless.
            return bitmap.compress(format, mCompressQuality, out);
        }
    }
}
