/*
 * Process-wide image loader built on a single Picasso instance whose downloader wraps an OkHttp
 * client with an HTTP cache, the current proxy settings and an optional interceptor created by
 * reflection. from() lazily creates that one instance with double-checked locking, and release()
 * shuts Picasso and the downloader down and clears it, so the next from() rebuilds everything.
 * Every ImageView displayImage overload ends in one method that turns a URL or local path into a
 * Picasso request, picks RGB_565 for some views, wraps the caller's Transformation or a blur step
 * in a Picasso Transformation that recycles the replaced bitmap, and resizes to the target size.
 * downloadBitmap fetches without a view and reports through DisplayCallback, the RemoteViews
 * overloads load into widgets and notifications, and the remaining methods read or clear the
 * memory and disk caches or fetch bytes synchronously through BaseCall.
 */
package com.ximalaya.ting.android.framework.manager;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Utils;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.R;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.android.framework.util.BitmapUtils;
import com.ximalaya.ting.android.framework.util.Blur;
import com.ximalaya.ting.android.framework.util.SerialInfo;
import com.ximalaya.ting.android.framework.util.StorageUtils;
import com.ximalaya.ting.android.framework.util.freeflow.FreeFlowUtil;
import com.ximalaya.ting.android.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.player.MD5;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ImageManager {
    /**
     * Stays empty until initContext finds an application. It then holds the Picasso disk cache
     * folder and the folder clearSDCardCache empties. Being static, each initContext call
     * overwrites it for all users.
     */
    public static String DOWNLOAD_CACHE_DIR = "";
    /**
     * volatile is what makes the double-checked locking in from() work: other threads cannot see
     * the reference before the constructor's writes are visible.
     */
    private static volatile ImageManager mImageManager = null;
    private BaseApplication myapp;
    private OkHttp3Downloader mOkHttpDownloader = null;

    private Picasso picasso;

    /**
     * Read every time initOrUpdateOkClient runs, so it must be set before the first from() call,
     * or before reSetForProxy, to reach the client.
     */
    public static Class interceptorClass;
    /**
     * Also used as the Picasso request tag, so pause() and resume() act on every request this
     * class tags with it.
     */
    private static final String TAG = "ImageManager2";

    /**
     * The context matters only when the instance is first created. Later calls return the existing
     * instance and ignore the argument.
     */
    public static ImageManager from(Context context) {
        if (mImageManager == null) {
            synchronized (ImageManager.class) {
                if (mImageManager == null) {
                    mImageManager = new ImageManager(context);
                }
            }
        }

        return mImageManager;
    }

    /**
     * Locks the same class monitor as the inner block of from(). Callers that still hold the old
     * instance must not use it afterwards, because its picasso field is now null.
     */
    public static synchronized void release(){
        if (mImageManager != null) {
            mImageManager.myapp = null;
            if (mImageManager.picasso != null) {
                mImageManager.picasso.shutdown();
                mImageManager.picasso = null;
            }

            if (mImageManager.mOkHttpDownloader != null) {
                mImageManager.mOkHttpDownloader.shutdown();
                mImageManager.mOkHttpDownloader = null;
            }

            mImageManager = null;
        }
    }

    /**
     * Uses one tenth of the app's per-process memory class, in MB. Example: a memory class of 192
     * gives 19, so 19 * 1024 * 1024 = 19922944 bytes. A null context, or a memory class below 10
     * (which gives 0), falls back to 4 MB.
     */
    static int calculateMemoryCacheSize(Context context) {
        int size = 4;
        ActivityManager am = context == null ? null : (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {
            int memoryClass = am.getMemoryClass();
            size = memoryClass / 10;
        }

        if (size <= 0) {
            size = 4;
        }

        return size * 1024 * 1024;
    }

    /**
     * Deletes only the direct children of the folder, and File.delete does not remove subfolders
     * that still hold files. While the path is still empty, isDirectory() is false and nothing
     * happens.
     */
    public static void clearSDCardCache() {
        File downFolder = new File(DOWNLOAD_CACHE_DIR);
        if (downFolder != null && downFolder.isDirectory()) {
            File[] list = downFolder.listFiles();
            if (list != null) {
                for (File f : list) {
                    f.delete();
                }
            }
        }
    }


    /**
     * 专辑封面特殊高斯模糊处理需要标识
     *
     * @param imageView
     * @return
     */
    public static boolean isBlurImageView(ImageView imageView) {

        // A tag that is present must be a Boolean, or the cast throws ClassCastException. A
        // missing tag, or a null view, counts as not blurred.
        if (imageView != null) {
            Object tag = imageView.getTag(R.id.blur_image);
            return tag != null && (Boolean) tag;
        }
        return false;
    }

    /**
     * The application context is cast to BaseApplication, so the app's Application class must be
     * BaseApplication or a subclass. With a null context, the static mAppInstance is used instead.
     */
    private void initContext(Context context) {
        if (context != null)
            myapp = (BaseApplication) context.getApplicationContext();
        else
            myapp = BaseApplication.mAppInstance;

        // The cache path is refreshed only when an application was found. Otherwise
        // DOWNLOAD_CACHE_DIR keeps its previous value.
        if (myapp != null) {
            DOWNLOAD_CACHE_DIR = StorageUtils.getCurImagePath();
        }
    }

    //切换代理
    public void reSetForProxy(Context context) {
        // Re-reads the application and cache path, builds a new client with the current proxy, and
        // swaps it into the existing downloader. The Picasso instance and its memory cache stay as
        // they are. The downloader must still exist, so this must not be called after release().
        initContext(context);
        OkHttpClient client = initOrUpdateOkClient();
        mOkHttpDownloader.setClient(client);
    }
    /**
     * initContext must run first, because the client and Picasso both read myapp and
     * DOWNLOAD_CACHE_DIR.
     */
    private ImageManager(Context context) {
        initContext(context);
        mOkHttpDownloader = null;
        OkHttpClient client = initOrUpdateOkClient();
        mOkHttpDownloader = new OkHttp3Downloader(client);
        // The memory cache is sized from the context passed in, and the disk cache folder is the
        // DOWNLOAD_CACHE_DIR that initContext just set.
        picasso = new Picasso.Builder(myapp)
                .memoryCache(new LruCache(calculateMemoryCacheSize(context)))
                .diskCacheDir(DOWNLOAD_CACHE_DIR)
                .downloader(mOkHttpDownloader).build();
    }

    public Picasso getPicasso() {
        if (picasso != null)
            return picasso;
        else
            return null;
    }

    /**
     * Builds one line made of a timestamp, five spaces, then the Authorization and spid request
     * headers if present and whether a proxy was used. It writes that line to the SD log and to
     * the debug log.
     */
    private void logToSD(HttpURLConnection conne) {
        String str = "ImageManage.class header头 :";
        Map<String, List<String>> map = conne.getRequestProperties();

        StringBuilder stringBuilder = new StringBuilder();
        if (map.containsKey("Authorization")) {
            str += "Authorization:" + map.get("Authorization") + "   ";
        }

        if (map.containsKey("spid")) {
            str += "spid:" + map.get("spid") + "   ";
        }
        str += "是否使用了代理 " + conne.usingProxy();

        stringBuilder.setLength(0);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str1 = formatter.format(curDate);
        stringBuilder.append(str1);

        stringBuilder.append("     ");
        stringBuilder.append(str);
        Logger.logToSd(stringBuilder.toString());

        Logger.d(TAG, stringBuilder.toString());
    }

    /**
     * The HTTP cache directory and its size come from Picasso's Utils. The base client is taken from BaseCall
     * and extended, and the proxy config is applied before the client is built. This means a
     * rebuilt client picks up the current proxy.
     */
    private OkHttpClient initOrUpdateOkClient() {
        File cacheDir = Utils.createDefaultCacheDir(myapp);
        long maxSize = Utils.calculateDiskCacheSize(cacheDir);
        OkHttpClient.Builder builder = BaseCall.getInstanse()
                .getOkHttpClient(null)
                .newBuilder()
                .cache(new Cache(cacheDir, maxSize));
        //设置代理添加拦截器
        Config.updateProxyToBuilder(myapp, FreeFlowUtil.getInstance().getConfigNecessary(), builder, false);
        // The interceptor is created by reflection. interceptorClass needs an accessible no-arg
        // constructor, and the object must be an Interceptor. Any failure is only printed, and the client is
        // still built without it.
        if (null != interceptorClass) {
            try {
                builder.interceptors().add((Interceptor) interceptorClass.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        OkHttpClient okClient = builder.build();
        // Creates the Picasso disk cache folder as a side effect, so the folder exists before the
        // built client is handed back.
        if (!new File(DOWNLOAD_CACHE_DIR).exists())
            new File(DOWNLOAD_CACHE_DIR).mkdirs();

        return okClient;
    }

    /**
     * Null URLs or bitmaps are ignored rather than passed to the memory cache.
     */
    public void put(String url, Bitmap data) {
        if (url != null && data != null)
            picasso.putToMemoryCache(url, data);
    }

    /**
     * 仅从内存缓存中获取，如果没有，返回null
     */
    public Bitmap getFromMemCache(String key) {
        // picasso must be non-null here, so this cannot be called after release().
        return picasso.quickMemoryCacheCheck(key);
    }

    /**
     * 优先从内存cache获取，没有则从下载缓存获取
     *
     * @param key
     * @return
     */
    public Bitmap getFromCacheAndDisk(final String key) {
        Bitmap b = null;
        // An empty or null key returns null before any cache is touched.
        if (TextUtils.isEmpty(key)) {
            return b;
        }

        b = getFromMemCache(key);

        // The memory cache is tried first. The disk cache is read only on a memory miss.
        if (b == null && picasso != null)
            b = picasso.loadFromDiskCache(key);

        return b;
    }

    /**
     * @param imageView 优先获取从内存cache,没有则下载
     */
    public Bitmap getFromCacheAndDisk(ImageView imageView, final String key,
                                      int targetWidth, int targetHeight) {
        Bitmap b = null;
        if (TextUtils.isEmpty(key)) {
            return b;
        }

        // imageView must be non-null, because its tags and scale type are read below.
        final com.squareup.picasso.RequestCreator requestCreator = picasso.load(key);
        // RGB_565 is chosen when the img_load_istran tag is the Boolean false, or when the view is
        // a RoundImageView. A missing tag, a true tag or a tag of another type leaves the default
        // config.
        if ((imageView.getTag(R.id.img_load_istran) != null && imageView.getTag(R.id.img_load_istran) instanceof Boolean ? !(Boolean) imageView.getTag(R.id.img_load_istran) : false) || imageView instanceof RoundImageView)
            requestCreator.config(Bitmap.Config.RGB_565);
        // Tagged so that pause() and resume() also hold back or release this request.
        requestCreator.tag(TAG);

        if (isBlurImageView(imageView)) {

            // A blur_lightness tag that is present must be an Integer. When it is absent,
            // Blur.DARK_DEFAULT is used, and a stored 0 is also replaced by DARK_DEFAULT inside
            // transform.
            int blurLightness = imageView.getTag(R.id.blur_lightness) == null ? Blur.DARK_DEFAULT : (Integer) imageView.getTag(R.id.blur_lightness);

            final int lightness = blurLightness;

            // The "/blur" suffix gives the blurred result a key that differs from the plain URL,
            // so the blurred and unblurred versions of one image are cached apart.
            final String cacheKey = key + "/blur";
            requestCreator.transform(new com.squareup.picasso.Transformation() {

                @Override
                public String key() {

                    return cacheKey;
                }

                @Override
                public Bitmap transform(Bitmap source) {

                    // 快速模糊处理
                    Bitmap blurBitmap = Blur.fastBlur(myapp, source, Blur.RADIUS_DEFAULT, (lightness != 0 ? lightness : Blur.DARK_DEFAULT), key);

                    // The source is recycled only when the blur produced a different bitmap. If
                    // blurring returned null or the same object, the source is returned unchanged.
                    if (blurBitmap != null && blurBitmap != source) {

                        if (!source.isRecycled()) {
                            source.recycle();
                        }

                        source = blurBitmap;
                    }

                    return source;
                }
            });
        } else {
            // This transformation returns its input unchanged and uses the URL as its key.
            requestCreator.transform(new com.squareup.picasso.Transformation() {

                @Override
                public Bitmap transform(Bitmap bitmap) {

                    return bitmap;
                }

                @Override
                public String key() {

                    return key;
                }
            });
        }

        // Resizing and scale handling apply only when both sizes are positive. With a zero or
        // negative size, the image keeps its decoded dimensions. The scale type picks centerCrop() for
        // CENTER_CROP and centerInside() for CENTER_INSIDE.
        if (targetWidth > 0 && targetHeight > 0) {
            requestCreator.resize(targetWidth, targetHeight);

            ImageView.ScaleType scaleType = imageView.getScaleType();
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                requestCreator.centerCrop();
            } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                requestCreator.centerInside();
            }
            // With onlyScaleDown, images already smaller than the target keep their size and are
            // never enlarged to fill it.
            requestCreator.onlyScaleDown();
        }

        // intoWithStableKey returns a String, which is looked up in memory and then on disk. The
        // result is null whenever nothing is cached under it yet.
        b = getFromCacheAndDisk(requestCreator.intoWithStableKey(imageView, key));

        return b;
    }

    /**
     * 将url所指向的图片 转换成bitmap
     *
     * @param picturePath
     * @return
     */
    public Bitmap getBitmapFromUrl(String picturePath)
            throws XimalayaException, IOException, Exception {
        Request.Builder requestBuilder = null;

        // This is synchronous and blocks the calling thread for the whole download. It must not
        // run on the main thread.
        requestBuilder = BaseBuilder.urlGet(picturePath, null);
        requestBuilder.header("user-agent", SerialInfo.getUserAgent(myapp));
        byte[] art = BaseCall.getInstanse().doSync(requestBuilder.build()).body().bytes();
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(art, 0, art.length);

    }

    /**
     * Downloads and decodes the image, then re-encodes it as JPEG until the result is at most
     * about 50 KB. The bitmap returned is decoded from those compressed bytes.
     */
    public Bitmap getSampleBitmapFromUrl(String picturePath)
            throws XimalayaException, IOException, Exception {

        Request.Builder requestBuilder = null;

        requestBuilder = BaseBuilder.urlGet(picturePath, null);
        requestBuilder.header("user-agent", SerialInfo.getUserAgent(myapp));
        byte[] art = BaseCall.getInstanse().doSync(requestBuilder.build()).body().bytes();
        Bitmap bitmap0 = BitmapFactory.decodeByteArray(art, 0, art.length);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap0.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // Integer division makes the limit 51 * 1024 - 1 = 52223 bytes: 52223 / 1024 = 50 stops
        // the loop, while 52224 / 1024 = 51 continues. Each pass encodes at the current quality
        // and then lowers it by 10, so the passes use 100, 90, … down to 0. After the pass at 0,
        // quality is -10 and the loop ends even if the output is still larger.
        while (baos.toByteArray().length / 1024 > 50 && quality >= 0) {  // 循环判断如果压缩后图片是否大于50kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            bitmap0.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 按quality压缩，把压缩后的数据存放到baos中
            quality -= 10; // 每次都减少10
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream()中
        return BitmapFactory.decodeStream(bais, null, null);
    }

    /**
     * Fetches the URL with no options, callback or transformation, so the image only ends up in
     * Picasso's caches.
     */
    public void downLoadBitmap(final String urlStr) {
        downloadBitmap(urlStr, null);
    }

    public void downloadBitmap(final String urlStr, DisplayCallback cb) {
        // These overloads fill in the defaults: no Options, mustTransform true, and no
        // Transformation unless one is given.
        downloadBitmap(urlStr, null, cb);
    }

    public void downloadBitmap(final String urlStr, DisplayCallback cb, boolean isMustTransform) {
        downloadBitmap(urlStr, null, cb, isMustTransform);
    }

    public void downloadBitmap(final String urlStr, final Options options, DisplayCallback cb) {
        downloadBitmap(urlStr, options, cb, true);
    }

    public void downloadBitmap(final String urlStr, final Options options,
                               final DisplayCallback cb, boolean isMustTransform) {
        downloadBitmap(urlStr, options, isMustTransform, cb, null);
    }

    public void downloadBitmap(final String urlStr, final Options options,
                               final DisplayCallback cb, final Transformation tran) {
        downloadBitmap(urlStr, options, true, cb, tran);
    }

    public void downloadBitmap(final String urlStr, final Options options,
                               boolean isMustTransform, final DisplayCallback cb,
                               final Transformation tran) {
        // With an empty URL the callback gets a null bitmap right away, on the calling thread, and
        // no request is made.
        if (TextUtils.isEmpty(urlStr)) {
            if (cb != null)
                cb.onCompleteDisplay(urlStr, null);

            return;
        }
        com.squareup.picasso.RequestCreator requestCreator = picasso.load(urlStr);

        if (options != null) {
            // The image is resized only when both target sizes are positive.
            if (options.targetWidth > 0 && options.targetHeight > 0) {
                requestCreator.resize(options.targetWidth, options.targetHeight);
            }

            if (options.noPlaceholder && options.placeholder > 0) {
                requestCreator.placeholder(options.placeholder);
            }
        }

        // HIGH priority lets these view-less fetches go ahead of normal-priority requests in
        // Picasso's queue.
        requestCreator.priority(Picasso.Priority.HIGH);

        if (tran != null) {
            // The caller's Transformation is wrapped so that its key() becomes the cache key. The
            // input bitmap is recycled only when a different, non-null bitmap comes back.
            requestCreator.transform(new com.squareup.picasso.Transformation() {

                @Override
                public Bitmap transform(Bitmap bitmap) {
                    Bitmap transfrom = null;
                    if (tran != null)
                        transfrom = tran.transfrom(bitmap);// 调用自定义变换

                    if (transfrom != null && transfrom != bitmap) {

                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        bitmap = transfrom;
                    }
                    return bitmap;
                }

                @Override
                public String key() {
                    return tran.key();
                }
            });
        }

        // fetch() has no target, so the bitmap reaches the caller only through cb. On success cb
        // gets the bitmap, and on error it gets null. This request carries no TAG, so pause() and
        // resume() do not cover it.
        requestCreator.mustTransform(isMustTransform)
                .fetch(new Callback() {

                    @Override
                    public void onSuccess(Bitmap bitmap) {

                        if (cb != null) {
                            cb.onCompleteDisplay(urlStr, bitmap);
                        }
                    }

                    @Override
                    public void onError() {

                        if (cb != null)
                            cb.onCompleteDisplay(urlStr, null);
                    }
                });
    }

    public void displayImage(final ImageView iv, final String url,
                             final int defaultImgRsID) {
        displayImage(iv, url, defaultImgRsID, false);
    }

    public void displayImage(final BaseFragment fragment, final ImageView iv, final String url,
                             final int defaultImgRsID) {
        // The view is registered with the fragment's recycle list before loading, together with
        // its URL and placeholder.
        if (fragment != null) {
            fragment.addImageViewInRecycleList(iv, url, defaultImgRsID);
        }
        displayImage(iv, url, defaultImgRsID, false);
    }

    public void displayImage(final ImageView iv, final String url,
                             final int defaultImgRsID, boolean fadeAlways) {
        displayImage(iv, url, defaultImgRsID, fadeAlways, null);
    }

    public void displayImage(final BaseFragment fragment, final ImageView iv, final String url,
                             final int defaultImgRsID, boolean fadeAlways) {
        if (fragment != null) {
            fragment.addImageViewInRecycleList(iv, url, defaultImgRsID);
        }
        displayImage(iv, url, defaultImgRsID, fadeAlways, null);
    }
    /**
     * 给控件赋予一个描述性内容
     */
    public void displayImage(final BaseFragment fragment,String descriptionStr, final ImageView iv, final String url,
                             final int defaultImgRsID) {
        if (fragment != null) {
            fragment.addImageViewInRecycleList(iv, url, defaultImgRsID);
        }
        // The description is set before the load starts, so it is in place even if the image never
        // arrives.
        iv.setContentDescription(descriptionStr);
        displayImage(iv, url, defaultImgRsID, false);
    }

    public void displayImage(final ImageView iv, final String url,
                             final int defaultImgRsID, final DisplayCallback cb) {
        displayImage(iv, url, defaultImgRsID, false, cb);
    }

    public void displayImage(final BaseFragment fragment, final ImageView iv, final String url,
                             final int defaultImgRsID, final DisplayCallback cb) {
        if (fragment != null) {
            fragment.addImageViewInRecycleList(iv, url, defaultImgRsID);
        }
        displayImage(iv, url, defaultImgRsID, false, cb);
    }

    public void displayImage(final ImageView iv, final String url,
                             final int defaultImgRsID, boolean fadeAlways, DisplayCallback cb) {
        // The view's current width and height become the target size. Before layout both are 0, so
        // no resize is applied.
        if (null != iv)
            displayImage(iv, url, defaultImgRsID, iv.getWidth(), iv.getHeight(), fadeAlways, cb);
    }

    public void displayImage(final ImageView iv, final String url,
                             final int defaultImgRsID, int targetWidth, int targetHeight) {
        displayImage(iv, url, defaultImgRsID, targetWidth, targetHeight, false);
    }

    public void displayImage(final ImageView iv, final String url,
                             final int defaultImgRsID, int targetWidth, int targetHeight, DisplayCallback cb, Transformation tran) {
        displayImage(iv, url, defaultImgRsID, targetWidth, targetHeight, false, cb, tran);
    }

    /**
     * 在RemoteViews上显示图片
     *
     * @param remoteView
     * @param id              控件的ID
     * @param urlStr          图片URL地址
     * @param placeHolderId   url为空时显示的图片
     * @param targetWidth     指定目标宽度，0的话使用120dp
     * @param targetHeight    指定目标高度，0的话使用120dp
     * @param radius          控件的角度，设置为0的话不设置圆角
     * @param clickNotifyRsId 需要更新的appWidget的ID
     */

    public void displayImage(RemoteViews remoteView, int id, final String urlStr
            , int placeHolderId, int targetWidth, int targetHeight, int radius, int[] clickNotifyRsId) {

        // A null RemoteViews makes this a no-op.
        if (remoteView == null)
            return;

        // An empty URL shows the placeholder only when placeHolderId is non-zero, and no request
        // is made.
        if (TextUtils.isEmpty(urlStr)) {
            if (placeHolderId != 0)
                remoteView.setImageViewResource(id, placeHolderId);
            return;
        }

        com.squareup.picasso.RequestCreator requestCreator = picasso.load(urlStr);

        if (targetWidth > 0 && targetHeight > 0) {
            requestCreator.resize(targetWidth, targetHeight);
        } else {
            // When either size is not positive, both fall back to 120 dp. For example, on a
            // density of 3.0 that gives 360 × 360 pixels.
            requestCreator.resize(BaseUtil.dp2px(myapp, 120), BaseUtil.dp2px(myapp, 120));
        }
        requestCreator.tag(TAG);

        // The radius is passed to BitmapUtils.getRoundCornerBitmap only when it is non-zero.
        if (radius != 0) {
            requestCreator.transform(new com.squareup.picasso.Transformation() {

                @Override
                public Bitmap transform(Bitmap bitmap) {
                    Bitmap transfrom = null;
                    transfrom = BitmapUtils.getRoundCornerBitmap(bitmap, radius);// 调用圆角处理

                    if (transfrom != null && transfrom != bitmap) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        bitmap = transfrom;
                    }
                    return bitmap;
                }

                @Override
                public String key() {
                    // The key is the bare URL, so this rounded result and an unrounded load of the
                    // same URL share one key.
                    return urlStr == null ? "" : urlStr;
                }
            });
        }

        // Picasso loads into the view id on the given app widgets rather than into a live
        // ImageView.
        requestCreator.into(remoteView, id, clickNotifyRsId);

    }

    /**
     * 在通知的RemoteViews上显示图片
     *
     * @param remoteView
     * @param id              控件的ID
     * @param urlStr          图片URL地址
     * @param placeHolderId   url为空时显示的图片
     * @param radius          控件的角度，设置为0的话不设置圆角
     * @param clickNotifyRsId 通知的ID
     * @param notification
     */

    public void displayImage(RemoteViews remoteView, int id, final String urlStr
            , int placeHolderId, int radius, int clickNotifyRsId, Notification notification) {

        // This notification variant sets no resize, so the image keeps its decoded size apart from
        // the optional rounding.
        if (remoteView == null)
            return;

        if (TextUtils.isEmpty(urlStr)) {
            if (placeHolderId != 0)
                remoteView.setImageViewResource(id, placeHolderId);
            return;
        }

        com.squareup.picasso.RequestCreator requestCreator = picasso.load(urlStr);

        requestCreator.tag(TAG);

        if (radius != 0) {
            requestCreator.transform(new com.squareup.picasso.Transformation() {

                @Override
                public Bitmap transform(Bitmap bitmap) {
                    Bitmap transfrom = null;
                    transfrom = BitmapUtils.getRoundCornerBitmap(bitmap, radius);// 调用圆角处理

                    if (transfrom != null && transfrom != bitmap) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        bitmap = transfrom;
                    }
                    return bitmap;
                }

                @Override
                public String key() {
                    return urlStr == null ? "" : urlStr;
                }
            });
        }

        // The notification and its id are handed to Picasso, which updates the notification once
        // the bitmap is ready.
        requestCreator.into(remoteView, id, clickNotifyRsId, notification);

    }

    /**
     * 在RemoteViews上显示图片
     *
     * @param remoteView
     * @param id              控件的ID
     * @param urlStr          图片URL地址
     * @param placeHolderId   url为空时显示的图片
     * @param clickNotifyRsId 需要更新的appWidget的ID
     */

    public void displayImage(RemoteViews remoteView, int id, final String urlStr
            , int placeHolderId, int[] clickNotifyRsId) {

        // Zero sizes and zero radius select the 120 dp default size with no rounded corners.
        displayImage(remoteView, id, urlStr, placeHolderId, 0, 0, 0, clickNotifyRsId);

    }

    public void displayImage(final ImageView iv, final String url,
                             final int defaultImgRsID, int targetWidth, int targetHeight,
                             boolean fadeAlways) {
        displayImage(iv, url, defaultImgRsID, targetWidth, targetHeight,
                fadeAlways, null);
    }

    public void displayImage(final ImageView iv, final String url,
                             final int defaultImgRsID, int targetWidth, int targetHeight,
                             boolean fadeAlways, DisplayCallback cb) {
        displayImage(iv, url, defaultImgRsID, targetWidth, targetHeight,
                fadeAlways, cb, null);
    }

    /**
     * @param fadeAlways 一定使用渐变效果，有url默认不需要设置
     * @param cb         加载成功时回调
     */
    public void displayImage(final ImageView iv, final String _url,
                             final int defaultImgRsID, int targetWidth, int targetHeight,
                             boolean fadeAlways, final DisplayCallback cb, final Transformation tran) {
        // A null view returns without calling cb.
        if (iv == null)
            return;
        String url = _url;
        if (TextUtils.isEmpty(url)) {
            // -1 means no placeholder. An empty URL with -1 leaves the view as it is.
            if (defaultImgRsID != -1)
                try {
                    iv.setImageDrawable(myapp.getResources().getDrawable(defaultImgRsID));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing or broken drawable is reported to XDCSCollectUtil instead of being
                    // thrown to the caller.
                    XDCSCollectUtil.statErrorToXDCS("dl-error-module", "class:imagemanager;method:displayImage807;context= errorinfo:" + e.toString());
                }
            return;
        }


        // 本地文件路径转换为file uri
        File file = null;
        try {
            file = new File(url);
            if (file.exists()) {
                url = Uri.fromFile(file).toString();
            }
        } catch (Exception ex) {

        } finally {
            file = null;
        }


        final String urlStr = url;
        com.squareup.picasso.RequestCreator requestCreator = picasso.load(urlStr);

        // This uses the same RGB_565 rule as getFromCacheAndDisk: the img_load_istran tag equal to
        // Boolean false, or a RoundImageView.
        if ((iv.getTag(R.id.img_load_istran) != null && iv.getTag(R.id.img_load_istran) instanceof Boolean ? !(Boolean) iv.getTag(R.id.img_load_istran) : false) || iv instanceof RoundImageView)
            requestCreator.config(Bitmap.Config.RGB_565);
        if (defaultImgRsID != -1) {
            requestCreator.placeholder(defaultImgRsID);
        }

        requestCreator.tag(TAG);


        // The fadeAlways flag is passed straight to the request.
        requestCreator.fadeAlways(fadeAlways);

        if (isBlurImageView(iv)) {

            // Tags for blur_lightness and blur_radius, when present, must be Integers. A missing
            // tag falls back to Blur.DARK_DEFAULT or Blur.RADIUS_DEFAULT.
            int blurLightness = iv.getTag(R.id.blur_lightness) == null ? Blur.DARK_DEFAULT : (Integer) iv.getTag(R.id.blur_lightness);
            Object tag = iv.getTag(R.id.blur_radius);
            int blurRadius = tag == null ? Blur.RADIUS_DEFAULT : (Integer) tag;

            final int lightness = blurLightness;
            final int radius = blurRadius;
            // In the blur branch the cache key is always the URL plus "/blur", whether or not a
            // caller Transformation is also applied.
            final String key = urlStr + "/blur";
            requestCreator.transform(new com.squareup.picasso.Transformation() {

                @Override
                public String key() {

                    return key;
                }

                @Override
                public Bitmap transform(Bitmap source) {
                    // The caller's Transformation runs first and its output is blurred. If it
                    // returns null, nothing is blurred and the source comes back unchanged.
                    Bitmap transformed = source;
                    if (tran != null)
                        transformed = tran.transfrom(source);
                    Bitmap blurBitmap = null;
                    // 快速模糊处理
                    if (transformed != null)
                        blurBitmap = Blur.fastBlur(myapp, transformed, radius, (lightness != 0 ? lightness : Blur.DARK_DEFAULT), urlStr);

                    // The original source is recycled only when a new blurred bitmap replaces it.
                    if (blurBitmap != null && blurBitmap != source) {

                        if (!source.isRecycled()) {
                            source.recycle();
                        }

                        source = blurBitmap;
                    }

                    return source;
                }
            });
        } else {
            requestCreator.transform(new com.squareup.picasso.Transformation() {

                @Override
                public Bitmap transform(Bitmap bitmap) {
                    Bitmap transfrom = null;
                    if (tran != null)
                        transfrom = tran.transfrom(bitmap);// 调用自定义变换

                    if (transfrom != null && transfrom != bitmap) {

                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        bitmap = transfrom;
                    }
                    return bitmap;
                }

                @Override
                public String key() {
                    // Without a caller Transformation, the key falls back to the URL, which may be
                    // the file URI built above.
                    return tran != null ? tran.key() : urlStr;
                }
            });
        }

        // Resizing follows the same rules as getFromCacheAndDisk: both sizes must be positive, the
        // scale type picks centerCrop or centerInside, and the image is never enlarged.
        if (targetWidth > 0 && targetHeight > 0) {
            requestCreator.resize(targetWidth, targetHeight);

            ImageView.ScaleType scaleType = iv.getScaleType();
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                requestCreator.centerCrop();
            } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                requestCreator.centerInside();
            }
            requestCreator.onlyScaleDown();
        }

        // cb is called only on success, with the final URL string. Errors do not reach cb.
        requestCreator.into(iv, new Callback() {

            @Override
            public void onSuccess(Bitmap bitmap) {

                if (cb != null)
                    cb.onCompleteDisplay(urlStr, bitmap);
            }

            @Override
            public void onError() {

            }
        });
    }

    public void clearMemoryCache() {
        if (picasso != null)
            picasso.clearMemoryCache();
    }

    public void pause() {
        // Holds back every request tagged with TAG, which covers the ImageView, RemoteViews and
        // getFromCacheAndDisk loads, until resume() is called.
        picasso.pauseTag((Object) TAG);
    }

    public void resume() {
        picasso.resumeTag((Object) TAG);
    }

    /**
     * 同步方法调用，会阻塞当前线程
     *
     * @param url
     * @return
     */
    public Bitmap loadBitmapFromDownLoadCache(String url) {
        // This blocks the calling thread. An empty URL, or a released instance, returns null.
        if (!TextUtils.isEmpty(url) && picasso != null)
            return picasso.loadFromDiskCache(url);
        else
            return null;
    }

    public void deleteBitmapFromDownloadCache(String url) {
        if (picasso != null)
            picasso.removeFromDiskCache(url);
    }

    /**
     * Returns the MD5 of the whole URL followed directly by the text after the last '.', with no
     * dot between them. For example, "x/a.jpg" gives md5 + "jpg". A URL with no '.' gives null,
     * and url must be non-null.
     */
    public String urlToFileName(String url) {
        String filePath = null;
        String suffix = "";

        int index = url.lastIndexOf('.');

        if (index == -1)
            return null;

        filePath = MD5.md5(url);
        suffix = url.substring(index + 1);

        return new StringBuilder().append(filePath).append(suffix).toString();
    }

    /**
     * Per-request settings for downloadBitmap. Both target sizes must be positive for a resize,
     * and placeholder is read only together with noPlaceholder.
     */
    public static class Options {

        public int placeholder;
        public int errorResId;
        public int targetWidth;
        public int targetHeight;
        public boolean fadeAlways;
        public boolean noPlaceholder = false;

    }

    /**
     * bitmap is null when a fetch fails or, in downloadBitmap, when the URL is empty.
     */
    public interface DisplayCallback {

        void onCompleteDisplay(String urlStr, Bitmap bitmap);
    }

    /**
     * transfrom may return its input unchanged or a new bitmap. When it returns a new one, the
     * wrappers in this class recycle the input, so implementations must not keep using it. key()
     * identifies the transformed result in the cache.
     */
    public interface Transformation {
        Bitmap transfrom(Bitmap source);

        String key();
    }


}
