/*
 * Builds list rows by inflating a layout once, caching a subclass-built holder as the row's tag,
 * and rebinding that holder each time the row is reused. Subclasses supply the layout id, holder
 * creation, binding and a typed click callback. setClickListener stores position, model and holder
 * as keyed tags on a child view, so the shared onClick(View) can read them back and forward them
 * to the typed onClick.
 */
package com.ximalaya.ting.android.framework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ximalaya.ting.android.framework.R;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

import java.util.List;

public abstract class HolderAdapter<T> extends AbstractAdapter<T> implements View.OnClickListener {

	public HolderAdapter(Context context, List<T> listData) {
		super(context, listData);
	}
	
	public abstract int getConvertViewId();
	
	public abstract BaseViewHolder buildHolder(View findViewById);
	
	public abstract void bindViewDatas(BaseViewHolder holder, T model, int position);
	
	public abstract void onClick(View v, T model, int position, BaseViewHolder holder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(getConvertViewId(), parent,
					false);
			holder = buildHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BaseViewHolder) convertView.getTag();
		}
		
		// A position past getCount throws only in debug builds; otherwise the recycled view is
		// returned unbound and keeps whatever it last showed.
		if (position < getCount()) {
			T model = (T) getItem(position);
			bindViewDatas(holder, model, position);
		} else {
			if (ConstantsOpenSdk.isDebug) {
				throw new RuntimeException(getClass().getName() + " error:getView listData:" + listData + "position:" + position);
			}
		}

		return convertView;
	}
	
	public void updateViewItem(View view, int position) {
		if (view == null || position < 0) {
			return ;
		}
		
		// The view must come from getView so its tag is a holder, and position must be below the
		// list size or listData.get throws.
		BaseViewHolder holder = (BaseViewHolder) view.getTag();
		bindViewDatas(holder, listData.get(position), position);
	}
	
	public void setClickListener(View view , T model, int position, BaseViewHolder holder) {
		if( null != view ){
			view.setOnClickListener(this);
			// Keyed tags sit alongside the plain tag, so a row view can still hold its holder
			// there while also carrying click data.
			view.setTag(R.id.view_holder_position, new Integer(position));
			view.setTag(R.id.view_holder_data, model);
			view.setTag(R.id.view_holder, holder);
		}
	}
	
	public static class BaseViewHolder{
		
	}
	
	@Override
	public void onClick(View v) {
		// A view given this listener without setClickListener has no position tag, so unboxing it
		// throws.
		int position = (Integer)v.getTag(R.id.view_holder_position);
		T model = (T) v.getTag(R.id.view_holder_data);
		BaseViewHolder holder = (BaseViewHolder)v.getTag(R.id.view_holder);
		onClick(v, model, position, holder);

	}

	protected void showToast(String text) {
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
