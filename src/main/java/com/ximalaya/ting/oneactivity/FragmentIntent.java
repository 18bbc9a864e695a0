/*
 * A parcelable description of one fragment start. The fragment class is kept by name and resolved
 * again by reflection, and the request key is the record id of the requesting fragment. Arguments
 * go in a Bundle that the putExtra overloads create lazily, and a container id can be set.
 * OneActivity creates the fragment through getFragmentClass, gives it these arguments, and later
 * uses the request key to find the fragment that gets the result.
 */
package com.ximalaya.ting.oneactivity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * Names the fragment to start, its arguments, the fragment that asks for it (results go back to
 * that one) and optionally the container to put it in.
 */
public class FragmentIntent implements Parcelable {
    /**
     * Kept as a name rather than a Class so it can be written to a Parcel; getFragmentClass turns
     * it back into a class.
     */
    private final String className;
    /**
     * Record id of the requester, or null. Result delivery looks the requester up by this id, so
     * with a null key no fragment receives onFragmentResult; only a callback can get the result.
     */
    private String requestKey;
    private Bundle arguments;
    private int containerId;

    /**
     * A null from, or one with no record anywhere up its parent chain, leaves the request key
     * null.
     */
    public FragmentIntent(AbstractFragment from, Class<? extends AbstractFragment> fragmentClass) {
        this.className = fragmentClass.getName();
        this.requestKey = findRecordId(from);
    }

    public FragmentIntent(Class<? extends AbstractFragment> fragmentClass) {
        this(null, fragmentClass);
    }

    /**
     * Reads in exactly the order writeToParcel writes: class name, request key, arguments,
     * container id. A change to one side needs the same change to the other.
     */
    protected FragmentIntent(Parcel in) {
        className = in.readString();
        requestKey = in.readString();
        // Uses this class's class loader so that Parcelable values in the arguments can be
        // recreated.
        arguments = in.readBundle(getClass().getClassLoader());
        containerId = in.readInt();
    }

    /**
     * A fragment inside a pager has no record of its own; its nearest parent on the stack asks
     * instead.
     */
    private static String findRecordId(Fragment from) {
        while (from != null) {
            // Example: a page inside a pager fragment has no record, so the loop moves up to the
            // pager, and if the pager was pushed, its record id is returned.
            if (from instanceof AbstractFragment && ((AbstractFragment) from).record != null) {
                return ((AbstractFragment) from).record.id;
            }
            from = from.getParentFragment();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends AbstractFragment> getFragmentClass() {
        try {
            // A class that cannot be loaded becomes an IllegalStateException rather than a null
            // result.
            return (Class<? extends AbstractFragment>) Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("fragment class not found: " + className, e);
        }
    }

    String getRequestKey() {
        return requestKey;
    }

    /**
     * Replaces the whole bundle, including extras put earlier; a putExtra afterwards adds to the
     * new bundle.
     */
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    /**
     * Created only on the first putExtra, so an intent without extras keeps null arguments.
     * reuseExisting reads null as "keep the old arguments".
     */
    private Bundle args() {
        if (arguments == null) {
            arguments = new Bundle();
        }
        return arguments;
    }

    public FragmentIntent putExtra(String key, String value) {
        args().putString(key, value);
        return this;
    }

    public FragmentIntent putExtra(String key, int value) {
        args().putInt(key, value);
        return this;
    }

    public FragmentIntent putExtra(String key, long value) {
        args().putLong(key, value);
        return this;
    }

    public FragmentIntent putExtra(String key, boolean value) {
        args().putBoolean(key, value);
        return this;
    }

    public FragmentIntent putExtra(String key, Parcelable value) {
        args().putParcelable(key, value);
        return this;
    }

    public FragmentIntent putExtra(String key, Serializable value) {
        args().putSerializable(key, value);
        return this;
    }

    /**
     * 0 (the default) means the activity's own container.
     */
    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() {
        return containerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(className);
        dest.writeString(requestKey);
        // A null bundle is written as null and read back as null.
        dest.writeBundle(arguments);
        dest.writeInt(containerId);
    }

    public static final Creator<FragmentIntent> CREATOR = new Creator<FragmentIntent>() {
        @Override
        public FragmentIntent createFromParcel(Parcel in) {
            return new FragmentIntent(in);
        }

        @Override
        public FragmentIntent[] newArray(int size) {
            return new FragmentIntent[size];
        }
    };
}
