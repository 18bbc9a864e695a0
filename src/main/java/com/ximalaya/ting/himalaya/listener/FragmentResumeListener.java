/*
 * A no-argument notice, registered through MainTabFragment.setResumeListener.
 */
package com.ximalaya.ting.himalaya.listener;

/**
 * Told once a main-tab fragment has resumed, e.g. so the main screen can act on its launch intent
 * when the first tab is showing.
 */
public interface FragmentResumeListener {
    void onFragmentResumed();
}
