/*
 * Switches the activity's three bottom tabs, home, library and account, each a fragment in
 * R.id.fragment_container tagged with String.valueOf of its tab id. showFragment works in one of
 * two modes: replace, where a new instance takes the container on each switch, or hide-and-show,
 * where all tab fragments are hidden and the chosen one is added once and shown afterwards. The
 * isAdd flags record additions in hide-and-show mode; replace mode and removeFragmentByTrimMemory
 * clear them. mCurFragment and current_tab record the last tab shown, which
 * removeFragmentByTrimMemory keeps while removing the others.
 */
package com.ximalaya.ting.himalaya.manager;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.manager.XDCSCollectUtil;
import com.ximalaya.ting.android.framework.util.ViewUtil;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.activity.MainActivity;
import com.ximalaya.ting.himalaya.fragment.AccountFragment;
import com.ximalaya.ting.himalaya.fragment.HomeFragment;
import com.ximalaya.ting.himalaya.fragment.LibraryListFragment;

public class TabFragmentManager {

    /**
     * Owning activity; its support FragmentManager holds the tab fragments and its lifecycle state
     * gates every switch.
     */
    private MainActivity mainActivity;

    private static final String TAG = "TabFragmentManagerTAG";

    /**
     * 推荐HomeFragment是否已经添加
     **/
    private boolean isAddRecommendFra = false;
    /**
     * LibraryListFragment是否已经添加
     **/
    private boolean isAddLibraryFra = false;
    /**
     * AccountFragment是否已经添加
     **/
    private boolean isAddAccountFra = false;

    /**
     * Bundle key whose boolean, when present, overrides the low-memory default for choosing
     * replace mode.
     */
    public static final String TAB_SHALL_REPLACE = "tab_show_replace";

    /**
     * Set on every switch to one of the three tabs; can be null when that switch finds no fragment
     * to show.
     */
    private Fragment mCurFragment = null;
    /**
     * Tab ids are the radio button resource ids; their string form is also each fragment's tag.
     */
    public static final int TAB_HOME = R.id.rb_tab_home;
    public static final int TAB_LIBRARY = R.id.rb_tab_library;
    public static final int TAB_ACCOUNT = R.id.rb_tab_account;
    /**
     * 当前显示的tab
     **/
    private int current_tab = -1;

    /**
     * tabId
     **/
    private int tabId = -1;

    private boolean changeTabFragment;

