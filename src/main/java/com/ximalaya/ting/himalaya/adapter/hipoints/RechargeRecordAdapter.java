/*
 * Shows the recharge history as a list, one row per record with its name, the points added with a
 * plus sign, and the recharge time. The time is formatted with a medium date and a short time in
 * the default locale. convert sets no click listeners, and onClick does nothing.
 */
package com.ximalaya.ting.himalaya.adapter.hipoints;

import android.content.Context;
import android.view.View;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.response.hipoints.RechargeRecord;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class RechargeRecordAdapter extends BaseRecyclerAdapter<RechargeRecord> {

    public RechargeRecordAdapter(Context context, List<RechargeRecord> list) {
        super(context, list);
    }

    @Override
    public void convert(CommonRecyclerViewHolder h, RechargeRecord item, int position) {
        h.setText(R.id.tv_name, item.getName());
        // Always prefixed with "+", so an amount of 50 reads "+50".
        h.setText(R.id.tv_amount, "+" + item.getHipointsAmount());
        // The recharge date is treated as milliseconds since the epoch, because it is passed to
        // new Date(long).
        h.setText(R.id.tv_record_time, DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.SHORT
        ).format(new Date(item.getRechargeDate())));
    }

    @Override
    protected int getConvertViewId(int viewType) {
        return R.layout.item_recharge_record;
    }

    @Override
    protected void onClick(View v, RechargeRecord t, int position, CommonRecyclerViewHolder h) {

    }
}
