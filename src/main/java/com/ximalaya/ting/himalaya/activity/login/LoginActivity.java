/*
 * Login screen that takes a phone number or email, or a Facebook, Twitter or Line sign-in, and
 * hands it to LoginPresenter. The presenter reports back through the LoginView callbacks
 * implemented here. initView wires each input and restores the last used number or email, plus a
 * bubble pointing at the last login method. The dial code in mTvPhoneCode comes from the stored
 * last login, the picker result, or the presenter's location lookup, and getRawPhoneNum joins it
 * with the typed number as code-number. onActivityResult forwards every other request code to the
 * three social buttons so their sign-in flows can complete.
 */
package com.ximalaya.ting.himalaya.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.contract.LoginView;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.himalaya.constant.AppConstants;
import com.ximalaya.ting.himalaya.data.datatrack.DataTrack;
import com.ximalaya.ting.himalaya.data.response.CallNumModel;
import com.ximalaya.ting.himalaya.manager.AppStaticsManager;
import com.ximalaya.ting.himalaya.presenter.LoginPresenter;
import com.ximalaya.ting.himalaya.utils.DeviceInfo;
import com.ximalaya.ting.himalaya.utils.InputUtil;
import com.ximalaya.ting.himalaya.utils.SharedPrefUtil;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.utils.StringUtils;
import com.ximalaya.ting.himalaya.utils.ZRLog;
import com.ximalaya.ting.himalaya.widget.BubblePopupWindow;
import com.ximalaya.ting.himalaya.widget.CommonDialogBuilder;
import com.ximalaya.ting.himalaya.widget.FBLoginButton;
import com.ximalaya.ting.himalaya.widget.LineLoginButton;
import com.ximalaya.ting.himalaya.widget.TWLoginButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginView{
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Request code for PhoneCodeListActivity. onActivityResult reads key_phone_code only for this
     * code and sends every other code to the social login handlers.
     */
    public static final int REQ_CODE_PHONE_CODE = 1;
    //google plus login request code
    public static final int REQUEST_CODE_GOOGLE_PLUS_SIGN_IN = 9001;

    // last login method
    public static final int NO_LAST_LOGIN = 0;
    /**
     * Values read from the last_login_type preference in initLastLoginInfo to choose which control
     * the bubble points at. Phone, and any other non-zero value not listed, falls to the phone
     * input layout.
     */
    public static final int LAST_LOGIN_WITH_PHONE = 1;
    public static final int LAST_LOGIN_WITH_LINE = 2;
    public static final int LAST_LOGIN_WITH_FACEBOOK = 3;
    public static final int LAST_LOGIN_WITH_TWITTER = 4;

    @BindView(R.id.tv_phone_code)
    TextView mTvPhoneCode;
    @BindView(R.id.et_phone_input)
    EditText mEtPhoneInput;
    @BindView(R.id.tv_forget_password)
    TextView mTvForgetPassword;
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.ib_facebook)
    FBLoginButton mIbFacebook;
    @BindView(R.id.ib_line)
    LineLoginButton mIbLine;
    @BindView(R.id.ib_twitter)
    TWLoginButton mIbTwitter;
    @BindView(R.id.tv_next)
    TextView mBtnNext;
    @BindView(R.id.img_back)
    ImageView mImgBack;
    @BindView(R.id.tv_login_with_phone_hint)
    TextView mTvLoginWithPhoneHint;
    @BindView(R.id.ll_phone_num_input)
    View mPhoneInputLayout;
    @BindView(R.id.img_logo)
    ImageView mIvLogo;
    @BindView(R.id.tv_tip_title)
    TextView mTvTipTitle;

    /**
     * Created in initFacebook and fed results in onActivityResult, which calls it for every
     * non-picker request code.
     */
    private CallbackManager mCallbackManager;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new LoginPresenter(this, this);
        mPresenter.init();
        // Page-view analytics are sent through both AppStaticsManager and DataTrack when the
        // presenter is set up.
        AppStaticsManager.onEvent("viewPage", new HashMap<String, String>(){
            {put("screen","Login");}
        });
        new DataTrack.Builder()
                .item("login")
                .appName("event").serviceId("hyViewItem").build();
    }

    @Override
    public void initView() {
        //push the back button below the status bar
        ((ViewGroup.MarginLayoutParams)mImgBack.getLayoutParams()).topMargin += BaseUtil.getStatusBarHeight(this);
        // The layout request applies the enlarged top margin.
        mImgBack.requestLayout();
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // initLastLoginInfo runs after initEditText so that restored text passes through the
        // watcher and sets the next button's enabled state.
        initTipTitle();
        initLayout();
        initFacebook();
        initTwitter();
        initLine();
        initEditText();
        initLastLoginInfo();
    }

    @OnClick(R.id.scroll_view)
    void onClickOutside() {
        InputUtil.hideSoftInput(mEtPhoneInput);
    }

    @OnClick(R.id.tv_phone_code)
    void onClickPhoneCode() {
        Intent intent = new Intent(LoginActivity.this, PhoneCodeListActivity.class);
        // The chosen dial code returns through onActivityResult under REQ_CODE_PHONE_CODE.
        startActivityForResult(intent, REQ_CODE_PHONE_CODE);
    }

    @OnClick(R.id.tv_next)
    void onClickNext() {
        // The field holds either a phone number or an email. A valid phone number with a dial code
        // shown goes to checkPhoneNum as code-number, for example "86-12345". A valid email skips
        // that check and opens password entry directly. Anything else does nothing, but the click
        // is still tracked.
        String rawPhoneNum = mEtPhoneInput.getText().toString();
        if(StringUtils.isValidPhoneNumber(rawPhoneNum) && !TextUtils.isEmpty(mTvPhoneCode.getText())) {
            mPresenter.checkPhoneNum(getRawPhoneNum(), "", "");
            // add data track for press next
            AppStaticsManager.onEvent("phoneLoginTapNext", new HashMap<String, String>(){
                {put("phoneCode",getRawPhoneNum());}
            });
        } else if (StringUtils.isValidEmail(rawPhoneNum)){
            // go to password input activity
            startLogin(rawPhoneNum);
        }
        new DataTrack.Builder().srcPage("login")
                .item("button").itemId("next").appName("event").serviceId("hyPageClick")
                .build();
    }

    @OnClick(R.id.tv_forget_password)
    void onClickForgetPassword() {
        // Passes the current code-number string, for example "86-12345", under key_phone_num.
        String rawPhoneNum = getRawPhoneNum();
        Intent intent = new Intent(this, PhoneNumInputActivity.class);
        intent.putExtra("key_phone_num", rawPhoneNum);
        startActivity(intent);
    }

    private void initEditText() {
        mEtPhoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The key listener limits typed characters to digits, ASCII letters and @-_. so the same
        // field accepts both phone numbers and emails.
        mEtPhoneInput.setKeyListener(DigitsKeyListener.getInstance("0123456789@-_.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        mEtPhoneInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                // Re-evaluated after every edit, so the next button is enabled only while the text
                // is a valid phone number or a valid email.
                if(StringUtils.isValidPhoneNumber(phone) ||
                        StringUtils.isValidEmail(phone)) {
                    mBtnNext.setEnabled(true);
                } else {
                    mBtnNext.setEnabled(false);
                }
            }
        });
    }
    private void initFacebook() {
        mCallbackManager = CallbackManager.Factory.create();
        mIbFacebook.registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        final AccessToken accessToken = loginResult.getAccessToken();
                        // In a debug build on the test environment, a non-cancelable warning
                        // dialog must be confirmed before the token goes to the presenter.
                        // Otherwise the token is sent straight away. Twitter and Line use the same
                        // gate.
                        if(ConstantsOpenSdk.isDebug && AppConstants.currentEnVironment == AppConstants.EnvironmentEnum.ENVIRONMENT_TEST) {
                            CommonDialogBuilder.with(mContext)
                                    .setMessage("请先关闭vpn，在点击yes")
                                    .setCancelable(false)
                                    .setOkBtn(R.string.dialog_btn_yes, new CommonDialogBuilder.DialogCallback() {
                                        @Override
                                        public void onExecute() {
                                            if (mPresenter != null) {
                                                mPresenter.thirdPartyLogin(LoginPresenter.TYPE_FACEBOOK, accessToken.getToken(),null);
                                            }
                                        }
                                    })
                                    .showWarning();
                        } else {
                            // Facebook passes only the access token string, with null as the
                            // second argument.
                            mPresenter.thirdPartyLogin(LoginPresenter.TYPE_FACEBOOK, accessToken.getToken(),null);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                        // An error is logged to Answers as an unsuccessful login and shown as a
                        // generic error toast. A cancel does nothing.
                        Answers.getInstance().logLogin(new LoginEvent().putSuccess(false));
                        loginFail(getString(R.string.error));
                    }
                });
    }

    private void initTwitter() {
        // The button holds this activity only through a weak reference.
        mIbTwitter.setActivityRef(new WeakReference<>(this));
        mIbTwitter.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                session.getUserId();
                // Twitter sign-in sends both the token and its secret, while Facebook and Line
                // send a single token.
                final TwitterAuthToken authToken = session.getAuthToken();
                final String token = authToken.token;
                final String secret = authToken.secret;
                if(ConstantsOpenSdk.isDebug && AppConstants.currentEnVironment == AppConstants.EnvironmentEnum.ENVIRONMENT_TEST) {
                    CommonDialogBuilder.with(mContext)
                            .setMessage("请先关闭vpn，在点击yes")
                            .setCancelable(false)
                            .setOkBtn(R.string.dialog_btn_yes, new CommonDialogBuilder.DialogCallback() {
                                @Override
                                public void onExecute() {
                                    if (mPresenter != null) {
                                        mPresenter.thirdPartyLogin(LoginPresenter.TYPE_TWITTER, token, secret);
                                    }
                                }
                            })
                            .showWarning();
                } else {
                    mPresenter.thirdPartyLogin(LoginPresenter.TYPE_TWITTER, token, secret);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                // Twitter failures are only logged; no message is shown to the user.
                ZRLog.e(TAG, exception.getMessage());
            }
        });
    }

    private void initLine() {
        mIbLine.setCallback(new LineLoginButton.LineLoginCallback() {
            @Override
            public void onSuccess(final String accessToken) {
                if(ConstantsOpenSdk.isDebug && AppConstants.currentEnVironment == AppConstants.EnvironmentEnum.ENVIRONMENT_TEST) {
                    CommonDialogBuilder.with(mContext)
                            .setMessage("请先关闭vpn，在点击yes")
                            .setCancelable(false)
                            .setOkBtn(R.string.dialog_btn_yes, new CommonDialogBuilder.DialogCallback() {
                                @Override
                                public void onExecute() {
                                    if (mPresenter != null) {
                                        mPresenter.thirdPartyLogin(LoginPresenter.TYPE_LINE, accessToken, null);
                                    }
                                }
                            })
                            .showWarning();
                } else {
                    mPresenter.thirdPartyLogin(LoginPresenter.TYPE_LINE, accessToken, null);
                }
            }

            @Override
            public void onCancel() {
                // A Line cancel shows a toast, unlike Facebook's silent cancel. Line errors are
                // ignored.
                SnackbarUtil.showToast(LoginActivity.this, R.string.toast_login_cancel);
            }

            @Override
            public void onError() {}
        });
    }

    private void initLastLoginInfo() {
        // Restores the last login identifier. An email is put back as is. A phone number is
        // expected as code-number: "86-12345" gives dial code "+86" and input "12345". A string
        // with no dash or more than one dash leaves both fields untouched, and an empty part
        // leaves its own field untouched.
        String lastLoginPhoneNum = SharedPrefUtil.getInstance().getString("last_login_phone_num");

        if (!TextUtils.isEmpty(lastLoginPhoneNum)) {
            if (StringUtils.isValidEmail(lastLoginPhoneNum)) {
                mEtPhoneInput.setText(lastLoginPhoneNum);
                mEtPhoneInput.setSelection(mEtPhoneInput.length());
                // The location lookup runs for a stored email or when nothing is stored, so
                // locationSuccess can fill the dial code. For a stored phone number, no lookup is
                // made.
                mPresenter.requestLocation();
            } else {
                if (lastLoginPhoneNum.contains("-")) {
                    String[] s = lastLoginPhoneNum.split("-");
                    if (s.length == 2) {
                        if (!TextUtils.isEmpty(s[0])) {
                            mTvPhoneCode.setText("+" + s[0]);
                        }

                        if (!TextUtils.isEmpty(s[1])) {
                            mEtPhoneInput.setText(s[1]);
                            mEtPhoneInput.setSelection(mEtPhoneInput.length());
                        }
                    }
                }
            }
        } else {
            mPresenter.requestLocation();
        }

        int lastLoginType = SharedPrefUtil.getInstance().getInt("last_login_type", NO_LAST_LOGIN);
        // The bubble appears only when a last login type other than NO_LAST_LOGIN was saved.
        if (lastLoginType != NO_LAST_LOGIN) {
            final BubblePopupWindow bubblePopupWindow = new BubblePopupWindow(this);
            View bubbleView = LayoutInflater.from(this).inflate(R.layout.layout_bubble_text, null);
            bubblePopupWindow.setBubbleView(bubbleView);
            final View parentView;
            final int direction;
            final int offset;
            final int align;
            // Each case picks the anchor view, side, horizontal offset and alignment for the
            // bubble. For example, with a 200px-wide bubble and 60dp equal to 180px, Twitter gets
            // max(20, 100) = 100 and Line gets min(180, 100) = 100. So Twitter's offset is never
            // below half the bubble width, and Line's is never above it.
            switch (lastLoginType) {
                case LAST_LOGIN_WITH_FACEBOOK:
                    parentView = mIbFacebook;
                    direction = Gravity.TOP;
                    offset = bubblePopupWindow.getMeasuredWidth() / 2;
                    align = Gravity.TOP;
                    break;
                case LAST_LOGIN_WITH_TWITTER:
                    parentView = mIbTwitter;
                    direction = Gravity.TOP;
                    offset = Math.max(bubblePopupWindow.getMeasuredWidth() - DeviceInfo.dp2px(60), bubblePopupWindow.getMeasuredWidth() / 2);
                    align = Gravity.LEFT;
                    break;
                case LAST_LOGIN_WITH_LINE:
                    parentView = mIbLine;
                    direction = Gravity.TOP;
                    offset = Math.min(DeviceInfo.dp2px(60), bubblePopupWindow.getMeasuredWidth() / 2);
                    align = Gravity.RIGHT;
                    break;
                default:
                    parentView = mPhoneInputLayout;
                    direction = Gravity.BOTTOM;
                    offset = bubblePopupWindow.getMeasuredWidth() / 2;
                    align = Gravity.BOTTOM;
                    break;
            }

            // show the bubble after a short delay
            mEtPhoneInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The anchor, direction, offset and alignment were fixed by the switch above;
                    // showing waits 500 ms after this call.
                    bubblePopupWindow.show(parentView,
                            direction, offset, align);
                }
            }, 500);
        }
    }

    @Override
    protected int getStatusBarColorResId() {
        return R.color.transparent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_PHONE_CODE) {
            // A cancelled pick or missing data keeps the current dial code.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String phoneCode = data.getStringExtra("key_phone_code");
                mTvPhoneCode.setText(phoneCode);
            }
        } else {
            // The request code is not checked here, so each result goes to all three SDK handlers
            // in turn.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
            mIbTwitter.onActivityResult(requestCode, resultCode, data);
            mIbLine.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void loginSuccess() {
        SnackbarUtil.showToast(this, R.string.toast_login_success);
        // Starts MainActivity after a success toast; this activity is not finished here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void loginFail(String msg) {
        SnackbarUtil.showToast(this, msg);
    }

    @Override
    public void startRegister(String phoneNum, String uuid, String checkCode) {
        Intent intent = new Intent(this, VerifyCodeInputActivity.class);
        // Opens the verify-code screen with type 0 and the phone number, uuid and check code
        // supplied by the presenter.
        intent.putExtra("key_verify_code_type", 0);
        intent.putExtra("key_phone_num", phoneNum);
        intent.putExtra("key_uuid", uuid);
        intent.putExtra("key_check_code", checkCode);
        startActivity(intent);
    }

    @Override
    public void startLogin(String phoneNum) {
        // Used both by the presenter and directly by onClickNext for emails, so phoneNum may be a
        // code-number string or an email.
        Intent intent = new Intent(this, PasswordInputActivity.class);
        intent.putExtra("key_phone_num", phoneNum);
        startActivity(intent);
    }

    @Override
    public void locationSuccess(CallNumModel bean) {
        if (bean != null) {
            // The location result sets the dial code only when none is shown, so a restored or
            // picked code is never overwritten. A null bean is ignored.
            if (TextUtils.isEmpty(mTvPhoneCode.getText())) {
                mTvPhoneCode.setText("+" + bean.getCallNum());
            }
        }
    }

    @Override
    public void showProgress(CharSequence charSequence) {
        // Progress requests from the presenter map to the base class's loading dialog.
        showLoadingDialog(charSequence);
    }

    @Override
    public void hideProgress() {
        hideLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release twitter resources
        if (mIbTwitter != null) {
            // Releases the Twitter button's resources once the activity is destroyed.
            mIbTwitter.releaseTwitterSource();
        }
    }

    /**************** private methods ************************/
    private String getRawPhoneNum() {
        // Builds code-number: "+86" and "12345" give "86-12345". A code without a leading plus is
        // dropped, giving "-12345", so the dash is always present. This matches the shape
        // initLastLoginInfo parses.
        String phoneCode = mTvPhoneCode.getText().toString();
        String phoneNum = mEtPhoneInput.getText().toString();
        StringBuilder builder  = new StringBuilder();
        if (phoneCode.startsWith("+")) {
            builder.append(phoneCode.substring(1));
        }
        builder.append('-').append(phoneNum);
        return builder.toString();
    }

    private void initTipTitle() {
        // A non-empty key_login_tip_content extra hides the logo and shows that text as the title
        // instead.
        if (getIntent() != null) {
            String tip = getIntent().getStringExtra("key_login_tip_content");
            if (!TextUtils.isEmpty(tip)) {
                mIvLogo.setVisibility(View.GONE);
                mTvTipTitle.setText(tip);
                mTvTipTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initLayout() {
        mScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Equal heights mean the pass was not a resize, so the keyboard state is checked
                // directly. When the keyboard is showing, the view scrolls so the phone hint sits
                // just below the back button, and next and forgot-password are shown. When it is
                // hidden, the view scrolls to the top and hides both. A real height change between
                // two non-zero heights only shows the two buttons.
                int oldHeight = oldBottom - oldTop;
                int height = bottom - top;
                if (oldHeight == height) {
                    if (InputUtil.isSoftKeyboardShowing(LoginActivity.this)) {
                        mScrollView.smoothScrollTo(0, mTvLoginWithPhoneHint.getTop() - mImgBack.getBottom());
                        mBtnNext.setVisibility(View.VISIBLE);
                        mTvForgetPassword.setVisibility(View.VISIBLE);
                    } else {
                        mScrollView.smoothScrollTo(0, 0);
                        mBtnNext.setVisibility(View.INVISIBLE);
                        mTvForgetPassword.setVisibility(View.INVISIBLE);
                    }
                } else if (oldHeight > 0 && height > 0) {
                    mBtnNext.setVisibility(View.VISIBLE);
                    mTvForgetPassword.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
