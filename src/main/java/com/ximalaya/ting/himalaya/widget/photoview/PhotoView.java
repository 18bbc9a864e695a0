/*
 * Draws the image through an image matrix built from two parts: mBaseMatrix fits the drawable into
 * the padded view, and mSuppMatrix holds the user's zoom and pan on top of it. Gesture callbacks
 * change only mSuppMatrix and then call applyMatrix, which pulls the image back into bounds and
 * hands base then supp to the ImageView. resetMatrix rebuilds both when the drawable, fit type or
 * frame changes, so any zoom is lost then. getScale reads mSuppMatrix alone, so a scale of 1 is
 * the fitted size.
 */
package com.ximalaya.ting.himalaya.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An image that can be zoomed: pinch to scale, drag to move a zoomed image, double tap to step
 * through the minimum, medium and maximum scales. A tap and a long press go to the click and
 * long-click listeners. Scales are relative to the image fitted into the view.
 */
public class PhotoView extends ImageView {
    private static final float DEFAULT_MIN_SCALE = 1f;
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MAX_SCALE = 3f;

    private float mMinScale = DEFAULT_MIN_SCALE;
    private float mMidScale = DEFAULT_MID_SCALE;
    private float mMaxScale = DEFAULT_MAX_SCALE;
    private boolean mNeedToFitScreen;

