/*
 * Starts the auth flow from the activity in mActivityRef when one is set, still alive and not
 * finishing, and a callback exists; otherwise the base button's own click handling runs.
 * releaseTwitterSource cancels a pending authorization and drops the activity, so it belongs in
 * the screen's teardown.
 */
package com.ximalaya.ting.himalaya.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.lang.ref.WeakReference;

/**
 * The login screen's Twitter button. The activity it authorizes from can be set apart from the
 * view's context, and {@link #releaseTwitterSource()} drops a sign-in still pending when the
 * screen goes away (the auth client keeps its callback, and with it the screen, for the whole
 * process).
 */
public class TWLoginButton extends TwitterLoginButton {

    /**
     * Weak, so the button does not keep a closed activity alive; a cleared reference just falls
     * back to the base click.
     */
    private WeakReference<Activity> mActivityRef;

    public TWLoginButton(Context context) {
        super(context);
    }

    public TWLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TWLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivityRef(WeakReference<Activity> activityRef) {
        mActivityRef = activityRef;
    }

    @Override
    public boolean performClick() {
        Activity activity = mActivityRef == null ? null : mActivityRef.get();
        if (activity == null || activity.isFinishing() || getCallback() == null) {
            return super.performClick();
        }
        // Returning true without calling super skips View.performClick, so no click listener set
        // on the button runs for this tap.
        getTwitterAuthClient().authorize(activity, getCallback());
        return true;
    }

    public void releaseTwitterSource() {
        getTwitterAuthClient().cancelAuthorize();
        mActivityRef = null;
    }
}
