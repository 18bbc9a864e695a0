/*
 * Runs a centred dialog's lifecycle: it reads arguments and makes the presenter in onCreate,
 * inflates and binds the layout in onCreateView, and sizes and places the window in onStart. The
 * bindings last as long as the view, and the presenter lasts as long as the fragment. Subclasses
 * change the placement only through the gravity, width and height getters.
 */
package com.ximalaya.ting.himalaya.fragment.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ximalaya.ting.himalaya.presenter.IPresenter;

/**
 * Base of the app's dialogs: reads its arguments and makes its presenter when created, inflates
 * {@link #getContentViewId()} and binds it, and places the window by {@link #getGravity()},
 * {@link #getWidth()} and {@link #getHeight()}.
 */
public abstract class BaseDialogFragment<T extends IPresenter> extends DialogFragment {
    protected T mPresenter;
    protected Context mContext;
    protected View mMainView;
    /**
     * Kept from bind so onDestroyView can release the bound views.
     */
    private Unbinder mUnbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A style of 0 keeps the default dialog theme and only removes the title bar.
        setStyle(STYLE_NO_TITLE, 0);
        // Arguments are read before initPresenter, so the presenter can use them.
        getExtraArguments();
        initPresenter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mMainView = inflater.inflate(getContentViewId(), container, false);
        // bindView and initView run after binding, so bound fields are already set.
        mUnbinder = ButterKnife.bind(this, mMainView);
        bindView(mMainView);
        initView();
        return mMainView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog or its window can be missing, and then the window is left unchanged.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // A transparent background lets the layout's own shape and corners show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window is resized on every start. By default it is centred, as wide as the
            // screen and as tall as its content.
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = getGravity();
            params.width = getWidth();
            params.height = getHeight();
            window.setAttributes(params);
        }
    }

    public abstract int getContentViewId();

    protected void getExtraArguments() {
    }

    protected void initPresenter() {
    }

    /**
     * The content view was inflated and bound.
     */
    public void bindView(View view) {
    }

    public void initView() {
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public View findViewById(int id) {
        // Returns null until onCreateView has inflated the layout.
        return mMainView == null ? null : mMainView.findViewById(id);
    }

    public String getStringSafe(@StringRes int resId) {
        // Falls back to the context saved in onAttach, which stays set after the fragment is
        // detached.
        return (getContext() != null ? getContext() : mContext).getString(resId);
    }

    public String getStringSafe(@StringRes int resId, Object... formatArgs) {
        return (getContext() != null ? getContext() : mContext).getString(resId, formatArgs);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check covers a dialog whose view was never created, and the reset keeps a second
        // call from unbinding again.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed once and then cleared, after the dialog itself.
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter = null;
        }
    }
}
