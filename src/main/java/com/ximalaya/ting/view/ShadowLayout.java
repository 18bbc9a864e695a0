/*
 * A FrameLayout that paints its own card in onDraw before the children are drawn on top. The card
 * is inset by the shadow radius, and its shadow comes from the paint's shadow layer. The
 * constructor grows the padding by the same inset, so the children sit inside the card.
 */
package com.ximalaya.ting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * A card: its content on a white rounded rectangle with a soft shadow around it. The shadow takes
 * a margin inside the layout's own padding.
 */
public class ShadowLayout extends FrameLayout {
    private static final int SHADOW_COLOR = 0x26000000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCard = new RectF();
    private float mCornerRadius;
    private final float mShadowRadius;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCornerRadius = dp(8);
        mShadowRadius = dp(4);
        // Truncated to int for the padding while the card edge uses the float radius, so the two
        // can differ by under a pixel: 4 dp at density 2.625 is 10.5 px, giving padding 10.
        int inset = (int) mShadowRadius;
        setPadding(getPaddingLeft() + inset, getPaddingTop() + inset, getPaddingRight() + inset, getPaddingBottom() + inset);
        mPaint.setColor(Color.WHITE);
        mPaint.setShadowLayer(mShadowRadius, 0, dp(1), SHADOW_COLOR);
        // shadow layers are drawn in software only
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // ViewGroups skip onDraw by default; clearing this flag is what lets the card be painted.
        setWillNotDraw(false);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on every draw from the current size, so no size-change hook is needed.
        mCard.set(mShadowRadius, mShadowRadius, getWidth() - mShadowRadius, getHeight() - mShadowRadius);
        canvas.drawRoundRect(mCard, mCornerRadius, mCornerRadius, mPaint);
        super.onDraw(canvas);
    }
}
