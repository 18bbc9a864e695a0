/*
 * Draws a horizontal playback bar with the played time on the left, the total time on the right,
 * and a track between them layered as background, buffered part, played part and a round thumb.
 * Playback code pushes state in through setTotalTimeMillis, setPlayedTimeMillis and
 * setBufferedPercent. Each draw recomputes the track start and length and caches them for touch
 * handling, so touches rely on at least one earlier draw. A touch near the thumb starts a drag
 * that shows a floating time bubble and freezes external progress updates. A touch elsewhere is
 * treated as a tap that seeks on release, and both paths report the new position through
 * OnDragChangeListener.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.DensityUtils;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.utils.TimeUtils;
import com.ximalaya.ting.himalaya.utils.Utils;

/**
 * 自定义播放进度条（拖拽+开始/结束时间）
 */
public class CustomPlayProgressBar extends View {
    private static final int PROGRESS_HEIGHT = DensityUtils.dpToPx(1f);
    private static final int CIRCLE_WIDTH = DensityUtils.dpToPx(12f);
    private static final float TIME_TEXT_SIZE = DensityUtils.spToPx(10f);

    /**
     * Static colours are resolved through AppConfig.context when the class is first loaded, so
     * that context must already be set by then.
     */
    private static final int PLAY_PROGRESS_COLOR = ContextCompat.getColor(AppConfig.context, R.color.red);
    /**
     * Instance fields are read per view at construction; background and buffered colours take
     * opposite shades of the same grey pair, swapped between night and day mode.
     */
    private final int BG_COLOR = ContextCompat.getColor(AppConfig.context, Utils.isNightMode() ? R.color.gray_8d8d91 : R.color.gray_dc);
    private final int BUFFER_PROGRESS_COLOR = ContextCompat.getColor(AppConfig.context, !Utils.isNightMode() ? R.color.gray_8d8d91 : R.color.gray_dc);
    private static final int TIME_TEXT_COLOR = ContextCompat.getColor(AppConfig.context, R.color.gray_8d8d91);

    private static final int HORIZONTAL_GAP = DensityUtils.dpToPx(8f);
    private static final int MIN_WIDTH = DensityUtils.dpToPx(300f);

    /**
     * A touch-down within this distance (one and a half thumb widths, 18dp) of the thumb centre
     * starts a drag; anything farther away counts as a tap.
     */
    private static final float MIN_OFFSET_TO_DRAG = CIRCLE_WIDTH * 1.5f;

    private int mTotalTimeMillis;
    private int mPlayedTimeMillis;
    /**
     * Track geometry is written by onDraw and read by dispatchTouchEvent; both values stay 0 until
     * the first draw.
     */
    private float mProgressLength;
    private float mProgressStartX;

    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDragBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Horizontal distance from the thumb centre to the finger at touch-down, subtracted on every
     * move so the thumb keeps that offset under the finger instead of jumping to it.
     */
    private float mDownXOffset;

    private boolean mIsDragging;

    private float mBufferedPercent;//缓冲百分比
    private boolean mCanAutoChangeProgress = true;//能否自动改变进度条（拖拽时为false）

    private PopupWindow mPopupWindow;
    private OnDragChangeListener mOnDragChangeListener;
    /**
     * Last point seen during a non-drag gesture, used to judge whether each move is mostly
     * horizontal.
     */
    private int mLastEventX;
    private int mLastEventY;

    public CustomPlayProgressBar(Context context) {
        this(context, null);
    }

    public CustomPlayProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTextPaint.setTextSize(TIME_TEXT_SIZE);
        mTextPaint.setColor(TIME_TEXT_COLOR);
        mTextPaint.setTypeface(Typeface.create(ResourcesCompat.getFont(AppConfig.context, R.font.font_semi), Typeface.NORMAL));

        mProgressPaint.setStrokeWidth(PROGRESS_HEIGHT);

