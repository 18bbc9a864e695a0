/*
 * Bottom sheet that lets the user pick a sort direction and, when enabled, one of three
 * order-field values, then reports the choice through a CallbackListener. newInstance packs the
 * initial state into arguments, loadArguments copies it back into fields, and onViewCreated marks
 * the current choices in red with a visible icon. Each row handler calls back with its own row id
 * only when that row differs from the current state, and every handler dismisses the sheet. The
 * listener is supplied separately through showWithListener and is not stored in the arguments.
 */
package com.ximalaya.ting.himalaya.fragment.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.fragment.base.BaseBottomSheetDialogFragment;
import com.ximalaya.ting.himalaya.listener.CallbackListener;

public class SortBottomSheetDialogFragment extends BaseBottomSheetDialogFragment {

    @BindView(R.id.ll_filter)
    LinearLayout mFilterLayout;

    @BindView(R.id.tv_new2old)
    TextView mTvNew2Old;
    @BindView(R.id.tv_old2new)
    TextView mTvOld2New;
    @BindView(R.id.tv_default)
    TextView mTvDefault;
    @BindView(R.id.tv_free)
    TextView mTvFree;
    @BindView(R.id.tv_member)
    TextView mTvMember;

    @BindView(R.id.iv_new2old)
    ImageView mIvNew2Old;
    @BindView(R.id.iv_old2new)
    ImageView mIvOld2New;
    @BindView(R.id.iv_default)
    ImageView mIvDefault;
    @BindView(R.id.iv_free)
    ImageView mIvFree;
    @BindView(R.id.iv_member)
    ImageView mIvMember;

    /**
     * Defaults match the fallbacks in loadArguments, so missing arguments or keys give the same
     * state: filter hidden, orderField 1, isAsc true.
     */
    private boolean supportOrderField = false;
    /**
     * Expected values are 1, 2 and 3, matching the default, free and member rows; any other value
     * marks no order-field row and makes all three order-field taps call back.
     */
    private int orderField = 1;
    /**
     * True means the new-to-old row is the current one: onViewCreated marks it, and onClickNew2Old
     * then skips the callback.
     */
    private boolean isAsc = true;
    private CallbackListener listener;

    @OnClick(R.id.rl_new2old)
    void onClickNew2Old() {
        // Reports only when the direction would change; with isAsc true a tap here just dismisses,
        // while with isAsc false it sends R.id.rl_new2old.
        if (!isAsc) {
            if (listener != null) {
                listener.onHandlerCallBack(R.id.rl_new2old);
            }
        }

        dismiss();
    }

    @OnClick(R.id.rl_old2new)
    void onClickOld2New() {
        if (isAsc) {
            if (listener != null) {
                listener.onHandlerCallBack(R.id.rl_old2new);
            }
        }

        dismiss();
    }

    @OnClick(R.id.rl_default)
    void onClickDefault() {
        // Tapping the already selected row dismisses without a callback; the free and member
        // handlers do the same for 2 and 3.
        if (orderField != 1) {
            if (listener != null) {
                listener.onHandlerCallBack(R.id.rl_default);
            }
        }

        dismiss();
    }

    @OnClick(R.id.rl_free)
    void onClickFree() {
        if (orderField != 2) {
            if (listener != null) {
                listener.onHandlerCallBack(R.id.rl_free);
            }
        }

        dismiss();
    }

    @OnClick(R.id.rl_member)
    void onClickMember() {
        if (orderField != 3) {
            if (listener != null) {
                listener.onHandlerCallBack(R.id.rl_member);
            }
        }

        dismiss();
    }

    @OnClick(R.id.tv_cancel)
    void onClickCancel() {
        dismiss();
    }

    public static SortBottomSheetDialogFragment newInstance(boolean supportOrderField,
                                                            boolean isAsc,
                                                            int orderField) {
        SortBottomSheetDialogFragment fragment = new SortBottomSheetDialogFragment();
        Bundle bundle = new Bundle();
        // These keys must match the ones read in loadArguments.
        bundle.putBoolean("supportOrderField", supportOrderField);
        bundle.putBoolean("isAsc", isAsc);
        bundle.putInt("orderField", orderField);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_sort_fragment;
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When order fields are unsupported, the filter rows are hidden and no order-field row is
        // marked, although the handlers still compare against orderField.
        if (supportOrderField) {
            mFilterLayout.setVisibility(View.VISIBLE);

            // Example: newInstance(true, false, 2) shows the filter and marks Free red with its
            // icon, and the block below marks Old2New because isAsc is false.
            switch (orderField) {
                case 1:
                    mTvDefault.setTextColor(getResources().getColor(R.color.red));
                    mIvDefault.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mTvFree.setTextColor(getResources().getColor(R.color.red));
                    mIvFree.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mTvMember.setTextColor(getResources().getColor(R.color.red));
                    mIvMember.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            mFilterLayout.setVisibility(View.GONE);
        }

        // Exactly one direction row is marked, whatever supportOrderField is.
        if (isAsc) {
            mTvNew2Old.setTextColor(getResources().getColor(R.color.red));
            mIvNew2Old.setVisibility(View.VISIBLE);
        } else {
            mTvOld2New.setTextColor(getResources().getColor(R.color.red));
            mIvOld2New.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void loadArguments() {
        // With no arguments the field initializers stay in effect; this has to run before
        // onViewCreated reads the fields.
        if (getArguments() != null) {
            supportOrderField = getArguments().getBoolean("supportOrderField", false);
            orderField = getArguments().getInt("orderField", 1);
            isAsc = getArguments().getBoolean("isAsc", true);
        }
    }

    public void showWithListener(FragmentManager manager, String tag, CallbackListener listener) {
        // The listener is stored after show(). The handlers null-check it, so a sheet without one,
        // including one recreated from its arguments, only dismisses.
        show(manager, tag);
        this.listener = listener;
    }
}
