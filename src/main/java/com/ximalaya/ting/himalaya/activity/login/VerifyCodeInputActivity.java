/*
 * Second step of registration or password reset: shows where a code was sent, takes the code and
 * asks VerifyCodePresenter to check it. The intent supplies the mode, the account, a uuid and a
 * check code, stored in fields and reused by each verify and resend call. A 60-second
 * CountDownTimer starts when the screen opens and again after each successful resend; while it
 * runs the resend link is disabled and shows the seconds left. A successful check opens
 * PasswordCreateActivity in register mode, or PasswordResetActivity otherwise, with the account
 * and the uuid from the presenter.
 */
package com.ximalaya.ting.himalaya.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.VerifyCodeView;
import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.himalaya.presenter.VerifyCodePresenter;
import com.ximalaya.ting.himalaya.utils.InputUtil;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.utils.StringUtils;
import com.ximalaya.ting.himalaya.widget.CharsInputView;

public class VerifyCodeInputActivity extends BaseActivity<VerifyCodePresenter> implements VerifyCodeView {
    /**
     * Mode values read from the "key_verify_code_type" extra; resendVerifyCode compares against
     * the same numbers 0 and 1.
     */
    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_FORGET_PASSWORD = 1;
    /**
     * Length of the resend lockout in milliseconds, 60 seconds, ticked once per second.
     */
    public static final long MAX_SEND_CODE_GAP_TIME = 60 * 1000;

    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.img_back)
    ImageView mImgBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_subtitle)
    TextView mTvSubtitle;
    @BindView(R.id.view_num_input)
    CharsInputView mVerifyCodeInputView;
    @BindView(R.id.tv_next)
    TextView mBtnNext;
    @BindView(R.id.tv_resend_code)
    TextView mTvResendCode;

    /**
     * The three fields default to "" so a missing extra never reaches the presenter as null.
     */
    private String mPhoneNum = "";
    private String mUUID = "";
    private String mCheckCode = "";
    private int mType;
    /**
     * Holds the latest lockout timer so onDestroy can cancel it.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_enter_verify_code;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new VerifyCodePresenter(this, this);
        mPresenter.init();
    }

    @Override
    public void initView() {
        // A missing extra means register mode; values other than the two types make the next and
        // resend actions do nothing.
        mType = getIntent().getIntExtra("key_verify_code_type", TYPE_REGISTER);

        String phoneNum = getIntent().getStringExtra("key_phone_num");
        String uuid = getIntent().getStringExtra("key_uuid");
        String checkCode = getIntent().getStringExtra("key_check_code");
        if (phoneNum != null) {
            mPhoneNum = phoneNum;
        }

        if (uuid != null) {
            mUUID = uuid;
        }

        if (checkCode != null) {
            mCheckCode = checkCode;
        }

        ((ViewGroup.MarginLayoutParams) mImgBack.getLayoutParams()).topMargin += BaseUtil.getStatusBarHeight
                (this);
        mImgBack.requestLayout();
        // Runs after the extras are read because initSubTitle formats mPhoneNum.
        initLayout();
        initSubTitle();
        initCodeInputView();
        initResendCodeView();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops tick callbacks from updating the resend view after the activity is
        // gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void showProgress(CharSequence message) {
        showLoadingDialog(message);
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @OnClick(R.id.img_back)
    public void onImgBackClicked() {
        finish();
    }

    @OnClick(R.id.ll_outside)
    void onClickOutSide() {
        InputUtil.hideSoftInput(mBtnNext);
    }

    @OnClick(R.id.tv_next)
    public void onBtnNextClicked() {
        // The entered code goes to the register or reset check by mode; the result comes back in
        // onVerifySuccess or onVerifyFail.
        if (mType == TYPE_REGISTER) {
            mPresenter.verifyRegisterCode(mPhoneNum, mVerifyCodeInputView.getCompetedText());
        } else if (mType == TYPE_FORGET_PASSWORD) {
            mPresenter.verifyResetCode(mPhoneNum, mVerifyCodeInputView.getCompetedText());
        }
    }

    @OnClick(R.id.tv_cannot_get_code)
    void onCannotGetCodeClicked() {
        // Builds a mail draft with a fixed recipient and subject and body from string resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String email = "support@mail.example";
        intent.setData(Uri.parse("mailto:" + email)); // only email apps should handle this
        String subject = getString(R.string.no_code_email_title);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String body = getString(R.string.no_code_email_content);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // When no installed app handles the intent, a toast is shown instead of starting it, which
        // would otherwise throw.
        if (intent.resolveActivity(this.getPackageManager()) != null) {
            startActivity(intent);
        } else {
            SnackbarUtil.showMultiLineToast(this, getString(R.string.toast_send_email_to_describe_issue));
        }
    }

    @OnClick(R.id.tv_resend_code)
    public void onResendCodeClicked() {
        resendVerifyCode();
    }

    @Override
    public void onVerifySuccess(String uuid) {
        if (mType == TYPE_REGISTER) {
            Intent intent = new Intent(this, PasswordCreateActivity.class);
            intent.putExtra("key_phone_num", mPhoneNum);
            intent.putExtra("key_uuid", uuid);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PasswordResetActivity.class);
            intent.putExtra("key_phone_num", mPhoneNum);
            intent.putExtra("key_uuid", uuid);
            startActivity(intent);
        }
    }

    @Override
    public void onVerifyFail(String errCode, String msg) {
        SnackbarUtil.showMultiLineToast(this, msg);
    }

    @Override
    public void onResendSuccess() {
        mCountDownTimer = new CountDownTimer(MAX_SEND_CODE_GAP_TIME, 1000 /* 1000 ms */) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59,400 ms left shows 59.
                int remainSeconds = (int) (millisUntilFinished / 1000);

                updateResendButton(false, remainSeconds);
            }

            @Override
            public void onFinish() {
                updateResendButton(true, 0);
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onResendFail(String errCode, String msg) {
        SnackbarUtil.showMultiLineToast(this, msg);
    }

    private void initCodeInputView() {
        mVerifyCodeInputView.setOnTextChangeListener(new CharsInputView.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                // Any non-empty code enables the button; its length is not checked here.
                if (TextUtils.isEmpty(text)) {
                    mBtnNext.setEnabled(false);
                } else {
                    mBtnNext.setEnabled(true);
                }
            }
        });
    }

    /**
     * An email is shown unchanged; otherwise "+" is followed by the digits only, so "86-12345" is
     * shown as "+8612345".
     */
    private void initSubTitle() {
        String showPhoneNum;
        if (StringUtils.isValidEmail(mPhoneNum)) {
            showPhoneNum = mPhoneNum;
        } else {
            StringBuilder phoneBuilder = new StringBuilder();
            phoneBuilder.append('+');
            for (int i = 0; i < mPhoneNum.length(); ++i) {
                if (Character.isDigit(mPhoneNum.charAt(i))) {
                    phoneBuilder.append(mPhoneNum.charAt(i));
                }
            }

            showPhoneNum = phoneBuilder.toString();
        }

        mTvSubtitle.setText(getString(R.string.verification_code_sent, showPhoneNum));
    }

    private void initResendCodeView() {
        // Starting the countdown here keeps the resend link disabled for the first 60 seconds
        // after the screen opens.
        mCountDownTimer = new CountDownTimer(MAX_SEND_CODE_GAP_TIME, 1000 /* 1000 ms */) {
            @Override
            public void onTick(long millisUntilFinished) {
                int remainSeconds = (int) (millisUntilFinished / 1000);

                updateResendButton(false, remainSeconds);
            }

            @Override
            public void onFinish() {
                updateResendButton(true, 0);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * On a layout pass where the scroll view's height is unchanged, scrolls so the title sits just
     * below the back button while the soft keyboard is up, and back to the top once it is hidden.
     */
    private void initLayout() {
        mScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                int oldHeight = oldBottom - oldTop;
                int height = bottom - top;
                if (oldHeight == height) {
                    if (InputUtil.isSoftKeyboardShowing(VerifyCodeInputActivity.this)) {
                        mScrollView.smoothScrollTo(0, mTvTitle.getTop() - mImgBack.getTop() - mImgBack.getPaddingTop
                                ());
                    } else {
                        mScrollView.smoothScrollTo(0, 0);
                    }
                }
            }
        });
    }

    /**
     * Resends in the current mode with the uuid and check code from the intent; the timer restarts
     * only in onResendSuccess.
     */
    private void resendVerifyCode() {
        if (mType == 0) {
            mPresenter.sendRegisterCode(mPhoneNum, mUUID, mCheckCode);
        } else if (mType == 1) {
            mPresenter.sendResetCode(mPhoneNum, mUUID, mCheckCode);
        }
    }

    /**
     * With remainSeconds 42 the resend_code string is formatted with " (42s)" and the link is
     * disabled; when enabled the suffix is empty. Both are underlined through Html.fromHtml.
     */
    private void updateResendButton(boolean enable, int remainSeconds) {
        if (enable) {
            mTvResendCode.setEnabled(true);
            mTvResendCode.setText(Html.fromHtml("<u>" + getString(R.string.resend_code, "") + "</u>"));
        } else {
            mTvResendCode.setEnabled(false);
            mTvResendCode.setText(Html.fromHtml("<u>" + getString(R.string.resend_code, " (" + remainSeconds + "s)") +
                    "</u>"));
        }
    }
}