        mDragBarPaint.setStyle(Paint.Style.FILL);
        mDragBarPaint.setColor(PLAY_PROGRESS_COLOR);
    }

    /**
     * 设置音频总时长
     */
    public void setTotalTimeMillis(int totalTimeMillis) {
        // Only a real change of duration matters. If it happens mid-drag, the bubble is dismissed
        // and automatic updates resume, which also makes the remaining move and up events of that
        // drag do nothing. No redraw is requested here.
        if (mTotalTimeMillis != totalTimeMillis) {
            mTotalTimeMillis = totalTimeMillis;
            if (!mCanAutoChangeProgress) {
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                mCanAutoChangeProgress = true;
            }
        }
    }

    /**
     * 设置播放进度
     */
    public void setPlayedTimeMillis(int playedTimeMillis) {
        if (!mCanAutoChangeProgress)
            return;
        // Values outside 0..total reset to 0 rather than clamping: with a total of 60000, an input
        // of 70000 shows 0. While dragging, the update is dropped entirely.
        if (playedTimeMillis < 0 || playedTimeMillis > mTotalTimeMillis)
            playedTimeMillis = 0;
        mPlayedTimeMillis = playedTimeMillis;
        invalidate();
    }

    /**
     * 设置播放缓冲进度百分比
     */
    public void setBufferedPercent(float percent) {
        // Out-of-range percentages are ignored, and the previous buffered value stays.
        if (percent < 0 || percent > 1.0)
            return;
        mBufferedPercent = percent;
        invalidate();
    }

    public int getTotalTimeMillis() {
        return mTotalTimeMillis;
    }

    public int getPlayedTimeMillis() {
        return mPlayedTimeMillis;
    }

    public void setOnDragChangeListener(OnDragChangeListener onDragChangeListener) {
        mOnDragChangeListener = onDragChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // A non-exact width falls back to 300dp. A non-exact height fits the larger of the 12dp
        // thumb and the 10sp text, plus vertical padding.
        setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? widthSize : MIN_WIDTH,
                heightMode == MeasureSpec.EXACTLY ? heightSize : getPaddingTop() + (int) Math.max(CIRCLE_WIDTH, TIME_TEXT_SIZE) + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String playedText = TimeUtils.generateTimeNoHours(mPlayedTimeMillis);
        String totalText = TimeUtils.generateTimeNoHours(mTotalTimeMillis);

        // Both labels reserve the width of the total-time text, so the track start does not shift
        // as the played label changes.
        float timeWidth = mTextPaint.measureText(totalText);

        float centerHeight = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Moves the baseline so that the span between ascent and descent is centred on the track
        // line.
        float drawY = centerHeight + (Math.abs(mTextPaint.ascent()) - mTextPaint.descent()) / 2f;
        canvas.drawText(playedText, getPaddingLeft(), drawY, mTextPaint);
        canvas.drawText(totalText, getWidth() - getPaddingRight() - timeWidth, drawY, mTextPaint);

        mProgressStartX = getPaddingLeft() + timeWidth + HORIZONTAL_GAP;
        // Example: a 400px-wide view with no padding, 40px labels and a 16px gap gives start 56
        // and length 400 - 80 - 32 = 288.
        mProgressLength = getWidth() - getPaddingLeft() - getPaddingRight() - timeWidth * 2 - HORIZONTAL_GAP * 2;

        mProgressPaint.setColor(BG_COLOR);
        canvas.drawLine(mProgressStartX, centerHeight, mProgressStartX + mProgressLength, centerHeight, mProgressPaint);

        mProgressPaint.setColor(BUFFER_PROGRESS_COLOR);
        float lengthCp = mProgressLength * mBufferedPercent;
        canvas.drawLine(mProgressStartX, centerHeight, mProgressStartX + lengthCp, centerHeight, mProgressPaint);

        mProgressPaint.setColor(PLAY_PROGRESS_COLOR);
        // A zero or negative duration draws no played part and puts the thumb at the track start.
        // Example: 30000 of 120000 gives 0.25, so a 72px played part and the thumb at 128 with the
        // geometry above.
        float percent = mTotalTimeMillis <= 0 ? 0f : mPlayedTimeMillis / (float) mTotalTimeMillis;
        float length = mProgressLength * percent;
        canvas.drawLine(mProgressStartX, centerHeight, mProgressStartX + length, centerHeight, mProgressPaint);

        // The thumb is drawn last so it sits over all three line layers.
        canvas.drawCircle(mProgressStartX + length, centerHeight, CIRCLE_WIDTH / 2f, mDragBarPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int eventX;
        int eventY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Thumb centre, computed the same way onDraw places it.
                float barStartX = mProgressStartX + mProgressLength * ((float) mPlayedTimeMillis / mTotalTimeMillis);
                mDownXOffset = event.getX() - barStartX;

                mIsDragging = Math.abs(mDownXOffset) <= MIN_OFFSET_TO_DRAG;
                if (mIsDragging) {
                    mCanAutoChangeProgress = false;
                    showPopupWindow(barStartX);
                } else {
                    mLastEventX = (int) event.getX();
                    mLastEventY = (int) event.getY();
                }
                // The parent is barred from intercepting from the start; in tap mode, a mostly
                // vertical move later hands the gesture back.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mIsDragging) {
                    if (mCanAutoChangeProgress)
                        break;
                    // Example with start 56 and length 288: a finger at 210 after a down offset of
                    // 10 gives barX 200 and percent (200 - 56) / 288 = 0.5, so played becomes half
                    // the total. Positions past either end clamp to 0 or 1.
                    float barX = (event.getX() - mDownXOffset);
                    float percent1;
                    if (barX <= mProgressStartX)
                        percent1 = 0;
                    else if (barX >= mProgressStartX + mProgressLength)
                        percent1 = 1;
                    else
                        percent1 = (barX - mProgressStartX) / mProgressLength;
                    mPlayedTimeMillis = (int) (mTotalTimeMillis * percent1);
                    invalidate();
                    // The bubble follows the clamped thumb position, not the raw finger.
                    showPopupWindow(mProgressStartX + mProgressLength * percent1);
                    return true;
                } else {

                    eventX = (int) event.getX();
                    eventY = (int) event.getY();
                    // Each move is compared with the previous move, not with the down point, so
                    // every step is judged on its own.
                    float absX = Math.abs(event.getX() - mLastEventX);
                    float absY = Math.abs(event.getY() - mLastEventY);
                    // 横向移动
                    if (absX >= absY) {
                        mLastEventX = eventX;
                        mLastEventY = eventY;
                        return true;
                    } else {
                        // Re-enables parent interception and declines the event, so a scrolling
                        // parent can take over a mostly vertical gesture.
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }
            case MotionEvent.ACTION_UP:
                if (!mIsDragging) {
                    //点击进度条
                    float percent;
                    // A release without a drag seeks to the release point, clamped to the track,
                    // and notifies the listener at once.
                    if (event.getX() <= mProgressStartX)
                        percent = 0;
                    else if (event.getX() >= mProgressStartX + mProgressLength)
                        percent = 1;
                    else
                        percent = (event.getX() - mProgressStartX) / mProgressLength;
                    mPlayedTimeMillis = (int) (mTotalTimeMillis * percent);
                    invalidate();
                    if (mOnDragChangeListener != null)
                        mOnDragChangeListener.onProgressChangedByDrag(mTotalTimeMillis, mPlayedTimeMillis);
                    return true;
                }
                // At the end of a drag, the listener hears the position only once, on release, and
                // then external updates resume. If setTotalTimeMillis already ended the drag,
                // nothing is reported.
                if (!mCanAutoChangeProgress) {
                    if (mPopupWindow != null)
                        mPopupWindow.dismiss();
                    if (mOnDragChangeListener != null)
                        mOnDragChangeListener.onProgressChangedByDrag(mTotalTimeMillis, mPlayedTimeMillis);
                    mCanAutoChangeProgress = true;
                    return true;
                }

        }
        return false;
    }

    /**
     * Creates the bubble on first use, then centres it over x, 5dp above the view, and refreshes
     * its played / total text.
     */
    private void showPopupWindow(float x) {
        if (mPopupWindow == null) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_progress_text, null);
            // Measured once without constraints, so the window gets a fixed size from the layout's
            // own content.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mPopupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), false);
            mPopupWindow.setOutsideTouchable(false);
            // The bubble is neither touchable nor focusable, so it never takes touches away from
            // the drag beneath it.
            mPopupWindow.setTouchable(false);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        int[] location = new int[2];
        getLocationOnScreen(location);
        int showX = location[0] + (int) x - mPopupWindow.getWidth() / 2;
        int showY = location[1] - DensityUtils.dpToPx(5f) - mPopupWindow.getHeight();
        if (mPopupWindow.isShowing()) {
            mPopupWindow.update(showX, showY, mPopupWindow.getWidth(), mPopupWindow.getHeight());
        } else {
            mPopupWindow.showAtLocation(CustomPlayProgressBar.this, Gravity.NO_GRAVITY, showX, showY);
        }

        ((BubbleView) mPopupWindow.getContentView().findViewById(R.id.view_bubble)).setText(TimeUtils.generateTimeNoHours(mPlayedTimeMillis) + " / " + TimeUtils.generateTimeNoHours(mTotalTimeMillis));
    }

    /**
     * Called on tap release and on drag release with the total and new played time in
     * milliseconds; programmatic updates through the setters never call it.
     */
    public interface OnDragChangeListener {
        /**
         * 拖动或点击改变了进度
         */
        void onProgressChangedByDrag(int totalTimeMillis, int currentTimeMillis);
    }
}
