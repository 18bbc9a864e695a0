/*
 * Builds each screen in a fixed order: status-bar colour, view binding, onViewBound,
 * initPresenter, then initView. It keeps one reusable loading dialog and a list of registered
 * dialogs, plus the current toolbar action set. onDestroy tears all of these down, together with
 * pending handler messages, the presenter and the view binding. Back presses go to the top
 * fragment first.
 */
package com.ximalaya.ting.himalaya.activity.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseFragment;
import com.ximalaya.ting.himalaya.manager.ToolBarActionBuilder;
import com.ximalaya.ting.himalaya.presenter.IPresenter;
import com.ximalaya.ting.oneactivity.OneActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities. It sets the content view ({@link #getContentViewId()} or
 * {@link #getLayoutId()}), binds the views, makes the presenter ({@link #initPresenter()}) and
 * then calls {@link #initView()}. It hosts the screens' fragment stack, shows a loading dialog
 * on request and dismisses the dialogs it was given when it is destroyed.
 */
public abstract class BaseActivity<P extends IPresenter> extends OneActivity<BaseFragment> {
    protected P mPresenter;
    /**
     * The activity itself, kept for subclasses that need a Context.
     */
    protected Context mContext = this;
    /**
     * A main-thread handler whose pending work onDestroy removes.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private Unbinder mUnbinder;
    private ProgressDialog mLoadingDialog;
    private final List<Dialog> mDialogs = new ArrayList<>();
    private ToolBarActionBuilder mMenuActionBuilder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor();
        // Views are bound only when a layout id is given; with 0, mUnbinder stays null and nothing
        // is unbound.
        if (getLayoutId() > 0) {
            mUnbinder = ButterKnife.bind(this);
        }
        onViewBound();
        initPresenter();
        initView();
    }

    /**
     * The layout of the activity; 0 if it sets none.
     */
    protected int getContentViewId() {
        return 0;
    }

    /**
     * Delegates, so a subclass may override either method.
     */
    @Override
    protected int getLayoutId() {
        return getContentViewId();
    }

    /**
     * Called once the views are bound, before the presenter is made.
     */
    protected void onViewBound() {
    }

    protected void initPresenter() {
    }

    public void initView() {
    }

    @ColorRes
    protected int getStatusBarColorResId() {
        return R.color.colorPrimary;
    }

    private void applyStatusBarColor() {
        // setStatusBarColor exists only from Lollipop on; older versions keep the theme colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, getStatusBarColorResId()));
        }
    }

    // ------------------------------------------------------------ dialogs

    public void showLoadingDialog(CharSequence message) {
        // Skips activities that are finishing.
        if (isFinishing()) {
            return;
        }
        // One dialog is made lazily and reused; it cannot be cancelled by the user.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setIndeterminate(true);
        }
        mLoadingDialog.setMessage(message);
        // On an already visible dialog, only the message changes.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Keeps the dialog so it is dismissed with the activity.
     */
    public void addDialog(Dialog dialog) {
        // Null and already registered dialogs are ignored.
        if (dialog != null && !mDialogs.contains(dialog)) {
            mDialogs.add(dialog);
        }
    }

    public void removeDialog(Dialog dialog) {
        mDialogs.remove(dialog);
    }

    // ------------------------------------------------------------ toolbar actions

    /**
     * The toolbar actions of the screen on top; the previous set is released.
     */
    public void updateMenuActionBuilder(ToolBarActionBuilder builder) {
        // Passing the same builder again does not destroy it.
        if (mMenuActionBuilder != null && mMenuActionBuilder != builder) {
            mMenuActionBuilder.destroy();
        }
        mMenuActionBuilder = builder;
    }

    public ToolBarActionBuilder getMenuActionBuilder() {
        return mMenuActionBuilder;
    }

    // ------------------------------------------------------------ stack

    @Override
    public void onBackPressed() {
        BaseFragment top = getTopFragment();
        // A true return from the top fragment consumes the press.
        if (top != null && top.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        hideLoadingDialog();
        // Iterates over a copy, so a dismiss listener that calls removeDialog cannot break the
        // loop.
        for (Dialog dialog : new ArrayList<>(mDialogs)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        mDialogs.clear();
        if (mMenuActionBuilder != null) {
            mMenuActionBuilder.destroy();
            mMenuActionBuilder = null;
        }
        // Drops queued work, so no posted callback runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        if (mUnbinder != null) {
            // The field is set to null after unbinding because the binding throws when unbound
            // twice.
            mUnbinder.unbind();
            mUnbinder = null;
        }
        super.onDestroy();
    }
}