    public TabFragmentManager(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * 点击切换tab
     *
     * @param tabId
     */
    public void showFragment(int tabId, Object obj) {
        this.tabId = tabId;
        Logger.i(TAG, "tabfragmentmanager startfragment " + tabId);
        // No switch once the activity is finishing or, from API 17 on, destroyed; tabId is still
        // recorded.
        if (mainActivity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mainActivity.isDestroyed()) {
            return;
        }
        // Only -1 is rejected here; any other id not among the three tabs still hides every tab
        // fragment, sets current_tab and commits.
        if (tabId == -1) {
            return;
        }

        Bundle curTabData = null;

        // A non-Bundle obj is ignored; a Bundle passed in is used directly, so the key added below
        // also lands in the caller's Bundle.
        if (obj != null && obj instanceof Bundle) {
            curTabData = (Bundle) obj;
        } else {
            curTabData = new Bundle();
        }
        // Replace mode is the default on low-memory devices; TAB_SHALL_REPLACE in the Bundle
        // overrides it either way.
        boolean isShallReplace2Show = MainActivity.isLowMemoryDevice;
        if (curTabData.containsKey(TAB_SHALL_REPLACE)) {
            isShallReplace2Show = curTabData.getBoolean(TAB_SHALL_REPLACE);
        }

        // 埋点数据
        View contentView = ViewUtil.getContentView(mainActivity.getWindow());
        // The analytics data read from the content view reaches the new fragment inside the
        // arguments set below.
        curTabData.putString("xdcs_data_bundle", XDCSCollectUtil.getXDCSDataFromView(contentView));

        FragmentManager fm = mainActivity.getSupportFragmentManager();
        // Looking up by tag also finds fragments the FragmentManager restored after the activity
        // was recreated.
        HomeFragment homeFragment = (HomeFragment) fm.findFragmentByTag(String.valueOf(TAB_HOME));
        LibraryListFragment libraryFragment = (LibraryListFragment) fm.findFragmentByTag(String.valueOf(TAB_LIBRARY));
        AccountFragment accountFragment = (AccountFragment) fm.findFragmentByTag(String.valueOf(TAB_ACCOUNT));

        FragmentTransaction transaction = fm.beginTransaction();
        // 隐藏fragment
        if (!isShallReplace2Show) {
            if (homeFragment != null) {
                transaction.hide(homeFragment);
            }
            if (libraryFragment != null) {
                transaction.hide(libraryFragment);
            }
            if (accountFragment != null) {
                transaction.hide(accountFragment);
            }
        } else {
            // Replace mode swaps the container's content, so the added flags no longer hold and
            // are cleared for a later hide-and-show switch.
            this.resetTabFragment();
        }
        changeTabFragment = true;
        if (tabId == TAB_HOME) {
            if (isShallReplace2Show) {
                // 添加HomeFragment
                try {
                    homeFragment = HomeFragment
                            .newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replace mode always builds a new instance; if that fails nothing is committed
                // and the current tab stays.
                if (homeFragment == null) {
                    return;
                }
                homeFragment.setArguments(curTabData);
                transaction.replace(R.id.fragment_container,
                        homeFragment, String.valueOf(TAB_HOME));
            } else {
                // Adds only when no fragment holds the tag and the flag is clear; if the flag is
                // set yet the lookup finds nothing, neither branch adds or shows and mCurFragment
                // becomes null.
                if (homeFragment == null && !isAddRecommendFra) {
                    // 添加HomeFragment
                    try {
                        homeFragment = HomeFragment
                                .newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning here skips the commit, so the hides queued above are dropped and
                    // current_tab and mCurFragment keep their old values.
                    if (homeFragment == null) {
                        return;
                    }
                    isAddRecommendFra = true;
                    homeFragment.setArguments(curTabData);
                    transaction.add(R.id.fragment_container,
                            homeFragment, String.valueOf(TAB_HOME));
                } else {
                    if (homeFragment != null) {
                        transaction.show(homeFragment);
                        // Besides show(), the root view is set VISIBLE directly whenever it is
                        // anything else.
                        if (homeFragment.getView() != null
                                && homeFragment.getView().getVisibility() != View.VISIBLE) {
                            homeFragment.getView().setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            mCurFragment = homeFragment;
        } else if (tabId == TAB_LIBRARY) {
            if (isShallReplace2Show) {
                // 添加LibraryListFragment
                try {
                    libraryFragment = LibraryListFragment.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (libraryFragment == null) {
                    return;
                }
                libraryFragment.setArguments(curTabData);
                transaction.replace(R.id.fragment_container,
                        libraryFragment, String.valueOf(TAB_LIBRARY));
            } else {
                if (libraryFragment == null && !isAddLibraryFra) {
                    isAddLibraryFra = true;
                    // 添加LibraryListFragment
                    try {
                        libraryFragment = LibraryListFragment.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (libraryFragment == null) {
                        return;
                    }
                    transaction.add(R.id.fragment_container,
                            libraryFragment, String.valueOf(TAB_LIBRARY));
                } else {
                    if (libraryFragment != null) {
                        transaction.show(libraryFragment);
                        if (libraryFragment.getView() != null
                                && libraryFragment.getView().getVisibility() != View.VISIBLE) {
                            libraryFragment.getView().setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            mCurFragment = libraryFragment;
        } else if (tabId == TAB_ACCOUNT) {
            if (isShallReplace2Show) {
                // 添加AccountFragment
                try {
                    accountFragment = AccountFragment.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (accountFragment == null) {
                    return;
                }
                accountFragment.setArguments(curTabData);
                transaction.replace(R.id.fragment_container,
                        accountFragment, String.valueOf(TAB_ACCOUNT));
            } else {
                if (accountFragment == null && !isAddAccountFra) {
                    isAddAccountFra = true;
                    // 添加AccountFragment
                    try {
                        accountFragment = AccountFragment.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (accountFragment == null) {
                        return;
                    }
                    transaction.add(R.id.fragment_container,
                            accountFragment, String.valueOf(TAB_ACCOUNT));
                } else {
                    if (accountFragment != null) {
                        transaction.show(accountFragment);
                        if (accountFragment.getView() != null
                                && accountFragment.getView().getVisibility() != View.VISIBLE) {
                            accountFragment.getView().setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            mCurFragment = accountFragment;
        }
        current_tab = tabId;
        // Commits synchronously, so the next findFragmentByTag sees this result; it is allowed
        // after the activity saved its state, at the risk of that saved state missing this change.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Removes every tab fragment except mCurFragment and clears the added flags, so a later
     * hide-and-show switch creates the removed tabs anew.
     */
    public void removeFragmentByTrimMemory() {
        if (mainActivity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&  mainActivity.isDestroyed()) {
            return;
        }
        // 移除非当前显示的tab Fragment
        resetTabFragment();
        FragmentManager fm = mainActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Cast to the framework BaseFragment type; a tab fragment not extending it makes this
        // throw ClassCastException.
        BaseFragment homeFragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(TAB_HOME));
        // Compared by reference; if mCurFragment is null, every tab fragment found is removed.
        if (homeFragment != null && homeFragment != mCurFragment) {
            transaction.remove(homeFragment);
        }

        BaseFragment libraryFragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(TAB_LIBRARY));
        if (libraryFragment != null && libraryFragment != mCurFragment) {
            transaction.remove(libraryFragment);
        }

        BaseFragment accountFragment = (BaseFragment) fm.findFragmentByTag(String.valueOf(TAB_ACCOUNT));
        if (accountFragment != null && accountFragment != mCurFragment) {
            transaction.remove(accountFragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    public Fragment getCurrFragment() {
        return mCurFragment;
    }

    /**
     * -1 until a call to showFragment reaches its commit.
     */
    public int getCurrentTab() {
        return current_tab;
    }

    /**
     * Clears only the flags; fragments already in the FragmentManager are untouched.
     */
    private void resetTabFragment() {
        this.isAddRecommendFra = false;
        this.isAddLibraryFra = false;
        this.isAddAccountFra = false;
    }

    public void release() {

    }
}
