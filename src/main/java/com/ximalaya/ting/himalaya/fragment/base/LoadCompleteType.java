/*
 * Lists the three outcomes: success, an empty result, or a network failure.
 */
package com.ximalaya.ting.himalaya.fragment.base;

/**
 * How a page load ended, for {@link BaseFragment#onPageLoadingCompleted(LoadCompleteType)}.
 */
public enum LoadCompleteType {
    OK, NOCONTENT, NETWORKERROR
}
