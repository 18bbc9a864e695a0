package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Loads, resizes and transforms the bitmap of one Action on a Picasso worker thread, then hands
 * it back to the main thread. Higher priorities run first.
 */
final class BitmapHunter implements Runnable, Comparable<BitmapHunter> {

    final Action action;
    private final long mSequence;
    Bitmap result;
    Picasso.LoadedFrom loadedFrom;
    Exception exception;

    BitmapHunter(Action action, long sequence) {
        this.action = action;
        mSequence = sequence;
    }

    @Override
    public void run() {
        try {
            result = hunt(action.picasso, action.data, action.key);
        } catch (Exception e) {
            exception = e;
        }
        action.picasso.complete(this);
    }

    private Bitmap hunt(Picasso picasso, RequestCreator.Data data, String key) throws Exception {
        Bitmap cached = picasso.cache.get(key);
        if (cached == null && !data.mustTransform && data.uri != null) {
            // the untransformed bitmap the app put in memory is good enough for this request
            cached = picasso.cache.get(data.uri.toString());
        }
        if (cached != null) {
            loadedFrom = Picasso.LoadedFrom.MEMORY;
            return cached;
        }
        Picasso.RawResult raw = picasso.loadRaw(data);
        loadedFrom = raw.from;
        Bitmap bitmap = transform(data, raw.bitmap);
        picasso.cache.set(key, bitmap);
        return bitmap;
    }

    static Bitmap transform(RequestCreator.Data data, Bitmap bitmap) {
        Bitmap result = bitmap;
        if (data.hasSize()) {
            result = resize(data, result);
        }
        if (data.config != null && result.getConfig() != data.config) {
            Bitmap copy = result.copy(data.config, false);
            if (copy != null) {
                result.recycle();
                result = copy;
            }
        }
        // Picasso's own hunter also throws when a transformation returns its input after recycling
        // it, or returns a new bitmap without recycling the input; this stub only rejects a null
        // result.
        for (Transformation transformation : data.transformations) {
            Bitmap next = transformation.transform(result);
            if (next == null) {
                throw new IllegalStateException("Transformation " + transformation.key()
                        + " returned null.");
            }
            result = next;
        }
        return result;
    }

    private static Bitmap resize(RequestCreator.Data data, Bitmap source) {
        int inWidth = source.getWidth();
        int inHeight = source.getHeight();
        int targetWidth = data.targetWidth;
        int targetHeight = data.targetHeight;
        int drawX = 0;
        int drawY = 0;
        int drawWidth = inWidth;
        int drawHeight = inHeight;
        float scaleX;
        float scaleY;
        if (data.centerCrop) {
            float widthRatio = targetWidth / (float) inWidth;
            float heightRatio = targetHeight / (float) inHeight;
            float scale = Math.max(widthRatio, heightRatio);
            drawWidth = Math.min(inWidth, (int) Math.ceil(targetWidth / scale));
            drawHeight = Math.min(inHeight, (int) Math.ceil(targetHeight / scale));
            drawX = (inWidth - drawWidth) / 2;
            drawY = (inHeight - drawHeight) / 2;
            scaleX = scaleY = scale;
        } else if (data.centerInside) {
            scaleX = scaleY = Math.min(targetWidth / (float) inWidth, targetHeight / (float) inHeight);
        } else {
            scaleX = targetWidth / (float) inWidth;
            scaleY = targetHeight / (float) inHeight;
        }
        if (data.onlyScaleDown && (scaleX > 1f || scaleY > 1f)) {
            if (!data.centerCrop) {
                return source;
            }
            scaleX = scaleY = 1f;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(scaleX, scaleY);
        Bitmap result = Bitmap.createBitmap(source, drawX, drawY, drawWidth, drawHeight, matrix, true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public int compareTo(BitmapHunter other) {
        int byPriority = other.action.data.priority.ordinal() - action.data.priority.ordinal();
        return byPriority != 0 ? byPriority : Long.compare(mSequence, other.mSequence);
    }
}
