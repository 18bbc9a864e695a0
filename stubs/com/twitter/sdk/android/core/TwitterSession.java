package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterSession: a signed-in user and their auth token.
 */
public class TwitterSession {

    private final TwitterAuthToken mAuthToken;
    private final long mUserId;
    private final String mUserName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        mAuthToken = authToken;
        mUserId = userId;
        mUserName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return mAuthToken;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }
}
