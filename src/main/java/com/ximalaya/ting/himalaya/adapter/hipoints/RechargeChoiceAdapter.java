/*
 * Shows purchasable point bundles as a list in which at most one row is selected, for the recharge
 * dialog to read. Each row shows the amount, the price with the currency symbol the dialog
 * supplies, and a gift line only when the gift is above zero. The selection is kept as one index,
 * and a tap moves or clears it and refreshes only the rows that changed.
 */
package com.ximalaya.ting.himalaya.adapter.hipoints;

import android.support.annotation.NonNull;
import android.view.View;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeProduct;
import com.ximalaya.ting.himalaya.fragment.dialog.RechargeDialogFragment;

import java.math.BigDecimal;
import java.util.List;

public class RechargeChoiceAdapter extends BaseRecyclerAdapter<RechargeProduct> {

    /**
     * Index of the selected row, or -1 when nothing is selected; read by the dialog through
     * getSelectedIndex.
     */
    private int mSelectedIndex = -1;

    private RechargeDialogFragment mFragment;

    public RechargeChoiceAdapter(@NonNull RechargeDialogFragment fragment, List<RechargeProduct> rechargeProducts) {
        super(fragment.getContext(), rechargeProducts);
        this.mFragment = fragment;
    }

    @Override
    public void convert(CommonRecyclerViewHolder h, RechargeProduct item, int position) {
        h.setText(R.id.tv_paid_amount, String.valueOf(item.getAmount()));
        h.setText(R.id.tv_currency_num, mFragment.getCurrencySymbol(item.getSkuDetail())
                + RechargeDialogFragment.formatPrice(item.getSkuDetail()));
        // BigDecimal.compareTo ignores scale, so a gift of 0.00 also hides the gift line.
        if (item.getGiftAmount().compareTo(BigDecimal.valueOf(0L)) > 0) {
            h.setVisible(R.id.ll_free_amount, true);
            h.setText(R.id.tv_free_amount, mContext.getString(R.string.hipoints_gift_amount,
                    String.valueOf(item.getGiftAmount())));
        } else {
            h.setVisible(R.id.ll_free_amount, false);
        }
        boolean selected = position == mSelectedIndex;
        h.getConvertView().setSelected(selected);

        setClickListener(h.getConvertView(), item, h, position);
    }

    @Override
    protected void onClick(View v, RechargeProduct t, int position, CommonRecyclerViewHolder h) {
        // Three cases: with no selection the tapped row is selected; tapping the selected row
        // clears it; tapping another row moves the selection. For example, going from 2 to 5
        // refreshes row 2 and then row 5.
        if (mSelectedIndex == -1) {
            mSelectedIndex = position;
            updateItem(mSelectedIndex);
        } else if (mSelectedIndex == position) {
            mSelectedIndex = -1;
            updateItem(position);
        } else {
            int previous = mSelectedIndex;
            mSelectedIndex = position;
            updateItem(previous);
            updateItem(mSelectedIndex);
        }
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    @Override
    protected int getConvertViewId(int position) {
        return R.layout.item_recharge_choice;
    }
}
