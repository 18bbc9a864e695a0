/*
 * Computes a centred circle inside the padding whenever the size changes, clips all drawing to it,
 * and paints a translucent black disc over it while pressed.
 */
package com.ximalaya.ting.android.framework.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle (the largest one its box holds); while pressed it is shaded
 * darker unless that is turned off.
 */
public class RoundImageView extends ImageView {
    /**
     * Black at alpha 0x33, about 20 percent.
     */
    private static final int PRESS_SHADE_COLOR = 0x33000000;

    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();
    private final Paint mShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mHasPressDownShade = true;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShadePaint.setColor(PRESS_SHADE_COLOR);
    }

    public void setHasPressDownShade(boolean hasPressDownShade) {
        mHasPressDownShade = hasPressDownShade;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Worked: 200x100 with no padding gives a 100-pixel circle centred at (100, 50), with
        // bounds 50..150 by 0..100.
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        mBounds.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        mClipPath.reset();
        // The clip path is rebuilt only here. The circle follows size changes, but a padding
        // change without a size change leaves it as it was.
        mClipPath.addOval(mBounds, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to this save count undoes the clip for the rest of the view's drawing.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        if (mHasPressDownShade && isPressed()) {
            // Drawn inside the clip, so the shade covers exactly the circle.
            canvas.drawOval(mBounds, mShadePaint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed-state changes arrive here, and redrawing makes the shade appear and disappear
        // with the press.
        invalidate();
    }
}
