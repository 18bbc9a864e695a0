/*
 * Lets an untyped callback travel in a Bundle by implementing Parcelable with no content.
 */
package com.ximalaya.ting.himalaya.listener;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A callback that can be put into a fragment's arguments Bundle. The Bundle keeps the object
 * itself while it stays in memory; nothing of it is written when the Bundle is parcelled, so a
 * restored fragment has no callback.
 */
public abstract class IParcelableHandlerCallBack implements IHandlerCallBack, Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing and this class declares no CREATOR, so the callback cannot be rebuilt from a
     * parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
