/*
 * Tests ManageFragment's page stack under Robolectric. Each test attaches a fresh ManageFragment
 * to a real activity and pushes Page fragments with startFragment. It then flushes the child
 * fragment manager so the pushes take effect, and checks how back presses and edge swipes unwind
 * the stack.
 */
package com.ximalaya.ting.android.framework.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.ximalaya.ting.android.framework.R;
import com.ximalaya.ting.android.framework.view.SlideView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManageFragmentTest {

    /**
     * Minimal concrete page that startFragment can push; its container layout is fra_manage.
     */
    public static class Page extends BaseActivityLikeFragment {
        public Page() {
            super(true, null);
        }

        @Override
        public int getContainerLayoutId() {
            return R.layout.fra_manage;
        }
    }

    /**
     * A second page type, used for the lower entry so the two stacked pages are of different
     * classes.
     */
    public static class PageBelow extends Page {
    }

    /**
     * commitNow attaches the manager at once, so its view exists when this returns and
     * startFragment can be called right after.
     */
    private static ManageFragment addedToAnActivity(ManageFragment manage) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, manage).commitNow();
        return manage;
    }

    @Test
    public void backPastATopPageClearedUnderMemoryPressureClosesThePageBelow() {
        ManageFragment manage = addedToAnActivity(new ManageFragment());
        Page below = new PageBelow();
        manage.startFragment(below);
        manage.startFragment(new Page());
        // Flushing here makes both pages added before the stack is altered below.
        manage.getChildFragmentManager().executePendingTransactions();
        // Empties the top entry (index 1) but keeps index 0, so the back press must reach past the
        // cleared entry to the page below.
        manage.mStacks.get(1).clear();

        assertTrue(manage.onBackPressed());
        manage.getChildFragmentManager().executePendingTransactions();
        assertEquals(0, manage.getStackNum());
        assertFalse(below.isAdded());
    }

    @Test
    public void stackedPageIsSwipeClosableAndBackPopsIt() {
        ManageFragment manage = new ManageFragment();
        // A one-element array lets the lambda set a flag, since it cannot assign a captured local.
        final boolean[] created = new boolean[1];
        // The listener is set before attaching so that the callback fired during creation is seen.
        manage.setManageFragmeStateChange(() -> created[0] = true);
        addedToAnActivity(manage);
        assertTrue(created[0]);
        assertTrue(manage.getView().findViewById(R.id.base_manage_layout) != null);

        Page page = new Page();
        manage.startFragment(page);
        manage.getChildFragmentManager().executePendingTransactions();
        assertTrue(page.isAddFix());
        assertTrue(page.getView() instanceof SlideView);

        // A true result means the manager consumed the back press rather than leaving it to the
        // activity.
        assertTrue(manage.onBackPressed());
        manage.getChildFragmentManager().executePendingTransactions();
        assertEquals(0, manage.getStackNum());
        assertFalse(page.isAddFix());
        assertFalse(page.isAdded());
    }

    @Test
    public void swipeFromTheEdgeOverPlainContentFinishesThePage() {
        ManageFragment manage = addedToAnActivity(new ManageFragment());
        Page page = new Page();
        manage.startFragment(page);
        manage.getChildFragmentManager().executePendingTransactions();
        final boolean[] finished = new boolean[1];
        page.setOnFinishListener(() -> finished[0] = true);

        View slide = page.getView();
        long t = SystemClock.uptimeMillis();
        // The down event lands at x=2, next to the left edge. Two moves carry it to x=300 on the
        // same row over 150 ms before the up event.
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 100, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 100, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 300, 100, 0));
        // The finish listener firing shows the swipe alone closed the page, with no back press.
        assertTrue(finished[0]);
    }
}
