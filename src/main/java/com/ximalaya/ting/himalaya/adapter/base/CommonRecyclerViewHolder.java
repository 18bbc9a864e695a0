/*
 * Wraps a RecyclerView row and memoises findViewById lookups per id, so repeated binds of the same
 * holder skip the tree search. The set methods fetch the child through that cache and return the
 * holder, so calls chain inside an adapter's convert.
 */
package com.ximalaya.ting.himalaya.adapter.base;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * RecyclerView holder that caches child views by id and binds common attributes in one call.
 */
public class CommonRecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private final Context mContext;

    public CommonRecyclerViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
    }

    /**
     * A holder for itemView, or for a new row inflated from layoutId into parent when itemView is
     * null.
     */
    public static CommonRecyclerViewHolder get(Context context, View itemView, ViewGroup parent, int layoutId) {
        if (itemView == null) {
            // attachToRoot is false because RecyclerView adds the row to its parent itself. parent
            // is still passed so the row gets matching layout params.
            itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        return new CommonRecyclerViewHolder(context, itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id is cached as null and so is looked up again on the next call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * Looks the id up inside the given view, not cached.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId, View parent) {
        return (T) parent.findViewById(viewId);
    }

    public View getConvertView() {
        return mConvertView;
    }

    public Context getContext() {
        return mContext;
    }

    public CommonRecyclerViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public CommonRecyclerViewHolder setText(int viewId, @StringRes int textId) {
        TextView tv = getView(viewId);
        tv.setText(textId);
        return this;
    }

    public CommonRecyclerViewHolder setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
        return this;
    }

    public CommonRecyclerViewHolder setImageResource(int viewId, @DrawableRes int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    public CommonRecyclerViewHolder setBackgroundRes(int viewId, @DrawableRes int backgroundRes) {
        getView(viewId).setBackgroundResource(backgroundRes);
        return this;
    }

    public CommonRecyclerViewHolder setVisible(int viewId, boolean visible) {
        // Hiding uses GONE, so the view also gives up its space; INVISIBLE is never used here.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonRecyclerViewHolder setChecked(int viewId, boolean checked) {
        View view = getView(viewId);
        ((Checkable) view).setChecked(checked);
        return this;
    }

    public CommonRecyclerViewHolder setSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }
}
