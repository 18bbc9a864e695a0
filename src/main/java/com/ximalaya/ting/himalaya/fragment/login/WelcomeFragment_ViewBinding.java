/*
 * Binds the fragment's app-name ImageView from the inflated layout and clears it on unbind. A
 * second unbind throws IllegalStateException, because the first call nulls the target reference.
 */
package com.ximalaya.ting.himalaya.fragment.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class WelcomeFragment_ViewBinding implements Unbinder {
    private WelcomeFragment target;

    @UiThread
    public WelcomeFragment_ViewBinding(WelcomeFragment target, View source) {
        this.target = target;

        // Fails at bind time if tv_himalaya_name is missing from the layout or is not an
        // ImageView.
        target.mAppName = Utils.findRequiredViewAsType(source, R.id.tv_himalaya_name, "field 'mAppName'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        WelcomeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAppName = null;
    }
}
