/*
 * Base fragment for a single-activity navigation scheme, where each lifecycle step is forwarded to
 * the owning OneActivity through its dispatch methods and start, finish, hide and result handling
 * are delegated to it. A view-level resume and pause state is tracked apart from the platform
 * lifecycle through the viewCreated and resumed flags, which tryResume and tryPause check before
 * they call resumeView or pauseView. onResume, onPause and onStop act only while the activity
 * reports this fragment as its top fragment. The record field links the live instance to its saved
 * stack entry, and the setResult methods fill the result fields under the instance lock.
 */
package com.ximalaya.ting.oneactivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public abstract class AbstractFragment extends com.ximalaya.ting.android.framework.fragment.BaseFragment {
    protected OneActivity activity;
    /**
     * Main-looper handler used to defer resume work to a later message, after the current
     * lifecycle callback has returned.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected View contentView;

    @CallSuper
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getActivity() is cast to OneActivity, so hosting this fragment in any other activity
        // throws ClassCastException. The field may already have been set by
        // FragmentRecord.getOrCreateFragment.
        if (activity == null) {
            activity = (OneActivity) getActivity();
        }
        activity.dispatchFragmentOnCreateView(this, inflater, container, savedInstanceState);
        // After recreation, the fragment is relinked to its saved record, looked up by its tag, so
        // that the record points at this new instance.
        if (savedInstanceState != null) {
            record = activity.findFragmentRecord(getTag());
            if (record != null) {
                record.setFragment(this);
            }
        }

        int layoutResId = getLayoutId();
        // -1 is the default from getLayoutId and means the fragment has no content view.
        if (layoutResId == -1) {
            return null;
        }
        contentView = inflater.inflate(layoutResId, container, false);
        // A clickable root consumes touches, so taps on empty areas do not reach views underneath
        // it.
        contentView.setClickable(true);
        return contentView;
    }

    public int[] getEnterExitAnimations() {
        return new int[]{R.anim.slide_in_left, 0, 0, R.anim.slide_out_right};
    }

    public final void startFragment(FragmentIntent intent) {
        activity.startFragment(intent);
    }

    public final void startFragmentForResult(FragmentIntent intent, int requestCode) {
        activity.startFragmentForResult(intent, requestCode);
    }

    /**
     * The guards keep resume and pause from repeating: resume happens only once the view exists
     * and is not already resumed.
     */
    void tryResume() {
        if (viewCreated && !resumed) {
            resumeView();
        }
    }

    void tryPause() {
        if (viewCreated && resumed) {
            pauseView();
        }
    }

    @CallSuper
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    boolean viewCreated;

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        viewCreated = true;
        // The work is posted, so resume and push-enter run after dispatchFragmentOnViewCreated
        // below has already been called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tryResume();
                notifyPushEnter();
            }
        });
        activity.dispatchFragmentOnViewCreated(this, view, savedInstanceState);
    }

    boolean resumed;

    @CallSuper
    public void pauseView() {
        resumed = false;
        activity.dispatchFragmentOnPauseView(this);
    }

    @CallSuper
    public void resumeView() {
        resumed = true;
        activity.dispatchFragmentOnResumeView(this);
    }

    @CallSuper
    public void onNewIntent(FragmentIntent intent) {
        activity.dispatchFragmentOnNewIntent(this, intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    public boolean isOverlay() {
        return false;
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // Any outstanding resumeView is paired with a pauseView before the view is torn down.
        if (resumed) {
            pauseView();
        }
        destroyed = true;
        activity.dispatchFragmentOnDestroyView(this);
        super.onDestroyView();
    }

    boolean destroyed;
    FragmentRecord record;
    Object[] resultArgs;

    int resultCode = 0;
    Bundle resultData = null;

    protected void notifyPushEnter() {
        activity.dispatchFragmentOnPushEnter(this);
    }

    protected void notifyPushExit() {
        activity.dispatchFragmentOnPushExit(this);
    }

    protected void notifyPopEnter() {
        activity.dispatchFragmentOnPopEnter(this);
    }

    protected void notifyPopExit() {
        activity.dispatchFragmentOnPopExit(this);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the activity's top fragment reacts to a host resume. The check is repeated inside
        // the posted task because the top fragment may change before it runs.
        if (!activity.isTopFragment(this)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isTopFragment(AbstractFragment.this)) {
                    return;
                }
                tryResume();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause is also limited to the top fragment, because others are not in the resumed view
        // state.
        if (!activity.isTopFragment(this)) {
            return;
        }
        tryPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (!activity.isTopFragment(this)) {
            return;
        }
        tryPause();
    }

    protected int getLayoutId() {
        return -1;
    }

    public int getFragmentType() {
        return 0;
    }

    public void finish() {
        activity.finishFragment(this);
    }

    public void finishWithResult(int resultCode, int resultType) {
        activity.finishFragment(this, resultCode, resultType);
    }

    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {

    }

    public void hide() {
        activity.hideFragment(this);
    }

    public void setFragmentHidden(boolean hidden) {
        activity.setFragmentHidden(this, hidden);
    }

    public void animateView(int animationId) {
        if (contentView != null && animationId > 0) {
            Animation animation = AnimationUtils.loadAnimation(activity, animationId);
            contentView.startAnimation(animation);
        }
    }

    /**
     * setResultCode clears both data and args. setResultBundle stores the bundle and also wraps it
     * as the single arg. Locking on this keeps a code and its payload changing together.
     */
    public final void setResultCode(int resultCode) {
        synchronized (this) {
            this.resultCode = resultCode;
            this.resultData = null;
            resultArgs = null;
        }
    }

    public final void setResultArgs(int resultCode, Object... args) {
        // resultData is left as it was, and only the code and args are replaced.
        synchronized (this) {
            this.resultCode = resultCode;
            this.resultArgs = args;
        }
    }

    public final void setResultBundle(int resultCode, Bundle data) {
        synchronized (this) {
            this.resultCode = resultCode;
            this.resultData = data;
            this.resultArgs = new Object[]{data};
        }
    }
}
