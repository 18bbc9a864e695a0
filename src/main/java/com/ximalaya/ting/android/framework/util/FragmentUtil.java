/*
 * Hides or shows a fragment's view and sets its user-visible hint to match.
 */
package com.ximalaya.ting.android.framework.util;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment helpers of the SDK's fragment stack.
 */
public class FragmentUtil {

    /**
     * Shows or hides the fragment's view (the fragment stays added), so the fragment under the top
     * one is not drawn while covered.
     */
    public static void hideOrShowFragment(Fragment fragment, boolean show) {
        if (fragment == null) {
            return;
        }
        View view = fragment.getView();
        // Before the fragment has a view, only the hint is changed.
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        fragment.setUserVisibleHint(show);
    }
}
