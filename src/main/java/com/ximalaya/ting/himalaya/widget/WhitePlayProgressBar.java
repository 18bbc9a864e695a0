/*
 * Thin progress bar that draws a rounded gray track filled from the left in white, optionally over
 * a blurred crop of a supplied bitmap. The blur is made on the first draw after setBitmapToBlur
 * and cached as the bitmap paint's shader until a new bitmap arrives. Drawing happens in an
 * offscreen layer so the white fill can be clipped to the track's rounded shape. Nothing at all is
 * drawn while progress is zero.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.evbevo.ting.base.DensityUtils;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.utils.ImageBlurUtils;

public class WhitePlayProgressBar extends View {
    private static final int DEFAULT_WIDTH = DensityUtils.dip2px(61f);
    private static final int DEFAULT_HEIGHT = DensityUtils.dip2px(5f);

    private Bitmap mBitmapToBlur;
    private float mPlayedPercent = 0f;

    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    private final int mBgColor, mProgressColor;
    private final PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    public WhitePlayProgressBar(Context context) {
        this(context, null);
    }

    public WhitePlayProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mBgColor = ContextCompat.getColor(context, R.color.gray_8c999999);
        mProgressColor = ContextCompat.getColor(context, R.color.white);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only an EXACTLY spec is honored. wrap_content or any AT_MOST limit yields the 61 dp by 5
        // dp default, even when that exceeds the limit.
        setMeasuredDimension(widthMode != MeasureSpec.EXACTLY ? DEFAULT_WIDTH : widthSize,
                heightMode != MeasureSpec.EXACTLY ? DEFAULT_HEIGHT : heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPlayedPercent <= 0) {
            return;
        }
        mRectF.set(0, 0, getWidth(), getHeight());
        // The layer confines the SRC_ATOP fill to pixels drawn here, not to whatever lies beneath
        // the view.
        int sc = canvas.saveLayer(mRectF, mProgressPaint, Canvas.ALL_SAVE_FLAG);
        // Using half the height as the corner radius gives fully round ends, for example 5 px for
        // a 10 px tall bar.
        int round = getHeight() / 2;
        if (mBitmapPaint.getShader() != null) {
            canvas.drawRoundRect(mRectF, round, round, mBitmapPaint);
        } else if (mBitmapToBlur != null && getWidth() > 0 && getHeight() > 0) {
            // Crops the region at the view's left and top offsets within its parent, so the bitmap
            // is expected to share the parent's coordinates and cover this area.
            // Bitmap.createBitmap throws if the region falls outside the bitmap.
            Bitmap bitmapSub = Bitmap.createBitmap(mBitmapToBlur, getLeft(), getTop(), getWidth(), getHeight());
            Bitmap finalBlur = ImageBlurUtils.blur(getContext(), bitmapSub, 4);
            mBitmapPaint.setShader(new BitmapShader(finalBlur, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(mRectF, round, round, mBitmapPaint);
        }

        mProgressPaint.setColor(mBgColor);
        canvas.drawRoundRect(mRectF, round, round, mProgressPaint);

        // The fill ends at the played fraction of the width, so 0.3 of 200 px gives 60 px.
        // SRC_ATOP paints only where the track already is, so the fill's left end follows the
        // track's rounded corner.
        mRectF.right = getWidth() * mPlayedPercent;
        mProgressPaint.setXfermode(mXfermode);
        mProgressPaint.setColor(mProgressColor);

        canvas.drawRect(mRectF, mProgressPaint);
        // Cleared so the next frame draws the track normally.
        mProgressPaint.setXfermode(null);

        canvas.restoreToCount(sc);
    }

    public void setBitmapToBlur(Bitmap bitmap) {
        mBitmapToBlur = bitmap;
        // Dropping the shader forces the next draw to crop and blur the new bitmap.
        mBitmapPaint.setShader(null);
        if (getVisibility() == View.VISIBLE) {
            invalidate();
        }
    }

    public void setProgress(float value) {
        // Clamps to the range 0 to 1, so 1.4 becomes 1 and -0.2 becomes 0. An unchanged value
        // skips the redraw.
        if (value < 0) {
            value = 0;
        } else if (value > 1) {
            value = 1;
        }
        if (value == mPlayedPercent) {
            return;
        }
        mPlayedPercent = value;
        invalidate();
    }
}
