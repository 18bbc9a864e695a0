/*
 * Displays a playlist cover that is either a single downloaded image or a 2x2 grid built from four
 * images, drawn with rounded corners, an optional border, a perspective skew of the left edge and
 * a shadow strip on the right. Each load call records a fresh mTag and shows a placeholder. It
 * then does its work at once if the view already has a size, or else on the next layout. Results
 * come back through MixImageLoadListener, which composes the final bitmap with the resizeBitmap
 * overloads and posts it to the UI thread only if the view's tag still matches the request.
 * Composed covers are cached under their URL, or the four URLs joined, plus URL_TAIL, so a later
 * load of the same images can skip downloading and composing. onMeasure keeps the height equal to
 * the width minus the shadow width, and all composition sizes follow from that.
 */
package com.ximalaya.ting.himalaya.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.DensityUtils;
import com.ximalaya.ting.image.ImageLoadCallback;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.data.response.playlist.PlaylistModel;
import com.ximalaya.ting.himalaya.listener.BitmapLoadCallback;
import com.ximalaya.ting.himalaya.utils.Utils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public class MixImageView extends AppCompatImageView {
    /**
     * Resolved once, when the class is loaded, from the application context held by AppConfig; it
     * is also the default for the border background colour.
     */
    public static final int DEFAULT_BORDER_COLOR = ContextCompat.getColor(AppConfig.context, R.color.black);
    public static final int DEFAULT_BORDER = 0;
    public static final int DEFAULT_RADIUS = 0;
    /**
     * Appended to cache keys so composed covers are stored apart from anything kept under the
     * plain image URL.
     */
    public static final String URL_TAIL = "_MixImageView";
    private int mBorderColor;
    private int mBorderBgColor;
    private int mCornerRadius;
    private int mBorderWidth;
    /**
     * Last composed cover, held softly, so getBitmap may return null once the runtime reclaims it
     * under memory pressure.
     */
    private SoftReference<Bitmap> mBitmap;
    /**
     * Width compared with the view width in the border scale factor: the grid width in the grid
     * path, the source image width in the single-image path.
     */
    private int mBitmapWidth;
    /**
     * Starts from the mixRectOffset attribute, but onMeasure overwrites it with 3% of the measured
     * width.
     */
    private int mRectOffset;
    private int mAngele;
    private BitmapLoadCallback mBitmapLoadCallback;
    /**
     * A value of -1 turns the shadow off: the cover area is then not narrowed and no shadow is
     * drawn.
     */
    private int mShadowResource;

    private int mShadowWidth = 0;
    private int mShadowHeight = 0;
    private int mGapWidth = DensityUtils.dpToPx(1);
    private int mGapColor = getResources().getColor(R.color.gray_cf);
    private float mRotateY = 4;
    // Identifies the current load request; results of older requests are discarded
    long mTag;
    /**
     * Written to mTag after a result has been applied, marking the request as finished.
     */
    private long LOAD_FINISH = -1;

    /**
     * Kept so a newer load can remove a listener from an earlier load that is still waiting for
     * the first layout.
     */
    private OnLayoutChangeListener mLayoutChangeListener;

    public MixImageView(Context context) {
        this(context, null);
    }

    public MixImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MixImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Reads the styled attributes; when no shadow width is given, the shadow drawable's intrinsic
     * size is used instead.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MixImageView, defStyleAttr, 0);
        mBorderColor = typedArray.getColor(R.styleable.MixImageView_mixBorderColor, DEFAULT_BORDER_COLOR);
        mBorderBgColor = typedArray.getColor(R.styleable.MixImageView_mixBorderBackground, DEFAULT_BORDER_COLOR);
        mCornerRadius = typedArray.getDimensionPixelSize(R.styleable.MixImageView_mixCornerRadius, -1);
        mBorderWidth = typedArray.getDimensionPixelSize(R.styleable.MixImageView_mixBorderWidth, -1);
        mShadowResource = typedArray.getResourceId(R.styleable.MixImageView_mixShadowResource, R.mipmap.shadow_detail);
        mShadowWidth = typedArray.getDimensionPixelSize(R.styleable.MixImageView_mixShadowWidth, 0);
        mRectOffset = typedArray.getDimensionPixelSize(R.styleable.MixImageView_mixRectOffset, DensityUtils.dpToPx(8));
        mAngele = typedArray.getInteger(R.styleable.MixImageView_mixAngle, 0);

        // The -1 default means no border width was set; 0 makes the border drawing step skip
        // itself.
        if (mBorderWidth < 0) {
            mBorderWidth = DEFAULT_RADIUS;
        }

        if (mShadowWidth == 0 && mShadowResource != -1) {
            Drawable drawable = getResources().getDrawable(mShadowResource);
            mShadowWidth = drawable.getIntrinsicWidth();
            mShadowHeight = drawable.getIntrinsicHeight();
        }

        // The TypedArray must be recycled after its last read, which is why this comes after every
        // lookup above.
        typedArray.recycle();
    }

    /**
     * Decodes the bundled cover drawable and composes it the same way as a downloaded single
     * cover.
     */
    private Bitmap getCoverBitmap() {
        return resizeBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.cover_detail_nor));
    }

    public void setDefaultCover() {
        this.setImageResource(R.mipmap.ic_playlist_default);
    }

    /**
     * Posts through the activity held in AppConfig.topActivityRef; if that reference is empty, the
     * runnable is dropped and nothing runs.
     */
    private void runOnUi(Runnable runnable) {
        Activity activity = AppConfig.topActivityRef.get();
        if (null != activity) activity.runOnUiThread(runnable);
    }

    /**
     * Picks the load path: the placeholder for a missing or deleted playlist or one with neither a
     * cover nor default covers; the cover URL when present; a grid when exactly four default
     * covers exist; otherwise the first default cover. Only the grid composition ever calls the
     * stored callback.
     */
    public void loadBitmap(PlaylistModel playlistModel, BitmapLoadCallback callback) {
        mBitmapLoadCallback = callback;
        // A new tag here makes any result still pending from an earlier request fail its tag
        // check, including on the placeholder path that returns below.
        mTag = System.nanoTime();
        if (playlistModel == null ||
                playlistModel.isDeleted() ||
                (TextUtils.isEmpty(playlistModel.getCover())
                        && (playlistModel.getDefaultCovers() == null || playlistModel.getDefaultCovers().isEmpty())
                )
                ) {

            // An earlier load still waiting for layout would otherwise show its cover over this one.
            removeOnLayoutChangeListener(mLayoutChangeListener);
            setDefaultCover();
            return;
        }

        if (!TextUtils.isEmpty(playlistModel.getCover())) {
            loadBitmap(playlistModel.getCover());
            return;
        }

        // Exactly four are needed because loadBitmaps fills a fixed four-slot array; for example,
        // three default covers fall through to the single first-cover load.
        if (playlistModel.getDefaultCovers().size() == 4) {
            String[] urls = new String[4];
            playlistModel.getDefaultCovers().toArray(urls);
            loadBitmaps(urls);
            return;
        }

        loadBitmap(playlistModel.getDefaultCovers().get(0));
    }

    public void loadBitmap(PlaylistModel playlistModel) {
        loadBitmap(playlistModel, null);
    }

    /**
     * Clears the stored cover and any pending layout listener, shows the placeholder, then either
     * serves the composed cover from the cache or downloads the image. An empty URL leaves the
     * placeholder in place.
     */
    public void loadBitmap(final String url) {
        mBitmap = null;
        removeOnLayoutChangeListener(mLayoutChangeListener);

        // Uses the same rule as init, so the download size requested below includes the shadow
        // width.
        if (mShadowWidth == 0 && mShadowResource != -1) {
            Drawable drawable = getResources().getDrawable(mShadowResource);
            mShadowWidth = drawable.getIntrinsicWidth();
            mShadowHeight = drawable.getIntrinsicHeight();
        }

        mTag = System.nanoTime();
        setDefaultCover();

        if (TextUtils.isEmpty(url)) {
            return;
        }

        Runnable run = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageLoader.getInstance().getFromCache(url + URL_TAIL, MixImageView.this.getWidth(), MixImageView.this.getHeight());
                // On a cache miss the requested size is the measured height plus the shadow width.
                // Since onMeasure sets height to width minus shadow width, that is a square of the
                // measured width, e.g. 300 by (280 + 20).
                if (bitmap != null) setImageBitmap(bitmap);
                else
                    ImageLoader.getInstance().load(url)
                            .size(getMeasuredWidth(), getMeasuredHeight() + mShadowWidth)
                            .options()
                            .listener(new MixImageLoadListener(MixImageView.this, url)).start();
            }
        };

        // A view that already has a size runs the load straight away on the calling thread.
        if (getWidth() > 0 && getHeight() > 0) {
            run.run();
            return;
        }

        // Wait for the first layout so the view size is known
        mLayoutChangeListener = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing itself first makes the load run once, on the first layout after
                // registration, rather than on every later layout change.
                removeOnLayoutChangeListener(this);
                run.run();
            }
        };
        addOnLayoutChangeListener(mLayoutChangeListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For example, width 300 with a 20px shadow gives an offset of 9 and a height of 280, so
        // the image area left of the shadow strip stays square.
        mRectOffset = (int) (0.03f * width);
        int height = width - mShadowWidth;
        setMeasuredDimension(width, height);
    }

    /**
     * Joins the URLs without separators to form the grid's cache key.
     */
    private String getUrlPath(String[] urls) {
        StringBuilder pre = new StringBuilder();
        for (String url : urls) {
            pre.append(url);
        }
        return pre.toString();
    }

    /**
     * Same flow as the single-URL load, but a cache miss starts one download per URL. All
     * listeners share one four-slot array, and the grid is composed only when every slot is
     * filled, so urls should hold four entries.
     */
    public void loadBitmaps(String[] urls) {
        mBitmap = null;
        removeOnLayoutChangeListener(mLayoutChangeListener);

        if (mShadowWidth == 0 && mShadowResource != -1) {
            Drawable drawable = getResources().getDrawable(mShadowResource);
            mShadowWidth = drawable.getIntrinsicWidth();
            mShadowHeight = drawable.getIntrinsicHeight();
        }

        mTag = System.nanoTime();
        setDefaultCover();

        Runnable run = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageLoader.getInstance().getFromCache(getUrlPath(urls) + URL_TAIL, getWidth(), getHeight());
                if (bitmap != null) setImageBitmap(bitmap);
                else {
                    Bitmap[] bitmaps = new Bitmap[4];
                    for (int i = 0; i < urls.length; i++) {
                        // Each listener carries its slot index, so results can arrive in any order
                        // and still land in the right cell.
                        ImageLoader.getInstance().load(urls[i])
                                .listener(new MixImageLoadListener(MixImageView.this, i, bitmaps, urls)).start();
                    }
                }
            }
        };

        if (getWidth() > 0 && getHeight() > 0) {
            run.run();
            return;
        }

        mLayoutChangeListener = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                removeOnLayoutChangeListener(this);
                run.run();
            }
        };
        addOnLayoutChangeListener(mLayoutChangeListener);
    }

    public Bitmap getBitmap() {
        if (mBitmap != null)
            return mBitmap.get();

        return null;
    }

    /**
     * Scales each image to a grid cell, joins them into a grid with gap lines, then rounds, skews
     * and adds the shadow. For example, a 300x280 view with a 20px shadow gives a 280px-wide area,
     * 140x140 cells and a 280x280 grid.
     */
    private Bitmap resizeBitmap(Bitmap[] bitmaps) {
        int width = getWidth();
        if (mShadowResource != -1) width = width - mShadowWidth;
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];
            Matrix matrix = new Matrix();
            matrix.setScale((width / 2f) / bitmap.getWidth(), (getHeight() / 2f) / bitmap.getHeight());
            bitmaps[i] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }

        // 2x2 grid: two rows of two images each
        Bitmap bitmap = addVerticalBitmap(addHorizontalBitmap(bitmaps[0], bitmaps[1]), addHorizontalBitmap(bitmaps[2], bitmaps[3]));
        mBitmapWidth = bitmap.getWidth();

        // The callback receives a bitmap made from the grid before rounding, skew and shadow are
        // applied.
        if (mBitmapLoadCallback != null) {
            mBitmapLoadCallback.onLoadSuccess(Bitmap.createBitmap(bitmap));
        }

        bitmap = bimapRoundWithBoder(bitmap, mCornerRadius, mRectOffset);

        if (mShadowResource != -1) {
            Bitmap shadowlessBitmap = bitmap;

            // The output canvas is the full view size, so the shadow fits in the mShadowWidth
            // strip to the right of the cover.
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(shadowlessBitmap, 0, 0, null);

            Bitmap shadow = BitmapFactory.decodeResource(getResources(), mShadowResource);
            Matrix matrix = new Matrix();
            // The shadow is stretched to mShadowWidth wide and 95% of the view height, then drawn
            // 2.5% of its scaled height from the top; for a 280px view it becomes 266px tall and
            // is drawn at y 6.65.
            float multify = (getHeight() * 0.95f) / shadow.getHeight();
            matrix.setScale((mShadowWidth * 1.0f) / shadow.getWidth(), multify);
            shadow = Bitmap.createBitmap(shadow, 0, 0, shadow.getWidth(), shadow.getHeight(), matrix, false);
            // For positive widths, the minimum of a ratio and its reciprocal is at most 1, so this
            // scale is 1. For example, 300 and 280 give min(1.07, 0.93) = 0.93, and max then
            // returns 1.
            float scale = Math.max(Math.min((getWidth() * 1.0f) / mBitmapWidth, (mBitmapWidth * 1.0f) / getWidth()), 1);
            // The shadow starts at the cover's right edge pulled back by the border width, so it
            // overlaps the border stroke rather than leaving a gap.
            canvas.drawBitmap(shadow, shadowlessBitmap.getWidth() - (mBorderWidth * scale), shadow.getHeight() * 0.025f, null);
        }

        mBitmap = new SoftReference<>(bitmap);
        return bitmap;
    }

    /**
     * Composes through Utils.loadWithRunnable and applies the result only if no load has started
     * since this call, because every load replaces mTag.
     */
    public void setBitmapByResize(Bitmap originBitmap) {
        long originTag = mTag;
        Utils.loadWithRunnable(new Runnable() {
            @Override
            public void run() {
                Bitmap converted = resizeBitmap(originBitmap);
                runOnUi(() -> {
                    if (originTag == mTag) setImageBitmap(converted);
                });
            }
        });
    }

    /**
     * Stretches the source to the cover area separately on each axis, so aspect ratio is not kept.
     * For example, a 600x600 image in a 300x280 view with a 20px shadow is scaled by 280/600 on
     * both axes to 280x280.
     */
    private Bitmap resizeBitmap(Bitmap originBitmap) {
        // Recorded before scaling, so in this path the border scale compares the view width with
        // the source width.
        mBitmapWidth = originBitmap.getWidth();
        int width = getWidth();
        if (mShadowResource != -1) width = width - mShadowWidth;

        Matrix matrix = new Matrix();
        matrix.setScale((1f * width) / (1f * originBitmap.getWidth()), (1f * getHeight()) / (1f * originBitmap.getHeight()));
        originBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, false);
        originBitmap = bimapRoundWithBoder(originBitmap, mCornerRadius, mRectOffset);

        // The shadow is added the same way as in the grid path.
        if (mShadowResource != -1) {
            Bitmap shadowlessBitmap = originBitmap;

            Bitmap shadow = BitmapFactory.decodeResource(getResources(), mShadowResource);
            originBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(originBitmap);
            canvas.drawBitmap(shadowlessBitmap, 0, 0, null);
            Matrix matrix1 = new Matrix();
            float multify = (getHeight() * 0.95f) / shadow.getHeight();
            matrix1.setScale((mShadowWidth * 1.0f) / shadow.getWidth(), multify);
            shadow = Bitmap.createBitmap(shadow, 0, 0, shadow.getWidth(), shadow.getHeight(), matrix1, false);
            float scale = Math.max(Math.min((getWidth() * 1.0f) / mBitmapWidth, (mBitmapWidth * 1.0f) / getWidth()), 1);
            canvas.drawBitmap(shadow, shadowlessBitmap.getWidth() - (mBorderWidth * scale), shadow.getHeight() * 0.025f, null);
        }

        mBitmap = new SoftReference<>(originBitmap);
        return originBitmap;
    }

    /**
     * Cells are placed left to right. The height is half the view height rather than taken from
     * the inputs, matching the cell height set by the grid resize.
     */
    private Bitmap addHorizontalBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        Bitmap bitmap = Bitmap.createBitmap(bitmap1.getWidth() + bitmap2.getWidth(), getHeight() / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0, null);

        return bitmap;
    }

    /**
     * Masks the image to a rectangle with rounded corners, inset by the border width and
     * optionally skewed, then strokes the border along that same rectangle.
     */
    private Bitmap bimapRoundWithBoder(Bitmap bitmap, float radiu, int rectOffset) {
        float scale = Math.max(Math.min((getWidth() * 1.0f) / mBitmapWidth, (mBitmapWidth * 1.0f) / getWidth()), 1);
        radiu = radiu * scale;
        int borderWidth = (int) (mBorderWidth * scale);
        Bitmap roundBitmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.white));

        // For example, a 280x280 image with a 2px border gives the rect (2,2)-(278,278).
        Rect rect = new Rect(borderWidth, borderWidth, bitmap.getWidth() - borderWidth, bitmap.getHeight() - borderWidth);
        RectF rectF = new RectF(rect);

        if (rectOffset > 0) {
            // Skew the left edge inwards by rectOffset to give a perspective look
            Matrix matrix = new Matrix();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The left corners move vertically by rectOffset while the right corners stay put;
            // with height 280 and offset 9, the left edge runs from y 9 to 271. The matrix also
            // applies to the bitmap draw below, so the image is skewed along with its mask.
            matrix.setPolyToPoly(new float[]{0, 0, 0, height, width, height, width, 0}, 0,
                    new float[]{0, rectOffset, 0, height - rectOffset, width, height, width, 0}, 0, 4);
            canvas.setMatrix(matrix);
        }
        canvas.drawRoundRect(rectF, radiu, radiu, paint);

        // SRC_IN keeps the image only where the white shape was drawn, cutting it to the rounded,
        // skewed outline.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        // A stroke is centred on its path, so half of it falls in the borderWidth margin left
        // outside the rect.
        if (borderWidth > 0) {
            paint.setXfermode(null);
            paint.setColor(mBorderColor);
            paint.setStrokeWidth(borderWidth);
            paint.setStyle(Paint.Style.STROKE);

            Rect border = new Rect(borderWidth, borderWidth, bitmap.getWidth() - borderWidth, bitmap.getHeight() - borderWidth);
            RectF borderF = new RectF(border);
            canvas.drawRoundRect(borderF, radiu, radiu, paint);
        }

        return roundBitmp;
    }

    /**
     * Stacks the two rows, then draws gap lines at half the width and half the height, e.g. at 140
     * for a 280x280 grid, over the seams between cells.
     */
    private Bitmap addVerticalBitmap(Bitmap bitmap1, Bitmap bitmap2) {
        int width = Math.max(bitmap1.getWidth(), bitmap2.getWidth());
        int height = bitmap1.getHeight() + bitmap2.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        canvas.drawBitmap(bitmap2, 0, bitmap1.getHeight(), null);

        // Gap lines between the grid cells
        Paint paint = new Paint();
        paint.setColor(mGapColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(mGapWidth);
        canvas.drawLine(0, height >> 1, width, height >> 1, paint);
        canvas.drawLine(width >> 1, 0, width >> 1, height, paint);

        return bitmap;
    }

    /**
     * Receives a download result. It holds the view and the shared slot array weakly, so a pending
     * download does not keep them alive. It works in grid mode when a slot array was given and in
     * single mode otherwise.
     */
    private static class MixImageLoadListener implements ImageLoadCallback {
        private WeakReference<MixImageView> mMixImageViewRef;
        private int mIndex;
        private WeakReference<Bitmap[]> mBitmapsRef;
        private long mCurrentTag;
        /**
         * Failures seen by this listener; passed to dealBitmaps as its type, where 4 means
         * discard.
         */
        private int mFailedCount = 0;
        private String[] mUrls;
        private String mUrl;

        MixImageLoadListener(MixImageView mixImageView, int index, Bitmap[] bitmaps, String[] urls) {
            mMixImageViewRef = new WeakReference<>(mixImageView);
            mBitmapsRef = new WeakReference<>(bitmaps);
            mCurrentTag = mixImageView.mTag;
            mIndex = index;
            mUrls = urls;
        }

        MixImageLoadListener(MixImageView mixImageView, String url) {
            mMixImageViewRef = new WeakReference<>(mixImageView);
            mCurrentTag = mixImageView.mTag;
            mUrl = url;
        }

        /**
         * Composes through Utils.loadWithRunnable, then applies the result on the UI thread only
         * if the view still exists and its tag equals the tag captured when the request started.
         */
        private void dealBitmap(final Bitmap bitmap, final String url, long currentTag) {
            MixImageView mixImageView = mMixImageViewRef.get();
            if (mixImageView == null) {
                mMixImageViewRef = null;
                return;
            }

            Utils.loadWithRunnable(new Runnable() {
                @Override
                public void run() {
                    MixImageView imageView = mMixImageViewRef.get();
                    if (imageView == null) return;

                    Bitmap coverBitmp = imageView.resizeBitmap(bitmap);
                    imageView.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            MixImageView imageView = mMixImageViewRef.get();
                            // A newer load has replaced mTag, so this result is dropped.
                            if (imageView == null || currentTag != imageView.mTag) return;

                            imageView.mTag = imageView.LOAD_FINISH;
                            imageView.setImageBitmap(coverBitmp);
                            mMixImageViewRef = null;
                        }
                    });

                    // The composed cover is cached whatever the tag check decides, so a repeat
                    // load of the same URL can use it.
                    ImageLoader.getInstance().putToCache(url + URL_TAIL, coverBitmp);
                }
            });
        }

        /**
         * type is the failure count: 4 recycles every bitmap in the shared array and composes
         * nothing. Otherwise the bitmap goes into slot tag if that slot is empty, and the grid is
         * composed once all four slots hold bitmaps.
         */
        private void dealBitmaps(final Bitmap bitmap, int type, final Bitmap[] bitmaps, final int tag, final long currentTag, final String[] urls) {
            if (type == 4) {
                for (Bitmap bitmap1 : bitmaps) {
                    if (bitmap1 != null && !bitmap1.isRecycled())
                        bitmap1.recycle();
                }
                return;
            }

            MixImageView mixImageView = mMixImageViewRef.get();
            if (mixImageView == null) {
                mMixImageViewRef = null;
                return;
            }

            Utils.loadWithRunnable(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < bitmaps.length; i++) {
                        // Only slot tag is ever written; a second result for a slot that is
                        // already filled is ignored.
                        if (bitmaps[i] == null && tag == i) {
                            bitmaps[i] = bitmap;
                            break;
                        }
                    }

                    // Any listener may be the last to fill its slot, so every result checks the
                    // whole array again.
                    boolean isComplete = true;
                    for (Bitmap bitmap1 : bitmaps) {
                        if (bitmap1 == null) {
                            isComplete = false;
                        }
                    }

                    if (!isComplete) {
                        return;
                    }

                    MixImageView mixImageView = mMixImageViewRef.get();
                    if (mixImageView == null) return;

                    Bitmap coverBitmp = mixImageView.resizeBitmap(bitmaps);
                    mixImageView.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            MixImageView imageView = mMixImageViewRef.get();
                            if (imageView == null || currentTag != imageView.mTag) {
                                mMixImageViewRef = null;
                                return;
                            }

                            imageView.mTag = imageView.LOAD_FINISH;
                            imageView.setImageBitmap(coverBitmp);
                            mMixImageViewRef = null;
                        }
                    });

                    // Cached under the joined URLs plus URL_TAIL, which is the key loadBitmaps
                    // looks up first.
                    ImageLoader.getInstance().putToCache(mixImageView.getUrlPath(urls) + URL_TAIL, coverBitmp);
                }
            });
        }

        @Override
        public void onLoadComplete(Bitmap bitmap) {
            // A cleared array means the grid request is gone, so the result is ignored.
            if (mBitmapsRef != null) {
                Bitmap[] bitmaps = mBitmapsRef.get();
                if (bitmaps == null) {
                    return;
                }

                dealBitmaps(bitmap, mFailedCount, bitmaps, mIndex, mCurrentTag, mUrls);
            } else {
                dealBitmap(bitmap, mUrl, mCurrentTag);
            }
        }

        @Override
        public void onLoadFailed(@Nullable Exception ext) {
            mFailedCount++;

            MixImageView mixImageView = mMixImageViewRef.get();
            if (mixImageView == null) {
                return;
            }

            if (mBitmapsRef == null) return;

            Bitmap[] bitmaps = mBitmapsRef.get();
            if (bitmaps == null) {
                return;
            }
            // Fall back to the default cover for the failed cell
            Bitmap bitmap = BitmapFactory.decodeResource(mixImageView.getResources(), R.mipmap.cover_detail_nor);
            dealBitmaps(bitmap, mFailedCount, bitmaps, mIndex, mCurrentTag, mUrls);
        }

    }
}
