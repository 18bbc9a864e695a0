/*
 * Final step of phone sign-up: it collects a nickname and asks NicknameCreatePresenter to create
 * it for the phone number and uuid passed in by the previous screen. The presenter reports back
 * through the callback methods, which show or hide a loading dialog, toast an error message, or on
 * success open the main screen. A layout listener keeps the title in view while the soft keyboard
 * is open. A text watcher enables the done button only when the nickname is long enough.
 */
package com.ximalaya.ting.himalaya.activity.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.callback.NicknameCreateCallback;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.himalaya.data.response.user.LoginModel;
import com.ximalaya.ting.himalaya.presenter.NicknameCreatePresenter;
import com.ximalaya.ting.himalaya.utils.InputUtil;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;

public class NicknameCreateActivity extends BaseActivity<NicknameCreatePresenter> implements NicknameCreateCallback {
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.img_back)
    ImageView mImgBack;
    @BindView(R.id.tv_create_nickname_hint)
    TextView mTvTitle;
    @BindView(R.id.et_nickname_input)
    EditText mEditText;
    @BindView(R.id.tv_done)
    TextView mBtnDone;
    /**
     * Filled in initView from the extras that PasswordCreateActivity.onSuccess puts under the same
     * keys; mPhoneNum and mUUID are sent along with the nickname.
     */
    private String mPhoneNum, mUUID, mPassword;

    @OnClick(R.id.img_back)
    public void onImgBackClicked() {
        finish();
    }

    /**
     * Bound to the outer layout, so a tap anywhere outside the input closes the keyboard.
     */
    @OnClick(R.id.ll_outside)
    void onClickOutside() {
        InputUtil.hideSoftInput(mEditText);
    }

    @OnClick(R.id.tv_done)
    public void onBtnDoneClicked() {
        // Sends the raw text; the only check on this screen is the three-character length gate
        // that enables this button.
        mPresenter.createNickname(mPhoneNum, mUUID, mEditText.getText().toString());
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_create_nickname;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new NicknameCreatePresenter(this, this);
        mPresenter.start();
    }

    @Override
    public void initView() {
        mPhoneNum = getIntent().getStringExtra("key_phone_num");
        mUUID = getIntent().getStringExtra("key_uuid");
        mPassword = getIntent().getStringExtra("key_login_password");
        //返回按钮下移状态栏的高度
        ((ViewGroup.MarginLayoutParams) mImgBack.getLayoutParams()).topMargin += BaseUtil.getStatusBarHeight(this);
        // Changing the margin on the existing params object does not trigger a new layout by
        // itself, so requestLayout is needed for the offset to show.
        mImgBack.requestLayout();
        initLayout();
        initEditText();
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
     * Opens MainActivity in a cleared task, so no sign-up screen stays on the back stack.
     */
    @Override
    public void onSuccess(LoginModel model) {
        InputUtil.hideSoftInput(mEditText);
        SnackbarUtil.showToast(this, R.string.toast_register_success);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        SnackbarUtil.showToast(this, errorMsg);
    }

    private void initEditText() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables done only for three or more characters: "ab" leaves it disabled and
                // "abc" enables it; spaces count toward the length.
                mBtnDone.setEnabled(s.length() >= 3);
            }
        });
    }

    private void initLayout() {
        mScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Returns whenever the height changed, so the scroll below runs only on layout
                // passes where the scroll view keeps its height.
                if ((oldBottom - oldTop) != (bottom - top)) return; //高度不变时才处理
                // Subtracting the back button's top and top padding from the title's top places
                // the title just under the back button: with a title top of 420, a button top of
                // 60 and padding of 12, the view scrolls to 348.
                if (InputUtil.isSoftKeyboardShowing(NicknameCreateActivity.this)) {
                    //软键盘展开时，滚动到标题位置
                    mScrollView.smoothScrollTo(0, mTvTitle.getTop() - mImgBack.getTop() - mImgBack.getPaddingTop());
                } else {
                    //软件盘收起时，恢复到最初
                    mScrollView.smoothScrollTo(0, 0);
                }
            }
        });
    }
}
