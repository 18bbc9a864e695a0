package com.squareup.picasso;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Picasso's RequestCreator: builds one image request and sends it to an ImageView,
 * a Target, RemoteViews or only into the caches. Besides the public Picasso API it has the
 * members of the modified Picasso this app used: fadeAlways(), mustTransform() and
 * intoWithStableKey().
 */
public class RequestCreator {

    /** What is loaded and how it is shaped; the part of a request a worker thread reads. */
    static final class Data {
        Uri uri;
        int resourceId;
        String stableKey;
        int targetWidth;
        int targetHeight;
        boolean centerCrop;
        boolean centerInside;
        boolean onlyScaleDown;
        boolean mustTransform = true;
        Bitmap.Config config;
        Picasso.Priority priority = Picasso.Priority.NORMAL;
        List<Transformation> transformations = new ArrayList<>();

        boolean hasImage() {
            return uri != null || resourceId != 0;
        }

        boolean hasSize() {
            return targetWidth > 0 || targetHeight > 0;
        }

        Data copy() {
            Data d = new Data();
            d.uri = uri;
            d.resourceId = resourceId;
            d.stableKey = stableKey;
            d.targetWidth = targetWidth;
            d.targetHeight = targetHeight;
            d.centerCrop = centerCrop;
            d.centerInside = centerInside;
            d.onlyScaleDown = onlyScaleDown;
            d.mustTransform = mustTransform;
            d.config = config;
            d.priority = priority;
            d.transformations = Collections.unmodifiableList(new ArrayList<>(transformations));
            return d;
        }

        String createKey() {
            StringBuilder b = new StringBuilder(stableKey != null ? stableKey
                    : uri != null ? uri.toString() : String.valueOf(resourceId));
            b.append('\n');
            if (hasSize()) {
                b.append("resize:").append(targetWidth).append('x').append(targetHeight).append('\n');
            }
            if (centerCrop) {
                b.append("centerCrop\n");
            } else if (centerInside) {
                b.append("centerInside\n");
            }
            if (onlyScaleDown) {
                b.append("onlyScaleDown\n");
            }
            if (config != null) {
                b.append("config:").append(config).append('\n');
            }
            for (Transformation t : transformations) {
                b.append(t.key()).append('\n');
            }
            return b.toString();
        }
    }

    private final Picasso mPicasso;
    private final Data mData = new Data();
    private boolean mSetPlaceholder = true;
    private boolean mNoFade;
    private boolean mFadeAlways;
    private int mPlaceholderResId;
    private Drawable mPlaceholderDrawable;
    private int mErrorResId;
    private Drawable mErrorDrawable;
    private Object mTag;

    RequestCreator(Picasso picasso, Uri uri, int resourceId) {
        mPicasso = picasso;
        mData.uri = uri;
        mData.resourceId = resourceId;
    }

    /**
     * Picasso throws here if a placeholder is already set, and placeholder() throws after this
     * call; this stub accepts both orders and simply shows no placeholder.
     */
    public RequestCreator noPlaceholder() {
        mSetPlaceholder = false;
        return this;
    }

    public RequestCreator placeholder(int placeholderResId) {
        if (placeholderResId == 0) {
            throw new IllegalArgumentException("Placeholder image resource invalid.");
        }
        mPlaceholderResId = placeholderResId;
        return this;
    }

    public RequestCreator placeholder(Drawable placeholderDrawable) {
        mPlaceholderDrawable = placeholderDrawable;
        return this;
    }

    public RequestCreator error(int errorResId) {
        if (errorResId == 0) {
            throw new IllegalArgumentException("Error image resource invalid.");
        }
        mErrorResId = errorResId;
        return this;
    }

    public RequestCreator error(Drawable errorDrawable) {
        // Picasso rejects a null error drawable and an error image set twice; this stub stores
        // either.
        mErrorDrawable = errorDrawable;
        return this;
    }