    /** how the image is fitted into the view before any zoom: FIT_CENTER or FIT_XY */
    private ScaleType mFitType = ScaleType.FIT_CENTER;
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after the base; its scale is what getScale returns and what the
     * minimum and maximum scales bound.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    /**
     * Returned by getDisplayRect and overwritten on each call, so a caller reads it before calling
     * again.
     */
    private final RectF mDisplayRect = new RectF();

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Drawing goes through the image matrix only in MATRIX mode; super is called because the
        // override below swallows MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Scaling only goes on if it moves toward the allowed range: at the maximum only
                // shrinking passes, at the minimum only growing.
                if ((scale < mMaxScale || factor < 1f) && (scale > mMinScale || factor > 1f)) {
                    // The target is clamped and the step is target / scale; e.g. scale 2.8, factor
                    // 1.2 and maximum 3 give target 3 and a step of about 1.07 around the pinch
                    // focus.
                    float target = Math.max(mMinScale, Math.min(mMaxScale, scale * factor));
                    mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture from its start, so the later tap, long-press
                // and scroll callbacks arrive.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Below medium goes to medium, below maximum to maximum, otherwise back to
                // minimum; with the defaults 1 goes to 1.75, 1.75 to 3 and 3 to 1.
                float target = scale < mMidScale ? mMidScale : scale < mMaxScale ? mMaxScale : mMinScale;
                setScale(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // No panning while a pinch is under way, so the two don't fight over the matrix.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                ViewParent parent = getParent();
                if (parent != null) {
                    // let a pager have the swipe once the image's edge is reached
                    RectF rect = getDisplayRect();
                    // distanceX is the old x minus the new, so below 0 is a finger moving right;
                    // when the left edge already shows, the image can't follow and the swipe is
                    // handed to the parent. A drag that is more vertical than horizontal keeps the
                    // parent out.
                    boolean atEdge = rect == null || (distanceX < 0 && rect.left >= 0)
                            || (distanceX > 0 && rect.right <= getWidth());
                    parent.requestDisallowInterceptTouchEvent(!atEdge || Math.abs(distanceY) > Math.abs(distanceX));
                }
                return true;
            }
        });
    }

    // ---- scales ----

    public float getMinimumScale() {
        return mMinScale;
    }

    public float getMediumScale() {
        return mMidScale;
    }

    public float getMaximumScale() {
        return mMaxScale;
    }

    /**
     * Must stay between the minimum and maximum scale.
     */
    public void setMediumScale(float mediumScale) {
        // Checked before storing, so a rejected value leaves the scales as they were.
        checkScales(mMinScale, mediumScale, mMaxScale);
        mMidScale = mediumScale;
    }

    /**
     * Must stay above the medium scale.
     */
    public void setMaximumScale(float maximumScale) {
        checkScales(mMinScale, mMidScale, maximumScale);
        mMaxScale = maximumScale;
    }

    public void setMinimumScale(float minimumScale) {
        checkScales(minimumScale, mMidScale, mMaxScale);
        mMinScale = minimumScale;
    }

    private static void checkScales(float min, float mid, float max) {
        // The order is strict, so equal values throw too, e.g. a medium of 3 with a maximum of 3.
        if (min >= mid || mid >= max) {
            throw new IllegalArgumentException("scales must be minimum < medium < maximum");
        }
    }

    /**
     * true: the image first shows at the medium scale from its top (a tall image then fills the
     * width and reads from the top).
     */
    public void setNeedToFitScreen(boolean needToFitScreen) {
        mNeedToFitScreen = needToFitScreen;
        resetMatrix();
    }

    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // The x scale is taken as the length of the matrix's first column; with only scales and
        // translations in supp this equals its x scale.
        return (float) Math.sqrt(mValues[Matrix.MSCALE_X] * mValues[Matrix.MSCALE_X]
                + mValues[Matrix.MSKEW_Y] * mValues[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale, float focalX, float focalY) {
        float target = Math.max(mMinScale, Math.min(mMaxScale, scale));
        float current = getScale();
        // Scales by target / current around the focal point; e.g. going from 1.75 to 3 is a step
        // of about 1.71.
        mSuppMatrix.postScale(target / current, target / current, focalX, focalY);
        applyMatrix();
    }

    // ---- image and matrices ----

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == ScaleType.MATRIX) {
            return;
        }
        // Every type other than MATRIX becomes FIT_XY or FIT_CENTER.
        mFitType = scaleType == ScaleType.FIT_XY ? ScaleType.FIT_XY : ScaleType.FIT_CENTER;
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Only a real change of frame resets; the first layout counts as one, and that is when the
        // view size becomes known.
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    private void resetMatrix() {
        if (mBaseMatrix == null) {
            // called from the base constructor before this view's fields exist; layout resets later
            return;
        }
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // Without a drawable, a view size or an intrinsic size there is nothing to fit, so both
        // matrices stay identity.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            applyMatrix();
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // FIT_XY stretches to fill the view; the other fit keeps the aspect ratio and centres.
        mBaseMatrix.setRectToRect(src, dst, mFitType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER);
        if (mNeedToFitScreen) {
            // Pivoted at the top centre, so the image grows down and to both sides.
            mSuppMatrix.postScale(mMidScale, mMidScale, viewWidth / 2f, 0);
        }
        applyMatrix();
        if (mNeedToFitScreen) {
            // start at the image's top
            RectF rect = getDisplayRect();
            if (rect != null && rect.top < 0) {
                mSuppMatrix.postTranslate(0, -rect.top);
                applyMatrix();
            }
        }
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /** keeps the image on screen: centred when smaller than the view, edges inside when larger */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        // The two axes are handled on their own: e.g. an image 300 high in a view 500 high is
        // centred with its top at 100, while one 800 high whose top is at 40 moves up by 40.
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        mSuppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        // Bounds are fixed before the draw matrix is built, so an out-of-bounds position is not
        // drawn.
        checkBounds();
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Takes the gesture from the parent at once; onScroll gives it back when the image reaches
        // an edge.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = mScaleDetector.onTouchEvent(event);
        // The gesture detector is called first, so it sees every event even when the scale
        // detector has already handled it.
        handled = mGestureDetector.onTouchEvent(event) || handled;
        // Snaps back to the minimum scale around the view centre when the finger lifts while the
        // scale is below it.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getScale() < mMinScale) {
            setScale(mMinScale, getWidth() / 2f, getHeight() / 2f);
        }
        return handled;
    }
}
