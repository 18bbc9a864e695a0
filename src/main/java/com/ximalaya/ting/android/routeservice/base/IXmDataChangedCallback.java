/*
 * A change notice with no arguments, so the receiver has to read the new data again itself.
 */
package com.ximalaya.ting.android.routeservice.base;

/**
 * Told whenever the data it was registered for has changed.
 */
public interface IXmDataChangedCallback {

    void onDataChanged();
}
