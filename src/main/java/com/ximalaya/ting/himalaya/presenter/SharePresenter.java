/*
 * Passes a share choice on to ShareManager, which is obtained with the presenter's context when
 * that is an Activity and with null otherwise. share returns false for a null model without
 * touching ShareManager, and otherwise returns ShareManager's own answer.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.app.Activity;
import android.content.Context;

import com.ximalaya.ting.himalaya.contract.ShareView;
import com.ximalaya.ting.himalaya.data.share.BaseShareModel;
import com.ximalaya.ting.himalaya.manager.ShareManager;

/**
 * Hands the share sheet's choice to {@link ShareManager}: the model's title and web address go
 * to the chosen target (copied, or sent to the app that takes it).
 */
public class SharePresenter extends BasePresenter<ShareView> {

    private ShareManager mShareManager;

    public SharePresenter(Context context, ShareView view) {
        super(context, view);
    }

    public void init() {
        // Any context that is not an Activity yields getInstance(null).
        mShareManager = ShareManager.getInstance(mContext instanceof Activity ? (Activity) mContext : null);
    }

    /** @return whether the share was handed on */
    public boolean share(ShareManager.ShareToType type, BaseShareModel model) {
        if (model == null) {
            return false;
        }
        // Covers callers that share before calling init.
        if (mShareManager == null) {
            init();
        }
        return mShareManager.share(type, model.title, model.getShareUrl());
    }
}
