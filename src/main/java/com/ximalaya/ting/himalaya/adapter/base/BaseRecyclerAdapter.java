/*
 * Gives RecyclerView a list-backed adapter in which a subclass supplies the row layout, binds each
 * row in convert and reacts to taps in onClick. For several layouts, getItemViewType asks the
 * MultiItemTypeSupport for a row's type and layout id and records the pair, and onCreateViewHolder
 * then inflates the recorded layout. setClickListener captures the item and position at bind time,
 * so rows that register clicks in convert renew them on every bind. A shared tracking model is
 * created on first use.
 */
package com.ximalaya.ting.himalaya.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.evbevo.ting.datatrack.ViewDataModel;

import java.util.List;

/**
 * RecyclerView adapter over a list the caller owns: subclasses give the row layout, bind a row in
 * convert and handle the clicks that setClickListener routes to onClick/onLongClick.
 * Rows may have several layouts, either by overriding getItemViewType/getConvertViewId or by a
 * MultiItemTypeSupport passed in.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewHolder> {

    /**
     * This listener is for callers outside the adapter; each subclass decides in onClick whether
     * to call it, as CustomPopupMenuAdapter does.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);

        void onItemLongClick(View view, T item, int position);
    }

    /**
     * Adds nothing to OnItemClickListener. Both setters store into the same field, so whichever
     * was set last wins.
     */
    public interface IRecycleItemClickListener<T> extends OnItemClickListener<T> {
    }

    protected Context mContext;
    /**
     * This is the caller's list, held by reference. Changes to it show only after a notify call.
     */
    protected List<T> mDatas;
    protected MultiItemTypeSupport mMultiItemTypeSupport;
    protected OnItemClickListener<T> mOnItemClickListener;
    private ViewDataModel mViewDataModel;
    /** view type -> layout id, as the MultiItemTypeSupport answered for the rows seen so far */
    private final SparseIntArray mTypeLayouts = new SparseIntArray();

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        this(context, datas, null);
    }

    public BaseRecyclerAdapter(Context context, List<T> datas, MultiItemTypeSupport multiItemTypeSupport) {
        mContext = context;
        mDatas = datas;
        mMultiItemTypeSupport = multiItemTypeSupport;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getItemViewType(int position) {
        if (mMultiItemTypeSupport != null) {
            T item = mDatas.get(position);
            int viewType = mMultiItemTypeSupport.getItemViewType(position, item);
            // Recording the layout here is what makes onCreateViewHolder work, because
            // RecyclerView asks for a position's view type before it creates a holder of that
            // type. Items sharing a view type must also share a layout id, or the last one asked
            // wins.
            mTypeLayouts.put(viewType, mMultiItemTypeSupport.getLayoutId(position, item));
            return viewType;
        }
        // Without a support every row has type 0, so getConvertViewId(0) falls through to the
        // no-argument getConvertViewId.
        return super.getItemViewType(position);
    }

    @Override
    public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing null as the item view makes get inflate a new row from the layout into parent.
        return CommonRecyclerViewHolder.get(mContext, null, parent, getConvertViewId(viewType));
    }

    @Override
    public void onBindViewHolder(CommonRecyclerViewHolder holder, int position) {
        // This runs each time a holder shows a position, not only once per holder.
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public void onViewAttachedToWindow(CommonRecyclerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        startItemAnimation(holder);
    }

    @Override
    public void onViewDetachedFromWindow(CommonRecyclerViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        stopItemAnimation(holder);
    }

    /** A row came on screen: start what it animates. */
    protected void startItemAnimation(CommonRecyclerViewHolder holder) {
    }

    /** A row left the screen: stop what it animates. */
    protected void stopItemAnimation(CommonRecyclerViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Layout of the rows of this view type: the support's answer, else the single row layout.
     */
    protected int getConvertViewId(int viewType) {
        // indexOfKey guards against a type that was never recorded, for which get would return 0.
        if (mMultiItemTypeSupport != null && mTypeLayouts.indexOfKey(viewType) >= 0) {
            return mTypeLayouts.get(viewType);
        }
        return getConvertViewId();
    }

    /**
     * The row layout of an adapter with one kind of row.
     */
    protected int getConvertViewId() {
        // Subclasses with a single kind of row override this; the base value 0 names no layout.
        return 0;
    }

    protected abstract void convert(CommonRecyclerViewHolder holder, T t, int position);

    protected abstract void onClick(View view, T t, int position, CommonRecyclerViewHolder holder);

    protected boolean onLongClick(View view, T t, int position, CommonRecyclerViewHolder holder) {
        // Returning false leaves the long press unconsumed, so the view's normal long-press
        // handling goes on.
        return false;
    }

    /**
     * Routes clicks and long clicks on view to onClick/onLongClick with this row's item.
     */
    protected void setClickListener(View view, final T t, final CommonRecyclerViewHolder holder, final int position) {
        // When a layout lacks an optional child, getView returns null and nothing is registered.
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // t and position are the values from bind time. If rows move without being bound
                // again, the click still reports the old ones.
                BaseRecyclerAdapter.this.onClick(v, t, position, holder);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return BaseRecyclerAdapter.this.onLongClick(v, t, position, holder);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnRecycleItemClickListener(IRecycleItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public List<T> getData() {
        return mDatas;
    }

    public void setData(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public void updateItem(int position) {
        if (mDatas != null && position >= 0 && position < mDatas.size()) {
            // Out-of-range positions, such as -1 from indexOf, are ignored.
            notifyItemChanged(position);
        }
    }

    public void updateItem(T item) {
        if (mDatas != null) {
            // indexOf matches by equals and finds only the first equal item. An absent item gives
            // -1, which updateItem(int) ignores.
            updateItem(mDatas.indexOf(item));
        }
    }

    public void notifyAllItems() {
        notifyDataSetChanged();
    }

    /**
     * The screen's tracking model; rows clone it. Never null.
     */
    public ViewDataModel getViewDataModel() {
        if (mViewDataModel == null) {
            // Created on first use so callers never get null. setViewDataModel replaces it, and
            // setting null makes the next call create a fresh one.
            mViewDataModel = new ViewDataModel();
        }
        return mViewDataModel;
    }

    public void setViewDataModel(ViewDataModel viewDataModel) {
        mViewDataModel = viewDataModel;
    }
}
