package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for Picasso (square/picasso 2.x, as modified for this app): loads images over OkHttp
 * (or from files, content and resources), decodes them with BitmapFactory, keeps them in a memory
 * LruCache and the downloaded bytes in a disk cache directory, and delivers them to ImageViews,
 * Targets, RemoteViews or callbacks on the main thread. The modified Picasso's extra members are
 * Builder.diskCacheDir(), putToMemoryCache(), quickMemoryCacheCheck(), loadFromDiskCache(),
 * removeFromDiskCache() and clearMemoryCache().
 */
public class Picasso {

    public enum Priority {
        LOW, NORMAL, HIGH
    }

    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    static final class RawResult {
        final Bitmap bitmap;
        final LoadedFrom from;

        RawResult(Bitmap bitmap, LoadedFrom from) {
            this.bitmap = bitmap;
            this.from = from;
        }
    }

    private static volatile Picasso sSingleton;

    final Context context;
    final Cache cache;
    private final Downloader mDownloader;
    private final File mDiskCacheDir;
    private final long mMaxDiskCacheSize;
    private final ThreadPoolExecutor mService;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AtomicLong mSequence = new AtomicLong();
    private final Map<Object, Action> mTargetToAction = new WeakHashMap<>();
    private final Set<Object> mPausedTags = new HashSet<>();
    private final List<Action> mPausedActions = new ArrayList<>();
    private volatile boolean mShutdown;

