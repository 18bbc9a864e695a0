package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Callback: the outcome of a Twitter operation.
 */
public abstract class Callback<T> {

    /**
     * Unlike Twitter Kit's class, this one does not implement retrofit2.Callback.
     */
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
