/*
 * Pages without end through three reused views for a ViewPager, mapping each page position onto
 * the supplied array by modulo 3.
 */
package com.ximalaya.ting.himalaya.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class LoginImagePagerAdapter extends PagerAdapter {

    private View[] mReusableViews;

    public LoginImagePagerAdapter(View[] reusableViews){
        mReusableViews = reusableViews;
    }

    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages mean swiping practically never reaches an end.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps any position into 0..2, e.g. position 7 gives index 1, so only the first three
        // array entries are used.
        int index = position % 3;
        index = index < 0 ? (index + 3) : index;
        View reusableView = mReusableViews[index];
        // A view can have only one parent, so it is detached from wherever it sits before being
        // added again.
        if(reusableView.getParent() != null){
            ((ViewGroup)reusableView.getParent()).removeView(reusableView);
        }
        container.addView(reusableView);
        return reusableView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) { }
}
