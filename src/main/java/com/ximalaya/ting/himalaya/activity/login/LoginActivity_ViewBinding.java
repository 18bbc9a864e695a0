/*
 * Connects a LoginActivity's view fields and click handlers to the views in its layout, and later
 * disconnects them. The constructor looks up each view by id under the source view, casts it to
 * the field's type and stores it in the activity's package-visible fields. Four of those views
 * also get click listeners that forward to the activity's handler methods. Those four views are
 * kept in fields of this object so that unbind can remove their listeners. unbind must be called
 * exactly once after construction, because a second call throws.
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
import com.ximalaya.ting.himalaya.widget.FBLoginButton;
import com.ximalaya.ting.himalaya.widget.LineLoginButton;
import com.ximalaya.ting.himalaya.widget.TWLoginButton;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; unbind sets it to null, and that null marks the bindings as
     * already cleared.
     */
    private LoginActivity target;

    /**
     * Each of these holds one view that got a click listener in the constructor, so unbind can
     * still reach it after the activity's own fields are nulled.
     */
    private View view2131755257;
    private View view2131755248;
    private View view2131755259;
    private View view2131755241;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the search root, so ids are looked up across the whole
        // window; the content view must already be set or the required lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws IllegalStateException naming the quoted field when the id is
        // missing under source, and the typed variant also throws when the view is not of the
        // given class, so a layout mismatch surfaces here rather than as a later null field.
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
        target.mPhoneInputLayout = Utils.findRequiredView(source, R.id.ll_phone_num_input, "field 'mPhoneInputLayout'");
        target.mTvTipTitle = Utils.findRequiredViewAsType(source, R.id.tv_tip_title, "field 'mTvTipTitle'", TextView.class);
        target.mIvLogo = Utils.findRequiredViewAsType(source, R.id.img_logo, "field 'mIvLogo'", ImageView.class);
        target.mTvLoginWithPhoneHint = Utils.findRequiredViewAsType(source, R.id.tv_login_with_phone_hint, "field 'mTvLoginWithPhoneHint'", TextView.class);
        target.mImgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'mImgBack'", ImageView.class);
        target.mIbLine = Utils.findRequiredViewAsType(source, R.id.ib_line, "field 'mIbLine'", LineLoginButton.class);
        target.mIbFacebook = Utils.findRequiredViewAsType(source, R.id.ib_facebook, "field 'mIbFacebook'", FBLoginButton.class);
        target.mIbTwitter = Utils.findRequiredViewAsType(source, R.id.ib_twitter, "field 'mIbTwitter'", TWLoginButton.class);
        // One lookup serves both a field and a handler: findRequiredView fetches the view,
        // castView type-checks it for the field, and the untyped view is kept for unbinding.
        view = Utils.findRequiredView(source, R.id.tv_phone_code, "field 'mTvPhoneCode' and method 'onClickPhoneCode'");
        target.mTvPhoneCode = Utils.castView(view, R.id.tv_phone_code, "field 'mTvPhoneCode'", TextView.class);
        view2131755257 = view;
        // DebouncingOnClickListener drops a click that arrives before an earlier one has finished
        // dispatching, so rapid repeated taps call onClickPhoneCode only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPhoneCode();
            }
        });
        target.mEtPhoneInput = Utils.findRequiredViewAsType(source, R.id.et_phone_input, "field 'mEtPhoneInput'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_next, "field 'mBtnNext' and method 'onClickNext'");
        target.mBtnNext = Utils.castView(view, R.id.tv_next, "field 'mBtnNext'", TextView.class);
        view2131755248 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNext();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_forget_password, "field 'mTvForgetPassword' and method 'onClickForgetPassword'");
        target.mTvForgetPassword = Utils.castView(view, R.id.tv_forget_password, "field 'mTvForgetPassword'", TextView.class);
        view2131755259 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickForgetPassword();
            }
        });
        // This view is bound only for its click, so the activity gets no field for it and this
        // object is the only holder of the reference.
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
        // Copies the target into a local before clearing the field, so the rest of the method can
        // still null the activity's fields.
        LoginActivity target = this.target;
        // A null target means unbind already ran; the method stops here instead of going on to
        // call setOnClickListener on view fields it has already set to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulls every bound field so the activity keeps no view references after unbinding.
        target.mScrollView = null;
        target.mPhoneInputLayout = null;
        target.mTvTipTitle = null;
        target.mIvLogo = null;
        target.mTvLoginWithPhoneHint = null;
        target.mImgBack = null;
        target.mIbLine = null;
        target.mIbFacebook = null;
        target.mIbTwitter = null;
        target.mTvPhoneCode = null;
        target.mEtPhoneInput = null;
        target.mBtnNext = null;
        target.mTvForgetPassword = null;

        // Removing each listener breaks the link from the view back to the activity that the
        // anonymous listener holds through the captured target.
        view2131755257.setOnClickListener(null);
        view2131755257 = null;
        view2131755248.setOnClickListener(null);
        view2131755248 = null;
        view2131755259.setOnClickListener(null);
        view2131755259 = null;
        view2131755241.setOnClickListener(null);
        view2131755241 = null;
    }
}
