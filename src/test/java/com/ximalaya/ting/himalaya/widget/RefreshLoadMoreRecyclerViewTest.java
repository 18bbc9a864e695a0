/*
 * Tests the load cycle of RefreshLoadMoreRecyclerView over a simple string adapter whose list,
 * mRows, the view fills as loads succeed. performRefresh starts a refresh and notifyLoadSuccess or
 * notifyLoadError ends it. Scrolling to the end of a laid-out list asks for the next page through
 * the LoadNextPageListener, counted in mNextPages. Empty and error states show a page in the
 * footer view, whose visible title pageTitle reads. setUp builds a new activity, list and
 * listeners for each test.
 */
package com.ximalaya.ting.himalaya.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.adapter.base.BaseRecyclerAdapter;
import com.ximalaya.ting.himalaya.adapter.base.CommonRecyclerViewHolder;
import com.ximalaya.ting.himalaya.adapter.base.RecyclerAdapterWrapper;
import com.ximalaya.ting.himalaya.data.EmptyPageProperty;
import com.ximalaya.ting.himalaya.listener.LoadNextPageListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshLoadMoreRecyclerViewTest {

    private RefreshLoadMoreRecyclerView mList;
    /**
     * The backing list is shared with the adapter. The view appends rows to it or replaces them,
     * so the tests assert on it directly.
     */
    private final List<String> mRows = new ArrayList<>();
    /**
     * Counts calls of the refresh listener set in setUp.
     */
    private int mRefreshes;
    /**
     * Counts next-page requests; a second request while one runs would show up here.
     */
    private int mNextPages;

    /**
     * A minimal adapter with one text row per string in the built-in simple_list_item_1 layout;
     * clicks do nothing.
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

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mList = new RefreshLoadMoreRecyclerView(activity);
        // The fixed 480x400 size makes a page of 20 rows taller than the list, so scrolling has an
        // end to reach.
        activity.setContentView(mList, new ViewGroup.LayoutParams(480, 400));
        mList.setAdapter(new RowAdapter(activity, mRows));
        // Refreshes are counted through this listener and next pages through onLoadNextPage below;
        // the page listener's own onRefresh is left empty.
        mList.setOnRefreshListener(() -> mRefreshes++);
        mList.setOnLoadNextPageListener(new LoadNextPageListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadNextPage() {
                mNextPages++;
            }
        });
    }

    /**
     * Builds rows from "row from" up to "row from+count-1"; for example, page(20, 5) gives row 20
     * to row 24.
     */
    private static List<String> page(int from, int count) {
        List<String> rows = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            rows.add("row " + i);
        }
        return rows;
    }

    /**
     * An explicit measure and layout give the list child views at its fixed size. The large scroll
     * then reaches the last row and the footer.
     */
    private void layoutAndScrollToEnd() {
        mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 480, 400);
        mList.scrollBy(0, 100000);
    }

    /**
     * Returns null when the footer has no title view or the title is hidden, so null means no
     * empty or error page is showing.
     */
    private String pageTitle() {
        FrameLayout footer = (FrameLayout) mList.getFooterView();
        TextView title = (TextView) footer.findViewById(R.id.tv_refresh_empty_title);
        return title == null || title.getVisibility() != View.VISIBLE ? null : title.getText().toString();
    }

    @Test
    public void refreshThenPagesAppendUntilNoMore() {
        mList.performRefresh(false);
        assertEquals(1, mRefreshes);
        assertTrue(mList.isLoading());
        assertEquals(RefreshLoadMoreRecyclerView.LOAD_TYPE_REFRESH, mList.getCurrentLoadType());
        // true says more pages exist, which keeps next-page loading enabled.
        mList.notifyLoadSuccess(page(0, 20), true);
        assertFalse(mList.isLoading());
        assertEquals(20, mRows.size());
        // The adapter is wrapped, and the wrapper adds one footer item after the 20 rows.
        assertEquals(21, mList.getAdapter().getItemCount()); // rows + the paging footer

        layoutAndScrollToEnd();
        // Reaching the end while more pages exist sends exactly one next-page request and switches
        // the load type to next page.
        assertEquals(1, mNextPages);
        assertEquals(RefreshLoadMoreRecyclerView.LOAD_TYPE_NEXT_PAGE, mList.getCurrentLoadType());
        // no second request while one runs
        mList.scrollBy(0, -50);
        mList.scrollBy(0, 100000);
        assertEquals(1, mNextPages);

        // A next-page success appends the rows after the existing 20. false marks the last page,
        // so scrolling to the end afterwards asks for nothing.
        mList.notifyLoadSuccess(page(20, 5), false);
        assertEquals(25, mRows.size());
        assertEquals("row 20", mRows.get(20));
        assertFalse(mList.hasMoreNext());
        layoutAndScrollToEnd();
        assertEquals(1, mNextPages);

        // a refresh replaces the rows
        mList.performRefresh(false);
        // The load type is refresh again, so these 3 rows replace the 25.
        mList.notifyLoadSuccess(page(100, 3), true);
        assertEquals(3, mRows.size());
        assertEquals("row 100", mRows.get(0));
    }

    @Test
    public void failedPageKeepsRowsAndIsAskedForAgain() {
        mList.performRefresh(false);
        mList.notifyLoadSuccess(page(0, 20), true);
        layoutAndScrollToEnd();
        // A failed next page keeps the 20 rows and shows no error page in the footer. hasMoreNext
        // stays true, so scrolling back to the end asks again and the count reaches 2.
        mList.notifyLoadError(-1);
        assertEquals(20, mRows.size());
        assertEquals(null, pageTitle());
        assertTrue(mList.hasMoreNext());
        mList.scrollBy(0, -50);
        mList.scrollBy(0, 100000);
        assertEquals(2, mNextPages);
    }

    @Test
    public void emptyAndErrorPages() {
        final int[] clicks = new int[1];
        // The empty page takes its text from NO_FAVORITES and shows a button wired to this
        // listener.
        mList.setNoContentPageProperty(EmptyPageProperty.NO_FAVORITES);
        mList.setNoContentButtonClickListener(v -> clicks[0]++);
        Context context = mList.getContext();

        mList.performRefresh(false);
        // After a new refresh each time, code -1 shows the no-network text and code 500 the
        // server-error text.
        mList.notifyLoadError(-1);
        assertEquals(context.getString(R.string.hint_no_network_connection), pageTitle());

        mList.performRefresh(false);
        mList.notifyLoadError(500);
        assertEquals(context.getString(R.string.hint_internal_server_error), pageTitle());

        mList.performRefresh(false);
        // The one-argument notifyLoadSuccess with an empty list shows the empty page chosen above,
        // with its button visible.
        mList.notifyLoadSuccess(new ArrayList<String>());
        assertEquals(context.getString(R.string.hint_no_favorites), pageTitle());
        View button = mList.getFooterView().findViewById(R.id.tv_refresh_empty_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(1, clicks[0]);

        // rows take the page's place
        mList.performRefresh(false);
        // Two rows take the empty page's place, so no title is visible.
        mList.notifyLoadSuccess(page(0, 2));
        assertEquals(null, pageTitle());
    }

    @Test
    public void rowsTheScreenAddsItselfTakeTheEmptyPagesPlace() {
        mList.performRefresh(false);
        mList.notifyLoadSuccess(new ArrayList<String>());
        // No empty-page property is set in this test, so the empty page uses hint_no_content.
        String empty = mList.getContext().getString(R.string.hint_no_content);
        assertEquals(empty, pageTitle());

        // as a comment just sent is put at the top of an empty comment list
        RecyclerView.Adapter rows = ((RecyclerAdapterWrapper) mList.getAdapter()).getInnerAdapter();
        mRows.add(0, "row 0");
        rows.notifyDataSetChanged();
        assertEquals(null, pageTitle());

        mRows.remove(0);
        rows.notifyItemRemoved(0);
        assertEquals(empty, pageTitle());
    }
}
