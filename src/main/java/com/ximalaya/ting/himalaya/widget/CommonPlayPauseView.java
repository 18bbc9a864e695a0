/*
 * Draws a circular playback control: a ring around a centered icon, where the ring shows played
 * progress and the icon reflects an integer status. Status 0 shows the play icon, 1 the pause
 * icon, 3 a lock icon over a full ring, and 2 a 270-degree arc that spins by redrawing itself
 * every 10 ms; other values, including the initial -1, draw nothing. The setters only store
 * clamped values and invalidate, and onDraw does all painting, lazily building paints and icon
 * drawables and caching them. Night mode, read once per instance, adds a white filled disc,
 * changes the ring colors and tints the icons.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.DensityUtils;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.utils.Utils;

public class CommonPlayPauseView extends View implements IPlayPauseView {

    /**
     * Angles follow Canvas.drawArc, which measures clockwise from 3 o'clock, so -90 starts each
     * ring at 12 o'clock.
     */
    private static final float START_ANGLE = -90;
    /**
     * Used by onMeasure whenever a dimension is not given exactly.
     */
    private static final int DEFAULT_WIDTH = DensityUtils.dp2px(40.0f);
    private static final int DEFAULT_HEIGHT = DensityUtils.dp2px(40.0f);
    /**
     * Resolved once when the class loads, from AppConfig.context, so every instance starts with
     * the same colors.
     */
    private static final int DEFAULT_BG_COLOR = ContextCompat.getColor(AppConfig.context, R.color.gray_ea);
    private static final int DEFAULT_PROGRESS_COLOR = ContextCompat.getColor(AppConfig.context, R.color.red);
    private static final int DEFAULT_BORDER_WIDTH = DensityUtils.dp2px(2.0f);
    private static final int BUFFER_GRACE_TIME = 3000;
    private boolean mIsLargeSize = false;

    /**
     * Status codes used by onDraw: 0 play, 1 pause, 2 spinning buffer arc, 3 lock; -1 means
     * nothing has been set and nothing is drawn.
     */
    private int mStatus = -1;
    /**
     * Played fraction, kept between 0 and 1 by the setters; 0.25 becomes a 90-degree arc.
     */
    private float mPlayedPercent = 0;
    private int mBgColor = DEFAULT_BG_COLOR;
    private int mProgressColor = DEFAULT_PROGRESS_COLOR;
    private int mBorderWidth = DEFAULT_BORDER_WIDTH;
    /**
     * Sampled once per instance, so a later theme switch does not affect this view or its already
     * tinted icons.
     */
    private boolean mIsNightMode = Utils.isNightMode();

    /**
     * Each icon is created on the first draw of its status, with bounds fixed from the view size
     * at that moment, and then reused.
     */
    private Drawable mPlayDrawable;
    private Drawable mPauseDrawable;
    private Drawable mLockDrawable;
    private Animation mRotateAnimation;

    private Paint mProgressPaint;
    private Paint mCirclePaint;

    /**
     * Reused on every frame so onDraw does not allocate.
     */
    private RectF mRectF = new RectF();
    /**
     * Advances by 3 degrees per spinner frame and is only read while the status is 2.
     */
    private float mCurAnimStartAngle = START_ANGLE;

    /**
     * When run, puts the view into the spinning buffer state through the status-only setStatus.
     */
    private Runnable restoreToBufferingAction = new Runnable() {
        @Override
        public void run() {
            setStatus(2, true);
        }
    };
    private long wrongPlayStartTime = 0;
    private boolean isWrongPlaying = false;

    public CommonPlayPauseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index in the CommonPlayPauseView styleable: index 1 as the
        // large-size flag and index 0 as the ring stroke width in pixels, with 2dp as the
        // fallback.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonPlayPauseView);
        mIsLargeSize = typedArray.getBoolean(1, false);
        mBorderWidth = typedArray.getDimensionPixelOffset(0, DEFAULT_BORDER_WIDTH);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSizeSpec = MeasureSpec.getSize(widthMeasureSpec);
        int heightSizeSpec = MeasureSpec.getSize(heightMeasureSpec);
        // Only an exact size is honored; wrap_content (AT_MOST) and UNSPECIFIED both give 40dp,
        // even when the parent offers less.
        int realWidth = widthMode != MeasureSpec.EXACTLY ? DEFAULT_WIDTH : widthSizeSpec;
        int realHeight = heightMode != MeasureSpec.EXACTLY ? DEFAULT_HEIGHT : heightSizeSpec;

        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Buffering: a 270-degree arc at the moving start angle plus the pause icon, then the next
        // frame is scheduled.
        if (mStatus == 2) {
            if (!mIsNightMode) {
                // Inset by the stroke width while the stroke is centered on this rectangle, so
                // with a 6 px border on a 120 px view the ring covers 3 px to 9 px in from each
                // edge.
                mRectF.set(mBorderWidth, mBorderWidth, getWidth() - mBorderWidth, getHeight() - mBorderWidth);
                if (mProgressPaint == null) {
                    mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mProgressPaint.setStyle(Paint.Style.STROKE);
                    mProgressPaint.setStrokeWidth(mBorderWidth);
                }

                // A color of 0 is fully transparent, so the arc is skipped.
                if (mBgColor != 0) {
                    mProgressPaint.setColor(mBgColor);
                    canvas.drawArc(mRectF, mCurAnimStartAngle, 270, false, mProgressPaint);
                }
            } else {
                if (mCirclePaint == null) {
                    mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mCirclePaint.setStyle(Paint.Style.FILL);
                    mCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
                }
                // The radius comes from the width alone, so on a non-square view the disc is sized
                // by its width.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - mBorderWidth, mCirclePaint);

                mRectF.set(mBorderWidth, mBorderWidth, getWidth() - mBorderWidth, getHeight() - mBorderWidth);
                if (mProgressPaint == null) {
                    mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mProgressPaint.setStyle(Paint.Style.STROKE);
                    mProgressPaint.setStrokeWidth(mBorderWidth);
                }

                if (mProgressColor != 0) {
                    mProgressPaint.setColor(mProgressColor);
                    canvas.drawArc(mRectF, mCurAnimStartAngle, 270, false, mProgressPaint);
                }

                // The other 90 degrees are painted white so the gap matches the white disc.
                mProgressPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
                canvas.drawArc(mRectF, mCurAnimStartAngle + 270, 90, false, mProgressPaint);
            }

            if (mPauseDrawable == null) {
                mPauseDrawable = loadPlayPauseIcon(1);
            }
            mPauseDrawable.draw(canvas);

            // 3 degrees every 10 ms is about 300 degrees per second, one turn in roughly 1.2 s;
            // the loop continues only while draws happen in status 2.
            mCurAnimStartAngle += 3;
            postDelayed(redrawAction, 10);
        } else if (mStatus == 0 || mStatus == 1 || mStatus == 3) {
            // Cancels any spinner frame still pending from status 2, so leaving buffering stops
            // the animation.
            removeCallbacks(redrawAction);

            if (!mIsNightMode) {
                mRectF.set(mBorderWidth, mBorderWidth, getWidth() - mBorderWidth, getHeight() - mBorderWidth);
                if (mProgressPaint == null) {
                    mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mProgressPaint.setStyle(Paint.Style.STROKE);
                    mProgressPaint.setStrokeWidth(mBorderWidth);
                }

                // Locked: a full 360-degree ring in the background color with no progress.
                if (mStatus == 3) {
                    if (mBgColor != 0) {
                        mProgressPaint.setColor(mBgColor);
                        canvas.drawArc(mRectF, START_ANGLE, 360, false, mProgressPaint);
                    }
                } else {
                    // For 0.25 the sweep is 90: the played arc runs from -90 to 0 degrees and the
                    // background arc covers the other 270 degrees from 0.
                    float playedSweep = 360 * mPlayedPercent;

                    if (mBgColor != 0) {
                        mProgressPaint.setColor(mBgColor);
                        canvas.drawArc(mRectF, START_ANGLE + playedSweep, 360 - playedSweep, false, mProgressPaint);
                    }

                    mProgressPaint.setColor(mProgressColor);
                    canvas.drawArc(mRectF, START_ANGLE, playedSweep, false, mProgressPaint);
                }
            } else {
                if (mCirclePaint == null) {
                    mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mCirclePaint.setStyle(Paint.Style.FILL);
                    mCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
                }
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - mBorderWidth, mCirclePaint);

                mRectF.set(mBorderWidth, mBorderWidth, getWidth() - mBorderWidth, getHeight() - mBorderWidth);
                if (mProgressPaint == null) {
                    mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    mProgressPaint.setStyle(Paint.Style.STROKE);
                    mProgressPaint.setStrokeWidth(mBorderWidth);
                }

                // In night mode the locked state draws no ring, leaving only the white disc and
                // the lock icon.
                if (mStatus != 3) {
                    float playedSweep = 360 * mPlayedPercent;

                    mProgressPaint.setColor(mProgressColor);
                    canvas.drawArc(mRectF, START_ANGLE, playedSweep, false, mProgressPaint);

                    mProgressPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
                    // The unplayed part is white here rather than the background color.
                    canvas.drawArc(mRectF, START_ANGLE + playedSweep, 360 - playedSweep, false, mProgressPaint);
                }
            }

            if (mStatus == 0) {
                if (mPlayDrawable == null) {
                    mPlayDrawable = loadPlayPauseIcon(0);
                }
                mPlayDrawable.draw(canvas);
            } else if (mStatus == 1){
                if (mPauseDrawable == null) {
                    mPauseDrawable = loadPlayPauseIcon(1);
                }
                mPauseDrawable.draw(canvas);
            } else {
                if (mLockDrawable == null) {
                    mLockDrawable = loadPlayPauseIcon(3);
                }
                mLockDrawable.draw(canvas);
            }
        }
    }

    /**
     * Chooses the icon for a status (0 play, 1 pause, anything else lock) in large or normal size;
     * in night mode it tints a mutated copy so the shared resource drawable is not recolored.
     * Bounds are then set from the current view size.
     */
    private Drawable loadPlayPauseIcon(int status) {
        int resId;
        if (status == 0) {
            resId = mIsLargeSize ? R.mipmap.play_large : R.mipmap.play;
        } else if (status == 1) {
            resId = mIsLargeSize ? R.mipmap.pause_large : R.mipmap.pause;
        } else {
            resId = mIsLargeSize ? R.mipmap.ic_play_lock_large :  R.mipmap.ic_play_lock;
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        if (mIsNightMode) {
            int iconColor = ContextCompat.getColor(getContext(), R.color.tint_play_pause_icon);
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, iconColor);
        }
        int realLeft;
        // The play icon is offset: for a 120 px view and a 36 px icon the left edge is 60 - 12 =
        // 48 instead of the centered 42, moving it 6 px right.
        if (status == 0) {
            // 播放图标向右偏移，左边距只减去图标宽度的三分之一
            realLeft = getWidth() / 2 - drawable.getIntrinsicWidth() / 3;
        } else {
            realLeft = (getWidth() - drawable.getIntrinsicWidth()) / 2;
        }
        int realTop = (getHeight() - drawable.getIntrinsicHeight()) / 2;
        drawable.setBounds(realLeft, realTop,
                realLeft + drawable.getIntrinsicWidth(), realTop + drawable.getIntrinsicHeight());

        return drawable;
    }

    @Override
    public void setStatus(int status, boolean isCurTrack) {
        // isCurTrack is ignored here; a repeated status returns without redrawing and leaves
        // progress unchanged.
        if (mStatus == status) {
            return;
        }
        mStatus = status;
        // The resulting onDraw starts the spin loop for status 2 or cancels it for other statuses.
        invalidate();
    }

    @Override
    public void setStatus(int status, float playedPercent, boolean isCurTrack) {
        /**
         * 之前错误播放的时候，暂时更改的状态需要恢复了
         */
        if (isWrongPlaying) {
            // Clears the flag and cancels the pending restore so a queued switch back to buffering
            // cannot override the status set here.
            isWrongPlaying = false;
            wrongPlayStartTime = 0;
            removeCallbacks(restoreToBufferingAction);
        }

        // Compared before clamping, so an out-of-range value that differs from the stored one
        // still gets through and is clamped below.
        if (mStatus == status && mPlayedPercent == playedPercent) {
            return;
        }
        if (playedPercent < 0) {
            playedPercent = 0;
        } else if (playedPercent > 1) {
            playedPercent = 1;
        }

        mStatus = status;
        mPlayedPercent = playedPercent;
        invalidate();
    }

    @Override
    public void setIsCurTrack(boolean isCurTrack) {
        // Only false acts, resetting to the play icon; true leaves the view unchanged.
        if (!isCurTrack) {
            setStatus(0, isCurTrack);
        }
    }

    /**
     * Posted from onDraw while buffering; each run invalidates, and that draw posts the next
     * frame.
     */
    private Runnable redrawAction = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the spinner, since detaching removed its pending frame.
        if (mStatus == 2) {
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frames from being posted for a view that is no longer in a window.
        if (mStatus == 2) {
            removeCallbacks(redrawAction);
        }
    }

    @Override
    public void setProgress(float percent) {
        // Clamped before the equality check, unlike in the three-argument setStatus; the status is
        // not touched.
        if (percent < 0) {
            percent = 0;
        } else if (percent > 1) {
            percent = 1;
        }

        if (percent == mPlayedPercent) {
            return;
        }

        mPlayedPercent = percent;
        invalidate();
    }

    public int getStatus() {
        return mStatus;
    }

    public float getProgress() {
        return mPlayedPercent;
    }
}
