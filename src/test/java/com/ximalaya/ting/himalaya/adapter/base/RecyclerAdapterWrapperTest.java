/*
 * Wraps a minimal string adapter in RecyclerAdapterWrapper with two headers and one footer and
 * checks the position mapping: headers take positions 0 and 1, inner rows follow, and the footer
 * comes last. An observer on the wrapper then checks that change and insert notices raised by the
 * inner adapter arrive shifted by the header count. Removing a header lowers the count and moves
 * the footer.
 */
package com.ximalaya.ting.himalaya.adapter.base;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerAdapterWrapperTest {

    /**
     * Smallest concrete BaseRecyclerAdapter: each string is shown in text1 of Android's stock
     * single-line list item, and clicks do nothing.
     */
    static class RowAdapter extends BaseRecyclerAdapter<String> {
        RowAdapter(Context context, List<String> rows) {
            super(context, rows);
        }

        @Override
        protected int getConvertViewId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void convert(CommonRecyclerViewHolder holder, String s, int position) {
            holder.setText(android.R.id.text1, s);
        }

        @Override
        protected void onClick(View view, String s, int position, CommonRecyclerViewHolder holder) {
        }
    }

    @Test
    public void headersComeFirstAndInnerChangesAreShifted() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> rows = new ArrayList<>(Arrays.asList("a", "b", "c"));
        RowAdapter inner = new RowAdapter(context, rows);
        RecyclerAdapterWrapper wrapper = new RecyclerAdapterWrapper(inner);
        View header1 = new View(context);
        View header2 = new View(context);
        View footer = new View(context);
        wrapper.addHeaderView(header1);
        wrapper.addHeaderView(header2);
        wrapper.addFootView(footer);

        assertEquals(2, wrapper.getHeadersCount());
        // Two headers, three rows and one footer give 2 + 3 + 1 = 6 positions.
        assertEquals(6, wrapper.getItemCount());
        FrameLayout parent = new FrameLayout(context);
        // For header and footer types the wrapper's holder wraps the very view that was added, so
        // identity is checked with assertSame.
        assertSame(header1, wrapper.onCreateViewHolder(parent, wrapper.getItemViewType(0)).itemView);
        assertSame(header2, wrapper.onCreateViewHolder(parent, wrapper.getItemViewType(1)).itemView);
        assertSame(footer, wrapper.onCreateViewHolder(parent, wrapper.getItemViewType(5)).itemView);
        RecyclerView.ViewHolder row = wrapper.onCreateViewHolder(parent, wrapper.getItemViewType(3));
        // Position 3 minus two headers is inner index 1, so the bound row shows "b".
        wrapper.onBindViewHolder(row, 3);
        assertEquals("b", ((android.widget.TextView) row.itemView).getText().toString());

        final List<int[]> changes = new ArrayList<>();
        wrapper.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changes.add(new int[]{positionStart, itemCount});
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                changes.add(new int[]{positionStart, itemCount});
            }
        });
        // Inner index 1 plus two headers is reported as position 3; the insert at inner index 3 is
        // reported at 5.
        inner.updateItem(1);
        // The row is added to the shared list before the insert notice, so the counts agree when
        // the notice arrives.
        rows.add("d");
        inner.notifyItemInserted(3);
        assertEquals(2, changes.size());
        assertEquals(3, changes.get(0)[0]); // row 1 is adapter position 3
        assertEquals(5, changes.get(1)[0]);

        // With one header left and four rows, the footer sits at 1 + 4 = 5.
        wrapper.removeHeaderView(header1);
        assertEquals(1, wrapper.getHeadersCount());
        assertTrue(wrapper.isFooterPosition(5));
    }
}
