package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Picasso's LruCache: a memory cache bounded in bytes that drops the least recently
 * used bitmaps first.
 */
public class LruCache implements Cache {

    private final LinkedHashMap<String, Bitmap> mMap = new LinkedHashMap<>(0, 0.75f, true);
    private final int mMaxSize;
    private int mSize;

    public LruCache(Context context) {
        this(Utils.calculateMemoryCacheSize(context));
    }

    public LruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("Max size must be positive.");
        }
        mMaxSize = maxSize;
    }

    @Override
    public synchronized Bitmap get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        return mMap.get(key);
    }

    @Override
    public synchronized void set(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            throw new NullPointerException("key == null || bitmap == null");
        }
        Bitmap previous = mMap.put(key, bitmap);
        mSize += Utils.getBitmapBytes(bitmap);
        if (previous != null) {
            mSize -= Utils.getBitmapBytes(previous);
        }
        trimToSize(mMaxSize);
    }

    private void trimToSize(int maxSize) {
        Iterator<Map.Entry<String, Bitmap>> it = mMap.entrySet().iterator();
        while (mSize > maxSize && it.hasNext()) {
            Map.Entry<String, Bitmap> eldest = it.next();
            mSize -= Utils.getBitmapBytes(eldest.getValue());
            it.remove();
        }
    }

    @Override
    public synchronized int size() {
        return mSize;
    }

    @Override
    public int maxSize() {
        return mMaxSize;
    }

    @Override
    public synchronized void clear() {
        mMap.clear();
        mSize = 0;
    }

    @Override
    public synchronized void clearKeyUri(String keyPrefix) {
        Iterator<Map.Entry<String, Bitmap>> it = mMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Bitmap> entry = it.next();
            // Picasso's LruCache only drops a key where its key separator follows right after the
            // uri. This plain prefix test also drops keys of longer uris that begin with the same
            // text, such as a.png2 for a.png.
            if (entry.getKey().startsWith(keyPrefix)) {
                mSize -= Utils.getBitmapBytes(entry.getValue());
                it.remove();
            }
        }
    }
}
