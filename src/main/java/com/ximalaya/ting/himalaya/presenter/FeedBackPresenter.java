/*
 * Holds the feedback view through the Context-taking base constructor and adds no requests or
 * state of its own, so there is nothing to cancel.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.ximalaya.ting.himalaya.contract.FeedBackView;

/**
 * Presenter of the rate-us / feedback prompt; its choices leave the app (store page, e-mail), so
 * it only holds the view for the dialog's life.
 */
public class FeedBackPresenter extends BasePresenter<FeedBackView> {

    public FeedBackPresenter(Context context, FeedBackView view) {
        super(context, view);
    }
}
