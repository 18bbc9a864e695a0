/*
 * Keeps a presenter's view, and optionally a context, until onDestroy clears them. It also keeps
 * the Rx subscriptions a subclass starts through addSubscription, so onDestroy can cancel them
 * all. Subclasses check mView for null before each callback, because results can arrive after the
 * view is gone.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of the presenters: holds the view (and optionally a context) until the view is destroyed,
 * and the Rx subscriptions it started, which are cancelled with it.
 */
public abstract class BasePresenter<V> implements Presenter<V> {
    protected Context mContext;
    protected V mView;
    private CompositeSubscription mSubscriptions;

    public BasePresenter(V view) {
        this(null, view);
    }

    public BasePresenter(Context context, V view) {
        this.mContext = context;
        this.mView = view;
    }

    @Override
    public V getView() {
        return mView;
    }

    @Override
    public boolean isViewAttached() {
        return mView != null;
    }

    /**
     * Keeps the subscription until {@link #onDestroy()}, which unsubscribes it.
     */
    protected void addSubscription(Subscription subscription) {
        if (subscription == null) {
            return;
        }
        // A CompositeSubscription that has been unsubscribed unsubscribes anything added to it at
        // once, so a new one is made here.
        if (mSubscriptions == null || mSubscriptions.isUnsubscribed()) {
            mSubscriptions = new CompositeSubscription();
        }
        mSubscriptions.add(subscription);
    }

    @Override
    public void onDestroy() {
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
            // Set to null so that a later addSubscription starts a new set.
            mSubscriptions = null;
        }
        // isViewAttached returns false from now on, and subclass callbacks that check mView drop
        // their results.
        mView = null;
    }
}