    Picasso(Context context, Cache cache, Downloader downloader, File diskCacheDir) {
        this.context = context;
        this.cache = cache;
        mDownloader = downloader;
        mDiskCacheDir = diskCacheDir;
        mMaxDiskCacheSize = diskCacheDir == null ? 0 : Utils.calculateDiskCacheSize(diskCacheDir);
        // Picasso's own executor starts with three threads and changes the count with the network
        // type; this stub always keeps three.
        mService = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, "Picasso-Idle");
                    thread.setDaemon(true);
                    return thread;
                });
    }

    /**
     * The process-wide instance: the first one built, or a default one. A new Application object
     * (as each Robolectric test makes) counts as a new process and gets its own.
     */
    public static Picasso with(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (Picasso.class) {
            if (sSingleton == null || sSingleton.context != app) {
                sSingleton = null;
                sSingleton = new Builder(context).build();
            }
            return sSingleton;
        }
    }

    public static void setSingletonInstance(Picasso picasso) {
        synchronized (Picasso.class) {
            if (sSingleton != null) {
                throw new IllegalStateException("Singleton instance already exists.");
            }
            sSingleton = picasso;
        }
    }

    public RequestCreator load(String path) {
        if (path == null) {
            return new RequestCreator(this, null, 0);
        }
        if (path.trim().length() == 0) {
            throw new IllegalArgumentException("Path must not be empty.");
        }
        return new RequestCreator(this, Uri.parse(path), 0);
    }

    public RequestCreator load(Uri uri) {
        return new RequestCreator(this, uri, 0);
    }

    public RequestCreator load(File file) {
        return new RequestCreator(this, file == null ? null : Uri.fromFile(file), 0);
    }

    public RequestCreator load(int resourceId) {
        if (resourceId == 0) {
            throw new IllegalArgumentException("Resource ID must not be zero.");
        }
        return new RequestCreator(this, null, resourceId);
    }

    /**
     * Picasso throws IllegalArgumentException for a null view here; this stub ignores it.
     */
    public void cancelRequest(android.widget.ImageView view) {
        cancelExisting(view);
    }

    public void cancelRequest(Target target) {
        cancelExisting(target);
    }

    public void cancelTag(Object tag) {
        for (Action action : new ArrayList<>(mTargetToAction.values())) {
            if (tag.equals(action.tag)) {
                cancelExisting(action.getTarget());
            }
        }
        Iterator<Action> it = mPausedActions.iterator();
        while (it.hasNext()) {
            Action action = it.next();
            if (tag.equals(action.tag)) {
                action.cancelled = true;
                it.remove();
            }
        }
    }

    /** Requests with this tag wait until resumeTag(). */
    public void pauseTag(Object tag) {
        // Picasso also pauses requests with this tag that are already queued or running. This stub
        // only holds back ones enqueued after the call, so hunters already submitted still
        // deliver.
        mPausedTags.add(tag);
    }

    public void resumeTag(Object tag) {
        if (!mPausedTags.remove(tag)) {
            return;
        }
        Iterator<Action> it = mPausedActions.iterator();
        while (it.hasNext()) {
            Action action = it.next();
            if (tag.equals(action.tag)) {
                it.remove();
                submit(action);
            }
        }
    }

    /** Drops the memory cache entries of this path. */
    public void invalidate(String path) {
        if (path != null) {
            cache.clearKeyUri(path);
        }
    }

    public void putToMemoryCache(String key, Bitmap bitmap) {
        cache.set(key, bitmap);
    }

    /** The bitmap kept in memory under this key, or null. */
    public Bitmap quickMemoryCacheCheck(String key) {
        return cache.get(key);
    }

    /** Decodes the downloaded image of this url from the disk cache, or null. Blocks. */
    public Bitmap loadFromDiskCache(String url) {
        File file = diskFile(url);
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public void removeFromDiskCache(String url) {
        File file = diskFile(url);
        if (file != null) {
            file.delete();
        }
    }

    public void clearMemoryCache() {
        cache.clear();
    }

    public void shutdown() {
        synchronized (Picasso.class) {
            // Picasso throws UnsupportedOperationException when asked to shut down the singleton.
            // This stub instead forgets it, so the next with() builds a new one.
            if (sSingleton == this) {
                sSingleton = null;
            }
        }
        mShutdown = true;
        mService.shutdown();
        cache.clear();
        mDownloader.shutdown();
    }

    void enqueueAndSubmit(Action action) {
        Object target = action.getTarget();
        if (target != null) {
            cancelExisting(target);
            mTargetToAction.put(target, action);
        }
        if (action.tag != null && mPausedTags.contains(action.tag)) {
            mPausedActions.add(action);
            return;
        }
        submit(action);
    }

    void submit(Action action) {
        if (mShutdown) {
            return;
        }
        mService.execute(new BitmapHunter(action, mSequence.incrementAndGet()));
    }

    void complete(final BitmapHunter hunter) {
        mMainHandler.post(() -> {
            Action action = hunter.action;
            if (action.cancelled || mShutdown) {
                return;
            }
            Object target = action.getTarget();
            if (target != null && mTargetToAction.get(target) == action) {
                mTargetToAction.remove(target);
            }
            if (hunter.result != null) {
                action.complete(hunter.result, hunter.loadedFrom);
            } else {
                action.error(hunter.exception);
            }
        });
    }

    private void cancelExisting(Object target) {
        if (target == null) {
            return;
        }
        Action action = mTargetToAction.remove(target);
        if (action != null) {
            action.cancelled = true;
            mPausedActions.remove(action);
        }
    }

    RawResult loadRaw(RequestCreator.Data data) throws IOException {
        if (data.resourceId != 0) {
            BitmapFactory.Options options = sizeOptions(data);
            if (options != null) {
                BitmapFactory.decodeResource(context.getResources(), data.resourceId, options);
                sample(options, data);
            }
            return new RawResult(check(BitmapFactory.decodeResource(context.getResources(),
                    data.resourceId, options)), LoadedFrom.DISK);
        }
        Uri uri = data.uri;
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return loadNetwork(uri.toString(), data);
        }
        // Picasso's file loader rotates the image by its EXIF orientation; this stub decodes files
        // as stored, without rotation.
        InputStream in = scheme == null ? new FileInputStream(uri.toString())
                : "file".equals(scheme) ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return new RawResult(decode(readFully(in), data), LoadedFrom.DISK);
    }

    private RawResult loadNetwork(String url, RequestCreator.Data data) throws IOException {
        File file = diskFile(url);
        if (file != null && file.exists()) {
            Bitmap bitmap = decodeOrNull(readFully(new FileInputStream(file)), data);
            if (bitmap != null) {
                file.setLastModified(System.currentTimeMillis());
                return new RawResult(bitmap, LoadedFrom.DISK);
            }
            file.delete();
        }
        byte[] bytes;
        Response response = mDownloader.load(new Request.Builder().url(url).build());
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            bytes = response.body().bytes();
        } finally {
            response.close();
        }
        Bitmap bitmap = decode(bytes, data);
        if (file != null) {
            writeToDisk(file, bytes);
        }
        return new RawResult(bitmap, LoadedFrom.NETWORK);
    }

    private File diskFile(String url) {
        return mDiskCacheDir == null || url == null ? null : new File(mDiskCacheDir, Utils.md5Hex(url));
    }

    private void writeToDisk(File file, byte[] bytes) {
        File dir = file.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File tmp = new File(dir, file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(bytes);
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            return;
        }
        trimDisk(dir);
    }

    /** Deletes the least recently used files while the directory is over its size. */
    private void trimDisk(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= mMaxDiskCacheSize) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            if (total <= mMaxDiskCacheSize) {
                break;
            }
            long length = f.length();
            if (f.delete()) {
                total -= length;
            }
        }
    }

    private static Bitmap decode(byte[] bytes, RequestCreator.Data data) throws IOException {
        return check(decodeOrNull(bytes, data));
    }

    private static Bitmap decodeOrNull(byte[] bytes, RequestCreator.Data data) {
        BitmapFactory.Options options = sizeOptions(data);
        if (options != null) {
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            sample(options, data);
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static Bitmap check(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("Failed to decode stream.");
        }
        return bitmap;
    }

    /** Bounds-only options when the request is resized, so the decode can be sampled down. */
    private static BitmapFactory.Options sizeOptions(RequestCreator.Data data) {
        if (!data.hasSize() && data.config == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = data.hasSize();
        if (data.config != null) {
            options.inPreferredConfig = data.config;
        }
        return options;
    }

    private static void sample(BitmapFactory.Options options, RequestCreator.Data data) {
        int sampleSize = 1;
        // Picasso picks the sample size from the floored width and height ratios rather than
        // powers of two, and also samples when only one target side is set. This stub doubles only
        // while both sides still fit.
        if (options.inJustDecodeBounds && data.targetWidth > 0 && data.targetHeight > 0) {
            int width = options.outWidth;
            int height = options.outHeight;
            while (width / (sampleSize * 2) >= data.targetWidth
                    && height / (sampleSize * 2) >= data.targetHeight) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
    }

    private static byte[] readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static class Builder {
        private final Context mContext;
        private Cache mCache;
        private Downloader mDownloader;
        private File mDiskCacheDir;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder memoryCache(Cache memoryCache) {
            mCache = memoryCache;
            return this;
        }

        public Builder downloader(Downloader downloader) {
            mDownloader = downloader;
            return this;
        }

        /** Modified Picasso: where downloaded images are kept. */
        public Builder diskCacheDir(String diskCacheDir) {
            mDiskCacheDir = diskCacheDir == null || diskCacheDir.isEmpty() ? null : new File(diskCacheDir);
            return this;
        }

        /** Builds the instance; the first one built also becomes the with() instance. */
        public Picasso build() {
            Cache cache = mCache != null ? mCache : new LruCache(mContext);
            Downloader downloader = mDownloader != null ? mDownloader
                    : new OkHttp3Downloader(new OkHttpClient());
            File dir = mDiskCacheDir != null ? mDiskCacheDir : Utils.createDefaultCacheDir(mContext);
            Picasso picasso = new Picasso(mContext, cache, downloader, dir);
            // Picasso's build() never sets the singleton; only with() and setSingletonInstance()
            // do.
            synchronized (Picasso.class) {
                if (sSingleton == null) {
                    sSingleton = picasso;
                }
            }
            return picasso;
        }
    }
}
