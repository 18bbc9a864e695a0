package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's TwitterAuthClient: authorize() starts the (stand-in) OAuthActivity
 * for a result; onActivityResult() turns it into a TwitterSession for the pending callback. One
 * authorization at a time per process, as with the real client.
 */
public class TwitterAuthClient {

    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private static Callback<TwitterSession> sPendingCallback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null.");
        }
        if (activity.isFinishing()) {
            return;
        }
        synchronized (TwitterAuthClient.class) {
            if (sPendingCallback != null) {
                callback.failure(new TwitterException("Authorize already in progress"));
                return;
            }
            sPendingCallback = callback;
        }
        // Twitter Kit first tries single sign-on through an installed Twitter app; this stub
        // always starts its own OAuthActivity.
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class),
                getRequestCode());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != getRequestCode()) {
            return;
        }
        Callback<TwitterSession> callback;
        synchronized (TwitterAuthClient.class) {
            callback = sPendingCallback;
            sPendingCallback = null;
        }
        if (callback == null) {
            return;
        }
        String token = data == null ? null : data.getStringExtra(OAuthActivity.EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null) {
            callback.failure(new TwitterException(resultCode == Activity.RESULT_CANCELED
                    ? "Authorize failed." : "Authorize failed: no token."));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(token, data.getStringExtra(OAuthActivity.EXTRA_TOKEN_SECRET)),
                data.getLongExtra(OAuthActivity.EXTRA_USER_ID, 0),
                data.getStringExtra(OAuthActivity.EXTRA_SCREEN_NAME));
        callback.success(new Result<>(session, null));
    }

    public void cancelAuthorize() {
        synchronized (TwitterAuthClient.class) {
            sPendingCallback = null;
        }
    }

    public int getRequestCode() {
        return DEFAULT_AUTH_REQUEST_CODE;
    }
}
