/*
 * Draws a column of letters that split the padded height evenly, and maps vertical touch positions
 * onto the same slots. onDraw and dispatchTouchEvent use the same slot arithmetic, so a touch
 * lands on the letter drawn under it. mChoose is shared between them and marks the letter drawn
 * highlighted. The listener and the optional TextView hear only of index changes. Lifting or
 * cancelling clears the highlight, the background tint and the TextView.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside a sorted list: touching or sliding over a letter reports it to the
 * listener and shows it large in the given TextView until the finger is lifted.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final int COLOR_NORMAL = Color.parseColor("#616161");
    private static final int COLOR_CHOSEN = Color.parseColor("#E53935");
    private static final int COLOR_TOUCHED_BG = Color.parseColor("#1F000000");

    /**
     * Never null, because setSections swaps null for an empty array; drawing and touch handling
     * both stop early when it is empty.
     */
    private char[] mSections = new char[0];
    /**
     * Index of the highlighted letter, or -1 for none; only touches set it, and setSections and
     * lifting the finger reset it.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener mListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The view that shows the touched letter large; it is hidden while nothing is touched. */
    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
        if (mTextDialog != null) {
            mTextDialog.setVisibility(INVISIBLE);
        }
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    /** The letters shown, top to bottom. */
    public void setSections(char[] sections) {
        mSections = sections == null ? new char[0] : sections;
        mChoose = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSections.length == 0) {
            return;
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each letter gets an equal slot; e.g. 260 px of usable height and 26 letters gives 10 px
        // slots.
        float singleHeight = (float) height / mSections.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < mSections.length; i++) {
            boolean chosen = i == mChoose;
            mPaint.setColor(chosen ? COLOR_CHOSEN : COLOR_NORMAL);
            mPaint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Centers the glyph in slot i: ascent is negative and descent positive, so subtracting
            // their half-sum moves the baseline below the slot's middle by half the text height.
            float y = getPaddingTop() + singleHeight * i + singleHeight / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
            canvas.drawText(String.valueOf(mSections[i]), x, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mSections.length == 0) {
            return super.dispatchTouchEvent(event);
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Same slot arithmetic as onDraw: with 10 px slots and no top padding, y = 35 gives index
        // 3. Touches below the last letter give indices past the end, which are ignored below.
        // Truncation toward zero maps a touch up to one slot above the top padding to index 0.
        int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * mSections.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                mChoose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(INVISIBLE);
                }
                invalidate();
                break;
            default:
                setBackgroundColor(COLOR_TOUCHED_BG);
                // Reports only a change of letter, so sliding within one slot fires the listener
                // once.
                if (index != mChoose && index >= 0 && index < mSections.length) {
                    String letter = String.valueOf(mSections[index]);
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(letter);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letter);
                        mTextDialog.setVisibility(VISIBLE);
                    }
                    mChoose = index;
                    invalidate();
                }
                break;
        }
        // Consumes every event of the gesture, including the down, so moves and the final lift
        // keep arriving here.
        return true;
    }
}
