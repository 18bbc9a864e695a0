/*
 * Shows a list of purchasable SkuDetails as donation amounts and lets the user pick at most one.
 * Each row takes its currency unit and number from DonateFragment. Rows alternate between two view
 * types by position parity, so even and odd positions get mirrored horizontal margins. A click
 * toggles or moves the single selection held in mSelectedIndex, passes each row whose state
 * changed to updateItem, and reports the new index to the fragment, which can also read it through
 * getSelectedIndex.
 */
package com.ximalaya.ting.himalaya.adapter.ugc;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.evbevo.ting.base.DensityUtils;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.fragment.ugc.DonateFragment;
import com.ximalaya.ting.iab.SkuDetails;

import java.util.List;

public class DonateChoiceAdapter extends BaseRecyclerAdapter<SkuDetails> {

    private static final int BORDER_MARDIN = DensityUtils.dp2px(25.0F);
    private static final int MIDDLE_MARGIN = DensityUtils.dp2px(10.0F);
    private DonateFragment mFragment;
    /**
     * Adapter position of the chosen row, or -1 when nothing is chosen; it starts at -1, so a new
     * list has no selection.
     */
    private int mSelectedIndex;

    public DonateChoiceAdapter(@NonNull DonateFragment fragment, List<SkuDetails> dataList) {
        super(fragment.getContext(), dataList);
        mFragment = fragment;
        mSelectedIndex = -1;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, SkuDetails item, int position) {
        holder.setText(R.id.tv_currency_unit, mFragment.getCurrencyUnit(item));
        holder.setText(R.id.tv_currency_num, mFragment.getCurrencyNum(item));
        // Selection is worked out from the position on every bind, so a recycled view gets the
        // right state. The container, both texts and the check icon all follow this one flag.
        boolean selected = position == mSelectedIndex;
        holder.setSelected(R.id.rl_main, selected);
        holder.setSelected(R.id.tv_currency_unit, selected);
        holder.setSelected(R.id.tv_currency_num, selected);
        holder.setVisible(R.id.iv_check, selected);
        setClickListener(holder.getConvertView(), item, holder, position);
    }

    @Override
    protected int getConvertViewId(int viewType) {
        return R.layout.item_donate_choice;
    }

    @Override
    public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonRecyclerViewHolder holder = super.onCreateViewHolder(parent, viewType);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.getConvertView()
            .getLayoutParams();
        int start, end;
        // View type 0 (even positions) gets 25dp on the left and 10dp on the right, and type 1
        // (odd positions) gets the reverse; for example, position 3 has 10dp left and 25dp right.
        if (viewType == 0) {
            start = BORDER_MARDIN;
            end = MIDDLE_MARGIN;
        } else {
            start = MIDDLE_MARGIN;
            end = BORDER_MARDIN;
        }
        lp.leftMargin = start;
        lp.rightMargin = end;
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    protected void onClick(View view, SkuDetails item, int position, CommonRecyclerViewHolder holder) {
        // There are three cases. With nothing selected, this row becomes selected. Tapping the
        // selected row clears the selection to -1. Tapping another row moves the selection and
        // refreshes both rows; for example, going from 2 to 5 refreshes 2 and then 5.
        if (mSelectedIndex == -1) {
            mSelectedIndex = position;
            updateItem(position);
        } else if (mSelectedIndex == position) {
            mSelectedIndex = -1;
            updateItem(position);
        } else {
            int lastIndex = mSelectedIndex;
            mSelectedIndex = position;
            updateItem(lastIndex);
            updateItem(position);
        }
        // The fragment is told after every click, including when the result is -1.
        mFragment.onSelectionChanged(mSelectedIndex);
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }
}
