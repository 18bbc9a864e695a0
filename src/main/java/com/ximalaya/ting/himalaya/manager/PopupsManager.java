package com.ximalaya.ting.himalaya.manager;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The prompts the main screen pops up by itself (rate us, notifications, deferred link): one at a
 * time, and all of them closed when a link takes the user to another screen.
 */
public class PopupsManager {

    private static PopupsManager sInstance;

    private WeakReference<DialogFragment> mShowing;

    public static synchronized PopupsManager getSingleInstance() {
        if (sInstance == null) {
            sInstance = new PopupsManager();
        }
        return sInstance;
    }

    /**
     * Whether one of the prompts shown through {@link #showPopup} is still up.
     */
    public boolean isPopupShowing() {
        DialogFragment showing = mShowing == null ? null : mShowing.get();
        return showing != null && showing.isAdded() && !showing.isRemoving();
    }

    /**
     * Shows the prompt unless another one is up or the screen can no longer take it.
     *
     * @return whether it is shown
     */
    public boolean showPopup(FragmentManager fragmentManager, DialogFragment dialog, String tag) {
        if (fragmentManager == null || dialog == null || fragmentManager.isStateSaved()
                || isPopupShowing()) {
            return false;
        }
        dialog.show(fragmentManager, tag);
        mShowing = new WeakReference<>(dialog);
        return true;
    }

    /**
     * Closes every dialog fragment that is up in this fragment manager.
     */
    public void hideDialogFragmentIfExists(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        List<Fragment> fragments = new ArrayList<>(fragmentManager.getFragments());
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
        mShowing = null;
    }

    public void release() {
        mShowing = null;
    }
}
