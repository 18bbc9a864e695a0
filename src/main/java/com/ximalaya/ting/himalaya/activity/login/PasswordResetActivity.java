/*
 * Takes a new password for the account in key_phone_num, checks its format locally, and asks
 * PasswordCreatePresenter to reset it together with the key_uuid value. On success it returns to
 * PasswordInputActivity for the same account; on error it shows the message it receives. The hint
 * text is replaced with the reset wording when the views are set up.
 */
package com.ximalaya.ting.himalaya.activity.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.himalaya.callback.PasswordCreateCallback;
import com.ximalaya.ting.himalaya.presenter.PasswordCreatePresenter;
import com.ximalaya.ting.himalaya.utils.InputUtil;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.utils.StringUtils;

/**
 * Last step of a forgotten password: the new password for the account whose verify code was
 * checked (key_phone_num, key_uuid); then the account logs in with it.
 */
public class PasswordResetActivity extends BaseActivity<PasswordCreatePresenter> implements PasswordCreateCallback {

    private EditText mEtPasswordInput;
    private String mAccount;
    /**
     * Read from key_uuid and sent unchanged with the new password; null if the extra is missing.
     */
    private String mUUID;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_create_password;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new PasswordCreatePresenter(this, this);
        mPresenter.start();
    }

    @Override
    public void initView() {
        mAccount = getIntent().getStringExtra("key_phone_num");
        mUUID = getIntent().getStringExtra("key_uuid");
        ((TextView) findViewById(R.id.tv_create_password_hint)).setText(R.string.reset_password_hint);
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        ((ViewGroup.MarginLayoutParams) imgBack.getLayoutParams()).topMargin += BaseUtil.getStatusBarHeight(this);
        // The line above raised the back button's top margin by the status bar height in place, so
        // a layout pass is requested; the addition is cumulative, so it must run once.
        imgBack.requestLayout();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEtPasswordInput = (EditText) findViewById(R.id.et_password_input);
        final TextView btnNext = (TextView) findViewById(R.id.tv_next);
        mEtPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text only enables the button; the format rule is checked on click.
                btnNext.setEnabled(!TextUtils.isEmpty(s));
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mEtPasswordInput.getText().toString();
                // Example: input that is non-empty but fails isValidLoginPassword enables the
                // button, yet a tap only shows the format toast and the presenter is never called.
                if (StringUtils.isValidLoginPassword(password)) {
                    mPresenter.resetPassword(mAccount, mUUID, password);
                } else {
                    SnackbarUtil.showToast(PasswordResetActivity.this, R.string.toast_incorrect_password_format);
                }
            }
        });
        findViewById(R.id.ll_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUtil.hideSoftInput(mEtPasswordInput);
            }
        });
    }

    @Override
    public void showProgress(CharSequence msg) {
        showLoadingDialog(msg);
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    /**
     * The uuid and password from the callback are not used; only the stored account goes forward.
     */
    @Override
    public void onSuccess(String uuid, String password) {
        SnackbarUtil.showToast(this, R.string.toast_password_reset);
        Intent intent = new Intent(this, PasswordInputActivity.class);
        intent.putExtra("key_phone_num", mAccount);
        // CLEAR_TOP: if a PasswordInputActivity is already in the back stack, the screens above it
        // are finished and it comes to the top, so back doesn't lead into the reset screens again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        // errorCode is ignored; only errorMsg is shown, and the typed password stays in the field
        // for another try.
        SnackbarUtil.showToast(this, errorMsg);
    }
}
