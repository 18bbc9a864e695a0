/*
 * Feeds a ViewPager a list of fragments with optional titles, and lets pages be inserted, removed
 * or retitled at runtime. Item ids and positions follow each fragment's identity, not its index:
 * getItemId hands out ids through an identity map, and getItemPosition reports a fragment's
 * current index, or POSITION_NONE once it has left the list. The lists passed to the constructor
 * are kept and changed in place, so callers share them with the adapter.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragmentList;
    /**
     * When titles are null, every page title is empty and addFragment, removeFragment and
     * updatePageTitle do nothing.
     */
    private List<String> mTitleList;
    // Item ids follow each fragment. The pages first given keep their positions as ids, so a
    // rebuilt view finds the pages its fragment manager still holds; later pages get new ids.
    private final Map<Fragment, Long> mItemIds = new IdentityHashMap<>();

    public SimpleFragmentPagerAdapter(FragmentManager fragmentManager,
                                      List<Fragment> fragments) {
        this(fragmentManager, fragments, null);
    }

    public SimpleFragmentPagerAdapter(FragmentManager fragmentManager,
                                      List<Fragment> fragments,
                                      List<String> titles) {
        super(fragmentManager);
        mFragmentList = fragments;
        mTitleList = titles;
        // Initial pages take their positions as ids; a null list adds nothing.
        for (int i = 0; fragments != null && i < fragments.size(); i++) {
            mItemIds.put(fragments.get(i), (long) i);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    @Override
    public long getItemId(int position) {
        Fragment fragment = mFragmentList.get(position);
        Long id = mItemIds.get(fragment);
        if (id == null) {
            // Entries are never removed from the map, so with distinct fragments its size is one
            // past the highest id: three initial pages take 0 to 2, and the first page added later
            // gets 3.
            id = (long) mItemIds.size();
            mItemIds.put(fragment, id);
        }
        return id;
    }

    @Override
    public int getItemPosition(Object object) {
        // After notifyDataSetChanged, a fragment no longer in the list gets POSITION_NONE so the
        // pager drops its page, and a fragment that moved reports its new index.
        int index = mFragmentList == null ? -1 : mFragmentList.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles are given, there must be one for each fragment position.
        return mTitleList != null ? mTitleList.get(position) : "";
    }

    /**
     * index may equal the current size, which appends the page; an empty title, a null fragment or
     * an index outside 0..size leaves both lists unchanged.
     */
    public void addFragment(int index, String title, Fragment fragment) {
        if (mFragmentList == null || mTitleList == null
                || TextUtils.isEmpty(title) || fragment == null
                || index < 0 || index > mTitleList.size()) {
            return;
        }
        mTitleList.add(index, title);
        mFragmentList.add(index, fragment);
        // Item ids and positions follow each fragment, so already-created pages move
        // after an insert or removal.
        notifyDataSetChanged();
    }

    public void removeFragment(int index) {
        // An index past the end of either list is ignored; the removed fragment keeps its entry in
        // the id map.
        if (mFragmentList == null || mTitleList == null
                || index >= mFragmentList.size() || index >= mTitleList.size()) {
            return;
        }
        mTitleList.remove(index);
        mFragmentList.remove(index);
        notifyDataSetChanged();
    }

    public void updatePageTitle(int position, String title) {
        if (mTitleList == null) {
            return;
        }
        // The title is replaced in place, and the pager is then notified.
        mTitleList.set(position, title);
        notifyDataSetChanged();
    }
}
