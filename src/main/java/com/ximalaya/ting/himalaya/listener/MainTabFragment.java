package com.ximalaya.ting.himalaya.listener;

/**
 * A fragment that is the root of one of the main screen's tabs.
 */
public interface MainTabFragment {
    /**
     * The listener is told when the fragment resumes; null removes it.
     */
    void setResumeListener(FragmentResumeListener listener);
}
