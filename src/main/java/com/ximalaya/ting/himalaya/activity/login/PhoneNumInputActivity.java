/*
 * Collects a phone number or email address with a country code and asks the presenter whether that
 * account exists before moving on to code entry. The field may be prefilled from a "code-number"
 * intent extra, and the code view is replaced when the picker started with request code 1 returns
 * OK. A text watcher enables the next button only while a code is shown and the input passes the
 * phone or email check. A click sends "code-number" or the raw email to
 * PhoneNumPresenter.checkAccount. The presenter answers through onSuccess, startRegister or
 * onError, and the first two open VerifyCodeInputActivity in different modes.
 */
package com.ximalaya.ting.himalaya.activity.login;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.PhoneNumView;
import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.himalaya.presenter.PhoneNumPresenter;
import com.ximalaya.ting.himalaya.utils.InputUtil;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.utils.StringUtils;

public class PhoneNumInputActivity extends BaseActivity<PhoneNumPresenter> implements PhoneNumView {
    /**
     * Its top margin is grown by the status bar height in initView.
     */
    @BindView(R.id.img_back)
    ImageView mImgBack;
    @BindView(R.id.tv_enter_phone_hint)
    TextView mTvEnterPhoneHint;
    @BindView(R.id.tv_phone_code)
    TextView mTvPhoneCode;
    @BindView(R.id.et_phone_input)
    EditText mEtPhoneInput;
    @BindView(R.id.tv_next)
    TextView mBtnNext;
    @BindView(R.id.ll_phone_num_input)
    LinearLayout llPhoneNumInput;
    /**
     * Shown when the next click finds the input unusable, hidden when a check request is sent.
     */
    @BindView(R.id.tv_error_hint)
    TextView mTvErrorHint;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_phone_num_input;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new PhoneNumPresenter(this, this);
        mPresenter.init();
    }

    /**
     * Pushes the back button below the status bar, installs the input rules, then splits an
     * optional "key_phone_num" extra into the code view and the entry field.
     */
    @Override
    public void initView() {
        ((ViewGroup.MarginLayoutParams) mImgBack.getLayoutParams()).topMargin += BaseUtil.getStatusBarHeight
                (this);
        mImgBack.requestLayout();

        // The watcher is installed before the prefill below, so setting the text re-evaluates the
        // next button; the code view is set first so the watcher already sees it.
        initEditText();

        String phoneNum = getIntent().getStringExtra("key_phone_num");

        // For example "86-12345" gives "+86" in the code view and "12345" in the field, with the
        // cursor at its end. "-12345" leaves the code view as it was, and "86-" splits into one
        // part and is ignored.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.contains("-")) {
            String[] tempStrArray = phoneNum.split("-");
            if (tempStrArray.length == 2) {
                if (!TextUtils.isEmpty(tempStrArray[0])) {
                    mTvPhoneCode.setText("+" + tempStrArray[0]);
                }

                if (!TextUtils.isEmpty(tempStrArray[1])) {
                    mEtPhoneInput.setText(tempStrArray[1]);
                    mEtPhoneInput.setSelection(mEtPhoneInput.length());
                }

            }

        }
    }

    @Override
    public void showProgress(CharSequence message) {
        showLoadingDialog(message);
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    /**
     * Request code 1 is the one choosePhoneCode uses; getRawPhoneNum later accepts the returned
     * code only if it starts with "+".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {  // 选择国家码
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    mTvPhoneCode.setText(data.getStringExtra("key_phone_code"));
                }
            }
        }
    }

    @OnClick(R.id.img_back)
    void onClickBack() {
        finish();
    }

    /**
     * Tapping the area around the form hides the soft keyboard.
     */
    @OnClick(R.id.ll_outside)
    void onClickOutSide() {
        InputUtil.hideSoftInput(mEtPhoneInput);
    }

    /**
     * Opens the country code list; its result arrives in onActivityResult under request code 1.
     */
    @OnClick(R.id.tv_phone_code)
    void choosePhoneCode() {
        startActivityForResult(new Intent(this, PhoneCodeListActivity.class), 1);
    }

    /**
     * A valid phone number is combined with the country code and still fails if the code view
     * lacks a leading "+". A valid email is sent unchanged. Anything else only shows the error
     * hint.
     */
    @OnClick(R.id.tv_next)
    void onClickNext() {
        // 电话号码验证
        String inputStr = mEtPhoneInput.getText().toString();
        if (StringUtils.isValidPhoneNumber(inputStr)) {
            String phoneNumWithCode = getRawPhoneNum();
            if (!TextUtils.isEmpty(phoneNumWithCode)) {
                mTvErrorHint.setVisibility(View.GONE);
                mPresenter.checkAccount(phoneNumWithCode, "", "");
            } else {
                mTvErrorHint.setVisibility(View.VISIBLE);
            }
        } else if (StringUtils.isValidEmail(inputStr)) {
            mTvErrorHint.setVisibility(View.GONE);
            mPresenter.checkAccount(inputStr, "", "");
        } else {
            mTvErrorHint.setVisibility(View.VISIBLE);
        }
    }

    private void initEditText() {
        // The key listener limits typed characters to digits, ASCII letters and "@-_.", so an
        // email address can be entered in this field.
        mEtPhoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtPhoneInput.setKeyListener(DigitsKeyListener.getInstance("0123456789@-_.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        mEtPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String inputStr = editable.toString();
                // Only emptiness of the code view is checked here, so the button may be enabled
                // while onClickNext still shows the error for a code without "+".
                if (!TextUtils.isEmpty(mTvPhoneCode.getText()) && (StringUtils.isValidPhoneNumber(inputStr)
                        || StringUtils.isValidEmail(inputStr))) {
                    mBtnNext.setEnabled(true);
                } else {
                    mBtnNext.setEnabled(false);
                }
            }
        });
    }

    /**
     * The account is already registered: open code entry in password-reset mode. The extra keys
     * are the ones VerifyCodeInputActivity.initView reads.
     */
    @Override
    public void onSuccess(String phoneNum, String uuid, String checkCode) {
        // 已注册，验证后重置密码
        Intent intent = new Intent(this, VerifyCodeInputActivity.class);
        intent.putExtra("key_verify_code_type", VerifyCodeInputActivity.TYPE_FORGET_PASSWORD);
        intent.putExtra("key_phone_num", phoneNum);
        intent.putExtra("key_uuid", uuid);
        intent.putExtra("key_check_code", checkCode);
        startActivity(intent);
    }

    /**
     * The account is not registered: open the same code entry screen in register mode with the
     * same extras.
     */
    @Override
    public void startRegister(String phoneNum, String uuid, String checkCode) {
        // 未注册，进行注册
        Intent intent = new Intent(this, VerifyCodeInputActivity.class);
        intent.putExtra("key_verify_code_type", VerifyCodeInputActivity.TYPE_REGISTER);
        intent.putExtra("key_phone_num", phoneNum);
        intent.putExtra("key_uuid", uuid);
        intent.putExtra("key_check_code", checkCode);
        startActivity(intent);
    }

    @Override
    public void onError(String errorCode, String msg) {
        SnackbarUtil.showToast(this, msg);
    }

    /**
     * 获取带有国家码的电话号
     *
     * @return 带有国家码的电话号
     */
    private String getRawPhoneNum() {
        String phoneCode = mTvPhoneCode.getText().toString();
        String phoneNum = mEtPhoneInput.getText().toString();

        // A code view of "+86" and input "12345" give "86-12345", the form initView splits; any
        // other case returns "", which onClickNext treats as an error.
        if (phoneCode.startsWith("+") && StringUtils.isValidPhoneNumber(phoneNum)) {
            return phoneCode.substring(1) + "-" + phoneNum;
        } else {
            return "";
        }
    }

}
