/*
 * Wraps Picasso behind a process-wide singleton whose Picasso instance is built by init, or lazily
 * by the first request that can supply a context. The instance uses an OkHttp disk cache and a
 * memory cache sized to one eighth of the heap. Each Request only records settings until start(),
 * which moves to the main thread, resolves Picasso, and loads either into an ImageView or into a
 * Target held in mPendingTargets. Results reach the caller's callback only while any bound
 * fragment is still added. release(tag) drops pending targets with that tag and cancels Picasso's
 * requests for it.
 */
package com.ximalaya.ting.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Loads images over HTTP into views or callbacks, with a memory cache and a disk cache (Picasso
 * underneath). Usage: {@code ImageLoader.getInstance().load(url).into(view).placeholder(id).start()}.
 */
public class ImageLoader {
    /**
     * Cache folder name used when a request sets the loader up lazily; it resolves under the app's
     * cache directory through ImageLoaderConfig.getDiskCacheDir.
     */
    private static final String DEFAULT_CACHE_NAME = "ImageLoader";
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile ImageLoader sInstance;

    /**
     * Bound to the main looper, so a start() called from a worker thread can post itself there and
     * do its Picasso and view work on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Picasso holds targets weakly, so requests without a view are kept here (with their tag)
     * until they finish or are released.
     */
    private final Map<Target, Object> mPendingTargets = new HashMap<>();
    /**
     * Null until init runs. Readers go through picasso(Context) or copy the field into a local
     * first, because init replaces it when called again.
     */
    private Picasso mPicasso;
    /**
     * Replaced together with mPicasso on each init, so bitmaps cached before a re-init are no
     * longer seen by getFromCache. Before the first init it is null, and the cache methods do
     * nothing.
     */
    private LruCache mMemoryCache;

