/*
 * Middle step of phone sign-up: it takes a password, checks its format locally and asks
 * PasswordCreatePresenter to set it for the uuid received from the previous screen. On success it
 * starts NicknameCreateActivity with the phone number plus the uuid and password returned by the
 * presenter, and it stays on the back stack itself. Errors and progress come back through the
 * callback methods as toasts and a loading dialog. A layout listener scrolls the title into view
 * while the keyboard is open.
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
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.android.framework.util.BaseUtil;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.callback.PasswordCreateCallback;
import com.ximalaya.ting.himalaya.activity.base.BaseActivity;
import com.ximalaya.ting.himalaya.presenter.PasswordCreatePresenter;
import com.ximalaya.ting.himalaya.utils.InputUtil;
import com.ximalaya.ting.himalaya.utils.SnackbarUtil;
import com.ximalaya.ting.himalaya.utils.StringUtils;

public class PasswordCreateActivity extends BaseActivity<PasswordCreatePresenter> implements PasswordCreateCallback {
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.img_back)
    ImageView mImgBack;
    @BindView(R.id.tv_create_password_hint)
    TextView mTvTitle;
    @BindView(R.id.et_password_input)
    EditText mEtPasswordInput;
    @BindView(R.id.tv_next)
    TextView mBtnNext;
    /**
     * Read from intent extras in initView; mPhoneNum is only forwarded to the nickname screen,
     * while mUUID goes to the presenter.
     */
    private String mPhoneNum;
    private String mUUID;

    @OnClick(R.id.img_back)
    public void onImgBackClicked() {
        finish();
    }

    @OnClick(R.id.ll_outside)
    void onClickOutside() {
        InputUtil.hideSoftInput(mEtPasswordInput);
    }

    @OnClick(R.id.tv_next)
    public void onNextClicked() {
        // The button is enabled for any non-empty text, so the format rule is enforced here by
        // StringUtils.isValidLoginPassword; a failing password shows a toast and nothing is sent.
        if (StringUtils.isValidLoginPassword(mEtPasswordInput.getText().toString())) {
            mPresenter.createPassword(mUUID, mEtPasswordInput.getText().toString());
        } else {
            SnackbarUtil.showToast(this, R.string.toast_incorrect_password_format);
        }
    }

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
        mPhoneNum = getIntent().getStringExtra("key_phone_num");
        mUUID = getIntent().getStringExtra("key_uuid");
        //返回按钮下移状态栏的高度
        ((ViewGroup.MarginLayoutParams) mImgBack.getLayoutParams()).topMargin += BaseUtil.getStatusBarHeight(this);
        // Changing the margin on the existing params does not trigger a new layout by itself, so
        // requestLayout applies the offset.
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

    @Override
    public void onSuccess(String uuid, String password) {
        // The uuid and password passed on come from the presenter's result rather than this
        // screen's fields, under the keys NicknameCreateActivity reads in initView; this activity
        // is not finished, so pressing back on the nickname screen returns here.
        Intent intent = new Intent(this, NicknameCreateActivity.class);
        intent.putExtra("key_phone_num", mPhoneNum);
        intent.putExtra("key_uuid", uuid);
        intent.putExtra("key_login_password", password);
        startActivity(intent);
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        SnackbarUtil.showToast(this, errorMsg);
    }

    private void initEditText() {
        mEtPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // One character is enough to enable next, and clearing the field disables it
                // again; format errors are caught only when next is tapped.
                mBtnNext.setEnabled(!TextUtils.isEmpty(s));
            }
        });
    }

    private void initLayout() {
        mScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Returns when the height changed, so scrolling happens only on layout passes
                // where the scroll view keeps its height.
                if ((oldBottom - oldTop) != (bottom - top)) return; //高度不变时才处理
                // The target offset aligns the title under the back button: a title top of 380, a
                // button top of 48 and padding of 8 give a scroll to 324.
                if (InputUtil.isSoftKeyboardShowing(PasswordCreateActivity.this)) {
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
