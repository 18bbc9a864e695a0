/*
 * Connects PasswordCreateActivity's five annotated view fields and its three click handlers to
 * views in the window or in a given root, and undoes this in unbind. The back and next buttons are
 * each both a field and a click target, so each view is type-checked for its field and also kept
 * here for its listener. The outside layout is kept only for its listener. unbind nulls the
 * fields, detaches all three listeners and throws on a repeated call.
 */
package com.ximalaya.ting.himalaya.activity.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ximalaya.ting.himalaya.R;

public class PasswordCreateActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which later treats null as "already cleared".
     */
    private PasswordCreateActivity target;

    /**
     * Views carrying listeners, stored so unbind can detach them after the activity's fields are
     * nulled.
     */
    private View view2131755245;
    private View view2131755248;
    private View view2131755241;

    @UiThread
    public PasswordCreateActivity_ViewBinding(PasswordCreateActivity target) {
        // Uses the decor view as the lookup root, so the content layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PasswordCreateActivity_ViewBinding(final PasswordCreateActivity target, View source) {
        this.target = target;

        View view;
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
        // A missing view throws with a message naming both the field and the handler bound to it.
        view = Utils.findRequiredView(source, R.id.img_back, "field 'mImgBack' and method 'onImgBackClicked'");
        target.mImgBack = Utils.castView(view, R.id.img_back, "field 'mImgBack'", ImageView.class);
        view2131755245 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onImgBackClicked();
            }
        });
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_create_password_hint, "field 'mTvTitle'", TextView.class);
        target.mEtPasswordInput = Utils.findRequiredViewAsType(source, R.id.et_password_input, "field 'mEtPasswordInput'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_next, "field 'mBtnNext' and method 'onNextClicked'");
        target.mBtnNext = Utils.castView(view, R.id.tv_next, "field 'mBtnNext'", TextView.class);
        view2131755248 = view;
        // Debounced: quick repeated taps call onNextClicked once, so a double tap does not send
        // the password twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNextClicked();
            }
        });
        // ll_outside has no field and is bound only so a tap on it reaches onClickOutside.
        view = Utils.findRequiredView(source, R.id.ll_outside, "method 'onClickOutside'");
        view2131755241 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickOutside();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PasswordCreateActivity target = this.target;
        // A second unbind throws here instead of reaching view fields already set to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mScrollView = null;
        target.mImgBack = null;
        target.mTvTitle = null;
        target.mEtPasswordInput = null;
        target.mBtnNext = null;

        // Removing the listeners releases the anonymous classes that hold the activity.
        view2131755245.setOnClickListener(null);
        view2131755245 = null;
        view2131755248.setOnClickListener(null);
        view2131755248 = null;
        view2131755241.setOnClickListener(null);
        view2131755241 = null;
    }
}
