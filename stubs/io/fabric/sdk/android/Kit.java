package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric's Kit: a component that Fabric.with() starts with the app context.
 */
public abstract class Kit {

    private Context mContext;

    void initialize(Context context) {
        mContext = context;
        onInitialized();
    }

    protected void onInitialized() {
    }

    public Context getContext() {
        return mContext;
    }

    public abstract String getIdentifier();
}
