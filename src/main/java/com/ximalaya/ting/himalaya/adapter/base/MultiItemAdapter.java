/*
 * ListView adapter that picks a layout for each position through getLayoutId and binds the row
 * with convert.
 */
package com.ximalaya.ting.himalaya.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 多类型布局的adapter
 */
public abstract class MultiItemAdapter<T> extends CommonAdapter<T> {

    public final static int TYPE_ITEM = -2;
    public final static int TYPE_TITLE = -1;

    public MultiItemAdapter(Context context, List<T> data) {
        // No fixed layout is given; getView asks getLayoutId for each position instead.
        super(context, -1, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T t = mDatas.get(position);
        int itemLayout = getLayoutId(position, t);
        // The layout chosen for this position and item decides which view the holder provides.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, itemLayout, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract int getLayoutId(int position, T data);
}
