/*
 * The constructor fields drive onCreateView: a non-zero layout is inflated, tinted with the
 * content colour and, when sliding is on, wrapped in a SlideView that gets the finish listener.
 * mContainerInflated carries that outcome to onViewCreated, which calls initUi only after an
 * inflate done here. onResume and onPause toggle hasPaused, and onResume also applies the status
 * bar colour when one was given. onDestroyView clears the drawables of the registered images and
 * resets the view state, so a recreated view goes through the same steps afresh.
 */
package com.ximalaya.ting.android.framework.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ximalaya.ting.android.framework.view.SlideView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's base fragment: knows whether it may still touch its views and releases the images
 * it was given once its view is gone.
 * A subclass that returns a layout from getContainerLayoutId() gets it inflated here (inside a
 * swipe-to-close frame when asked for) and then its initUi(); one that returns 0 builds its own
 * view and none of that runs.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * True from onPause until the next onResume; false before the first pause.
     */
    public boolean hasPaused;
    /**
     * Weak references, so the list does not keep a destroyed view alive; the list is emptied in
     * onDestroyView.
     */
    private final List<WeakReference<ImageView>> mRecycleImageViews = new ArrayList<>();

    /**
     * Changed only through setIsAdd and read only through isAddFix.
     */
    private boolean mIsAdd;
    private boolean mCanSlide;
    private int mContentBgColor;
    private int mStatusBarColorRes;
    private boolean mUnderThisHasPlayFragment;
    /**
     * Kept so a listener set before the view exists still reaches the SlideView built later in
     * onCreateView.
     */
    private SlideView.IOnFinishListener mOnFinishListener;
    /**
     * Non-null only from a sliding onCreateView until onDestroyView.
     */
    private SlideView mSlideView;
    /**
     * Handoff flag from onCreateView to onViewCreated, set only when a layout was inflated here
     * and reset in onDestroyView.
     */
    private boolean mContainerInflated;

    /**
     * Sliding off, colours 0 and no listener, so an inflated layout is returned as it is.
     */
    public BaseFragment() {
    }

    /**
     * @param canSlide true wraps the page in a SlideView whose finishing swipe calls the listener
     */
    public BaseFragment(boolean canSlide, SlideView.IOnFinishListener onFinishListener) {
        this(canSlide, 0, onFinishListener);
    }

    /**
     * @param contentBgColor colour (ARGB) behind the page's content; 0 leaves the layout's own
     */
    public BaseFragment(boolean canSlide, int contentBgColor, SlideView.IOnFinishListener onFinishListener) {
        mCanSlide = canSlide;
        mContentBgColor = contentBgColor;
        mOnFinishListener = onFinishListener;
    }

    /**
     * A swipe-closable page opened over the player.
     *
     * @param underThisHasPlayFragment true when the player is beneath this page, so closing it
     *                                 does not bring back the page below it in the stack
     * @param statusBarColorRes        status bar colour while this page is resumed; 0 keeps it
     */
    public BaseFragment(boolean underThisHasPlayFragment, int contentBgColor,
                        SlideView.IOnFinishListener onFinishListener, @ColorRes int statusBarColorRes) {
        // This form always slides: canSlide is forced to true.
        this(true, contentBgColor, onFinishListener);
        mUnderThisHasPlayFragment = underThisHasPlayFragment;
        mStatusBarColorRes = statusBarColorRes;
    }

    public boolean canUpdateUi() {
        // All four must hold; once the fragment is detached getActivity() is null and this is
        // false, so work that ends late should check it before touching views.
        return isAdded() && !isRemoving() && !isDetached() && getActivity() != null;
    }

    public void addImageViewInRecycleList(ImageView imageView, String url, int defaultImageRes) {
        // A null view is skipped; a view added twice gets two entries and is cleared twice.
        if (imageView != null) {
            mRecycleImageViews.add(new WeakReference<>(imageView));
        }
    }

    /** Marked by ManageFragment while this page is on its stack. */
    public void setIsAdd(boolean isAdd) {
        mIsAdd = isAdd;
    }

    public boolean isAddFix() {
        return mIsAdd;
    }

    /** A high-priority page is kept when ManageFragment trims its stack on low memory. */
    public boolean isHighPriority() {
        return false;
    }

    public boolean getUnderThisHasPlayFragment() {
        return mUnderThisHasPlayFragment;
    }

    public void setOnFinishListener(SlideView.IOnFinishListener onFinishListener) {
        mOnFinishListener = onFinishListener;
        // An existing SlideView takes the new listener at once; otherwise the stored field reaches
        // it in onCreateView.
        if (mSlideView != null) {
            mSlideView.setOnFinishListener(onFinishListener);
        }
    }

    /** The layout this page inflates as its content; 0 when the subclass builds its own view. */
    public int getContainerLayoutId() {
        return 0;
    }

    /** Called once the inflated container is in place (only for a non-zero getContainerLayoutId()). */
    protected void initUi(Bundle savedInstanceState) {
    }

    /** The views a page shows while loading, without network and without content; null for none. */
    protected View getLoadingView() {
        return null;
    }

    protected View getNetworkErrorView() {
        return null;
    }

    protected View getNoContentView() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getContainerLayoutId();
        if (layoutId == 0) {
            // The default Fragment view is used and mContainerInflated stays false, so initUi is
            // skipped.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // Set before inflating so onViewCreated knows initUi is due.
        mContainerInflated = true;
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View content = inflater.inflate(layoutId, container, false);
        // 0 doubles as "no colour", so a fully transparent background cannot be set through this
        // field.
        if (mContentBgColor != 0) {
            content.setBackgroundColor(mContentBgColor);
        }
        if (!mCanSlide) {
            return content;
        }
        // Built from the inflater's context; the content fills it at MATCH_PARENT in both
        // directions.
        mSlideView = new SlideView(inflater.getContext());
        mSlideView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Passes the stored listener, which setOnFinishListener can later replace through
        // mSlideView.
        mSlideView.setOnFinishListener(mOnFinishListener);
        return mSlideView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mContainerInflated) {
            // Runs after super.onViewCreated, so the inflated view is in place when initUi reads
            // it.
            initUi(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hasPaused = false;
        // setStatusBarColor exists only from Lollipop (API 21), hence the version check; the
        // resource is resolved on every resume, and nothing here restores the old colour on pause.
        if (mStatusBarColorRes != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(), mStatusBarColorRes));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set after super.onPause; the next onResume clears it.
        hasPaused = true;
    }

    @Override
    public void onDestroyView() {
        // Drops each still-live view's drawable so its image can be freed; views already collected
        // give null and are skipped.
        for (WeakReference<ImageView> ref : mRecycleImageViews) {
            ImageView imageView = ref.get();
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }
        // Emptied so a recreated view starts with a fresh list.
        mRecycleImageViews.clear();
        // The SlideView belonged to the old view; until the next onCreateView, setOnFinishListener
        // only stores the listener.
        mSlideView = null;
        // Reset so initUi follows only a new inflate.
        mContainerInflated = false;
        super.onDestroyView();
    }
}
