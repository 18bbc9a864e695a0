/*
 * Feeds a pager from a list of FragmentHolder descriptors. Each page's fragment is created by
 * reflection from the stored class, given its optional args, and remembered through a soft
 * reference on the holder. The lookup methods read these references back by position or by class,
 * so they return null until a page has been created or once its fragment has been collected. Page
 * titles come from the holders, and finishUpdate reports failures instead of crashing outside
 * debug builds.
 */
package com.ximalaya.ting.android.framework.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.tencent.bugly.crashreport.CrashReport;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 普通的继承与FragmentStatePagerAdapter的适配器
 */
public class TabCommonAdapter extends FragmentStatePagerAdapter {
	private List<FragmentHolder> fragList = new ArrayList<FragmentHolder>();
	
    public TabCommonAdapter(FragmentManager fm, List<FragmentHolder> fragList) {
        super(fm);
        // The caller's list is held by reference, so later changes to it change what the adapter
        // reports; a null list makes getCount throw.
        this.fragList = fragList;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment f;
        
        FragmentHolder holder = fragList.get(i);
        if( null != holder.fragment ){
        	try {
				// This needs an accessible no-argument constructor; on any failure the page falls
				// back to an empty Fragment that is never stored in realFragment, so lookups for
				// that page return null.
				f = holder.fragment.newInstance();
				if( null != holder.args ){
					f.setArguments(holder.args);
				}
				holder.realFragment = new SoftReference<Fragment>(f);
			} catch (Exception e) {
				f = new Fragment();
			}
        }else{
        	f = new Fragment();
        }
        return f;
    }

    @Override
    public int getCount() {
        return fragList.size();
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
    	FragmentHolder holder = fragList.get(position);
        return null != holder.title ? holder.title : "";
    }
    
    /**
     * 得到对应的Fragment.
     * 慎用，因为有为null的时候，可能Fragment已被回收.
     */
    public Fragment getFragmentAtPosition(int position){
    	// A position at or past the size gives null, but a negative one reaches fragList.get and
    	// throws.
    	FragmentHolder holder = fragList.size() > position ? fragList.get(position) : null;
    	return null !=holder && null != holder.realFragment ? holder.realFragment.get() : null;
    }
    
    public Fragment getFragment(Class<? extends Fragment> clazz){
    	if( !fragList.isEmpty() ){
	    	for( FragmentHolder holder : fragList ){
	    		// The first holder with a matching class name and a stored reference wins, even if
	    		// its fragment has been collected and get() returns null.
	    		if( holder.fragment.getName().equals(clazz.getName()) && null != holder.realFragment ){
	    			return holder.realFragment.get();
	    		}
	    	}
    	}
    	return null;
    }
    
    public Class getFragmentClassAtPositon(int position){
    	Class cls = null;
    	if( null != fragList && fragList.size() > position ){
    		FragmentHolder h = fragList.get(position);
    		cls = null == h ?  null : h.fragment;
    	}
    	
    	return cls;
    }
    
    @Override
	public void finishUpdate(ViewGroup container) {
    	try {
    		super.finishUpdate(container);
    	} catch (Exception e) {
    		e.printStackTrace();
    		if (ConstantsOpenSdk.isDebug) {
    			// Rethrowing the caught Exception compiles because super.finishUpdate declares no
    			// checked exceptions.
    			throw e;
    		} else {
	    		CrashReport.postCatchedException(e);
    		}
		}
	}
    
    public static class FragmentHolder{
    	public Class<? extends Fragment> fragment;
    	public String title;
    	public Bundle args;
    	public SoftReference<Fragment> realFragment;
    	
    	public FragmentHolder(Class<? extends Fragment> fragment, String title){
    		this.fragment = fragment;
    		this.title = title;
    	}
    	
    	public FragmentHolder(Class<? extends Fragment> fragment, String title, Bundle args){
    		this.fragment = fragment;
    		this.title = title;
    		this.args = args;
    	}
    }

}