    public static ImageLoader getInstance() {
        // The first check, without the lock, keeps the common call cheap; the second check, inside
        // the lock, stops two threads that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoader();
                }
            }
        }
        return sInstance;
    }

    public static ImageLoader get() {
        return getInstance();
    }

    private ImageLoader() {
    }

    /**
     * Shares its lock with picasso(Context), so a lazy setup and an explicit one cannot build two
     * Picasso instances at the same time.
     */
    public synchronized void init(ImageLoaderConfig config) {
        if (mPicasso != null) {
            // Shuts the previous instance down so that a second init leaves only one live Picasso.
            mPicasso.shutdown();
        }
        // The HTTP response cache serves as the disk cache: downloads are stored in the config's
        // folder, up to its size in bytes.
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(new Cache(config.getDiskCacheDir(), config.getDiskCacheSize()))
                .build();
        // The budget in bytes is one eighth of the heap limit, clamped because LruCache takes an
        // int. For a 256 MB heap: 268435456 / 8 = 33554432 bytes, which is 32 MB.
        mMemoryCache = new LruCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
        // The memory cache is handed in, not left to Picasso, so getFromCache, putToCache and
        // clearCache work on the same store Picasso fills.
        mPicasso = new Picasso.Builder(config.getContext())
                .memoryCache(mMemoryCache)
                .downloader(new OkHttp3Downloader(client))
                .build();
    }

    /**
     * Without an earlier {@link #init}, the first request that brings a context sets the loader
     * up with the default cache.
     */
    private synchronized Picasso picasso(Context context) {
        // A context is needed only for the first setup, which uses the builder's default 50 MB
        // disk size. With no init and a null context (a request with neither view nor fragment),
        // this returns null and start() reports failure.
        if (mPicasso == null && context != null) {
            init(new ImageLoaderConfig.Builder(context, DEFAULT_CACHE_NAME).build());
        }
        return mPicasso;
    }

    /**
     * Only creates the builder; nothing loads until start(), display() or fetch() is called on it.
     */
    public Request load(String url) {
        return new Request(url);
    }

    /**
     * Reads a bitmap that {@link #putToCache} or an earlier load stored under the key. The size
     * is the caller's view size; the key alone decides the entry.
     */
    public Bitmap getFromCache(String key, int width, int height) {
        // Copied into a local once, so an init swapping the cache cannot change it between the
        // null check and the get.
        LruCache cache = mMemoryCache;
        if (cache == null || TextUtils.isEmpty(key)) {
            return null;
        }
        Bitmap bitmap = cache.get(key);
        // A recycled bitmap can no longer be drawn, so it counts as a miss.
        return bitmap != null && !bitmap.isRecycled() ? bitmap : null;
    }

    /**
     * Stores the bitmap in the same memory cache Picasso reads. A missing cache (before init), an
     * empty key or a null bitmap is ignored.
     */
    public void putToCache(String key, Bitmap bitmap) {
        LruCache cache = mMemoryCache;
        if (cache != null && !TextUtils.isEmpty(key) && bitmap != null) {
            cache.set(key, bitmap);
        }
    }

    /**
     * Empties the memory cache, so views loaded afterwards decode their images again.
     */
    public void clearCache() {
        LruCache cache = mMemoryCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Cancels every request started with this tag.
     */
    public void release(Object tag) {
        // tag.equals below needs a non-null tag. Untagged targets are stored with a null value, so
        // they cannot be released by tag.
        if (tag == null) {
            return;
        }
        // Several targets may share a tag, so every match is removed through the iterator. A
        // removed target's later finish() returns false, which suppresses its callback.
        synchronized (mPendingTargets) {
            Iterator<Map.Entry<Target, Object>> it = mPendingTargets.entrySet().iterator();
            while (it.hasNext()) {
                if (tag.equals(it.next().getValue())) {
                    it.remove();
                }
            }
        }
        Picasso picasso = mPicasso;
        if (picasso != null) {
            // This also cancels tagged view loads, which never enter mPendingTargets.
            picasso.cancelTag(tag);
        }
    }

    /**
     * Reads back the bitmap Picasso set on the view, for the success callback; returns null if the
     * view holds any other kind of drawable.
     */
    private static Bitmap bitmapOf(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * One request: set the source with {@link #load}, the rest with the chained calls, then
     * {@link #start()} (or its other names {@link #display()} and {@link #fetch()}).
     */
    public class Request {
        private final String mUrl;
        private ImageView mImageView;
        private Fragment mFragment;
        private Object mTag;
        /**
         * 0 means none, and 0 is never a valid resource id, so it also marks the value as unset.
         */
        private int mPlaceholderResId;
        private int mErrorResId;
        /**
         * A resize applies only when width and height are both positive; with either at 0 (the
         * default), the decode size is left to Picasso.
         */
        private int mWidth;
        private int mHeight;
        private boolean mCenterCrop;
        private boolean mFullQuality;
        /**
         * Used by every outcome. When null, both success and failure go unreported.
         */
        private ImageLoadCallback mCallback;

        Request(String url) {
            mUrl = url;
        }

        public Request into(ImageView imageView) {
            mImageView = imageView;
            return this;
        }

        public Request target(ImageView imageView) {
            return into(imageView);
        }

        /**
         * Binds the request to a fragment: nothing starts, and no callback is made, once the
         * fragment is no longer added.
         */
        public Request with(Fragment fragment) {
            mFragment = fragment;
            return this;
        }

        public Request tag(Object tag) {
            mTag = tag;
            return this;
        }

        public Request placeholder(int resId) {
            mPlaceholderResId = resId;
            return this;
        }

        public Request error(int resId) {
            mErrorResId = resId;
            return this;
        }

        public Request resize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Request size(int width, int height) {
            return resize(width, height);
        }

        /**
         * Crops to the requested size; without a size the view shows the image center-cropped.
         */
        public Request centerCrop() {
            mCenterCrop = true;
            return this;
        }

        /**
         * Decodes in full ARGB_8888 quality, for callers that draw on the result.
         */
        public Request options() {
            mFullQuality = true;
            return this;
        }

        public Request callback(ImageLoadCallback callback) {
            mCallback = callback;
            return this;
        }

        public Request listener(ImageLoadCallback callback) {
            return callback(callback);
        }

        public Request listen(ImageLoadCallback callback) {
            return callback(callback);
        }

        public void display() {
            start();
        }

        public void fetch() {
            start();
        }

        public void start() {
            // Off the main thread, the whole start runs again later on the main looper and reads
            // the fields there. Changes made to the request in the meantime therefore change what
            // is loaded.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                });
                return;
            }
            // A fragment that is gone gets neither a load nor a failure callback.
            if (mFragment != null && !mFragment.isAdded()) {
                return;
            }
            // The view's context comes first; the fragment's context is used when loading without
            // a view.
            Context context = mImageView != null ? mImageView.getContext()
                    : mFragment != null ? mFragment.getContext() : null;
            Picasso picasso = picasso(context);
            if (picasso == null) {
                // Reached only when init never ran and no context was available to run it.
                fail(new IllegalStateException("ImageLoader is not initialised"));
                return;
            }
            if (TextUtils.isEmpty(mUrl)) {
                if (mImageView != null) {
                    // Cancelling first keeps an earlier load into the same view from finishing
                    // later and replacing the image shown below.
                    picasso.cancelRequest(mImageView);
                    // The placeholder wins; the error image is used only without a placeholder.
                    // With neither set, the view keeps its current image.
                    int resId = mPlaceholderResId != 0 ? mPlaceholderResId : mErrorResId;
                    if (resId != 0) {
                        mImageView.setImageResource(resId);
                    }
                }
                fail(new IllegalArgumentException("Empty image url"));
                return;
            }

            RequestCreator creator = picasso.load(mUrl);
            if (mPlaceholderResId != 0) {
                creator.placeholder(mPlaceholderResId);
            }
            if (mErrorResId != 0) {
                creator.error(mErrorResId);
            }
            // Picasso's centerCrop needs a target size, so without a size the crop falls to the
            // view's scale type. Without a view, that fallback is skipped too.
            if (mWidth > 0 && mHeight > 0) {
                creator.resize(mWidth, mHeight);
                if (mCenterCrop) {
                    creator.centerCrop();
                }
            } else if (mCenterCrop && mImageView != null) {
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (mFullQuality) {
                creator.config(Bitmap.Config.ARGB_8888);
            }
            // Lets release(tag) cancel this load through Picasso.
            if (mTag != null) {
                creator.tag(mTag);
            }

            if (mImageView != null) {
                if (mCallback == null) {
                    // With no callback, Picasso handles the placeholder, the error image and the
                    // binding on its own.
                    creator.into(mImageView);
                } else {
                    // Held in a final local so the callback reads back the view this load was
                    // bound to, even if into() is called again on the request.
                    final ImageView imageView = mImageView;
                    creator.into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Picasso's view callback passes no bitmap, so it is read back from
                            // the view.
                            if (isOwnerAlive()) {
                                mCallback.onLoadComplete(bitmapOf(imageView));
                            }
                        }

                        @Override
                        public void onError() {
                            // fail applies the same fragment check as the success path.
                            fail(new IOException("Could not load " + mUrl));
                        }
                    });
                }
            } else {
                // Without a view, the bitmap comes through a Target. Placeholder and error
                // drawables are handed to the ignored onPrepareLoad and errorDrawable, so they are
                // never shown.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // finish runs first so the entry is dropped even when no callback fires. A
                        // false result means release() already removed the entry, and the bitmap
                        // is discarded.
                        if (finish(this) && mCallback != null && isOwnerAlive()) {
                            mCallback.onLoadComplete(bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        if (finish(this)) {
                            fail(new IOException("Could not load " + mUrl));
                        }
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                synchronized (mPendingTargets) {
                    // Stored before into(): Picasso can deliver a memory-cache hit inside into()
                    // itself, and finish() must then find the entry.
                    mPendingTargets.put(target, mTag);
                }
                creator.into(target);
            }
        }

        /**
         * Drops a finished target; false if it was released meanwhile.
         */
        private boolean finish(Target target) {
            synchronized (mPendingTargets) {
                // The check and the removal happen under the lock release() also takes, so each
                // target is either finished or released, never both.
                if (!mPendingTargets.containsKey(target)) {
                    return false;
                }
                mPendingTargets.remove(target);
                return true;
            }
        }

        private boolean isOwnerAlive() {
            return mFragment == null || mFragment.isAdded();
        }

        /**
         * Every failure path ends here, so the callback and fragment checks live in one place;
         * without a callback, failures are dropped.
         */
        private void fail(Exception e) {
            if (mCallback != null && isOwnerAlive()) {
                mCallback.onLoadFailed(e);
            }
        }
    }
}
