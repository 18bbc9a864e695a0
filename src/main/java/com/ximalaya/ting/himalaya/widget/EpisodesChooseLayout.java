/*
 * Builds a grid of page cells for an episode count and tracks which cell is chosen. setTotalCount
 * is the entry point: it clears every row and cell, makes one TextView per page in rows of
 * COLUMNS, and ends with refreshCells. refreshCells recolors the cells from mSelectedIndex, and
 * setSelectedIndex and taps go through the same refresh. mCells holds the cells in page order, so
 * a cell's list index is its page index.
 */
package com.ximalaya.ting.himalaya.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The page chooser of an album's episode list: one cell per page of {@link #PAGE_SIZE} episodes,
 * labelled with the episode numbers it holds ("1-20", "21-40" ... or, newest first, "45-26" ...),
 * four to a row. Index 0 is the first page; -1 means no page is chosen.
 */
public class EpisodesChooseLayout extends LinearLayout {

    /**
     * Episodes per page; getPageCount and getLabel both divide by it, so changing it changes the
     * cell count and every label.
     */
    public static final int PAGE_SIZE = 20;
    static final int COLUMNS = 4;

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final List<TextView> mCells = new ArrayList<>();
    private int mTotalCount;
    private boolean mAscending = true;
    private int mSelectedIndex = -1;
    private OnItemSelectedListener mListener;

    public EpisodesChooseLayout(Context context) {
        this(context, null);
    }

    public EpisodesChooseLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Rebuilds the cells for total episodes, keeping the chosen page where it still exists. */
    public void setTotalCount(int total, boolean ascending) {
        setTotalCount(total, ascending, mSelectedIndex);
    }

    public void setTotalCount(int total, boolean ascending, int selectedIndex) {
        // A negative total counts as zero, which gives no pages and no rows.
        mTotalCount = Math.max(0, total);
        mAscending = ascending;
        removeAllViews();
        mCells.clear();
        int pages = getPageCount();
        LinearLayout row = null;
        for (int i = 0; i < pages; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Copied into a final local so each click listener keeps its own page index.
            final int index = i;
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // 10dp of vertical padding, converted to pixels by the screen density.
            int padding = (int) (10 * getResources().getDisplayMetrics().density);
            cell.setPadding(0, padding, 0, padding);
            cell.setText(getLabel(i));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(index);
                    if (mListener != null) {
                        mListener.onItemSelected(index);
                    }
                }
            });
            // Width 0 with weight 1 splits each row into COLUMNS equal cells.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mCells.add(cell);
        }
        if (row != null) {
            // fill the last row so the cells keep their width
            for (int i = pages % COLUMNS; i > 0 && i < COLUMNS; i++) {
                // For example, 6 pages leave 2 cells in the last row, so i runs 2 and 3 and two
                // blank views are added. When the pages divide evenly, i starts at 0 and nothing
                // is added.
                row.addView(new View(getContext()), new LayoutParams(0, 1, 1));
            }
        }
        // A chosen index past the new last page becomes -1; for example, index 3 with a total of
        // 45 (3 pages) is dropped.
        mSelectedIndex = selectedIndex < pages ? selectedIndex : -1;
        refreshCells();
    }

    public int getPageCount() {
        // Rounds up: 45 episodes give (45 + 19) / 20 = 3 pages, 40 give exactly 2, and 0 gives 0.
        return (mTotalCount + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /** The episode numbers of page index, e.g. "21-40" (or "30-11" newest first). */
    public String getLabel(int index) {
        int first;
        int last;
        if (mAscending) {
            first = index * PAGE_SIZE + 1;
            // The last page is cut at the total: with 45 episodes, index 2 gives 41 to min(60,
            // 45), so "41-45".
            last = Math.min(first + PAGE_SIZE - 1, mTotalCount);
        } else {
            // Newest first counts down from the total: with 45 episodes, index 0 is "45-26" and
            // index 2 is 5 to max(-14, 1), so "5-1".
            first = mTotalCount - index * PAGE_SIZE;
            last = Math.max(first - PAGE_SIZE + 1, 1);
        }
        return first + "-" + last;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /** Marks the page the list is showing (-1: none), without telling the listener. */
    public void setSelectedIndex(int index) {
        // Out-of-range indices, including any negative one, clear the selection.
        mSelectedIndex = index >= 0 && index < getPageCount() ? index : -1;
        refreshCells();
    }

    /** Marks the page as chosen, as a tap does, without telling the listener. */
    public void selectItem(int index) {
        setSelectedIndex(index);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private void refreshCells() {
        // The colors are read on every refresh; the chosen cell also gets the selected state, for
        // any drawable that keys on it.
        int selectedColor = ContextCompat.getColor(getContext(), R.color.red);
        int normalColor = ContextCompat.getColor(getContext(), R.color.gray_8d8d91);
        for (int i = 0; i < mCells.size(); i++) {
            mCells.get(i).setSelected(i == mSelectedIndex);
            mCells.get(i).setTextColor(i == mSelectedIndex ? selectedColor : normalColor);
        }
    }
}
