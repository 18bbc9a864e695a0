/*
 * Text view that can show a verification badge as its right compound drawable and splits taps in
 * two. An up event over the badge opens a web page about the user's verification. Any other up
 * event is forwarded as a normal click. setUser supplies the id used in that page's address, so it
 * should be called before the badge can be tapped.
 */
package com.ximalaya.ting.himalaya.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.DensityUtils;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.constants.H5Urls;
import com.ximalaya.ting.himalaya.fragment.WebFragment;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.utils.LocationUtils;

public class TextViewWithVLogo extends AppCompatTextView {
    /**
     * Default gap between the text and the badge, converted from 7 dp to pixels once when the
     * class loads.
     */
    private static final int DEFAULT_DRAWABLE_PADDING = DensityUtils.dip2px(7f);

    private int mDrawablePadding = DEFAULT_DRAWABLE_PADDING;

    private long mUserId;

    public TextViewWithVLogo(Context context) {
        super(context);
    }

    public TextViewWithVLogo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Type 1 shows the personal badge and 2 the company badge. Any other value removes the right
     * drawable.
     */
    public void setVerifyType(int verifyType) {
        if (verifyType == 1) {
            setDrawableRight(R.mipmap.ic_v_personal);
        } else if (verifyType == 2) {
            setDrawableRight(R.mipmap.ic_v_company);
        } else {
            setDrawableRight(0);
        }

    }

    public void setUser(long uid) {
        mUserId = uid;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, but only ACTION_UP acts. Because the superclass handler is
        // never called, down and move events do nothing at all.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable drawable = getCompoundDrawables()[2];
            if (drawable != null) {
                // The hit zone starts at the badge's left edge minus the drawable padding. With
                // width 300, right padding 10, a 40 px badge and 20 px padding, taps at x 230 and
                // beyond open the page.
                if (event.getX() >= (getWidth() - getPaddingRight() - drawable.getBounds().width() - getCompoundDrawablePadding())) {
                    jumpToVerifyHelpPage();
                    return true;
                }
            }
            //让用户也能使用点击响应事件
            callOnClick();
        }
        return true;
    }

    private void jumpToVerifyHelpPage() {
        Activity activity = AppConfig.topActivity.get();
        if (activity != null && (activity instanceof MainActivity)) {
            final MainActivity mainActivity = (MainActivity) activity;
            BaseFragment top = mainActivity.getTopFragment();
            // The address is the H5 base, then the user id, then /verify/ and the content
            // language. Nothing opens unless the top activity is a MainActivity.
            WebFragment.start(top, H5Urls.getH5Base() + mUserId + "/verify/" + LocationUtils.getContentLanguage(), R.string.title_verified_account, true, false);
        }

    }

    private void setDrawableRight(@DrawableRes int resId) {
        Drawable drawable = null;
        if (resId != 0) {
            // Padding is set only when a badge is added. Clearing the badge leaves the last
            // padding in place.
            setCompoundDrawablePadding(mDrawablePadding);
            drawable = ContextCompat.getDrawable(getContext(), resId);
        }
        Drawable[] drawables = getCompoundDrawables();
        // The left, top and bottom drawables are kept as they are. Only the right slot changes,
        // and it is sized to its intrinsic bounds.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
    }
}
