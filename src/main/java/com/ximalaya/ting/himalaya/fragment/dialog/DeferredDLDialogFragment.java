/*
 * Shows a stored deep link once and lets the user open or dismiss it. newInstance puts the link in
 * the arguments, and getExtraArguments reads it back into mLink. Either button clears the saved
 * preference and closes the dialog; only Open then hands the link to XmIntentManager.
 */
package com.ximalaya.ting.himalaya.fragment.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.evbevo.ting.base.DensityUtils;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseDialogFragment;
import com.ximalaya.ting.himalaya.manager.XmIntentManager;
import com.ximalaya.ting.utils.PreferenceUtils;

/**
 * Offers to open the link the app was installed through (a deferred deep link). Either answer
 * uses the link up, so it is offered once.
 */
public class DeferredDLDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Bundle key for the link; PREF_DEFERRED_LINK is the separate preference key the link was
     * saved under.
     */
    static final String KEY_LINK = "key_deferred_link";
    static final String PREF_DEFERRED_LINK = "key_defer_schema_link";

    private String mLink;

    public static DeferredDLDialogFragment newInstance(String link) {
        DeferredDLDialogFragment fragment = new DeferredDLDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_LINK, link);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void getExtraArguments() {
        if (getArguments() != null) {
            mLink = getArguments().getString(KEY_LINK);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.dialog_deferred_deep_link;
    }

    @Override
    public void bindView(View view) {
        // Back or an outside tap closes the dialog without reaching onClick, so in that case the
        // saved preference stays in place.
        setCancelable(true);
        view.findViewById(R.id.tv_open).setOnClickListener(this);
        view.findViewById(R.id.tv_dismiss).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Cleared first so both buttons consume the link; mLink was already read from the
        // arguments, so opening still works afterwards.
        PreferenceUtils.remove(PREF_DEFERRED_LINK);
        dismissAllowingStateLoss();
        if (view.getId() == R.id.tv_open) {
            XmIntentManager.resolveAndHandleUri(mLink);
        }
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getWidth() {
        return DensityUtils.dp2px(300);
    }
}
