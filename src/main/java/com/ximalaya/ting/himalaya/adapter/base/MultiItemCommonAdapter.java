/*
 * ListView adapter that hands the layout choice, the view type and the type count to a required
 * MultiItemTypeSupport, passing it both the position and the data item. getView resolves the
 * layout for the position, gets a ViewHolder for it and passes the holder to convert.
 */
package com.ximalaya.ting.himalaya.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 多类型布局的adapter，布局由MultiItemTypeSupport决定
 */
public abstract class MultiItemCommonAdapter<T> extends CommonAdapter<T> {

    protected MultiItemTypeSupport mMultiItemTypeSupport;

    public MultiItemCommonAdapter(Context context, List<T> datas, MultiItemTypeSupport multiItemTypeSupport) {
        super(context, -1, datas);
        // The support object is required, and a null one fails here at once with
        // IllegalArgumentException.
        mMultiItemTypeSupport = multiItemTypeSupport;
        if (mMultiItemTypeSupport == null) {
            throw new IllegalArgumentException("the mMultiItemTypeSupport can not be null.");
        }
    }

    @Override
    public int getViewTypeCount() {
        return mMultiItemTypeSupport != null ? mMultiItemTypeSupport.getViewTypeCount() : super
                .getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mMultiItemTypeSupport != null ? mMultiItemTypeSupport.getItemViewType(position,
                mDatas.get(position)) : super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mMultiItemTypeSupport == null) {
            return super.getView(position, convertView, parent);
        }
        int layoutId = mMultiItemTypeSupport.getLayoutId(position, mDatas.get(position));
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView,
                parent, layoutId, position);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }
}
