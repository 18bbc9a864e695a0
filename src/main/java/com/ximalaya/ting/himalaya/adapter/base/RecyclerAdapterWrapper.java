/*
 * Merges header views, an inner adapter's rows and footer views into one adapter. Each position
 * falls into one of three ranges. Headers get view types counted up from one base and footers from
 * another, while inner rows keep the inner adapter's own types at positions with the header count
 * subtracted. Header and footer holders wrap the stored views directly and are never bound, and
 * every other holder call goes to the inner adapter.
 */
package com.ximalaya.ting.himalaya.adapter.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header views before and footer views after the rows of an inner adapter. Adapter
 * positions are headers first, then the inner rows, then the footers; changes the inner adapter
 * reports are passed on shifted by the header count.
 */
public class RecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // View types of headers and footers are these bases plus their index; far from any layout id
    // or small type number an inner adapter uses.
    private static final int BASE_HEADER_TYPE = Integer.MIN_VALUE;
    /**
     * Both bases are far negative and half the int range apart, so header 3 gets MIN_VALUE + 3 and
     * footer 0 gets MIN_VALUE / 2. The two ranges cannot meet for any realistic number of headers.
     */
    private static final int BASE_FOOTER_TYPE = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter mInnerAdapter;
    /**
     * List order is display order. A view appears at most once in each list, because the add
     * methods skip duplicates.
     */
    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFootViews = new ArrayList<>();

    private final RecyclerView.AdapterDataObserver mInnerObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // For example, with two headers, inner rows 0 to 2 changing become wrapper positions 2
            // to 4.
            notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // RecyclerView moves one item at a time
            notifyItemMoved(fromPosition + getHeadersCount(), toPosition + getHeadersCount());
        }
    };

    public RecyclerAdapterWrapper(RecyclerView.Adapter adapter) {
        mInnerAdapter = adapter;
        // The RecyclerView observes only the wrapper, so without this the inner adapter's notify
        // calls would never reach it.
        mInnerAdapter.registerAdapterDataObserver(mInnerObserver);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return mInnerAdapter;
    }

    public void addHeaderView(View view) {
        if (view != null && !mHeaderViews.contains(view)) {
            mHeaderViews.add(view);
            // Any header change shifts every later position, so the whole list is refreshed
            // instead of a range.
            notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View view) {
        if (mHeaderViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public void addFootView(View view) {
        if (view != null && !mFootViews.contains(view)) {
            mFootViews.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeFootView(View view) {
        if (mFootViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public int getHeadersCount() {
        return mHeaderViews.size();
    }

    public int getFootersCount() {
        return mFootViews.size();
    }

    private int getRealItemCount() {
        return mInnerAdapter.getItemCount();
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeadersCount();
    }

    public boolean isFooterPosition(int position) {
        // Counts from the end of the inner rows, so with 2 headers and 5 inner rows every position
        // from 7 up is a footer.
        return position >= getHeadersCount() + getRealItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + getRealItemCount() + getFootersCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers, 5 inner rows and 1 footer: positions 0 and 1 give MIN_VALUE and
        // MIN_VALUE + 1, positions 2 to 6 give the inner types of rows 0 to 4, and position 7
        // gives BASE_FOOTER_TYPE + 0.
        if (isHeaderPosition(position)) {
            return BASE_HEADER_TYPE + position;
        }
        if (isFooterPosition(position)) {
            return BASE_FOOTER_TYPE + position - getHeadersCount() - getRealItemCount();
        }
        return mInnerAdapter.getItemViewType(position - getHeadersCount());
    }

    @Override
    public long getItemId(int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            // Headers and footers have no id. Inner rows take theirs from the inner adapter at the
            // shifted position.
            return RecyclerView.NO_ID;
        }
        return mInnerAdapter.getItemId(position - getHeadersCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These range checks invert getItemViewType. Any type outside both ranges belongs to the
        // inner adapter.
        if (viewType >= BASE_HEADER_TYPE && viewType < BASE_HEADER_TYPE + mHeaderViews.size()) {
            // The stored view itself becomes the row, so each header view backs one holder at a
            // time.
            return new FixedViewHolder(detach(mHeaderViews.get(viewType - BASE_HEADER_TYPE)));
        }
        if (viewType >= BASE_FOOTER_TYPE && viewType < BASE_FOOTER_TYPE + mFootViews.size()) {
            return new FixedViewHolder(detach(mFootViews.get(viewType - BASE_FOOTER_TYPE)));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    /** A header or footer view may still hang in the RecyclerView it was shown in before. */
    private static View detach(View view) {
        // Removing the view first avoids adding a view that still has a parent, which Android
        // refuses with an IllegalStateException.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            // Fixed views are shown as they were given; nothing is bound into them.
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - getHeadersCount());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            // Only holders that the inner adapter created are passed back to it.
            mInnerAdapter.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof FixedViewHolder) {
            // headers and footers take a whole row in a staggered grid
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Only a StaggeredGridLayoutManager's params have a full-span flag; other layout
            // managers are left as they are.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        } else {
            mInnerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            mInnerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The lookup is replaced only if a GridLayoutManager is already set when the adapter is
        // attached.
        if (layoutManager instanceof GridLayoutManager) {
            // headers and footers take a whole row in a grid
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The lookup present at attach time is kept and still answers for the inner rows at
            // their unshifted positions.
            final GridLayoutManager.SpanSizeLookup innerLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, a header takes all 3 spans. With 2 headers, an inner
                    // row at wrapper position 4 asks the inner lookup about position 2.
                    if (isHeaderPosition(position) || isFooterPosition(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return innerLookup != null ? innerLookup.getSpanSize(position - getHeadersCount()) : 1;
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mInnerAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
            // Keeps the holder out of the recycled pool, so each header or footer view stays with
            // the one holder that wraps it.
            setIsRecyclable(false);
        }
    }
}
