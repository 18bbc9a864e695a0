/*
 * Wraps content in a FrameLayout whose background is a drawn bubble, measures it unconstrained and
 * shows it as a PopupWindow beside an anchor view. show clamps the arrow position within the
 * bubble and tells the drawable where and on which edge to draw the arrow. It then moves the
 * padding so the content stays clear of the arrow, and places the window so the arrow tip lines up
 * with the anchor's horizontal centre. Sizes are measured again on each call, so changes to
 * content or padding are always included.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A speech bubble that points at a view: above it (Gravity.TOP) or below it (Gravity.BOTTOM), with
 * its arrow at a given distance from the bubble's left edge, right over the view's centre. A tap
 * anywhere closes it.
 */
public class BubblePopupWindow extends PopupWindow {

    private static final int BUBBLE_COLOR = Color.parseColor("#E53935");

    private final Context mContext;
    private final FrameLayout mContainer;
    private final BubbleDrawable mBackground;
    /**
     * Arrow height and half its base width, in pixels; also the extra padding on the arrow side.
     */
    private final int mArrowSize;
    private final int mPadding;

    public BubblePopupWindow(Context context) {
        super(context);
        mContext = context;
        mArrowSize = dp(8);
        mPadding = dp(10);
        mBackground = new BubbleDrawable();
        mContainer = new FrameLayout(context);
        mContainer.setBackground(mBackground);
        applyPadding(true);
        setContentView(mContainer);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background leaves the bubble drawable as the only thing drawn, with
        // the area around its corners and arrow see-through.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Not focusable, so keys keep reaching the screen below; with outside touch enabled, a
        // touch outside closes the bubble.
        setFocusable(false);
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** The bubble's content (for instance a line of text). */
    public void setBubbleView(View view) {
        mContainer.removeAllViews();
        mContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured at once, so getMeasuredWidth is ready for the caller to compute an offset
        // before show.
        measure();
    }

    /** Width of the bubble with its content, before it is shown. */
    public int getMeasuredWidth() {
        measure();
        return mContainer.getMeasuredWidth();
    }

    private int getMeasuredHeight() {
        measure();
        return mContainer.getMeasuredHeight();
    }

    /**
     * direction: Gravity.TOP shows the bubble above parent, anything else below it. offset: where
     * the arrow sits, from the bubble's left edge. align: Gravity.LEFT keeps the arrow in the
     * bubble's right half (the bubble reaches left of parent), Gravity.RIGHT in its left half;
     * otherwise the arrow may sit anywhere along the bubble.
     */
    public void show(View parent, int direction, int offset, int align) {
        if (parent == null || parent.getWindowToken() == null) {
            return;
        }
        int width = getMeasuredWidth();
        // Keeps the arrow's centre at least its half-base plus half the padding from either edge,
        // so the triangle's base stays within the body.
        int min = mArrowSize + mPadding / 2;
        int max = width - min;
        if (align == Gravity.LEFT) {
            min = Math.max(min, width / 2);
        } else if (align == Gravity.RIGHT) {
            max = Math.min(max, width / 2);
        }
        // Example with a 200 px width, arrow 16 and padding 20: min is 26 and max is 174. Align
        // LEFT raises min to 100, so an offset of 50 becomes 100 while an offset of 150 stays.
        int arrowX = Math.max(min, Math.min(max, offset));
        boolean above = direction == Gravity.TOP;
        // Above means the arrow points down at the parent, so it is drawn on the bottom edge.
        mBackground.setArrow(arrowX, above);
        // Padding is moved before the height is read, so the measured height includes the arrow
        // strip on the right edge.
        applyPadding(above);

        int[] location = new int[2];
        parent.getLocationInWindow(location);
        // Places the bubble's left edge so arrowX lands on the parent's centre: a parent at x 300
        // and 80 px wide, with arrowX 100, gives 240. Both coordinates are clamped at 0, which
        // moves the bubble off that alignment near the window's top or left edge.
        int x = location[0] + parent.getWidth() / 2 - arrowX;
        int y = above ? location[1] - getMeasuredHeight() : location[1] + parent.getHeight();
        showAtLocation(parent, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }

    private void applyPadding(boolean arrowAtBottom) {
        mContainer.setPadding(mPadding, mPadding + (arrowAtBottom ? 0 : mArrowSize), mPadding,
                mPadding + (arrowAtBottom ? mArrowSize : 0));
        measure();
    }

    private void measure() {
        // An unspecified spec lets the content take its full natural size, with no limit from the
        // screen.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContainer.measure(spec, spec);
    }

    private int dp(float value) {
        // Truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mContext.getResources().getDisplayMetrics());
    }

    /** Rounded body with a triangle on its bottom (arrow down) or top (arrow up) edge. */
    private class BubbleDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private int mArrowX;
        /**
         * Starts pointing down, matching the padding the constructor applies.
         */
        private boolean mArrowDown = true;

        BubbleDrawable() {
            mPaint.setColor(BUBBLE_COLOR);
        }

        void setArrow(int arrowX, boolean arrowDown) {
            mArrowX = arrowX;
            mArrowDown = arrowDown;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            float w = getBounds().width();
            float h = getBounds().height();
            float radius = dp(4);
            // The body leaves an mArrowSize strip on the arrow's edge for the triangle.
            RectF body = mArrowDown ? new RectF(0, 0, w, h - mArrowSize) : new RectF(0, mArrowSize, w, h);
            mPath.reset();
            mPath.addRoundRect(body, radius, radius, Path.Direction.CW);
            float tipY = mArrowDown ? h : 0;
            float baseY = mArrowDown ? h - mArrowSize : mArrowSize;
            // Triangle with a base 2 * mArrowSize wide, centred on mArrowX, with its tip on the
            // drawable's edge. It is part of the same path, so it fills in the body's colour.
            mPath.moveTo(mArrowX - mArrowSize, baseY);
            mPath.lineTo(mArrowX, tipY);
            mPath.lineTo(mArrowX + mArrowSize, baseY);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the corners and the area beside the arrow are left undrawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
