/*
 * Shows a selectable list of countries, each row with a flag image, a display name and a checkbox
 * that mirrors the country's selected flag. Taps are only forwarded to the item click listener
 * registered on the base adapter, and the adapter never changes selection itself, so a checkbox
 * changes only after the Country is updated and the row is bound again.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ximalaya.ting.image.ImageLoader;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.data.item.Country;
import com.ximalaya.ting.himalaya.utils.LocationUtils;

import java.util.List;

public class SortAdapter extends BaseRecyclerAdapter<Country> {

  public SortAdapter(Context context, List<Country> data) {
    super(context, data);
  }

  @Override
  public void convert(CommonRecyclerViewHolder holder, Country country, final int position) {
    //设置国旗
    ImageLoader.get().load(country.getNationalFlagPath())
        .tag(this)
        .error(R.mipmap.cover_detail_nor)
        .placeholder(R.mipmap.cover_detail_nor)
        .into((ImageView) holder.getView(R.id.iv_head_icon))
        .start();

    //设置名字
    String name = LocationUtils.getDisplayCountryName(country.getId(),
        country.getDisplayName());
    // The shown name comes from LocationUtils, which is given both the country id and its display
    // name.
    holder.setText(R.id.tv_name, name);

    // The checkbox is set from the model on every bind, so a reused row never keeps the previous
    // country's check state.
    boolean selected = country.isSelected();
    ((CheckBox) holder.getView(R.id.checkbox)).setChecked(selected);

    setClickListener(holder.getConvertView(), country, holder, position);
  }

  @Override
  protected void onClick(View view, Country country, int position, CommonRecyclerViewHolder holder) {
    // When no listener is registered, taps are ignored.
    if (mOnItemClickListener != null) {
      mOnItemClickListener.onItemClick(view, country, position);
    }
  }

  @Override
  protected int getConvertViewId(int viewType) {
    // Every row uses the same layout.
    return R.layout.item_sort_list;
  }
}
