/*
 * Holds the caller's list and an inflater built once from the context; subclasses supply getView.
 * A null list is swapped for a new empty ArrayList in both the constructor and setListData, so
 * listData is non-null unless a subclass writes null into the protected field, which getCount and
 * getItem still guard against.
 */
package com.ximalaya.ting.android.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of models that it shows as they are; the list is the caller's, so
 * changes to it show after notifyDataSetChanged.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> listData;
    protected LayoutInflater layoutInflater;

    public AbstractAdapter(Context context, List<T> listData) {
        this.context = context;
        this.listData = listData != null ? listData : new ArrayList<T>();
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing, e.g. position 3 on a three-item
        // list.
        if (listData == null || position < 0 || position >= listData.size()) {
            return null;
        }
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow rows rather than items when the list changes.
        return position;
    }

    public List<T> getListData() {
        return listData;
    }

    public void setListData(List<T> listData) {
        // A null argument shows as zero rows.
        this.listData = listData != null ? listData : new ArrayList<T>();
        notifyDataSetChanged();
    }
}
