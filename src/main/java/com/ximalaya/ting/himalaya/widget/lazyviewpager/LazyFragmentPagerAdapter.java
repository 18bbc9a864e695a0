/*
 * Supplies fragments to a ViewPager and batches the changes of one pager update into a single
 * fragment transaction. startUpdate checks the container, instantiateItem and destroyItem queue
 * attach, add or detach steps, setPrimaryItem marks the shown page and adds it if it is a waiting
 * Laziable, and finishUpdate commits the batch. A Laziable fragment made by getItem waits in
 * mLazyItems until setPrimaryItem or addLazyItem adds it, so a fragment is in the map or in the
 * fragment manager, not both. Fragments are found again by a tag built from the container id and
 * the item id.
 */
package com.ximalaya.ting.himalaya.widget.lazyviewpager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment pager adapter whose Laziable pages are added to the fragment manager only when they
 * are first shown (or swiped into view on a LazyViewPager), not when the pager merely keeps them
 * as off-screen neighbours. Other pages behave as in FragmentPagerAdapter: added once, detached
 * when far away, attached again when near.
 */
public abstract class LazyFragmentPagerAdapter extends PagerAdapter {

    /**
     * A page that is added only when it is shown.
     */
    public interface Laziable {
    }

    private final FragmentManager mFragmentManager;
    /**
     * Opened on first need by transaction() and cleared by finishUpdate, so every change made
     * between startUpdate and finishUpdate goes into one commit.
     */
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;
    /** Laziable pages handed to the pager but not added yet, by position */
    private final SparseArray<Fragment> mLazyItems = new SparseArray<>();

    public LazyFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * The page at position, a Fragment.
     */
    protected abstract Object getItem(ViewGroup container, int position);

    public long getItemId(int position) {
        return position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added to the container's id and tagged with it, so a pager without an id
        // can't host them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    private FragmentTransaction transaction() {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        return mCurTransaction;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String name = makeFragmentName(container.getId(), getItemId(position));
        // A fragment with this tag was added earlier and only detached, so it is attached again
        // instead of being created.
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            transaction().attach(fragment);
        } else {
            fragment = (Fragment) getItem(container, position);
            // A new Laziable fragment is only remembered here; it has no view until it is added,
            // so isViewFromObject gives false for it meanwhile.
            if (fragment instanceof Laziable) {
                mLazyItems.put(position, fragment);
            } else {
                transaction().add(container.getId(), fragment, name);
            }
        }
        // Every page except the current primary one starts without menu and user-visible hint;
        // setPrimaryItem turns them on for the shown page.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    /**
     * Adds the Laziable page at position if it is still waiting; true when it was added now.
     * Call between startUpdate and finishUpdate.
     */
    public boolean addLazyItem(ViewGroup container, int position) {
        Fragment fragment = mLazyItems.get(position);
        if (fragment == null) {
            return false;
        }
        // Removed before adding, so a second call for the same position returns false instead of
        // adding the fragment twice.
        mLazyItems.remove(position);
        transaction().add(container.getId(), fragment, makeFragmentName(container.getId(), getItemId(position)));
        return true;
    }

    public boolean isLazyItem(int position) {
        return mLazyItems.get(position) != null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Identity check: only the very fragment waiting at this position is dropped from the map;
        // a fragment that was added is detached and stays in the manager.
        if (mLazyItems.get(position) == fragment) {
            // never added: nothing to detach
            mLazyItems.remove(position);
            return;
        }
        transaction().detach(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Showing a page is what adds a waiting Laziable page; for any other page this returns
        // false and changes nothing.
        addLazyItem(container, position);
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits synchronously, so fragments are in place before the pager looks for their
            // views; allowing state loss means a commit after the activity saved its state does
            // not throw.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    private static String makeFragmentName(int viewId, long id) {
        // The same container id and item id always give the same tag, which is how instantiateItem
        // finds a detached fragment again.
        return "android:switcher:" + viewId + ":" + id;
    }
}
