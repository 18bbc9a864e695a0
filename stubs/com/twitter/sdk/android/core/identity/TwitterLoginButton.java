package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterSession;

import java.lang.ref.WeakReference;

/**
 * Stand-in for Twitter Kit's TwitterLoginButton: a click authorizes through TwitterAuthClient;
 * the hosting activity forwards onActivityResult() here and the session reaches the callback.
 */
public class TwitterLoginButton extends Button {

    private static final String TAG = "Twitter";

    final WeakReference<Activity> activityRef;
    private volatile TwitterAuthClient mAuthClient;
    private Callback<TwitterSession> mCallback;
    private OnClickListener mOnClickListener;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        // No Twitter logo, text or background is set, unlike Twitter Kit's button.
        super(context, attrs, defStyle);
        // Twitter Kit throws unless the context is itself an Activity; this stub unwraps
        // ContextWrappers and keeps null when it finds none.
        activityRef = new WeakReference<>(findActivity(context));
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = activityRef.get();
                if (mCallback == null) {
                    // Twitter Kit throws IllegalStateException here and below in a debug setup;
                    // this stub only logs.
                    Log.e(TAG, "Callback must not be null, did you call setCallback?");
                } else if (activity == null || activity.isFinishing()) {
                    Log.e(TAG, "TwitterLoginButton requires an activity.");
                } else {
                    getTwitterAuthClient().authorize(activity, mCallback);
                }
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        mCallback = callback;
    }

    public Callback<TwitterSession> getCallback() {
        return mCallback;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == getTwitterAuthClient().getRequestCode()) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    protected TwitterAuthClient getTwitterAuthClient() {
        if (mAuthClient == null) {
            synchronized (TwitterLoginButton.class) {
                if (mAuthClient == null) {
                    mAuthClient = new TwitterAuthClient();
                }
            }
        }
        return mAuthClient;
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
