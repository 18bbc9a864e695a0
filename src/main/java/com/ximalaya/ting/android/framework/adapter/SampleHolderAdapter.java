/*
 * Shows a list of strings in the platform activity_list_item layout, writing each string into its
 * text1 view and registering that view for clicks through the base adapter, whose typed click
 * callback here does nothing.
 */
package com.ximalaya.ting.android.framework.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class SampleHolderAdapter extends HolderAdapter<String>{

	public SampleHolderAdapter(Context context, List<String> listData) {
		super(context, listData);
	}

	@Override
	public int getConvertViewId() {
		return android.R.layout.activity_list_item;
	}

	@Override
	public BaseViewHolder buildHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.tv = (TextView) view.findViewById(android.R.id.text1);
		
		return holder;
	}

	@Override
	public void bindViewDatas(BaseViewHolder viewHolder, String model, int position) {
		ViewHolder holder = (ViewHolder) viewHolder;
		
		// Tags are rewritten on every bind, so a recycled row reports its current item when
		// clicked.
		setClickListener(holder.tv, model, position, holder);
		
		holder.tv.setText(model);
	}

	@Override
	public void onClick(View v, String model, int position, BaseViewHolder holder) {
	}
	
	private static class ViewHolder extends BaseViewHolder{
		TextView tv;
	}

}
