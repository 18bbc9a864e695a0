/*
 * Collects the password for the account passed in key_phone_num and hands both to LoginPresenter,
 * which reports back through the LoginView methods here. The next button is enabled only while the
 * field holds text. On success the whole task is replaced with MainActivity, a failure shows its
 * message, and the forgot link sends the same account on to PhoneNumInputActivity.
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
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.himalaya.contract.LoginView;
import com.ximalaya.ting.himalaya.presenter.LoginPresenter;
import com.ximalaya.ting.himalaya.utils.InputUtil;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;

/**
 * Login of an existing account (phone "code-number" or e-mail, passed as key_phone_num) with its
 * password; a forgotten password goes to the reset by verify code.
 */
public class PasswordInputActivity extends BaseActivity<LoginPresenter> implements LoginView {

    private EditText mEtPasswordInput;
    private TextView mBtnNext;
    /**
     * Comes from the starting intent and is null if the extra is absent; it is passed unchanged
     * both to login and to the forgot-password screen.
     */
    private String mAccount;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_password_input;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new LoginPresenter(this, this);
        mPresenter.init();
    }

    @Override
    public void initView() {
        mAccount = getIntent().getStringExtra("key_phone_num");
        ImageView imgBack = (ImageView) findViewById(R.id.img_back);
        ((ViewGroup.MarginLayoutParams) imgBack.getLayoutParams()).topMargin += BaseUtil.getStatusBarHeight(this);
        // The line above adds the status bar height to the back button's top margin in place, so a
        // new layout pass is requested; the addition is cumulative, so it must run only once.
        imgBack.requestLayout();
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEtPasswordInput = (EditText) findViewById(R.id.et_password_input);
        mBtnNext = (TextView) findViewById(R.id.tv_next);
        mEtPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input disables next, so this button never sends a login with an empty
                // password.
                mBtnNext.setEnabled(!TextUtils.isEmpty(s));
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is sent exactly as typed, with no trimming or format check here.
                InputUtil.hideSoftInput(mEtPasswordInput);
                mPresenter.login(mAccount, mEtPasswordInput.getText().toString());
            }
        });
        findViewById(R.id.tv_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PasswordInputActivity.this, PhoneNumInputActivity.class);
                intent.putExtra("key_phone_num", mAccount);
                startActivity(intent);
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
    public void showProgress(CharSequence message) {
        showLoadingDialog(message);
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    public void loginSuccess() {
        SnackbarUtil.showToast(this, R.string.toast_login_success);
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity starts afresh from a login, which switches to the user's data and offers to
        // sync what the guest kept on the device.
        intent.putExtra("key_start_from_login", true);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so back from MainActivity
        // leaves the app instead of returning to the login screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void loginFail(String msg) {
        // msg is shown as given, and the typed password stays in the field for another try.
        SnackbarUtil.showToast(this, msg);
    }
}
