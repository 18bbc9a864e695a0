/*
 * A two-line text view that can expand to its full text and collapse again with a height
 * animation, rotating a separate indicator view in step. setText resets all state to collapsed.
 * The first layout then records the collapsed height and shows the indicator only if the last
 * visible line ends in an ellipsis. A click on the text, or on the indicator while it is visible,
 * calls changeBounds, which changes the line limit while pinning the height; the onLayout that
 * follows starts the animation, and mBeforeHeight and mEndHeight swap after each run so the next
 * toggle goes the other way.
 */
package com.ximalaya.ting.himalaya.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.utils.ReverseAnticipateInterpolator;

public class GetMoreTextView extends AppCompatTextView {
    private final String ELLIPSIS = "…"; //等同\u2026, 省略号
    private View mGetMore;
    private boolean changeBounds = false;
    private boolean showMore = false;
    private int mBeforeHeight = 0;
    private int mEndHeight = 0;
    /**
     * Set while a toggle animation runs, so the layouts caused by each setHeight step neither
     * restart it nor change the indicator's visibility.
     */
    boolean isRun = false;
    private ValueAnimator mAnimator;

    public GetMoreTextView(Context context) {
        this(context, null);
    }

    public GetMoreTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GetMoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGetMore != null && mGetMore.getVisibility() ==View.VISIBLE) {
                    changeBounds();
                }
            }
        });
    }

    /**
     * 这个方法会在draw之前调用
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isRun)
            return;
        // A pending toggle flips showMore and starts the animation, unless one is already running
        // or the text has no layout yet.
        if (changeBounds) {
            if (getLayout() == null)
                return;
            if (mAnimator != null && mAnimator.isRunning())
                return;
            isRun = true;
            showMore = !showMore;
            startAnimation();
        } else if (mGetMore != null) {
            if(hasEndMore()){
                mGetMore.setVisibility(VISIBLE);
            }else if(isShowMore()){
                mGetMore.setVisibility(View.VISIBLE);
            }else {
                mGetMore.setVisibility(INVISIBLE);
            }
        }
    }

    private void startAnimation() {
        // mEndHeight is taken on the first expansion, after changeBounds lifted the line limit, so
        // it is the full text height.
        if (getLayout() != null && mEndHeight == 0)
            mEndHeight = getLayout().getHeight();
        mAnimator = ValueAnimator.ofInt(mEndHeight, mBeforeHeight);
        mAnimator.setInterpolator(new ReverseAnticipateInterpolator());
        mAnimator.setDuration(500);
        // Degrees per pixel, chosen so the indicator turns through 180 degrees over the full
        // height change; for example, heights 80 and 200 give 1.5, so at height 140 it sits at 90
        // degrees.
        final float rotationScale = 180f / 1 / Math.abs(mBeforeHeight - mEndHeight);
        mAnimator.addUpdateListener(animation -> {
            int currHeight = (Integer) animation.getAnimatedValue();
            setHeight(currHeight);
            if (mGetMore != null) {
                if (mBeforeHeight < mEndHeight) {
                    mGetMore.setRotation((currHeight - mBeforeHeight) * rotationScale);
                } else {
                    mGetMore.setRotation((currHeight - mEndHeight) * rotationScale);
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isRun = false;
                // Once collapsed, the two-line limit is restored; the heights then swap so the
                // next run animates between them in the opposite direction.
                changeBounds = false;
                if (showMore == false) {
                    setMaxLines(2);
                }
                int tmp = mEndHeight;
                mEndHeight = mBeforeHeight;
                mBeforeHeight = tmp;
            }
        });
        mAnimator.start();
    }

    public void setGetMoreView(View mGetMore) {
        this.mGetMore = mGetMore;
        this.mGetMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GetMoreTextView.this.mGetMore.getVisibility() ==View.VISIBLE) {
                    changeBounds();
                }
            }
        });
    }

    /**
     * 判断最后一行是否以省略号结尾
     */
    boolean hasEndMore() {
        Layout layout = getLayout();
        if (layout == null)
            return false;
        // The first call records the collapsed height and, after the current layout pass, pins the
        // view to it, reapplies two lines and resets the indicator's rotation.
        if (mBeforeHeight == 0) {
            mBeforeHeight = layout.getHeight();
            post(new Runnable() {
                @Override
                public void run() {
                    setHeight(mBeforeHeight);
                    setMaxLines(2);
                    mGetMore.setRotation(0);
                }
            });
        }
        int lines = layout.getLineCount();
        if (lines < 1) {
            return false;
        }
        String text = layout.getText().toString();
        String lastString = "";
        int startIndex;
        int endIndex;
        int lastLine = lines - 1;
        startIndex = layout.getLineStart(lastLine);
        endIndex = layout.getLineEnd(lastLine);

        lastString = text.substring(startIndex, endIndex);

        // Zero-width no-break characters are removed before the ellipsis test so they cannot hide
        // a trailing ellipsis.
        lastString = lastString.replaceAll("\\uFEFF", "");
        if (lastString.endsWith(ELLIPSIS)) {
            return true;
        } else {
            return false;
        }
    }

    public void changeBounds() {
        changeBounds = true;
        if (mBeforeHeight == 0) {
            mBeforeHeight = getHeight();
        }
        // setHeight keeps the height at its recorded value across the line-limit change, so the
        // new height appears only through the animation that onLayout starts.
        setMaxLines(showMore ? 2 : Integer.MAX_VALUE); //这句会触发onLayout
        setHeight(mBeforeHeight);
    }

    public boolean isShowMore() {
        return showMore;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Strips the <em> and </em> markers before display, then resets to the collapsed state so
        // new text starts without stale heights.
        if (!TextUtils.isEmpty(text) && text.toString().contains("<em>")) {
            text = text.toString().replaceAll("<em>", "").replaceAll("</em>", "");
        }
        isRun = false;
        mBeforeHeight = 0;
        mEndHeight = 0;
        showMore = false;
        changeBounds = false;
        setMaxLines(2);
        super.setText(text, type);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
            mAnimator.removeAllListeners();
        }
    }
}
