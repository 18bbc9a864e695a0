/*
 * Measures and paints a ready-made text Layout, sized to the layout plus padding. setLayout
 * compares the old and new layout sizes and asks for a new layout pass only when they differ, so
 * swapping in text of the same dimensions costs only a redraw.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a prepared text layout (see StaticLayoutManager), so list rows skip measuring text again.
 */
public class StaticLayoutView extends View {

    private Layout mLayout;

    public StaticLayoutView(Context context) {
        super(context);
    }

    public StaticLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayout(Layout layout) {
        // A null on either side counts as a size change, since the measured size then switches to
        // or from padding alone.
        boolean sizeChanged = mLayout == null || layout == null
                || mLayout.getWidth() != layout.getWidth() || mLayout.getHeight() != layout.getHeight();
        mLayout = layout;
        if (sizeChanged) {
            requestLayout();
        }
        invalidate();
    }

    public Layout getLayout() {
        return mLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + (mLayout == null ? 0 : mLayout.getWidth());
        int height = getPaddingTop() + getPaddingBottom() + (mLayout == null ? 0 : mLayout.getHeight());
        // resolveSize lets an exact or at-most parent constraint cut the wanted size; the layout
        // is still drawn whole from the padded top-left corner.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLayout == null) {
            return;
        }
        canvas.save();
        // Layout draws from its own origin, so the canvas is shifted by the padding, then restored
        // to leave it unchanged for later drawing.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mLayout.draw(canvas);
        canvas.restore();
    }
}
