/*
 * Measures itself from the text paint so the bubble fits its text plus padding and pointer. It
 * draws a rounded body, a centred pointer below it and the text centred in the body. setText asks
 * for a new layout only when the text gets wider, and just redraws otherwise.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A speech bubble with its pointer at the bottom centre, showing one line of text: the played and
 * total time over the player's progress bar while it is dragged. It is at least as wide as
 * "00:00 / 00:00", so the popup holding it can be sized before the first text is set.
 */
public class BubbleView extends View {

    /**
     * Sets the minimum width, so time texts no wider than this never resize the view.
     */
    private static final String SAMPLE = "00:00 / 00:00";

    private final Paint mBubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mPadding;
    private final float mArrowHeight;
    private final float mRadius;
    private String mText = "";

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPadding = dp(8);
        mArrowHeight = dp(5);
        mRadius = dp(4);
        mBubblePaint.setColor(0xCC000000);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        String newText = text == null ? "" : text;
        if (newText.equals(mText)) {
            return;
        }
        // Only a wider text needs a new measure; a narrower one keeps the current width until
        // something else lays the view out.
        boolean wider = mTextPaint.measureText(newText) > mTextPaint.measureText(mText);
        mText = newText;
        if (wider) {
            requestLayout();
        }
        invalidate();
    }

    public String getText() {
        return mText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the wider of SAMPLE and the current text, plus padding on both sides.
        float textWidth = Math.max(mTextPaint.measureText(SAMPLE), mTextPaint.measureText(mText));
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        int width = (int) Math.ceil(textWidth + mPadding * 2);
        // Padding counts once in the height, half above and half below the text line once centred,
        // plus the pointer.
        int height = (int) Math.ceil(fm.descent - fm.ascent + mPadding + mArrowHeight);
        // resolveSize keeps the wanted size unless the parent's spec is exact or smaller.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float bodyBottom = getHeight() - mArrowHeight;
        mRect.set(0, 0, w, bodyBottom);
        canvas.drawRoundRect(mRect, mRadius, mRadius, mBubblePaint);
        mPath.reset();
        // Pointer with a base 2 * mArrowHeight wide and its tip at the bottom centre.
        mPath.moveTo(w / 2 - mArrowHeight, bodyBottom);
        mPath.lineTo(w / 2, getHeight());
        mPath.lineTo(w / 2 + mArrowHeight, bodyBottom);
        mPath.close();
        canvas.drawPath(mPath, mBubblePaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Centres the text vertically in the body. Ascent is negative, so with ascent -11 and
        // descent 3 the baseline lands 4 px below the body's middle.
        float baseline = bodyBottom / 2 - (fm.ascent + fm.descent) / 2;
        canvas.drawText(mText, w / 2, baseline, mTextPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
