/*
 * Receives the class of the closing screen, so one listener can tell results from several screens
 * apart.
 */
package com.ximalaya.ting.himalaya.listener;

/**
 * Gets the data a screen set with setResultData when that screen is closed.
 */
public interface FragmentResultListener {
    void onFragmentResult(Class<?> fromFragment, Object... data);
}
