/*
 * Subclasses supply the main view by overriding getMainContentView; while it returns null, as it
 * does here, showFragment and hideFragment change nothing. The fragment stack reports through the
 * IBaseActivityExtra calls: hideFragment sets the main view GONE and onPauseMy marks it paused,
 * while onResumeMy clears the mark and shows the view again. mManageFragment is never assigned in
 * this class, so a subclass must set it before stacked pages can be removed. The needAnim flag has
 * no effect here; visibility just switches at once.
 */
package com.ximalaya.ting.android.framework.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ximalaya.ting.android.framework.fragment.ManageFragment;

/**
 * An activity that hosts the SDK's fragment stack (a ManageFragment) over its own main screen:
 * while fragments are stacked the main screen is hidden and paused, and it comes back when the
 * last one is gone.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements IBaseActivityExtra {

    protected ManageFragment mManageFragment;
    /**
     * Set by onPauseMy and cleared by onResumeMy; false until the first pause.
     */
    private boolean mMainScreenPaused;

    /** The view of the activity's own main screen, which the stacked fragments cover; may be null. */
    protected View getMainContentView() {
        return null;
    }

    public ManageFragment getManageFragment() {
        return mManageFragment;
    }

    /** Takes the fragment off the stack (the close of a stacked page). */
    public void removeFramentFromManageFragment(Fragment fragment) {
        // Both nulls are possible: the stack field stays null until a subclass fills it, and a
        // null fragment is ignored.
        if (mManageFragment != null && fragment != null) {
            mManageFragment.removeFragmentFromStacks(fragment, false);
        }
    }

    @Override
    public void showFragment(boolean needAnim) {
        View main = getMainContentView();
        if (main != null) {
            main.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideFragment(boolean needAnim) {
        View main = getMainContentView();
        if (main != null) {
            main.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPauseMy() {
        // Only the flag changes; hiding the main view is left to hideFragment.
        mMainScreenPaused = true;
    }

    /** The stack is empty again: the main screen shows and runs. */
    public void onResumeMy() {
        mMainScreenPaused = false;
        // Showing here means setting the main view VISIBLE, without animation.
        showFragment(false);
    }

    public boolean isMainScreenPaused() {
        return mMainScreenPaused;
    }
}
