/*
 * Runs a bottom sheet's setup hooks in a fixed order: it keeps the context on attach, reads
 * arguments and makes the presenter in onCreate, and inflates, binds, builds views and loads data
 * in onCreateView. Subclasses override only the hooks they need, since all of them are empty. The
 * presenter lives until onDestroy, which destroys it and clears it once.
 */
package com.ximalaya.ting.himalaya.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ximalaya.ting.himalaya.presenter.IPresenter;

/**
 * Base of the sheets that slide up from the bottom: reads its arguments and makes its presenter
 * when created, inflates its layout and binds it, then lets the sheet set up its views.
 */
public abstract class BaseBottomSheetDialogFragment<T extends IPresenter> extends BottomSheetDialogFragment {
    protected T mPresenter;
    protected Context mContext;
    protected View mMainView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as the sheet's context for subclasses.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument hooks run before initPresenter, so a presenter can be built from the values
        // they read.
        readArguments();
        loadArguments();
        getExtraArguments();
        initPresenter();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the dialog attaches the returned view itself.
        mMainView = inflater.inflate(getLayoutId(), container, false);
        // Not unbound when the view goes: dialogs a sheet opens outlive it and still set its views.
        ButterKnife.bind(this, mMainView);
        // Views are set up only after binding, so the bound fields are already filled when
        // initViews and initData run.
        initViews();
        initData();
        return mMainView;
    }

    /**
     * The sheet's layout; by default {@link #getContentViewId()}.
     */
    public int getLayoutId() {
        // A subclass overrides either this or getContentViewId.
        return getContentViewId();
    }

    public int getContentViewId() {
        // The default of 0 names no layout, so every sheet supplies its own.
        return 0;
    }

    protected void readArguments() {
    }

    protected void loadArguments() {
    }

    protected void getExtraArguments() {
    }

    protected void initPresenter() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    /**
     * Runs the action on the main thread, if the sheet is still attached.
     */
    public void runOnUiThread(Runnable action) {
        // When the sheet has no activity, the action is dropped without running.
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and reset make sure the presenter's onDestroy runs only once.
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter = null;
        }
    }
}
