/*
 * A dialog anchored to the bottom of the screen that lists the choices in a serialized
 * CommonDialogModel, with an optional title and a cancel row. newInstance stores the model in the
 * fragment arguments, and getExtraArguments reads it back into mDialogData. onViewCreated then
 * fills the title, the cancel text and the RecyclerView adapter from that field, and closes the
 * dialog when there is nothing to show. Row clicks and the cancel row report to the one listener
 * held in mItemClickListener.
 */
package com.ximalaya.ting.himalaya.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evbevo.ting.base.BaseView;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.CommonBottomDialogAdapter;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.d.CommonBottomDialogPresenter;
import com.ximalaya.ting.himalaya.data.BaseDialogModel;
import com.ximalaya.ting.himalaya.data.CommonDialogModel;
import com.ximalaya.ting.himalaya.fragment.base.BaseDialogFragment;
import com.ximalaya.ting.himalaya.manager.MyLinearLayoutManager;

public class CommonBottomDialogFragment extends BaseDialogFragment<CommonBottomDialogPresenter> implements BaseView {
    public static final String TAG = "CommonBottomDialogFragment";

    /**
     * Bundle key used both by newInstance to store the model and by getExtraArguments to read it
     * back.
     */
    public static final String DATA_TYPE = "DATA_TYPE";
    private CommonDialogModel mDialogData;
    /**
     * Rows get this listener only if it is set before onViewCreated runs, while the cancel row
     * reads it at click time.
     */
    private BaseRecyclerAdapter.OnItemClickListener<BaseDialogModel> mItemClickListener;

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.rv_common)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;

    /**
     * Passing the model through the arguments bundle keeps it with the fragment when Android
     * recreates the fragment through its no-arg constructor.
     */
    public static CommonBottomDialogFragment newInstance(CommonDialogModel bean) {
        CommonBottomDialogFragment dialogFragment = new CommonBottomDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA_TYPE, bean);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    protected void getExtraArguments() {
        // Arguments are null when the fragment was not built by newInstance, so mDialogData stays
        // null and onViewCreated dismisses the dialog.
        if (getArguments() != null) {
            mDialogData = (CommonDialogModel) getArguments().getSerializable(DATA_TYPE);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.layout_common_bottom_dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no model or no list there is nothing to render, so the dialog closes before
        // touching any view, and the state-loss variant does not throw after state is saved.
        if (mDialogData == null || mDialogData.modelList == null) {
            dismissAllowingStateLoss();
            return;
        }

        // A null or empty title hides the header row entirely.
        if (TextUtils.isEmpty(mDialogData.title)) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setText(mDialogData.title);
            mTvTitle.setVisibility(View.VISIBLE);
        }
        // The cancel row keeps its layout text unless bottomText is non-empty.
        if (!TextUtils.isEmpty(mDialogData.bottomText)) {
            mTvCancel.setText(mDialogData.bottomText);
        }
        // The third argument tells the adapter whether a title row is shown above the list.
        CommonBottomDialogAdapter adapter = new CommonBottomDialogAdapter(mContext, mDialogData.modelList, !TextUtils.isEmpty(mDialogData.title));
        if (mItemClickListener != null) {
            adapter.setOnItemClickListener(mItemClickListener);
        }

        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(mContext));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new CommonBottomDialogPresenter(this);
    }

    /**
     * Calling this after the view is created changes only the cancel behaviour, because the
     * adapter already holds the older listener.
     */
    public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener<BaseDialogModel> listener) {
        mItemClickListener = listener;
    }

    @OnClick(R.id.tv_cancel)
    public void onClickCancel() {
        // Cancel is reported to the listener with no item and position -1
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(mTvCancel, null, -1);
        }
        // The dialog closes on cancel even when no listener is set.
        dismissAllowingStateLoss();
    }

}
