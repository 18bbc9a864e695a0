package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * Stand-in for Picasso's PicassoDrawable: a BitmapDrawable that fades in over the placeholder
 * when the bitmap did not come from memory (or always, when asked to).
 */
final class PicassoDrawable extends BitmapDrawable {

    private static final float FADE_DURATION = 200f;

    private Drawable mPlaceholder;
    private long mStartTimeMillis;
    private boolean mAnimating;
    private int mAlpha = 0xFF;

    static void setBitmap(ImageView target, Context context, Bitmap bitmap,
                          Picasso.LoadedFrom loadedFrom, boolean noFade, boolean fadeAlways) {
        Drawable placeholder = target.getDrawable();
        if (placeholder instanceof Animatable) {
            ((Animatable) placeholder).stop();
        }
        boolean fade = fadeAlways || (!noFade && loadedFrom != Picasso.LoadedFrom.MEMORY);
        target.setImageDrawable(new PicassoDrawable(context, bitmap, placeholder, fade));
    }

    private PicassoDrawable(Context context, Bitmap bitmap, Drawable placeholder, boolean fade) {
        super(context.getResources(), bitmap);
        if (fade) {
            mPlaceholder = placeholder;
            mAnimating = true;
            mStartTimeMillis = SystemClock.uptimeMillis();
        }
    }

    /**
     * Picasso's PicassoDrawable also draws a colored corner triangle marking the source when debug
     * indicators are on; this stub never does.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!mAnimating) {
            super.draw(canvas);
            return;
        }
        float normalized = (SystemClock.uptimeMillis() - mStartTimeMillis) / FADE_DURATION;
        if (normalized >= 1f) {
            mAnimating = false;
            mPlaceholder = null;
            super.draw(canvas);
            return;
        }
        if (mPlaceholder != null) {
            mPlaceholder.draw(canvas);
        }
        super.setAlpha((int) (mAlpha * normalized));
        super.draw(canvas);
        super.setAlpha(mAlpha);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        if (mPlaceholder != null) {
            mPlaceholder.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (mPlaceholder != null) {
            mPlaceholder.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }
}
