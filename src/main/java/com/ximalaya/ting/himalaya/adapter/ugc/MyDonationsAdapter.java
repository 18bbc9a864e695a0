/*
 * Binds each TradeRecord of the user's donation history into an item_my_donation row. Each row
 * shows when the donation was made, the album cover and title, and the amount with its currency.
 * Rows do nothing on click.
 */
package com.ximalaya.ting.himalaya.adapter.ugc;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.response.reward.TradeRecord;
import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.utils.AmountFormatter;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class MyDonationsAdapter extends BaseRecyclerAdapter<TradeRecord> {

    public MyDonationsAdapter(Context context, List<TradeRecord> dataList) {
        super(context, dataList);
    }

    @Override
    protected int getConvertViewId(int viewType) {
        return R.layout.item_my_donation;
    }

    @Override
    public void convert(CommonRecyclerViewHolder holder, TradeRecord item, int position) {
        // Uses a medium date with a short time in the device's default locale. createTime is read
        // as milliseconds since the epoch, which is what Date(long) takes.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        holder.setText(R.id.tv_donate_time, df.format(new Date(item.getCreateTime())));
        // cover_detail_nor is shown until the album picture has loaded.
        ImageLoader.getInstance().load(item.getAlbumPicUrl())
            .target((ImageView) holder.getView(R.id.iv_cover))
            .placeholder(R.mipmap.cover_detail_nor)
            .display();
        holder.setText(R.id.tv_title, item.getAlbumTitle());
        // Falls back to the currency code when the symbol is null or empty.
        holder.setText(R.id.tv_currency_unit,
                TextUtils.isEmpty(item.getCurrencySymbol()) ? item.getCurrencyCode() : item.getCurrencySymbol());
        holder.setText(R.id.tv_currency_num, AmountFormatter.format(item.getTransformedAmount()));
    }

    @Override
    protected void onClick(View view, TradeRecord item, int position, CommonRecyclerViewHolder holder) {

    }
}