    public RequestCreator tag(Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Tag invalid.");
        }
        // A second tag replaces the first here, whereas Picasso throws because a tag is already
        // set.
        mTag = tag;
        return this;
    }

    public RequestCreator stableKey(String stableKey) {
        mData.stableKey = stableKey;
        return this;
    }

    public RequestCreator resize(int targetWidth, int targetHeight) {
        if (targetWidth < 0 || targetHeight < 0 || (targetWidth == 0 && targetHeight == 0)) {
            throw new IllegalArgumentException("Width and height must be positive.");
        }
        mData.targetWidth = targetWidth;
        mData.targetHeight = targetHeight;
        return this;
    }

    public RequestCreator centerCrop() {
        // Picasso throws when centerCrop and centerInside are both set, or when either is used
        // without resize(); this stub checks neither, and with both set the key lists only
        // centerCrop.
        mData.centerCrop = true;
        return this;
    }

    public RequestCreator centerInside() {
        mData.centerInside = true;
        return this;
    }

    public RequestCreator onlyScaleDown() {
        mData.onlyScaleDown = true;
        return this;
    }

    public RequestCreator config(Bitmap.Config config) {
        mData.config = config;
        return this;
    }

    public RequestCreator priority(Picasso.Priority priority) {
        // Picasso throws on a null priority or on a second call; this stub stores either, so a
        // null priority reaches Data.
        mData.priority = priority;
        return this;
    }

    public RequestCreator transform(Transformation transformation) {
        if (transformation == null) {
            throw new IllegalArgumentException("Transformation must not be null.");
        }
        if (transformation.key() == null) {
            throw new IllegalArgumentException("Transformation key must not be null.");
        }
        mData.transformations.add(transformation);
        return this;
    }

    public RequestCreator noFade() {
        mNoFade = true;
        return this;
    }

    /** Modified Picasso: fade in even when the bitmap comes from memory. */
    public RequestCreator fadeAlways(boolean fadeAlways) {
        mFadeAlways = fadeAlways;
        return this;
    }

    /**
     * Modified Picasso: with false, an untransformed bitmap kept in memory under the plain url
     * (Picasso.putToMemoryCache) is delivered as it is instead of loading the transformed one.
     */
    public RequestCreator mustTransform(boolean mustTransform) {
        mData.mustTransform = mustTransform;
        return this;
    }

    /** Loads the image synchronously; not on the main thread. Null when there is no image. */
    public Bitmap get() throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Method call should not happen from the main thread.");
        }
        if (!mData.hasImage()) {
            return null;
        }
        Data data = mData.copy();
        String key = data.createKey();
        Bitmap cached = mPicasso.cache.get(key);
        if (cached != null) {
            return cached;
        }
        Bitmap bitmap = BitmapHunter.transform(data, mPicasso.loadRaw(data).bitmap);
        // Picasso's get() does not write the memory cache; this stub stores each loaded bitmap
        // there under the request key, so a later into() with the same options finds it in memory.
        mPicasso.cache.set(key, bitmap);
        return bitmap;
    }

    public void fetch() {
        fetch(null);
    }

    /** Loads the image into the caches only; the callback gets the bitmap. */
    public void fetch(Callback callback) {
        if (!mData.hasImage()) {
            return;
        }
        Data data = mData.copy();
        // Picasso's fetch() gives an unset priority LOW and returns early on a memory cache hit;
        // this stub checks no cache and submits with the priority as set, NORMAL by default.
        mPicasso.submit(newAction(data, callback, null, null, null, 0, null, 0, null));
    }

    public void into(Target target) {
        checkMain();
        if (target == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        if (!mData.hasImage()) {
            mPicasso.cancelRequest(target);
            target.onPrepareLoad(mSetPlaceholder ? getPlaceholderDrawable() : null);
            return;
        }
        Data data = mData.copy();
        String key = data.createKey();
        Bitmap cached = mPicasso.cache.get(key);
        if (cached != null) {
            mPicasso.cancelRequest(target);
            target.onBitmapLoaded(cached, Picasso.LoadedFrom.MEMORY);
            return;
        }
        target.onPrepareLoad(mSetPlaceholder ? getPlaceholderDrawable() : null);
        mPicasso.enqueueAndSubmit(newAction(data, null, null, target, null, 0, null, 0, null));
    }

    public void into(ImageView target) {
        into(target, (Callback) null);
    }

    public void into(ImageView target, Callback callback) {
        intoImageView(target, callback);
    }

    /**
     * Modified Picasso: loads into the view with the url as stable key and returns the memory
     * cache key of the result, so the caller can read the bitmap back from the caches.
     */
    public String intoWithStableKey(ImageView target, String stableKey) {
        stableKey(stableKey);
        return intoImageView(target, null);
    }

    public void into(RemoteViews remoteViews, int viewId, int[] appWidgetIds) {
        if (remoteViews == null || appWidgetIds == null) {
            throw new NullPointerException("RemoteViews and appWidgetIds must not be null.");
        }
        intoRemoteViews(remoteViews, viewId, appWidgetIds, 0, null);
    }

    public void into(RemoteViews remoteViews, int viewId, int notificationId,
                     Notification notification) {
        if (remoteViews == null || notification == null) {
            throw new NullPointerException("RemoteViews and notification must not be null.");
        }
        intoRemoteViews(remoteViews, viewId, null, notificationId, notification);
    }

    private String intoImageView(ImageView target, Callback callback) {
        checkMain();
        if (target == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        if (!mData.hasImage()) {
            mPicasso.cancelRequest(target);
            if (mSetPlaceholder) {
                target.setImageDrawable(getPlaceholderDrawable());
            }
            return null;
        }
        Data data = mData.copy();
        String key = data.createKey();
        Bitmap cached = mPicasso.cache.get(key);
        if (cached != null) {
            mPicasso.cancelRequest(target);
            PicassoDrawable.setBitmap(target, mPicasso.context, cached, Picasso.LoadedFrom.MEMORY,
                    mNoFade, mFadeAlways);
            if (callback != null) {
                callback.onSuccess(cached);
            }
            return key;
        }
        if (mSetPlaceholder) {
            target.setImageDrawable(getPlaceholderDrawable());
        }
        mPicasso.enqueueAndSubmit(newAction(data, callback, target, null, null, 0, null, 0, null));
        return key;
    }

    private void intoRemoteViews(RemoteViews remoteViews, int viewId, int[] appWidgetIds,
                                 int notificationId, Notification notification) {
        checkMain();
        if (!mData.hasImage()) {
            return;
        }
        if (mSetPlaceholder && mPlaceholderResId != 0) {
            remoteViews.setImageViewResource(viewId, mPlaceholderResId);
        }
        Data data = mData.copy();
        Action action = newAction(data, null, null, null, remoteViews, viewId, appWidgetIds,
                notificationId, notification);
        Bitmap cached = mPicasso.cache.get(action.key);
        if (cached != null) {
            action.complete(cached, Picasso.LoadedFrom.MEMORY);
            return;
        }
        mPicasso.enqueueAndSubmit(action);
    }

    private Action newAction(Data data, Callback callback, ImageView imageView, Target target,
                             RemoteViews remoteViews, int viewId, int[] appWidgetIds,
                             int notificationId, Notification notification) {
        return new Action(mPicasso, data, data.createKey(), mTag, callback, mNoFade, mFadeAlways,
                mErrorResId, mErrorDrawable, imageView, target, remoteViews, viewId, appWidgetIds,
                notificationId, notification);
    }

    private Drawable getPlaceholderDrawable() {
        if (mPlaceholderResId != 0) {
            return mPicasso.context.getResources().getDrawable(mPlaceholderResId);
        }
        return mPlaceholderDrawable;
    }

    private static void checkMain() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Method call should happen from the main thread.");
        }
    }
}
