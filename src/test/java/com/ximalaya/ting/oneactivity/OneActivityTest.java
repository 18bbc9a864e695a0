/*
 * Tests OneActivity, one activity holding stacks of fragments keyed by integer task tags. Pushes,
 * pops, task switches and result delivery are checked by fragment state after idle() drains the
 * main looper, where the queued transactions run. PageFragment records each onFragmentResult as a
 * request and result code pair and turns off its animations. SecondFragment differs only by class,
 * so findFragmentByClass can tell it apart. Each test starts from a host whose task 0 is rooted at
 * a PageFragment.
 */
package com.ximalaya.ting.oneactivity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OneActivityTest {

    public static class HostActivity extends OneActivity<PageFragment> {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is in place when the base class creates
            // its views.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    public static class PageFragment extends AbstractFragment {
        final List<int[]> results = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public int[] getEnterExitAnimations() {
            // All four values are zero, so no animation runs and each transition completes within
            // one idle.
            return new int[]{0, 0, 0, 0};
        }

        @Override
        protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
            results.add(new int[]{requestCode, resultCode});
        }
    }

    public static class SecondFragment extends PageFragment {
    }

    private HostActivity activity;
    private PageFragment root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        root = new PageFragment();
        // Task 0 gets root as its bottom fragment; idle commits the add.
        activity.addTask(0, root);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushPopDeliversResultToRequester() {
        // Request code 7 travels with the push and comes back to root, paired with the result
        // code, when the pushed fragment finishes.
        root.startFragmentForResult(new FragmentIntent(root, SecondFragment.class), 7);
        idle();
        PageFragment second = activity.getTopFragment();
        assertTrue(second instanceof SecondFragment);
        assertTrue(second.isAdded());
        // The push hides the fragment below rather than removing it, so task 0 now holds two
        // fragments.
        assertTrue(root.isHidden());
        assertEquals(2, activity.getFragments(0, false).size());

        second.setResultCode(Activity.RESULT_OK);
        second.finish();
        idle();

        // Finishing pops second, shows root again and calls root's onFragmentResult exactly once
        // with 7 and RESULT_OK.
        assertSame(root, activity.getTopFragment());
        assertFalse(root.isHidden());
        assertFalse(second.isAdded());
        assertEquals(1, root.results.size());
        assertArrayEquals(new int[]{7, Activity.RESULT_OK}, root.results.get(0));
    }

    @Test
    public void callbackGetsResultArgsAndBackPops() {
        final List<Object[]> received = new ArrayList<>();
        // The activity-level start takes a callback, so the result goes to the callback and not to
        // root.onFragmentResult.
        activity.startFragmentForResult(new FragmentIntent(root, SecondFragment.class), new FragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, Object... data) {
                received.add(new Object[]{resultCode, data});
            }
        });
        idle();
        PageFragment second = activity.getTopFragment();
        // The result code and varargs set here are delivered when the back press pops this
        // fragment.
        second.setResultArgs(Activity.RESULT_OK, 42L, "title");
        activity.onBackPressed();
        idle();

        assertSame(root, activity.getTopFragment());
        assertEquals(1, received.size());
        assertEquals(Activity.RESULT_OK, received.get(0)[0]);
        assertArrayEquals(new Object[]{42L, "title"}, (Object[]) received.get(0)[1]);
        // A plain start asks for no result.
        assertTrue(root.results.isEmpty());
    }

    @Test
    public void tasksKeepTheirOwnStacks() {
        // This start carries no request code.
        root.startFragment(new FragmentIntent(root, SecondFragment.class));
        idle();
        PageFragment other = new PageFragment();
        activity.addTask(1, other);
        // Switching to task 1 hides task 0's top, SecondFragment, and shows task 1's only
        // fragment.
        activity.showTask(1);
        idle();
        assertEquals(1, activity.getCurrentTaskTag());
        assertSame(other, activity.getTopFragment());
        assertTrue(activity.findFragmentByClass(SecondFragment.class).isHidden());

        // Switching back makes SecondFragment the top again and hides task 1's fragment.
        activity.showTask(0);
        idle();
        PageFragment second = activity.findFragmentByClass(SecondFragment.class);
        assertSame(second, activity.getTopFragment());
        assertFalse(second.isHidden());
        assertTrue(other.isHidden());

        // clearTask pops task 0 down to its root: SecondFragment is removed, root is on top, and
        // task 1's fragment is not.
        activity.clearTask(0);
        idle();
        assertSame(root, activity.getTopFragment());
        assertNull(activity.findFragmentByClass(SecondFragment.class));
        assertNotSame(other, activity.getTopFragment());
    }

    /** A task switch or a push in the same pass as the adds still hides the fragments below. */
    @Test
    public void pendingAddsAreHiddenBelowTheNewTop() {
        // With no idle between them, the add and the push, or the two adds and the task switch,
        // run in one pass; the fragment below must still end up hidden.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        PageFragment first = new PageFragment();
        host.addTask(0, first);
        host.startFragment(new SecondFragment());
        idle();
        assertTrue(first.isHidden());

        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        first = new PageFragment();
        PageFragment other = new PageFragment();
        host.addTask(0, first);
        host.addTask(1, other);
        host.showTask(1);
        idle();
        assertTrue(first.isHidden());
        assertFalse(other.isHidden());
    }
}
