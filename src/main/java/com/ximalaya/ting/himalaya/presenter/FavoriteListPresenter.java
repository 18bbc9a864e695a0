/*
 * Requests one page of favourite episodes per call and hands it to the view. Each request stays in
 * a set until it answers, so onDestroy can cancel any still in flight. Both callbacks take their
 * call out of the set first, then return quietly when the view is already gone. A reply whose list
 * is missing gets an empty list, so the view never receives a null list.
 */
package com.ximalaya.ting.himalaya.presenter;

import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.IFavoriteListView;
import com.ximalaya.ting.himalaya.data.response.BaseListModel;
import com.ximalaya.ting.himalaya.data.response.favorite.FavoriteItemResult;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;

/**
 * Loads the favourite episodes page by page from the server.
 */
public class FavoriteListPresenter extends BasePresenter<IFavoriteListView> {

    /**
     * Requests that have been enqueued and not yet answered; each is added once and removed by
     * identity when its callback runs.
     */
    private final Set<Call<?>> mCalls = new HashSet<>();

    public FavoriteListPresenter(IFavoriteListView view) {
        super(view);
    }

    public void loadFavorites(int pageId, int pageSize) {
        final Call<BaseListModel<FavoriteItemResult>> call = HttpManager.getInstance().getService()
                .getFavoriteList(ApiConstants.getApiGetFavoriteList2(), pageId, pageSize);
        mCalls.add(call);
        call.enqueue(new HttpCallback<BaseListModel<FavoriteItemResult>>() {
            @Override
            public void onSuccess(BaseListModel<FavoriteItemResult> data) {
                // Removed before the view check, so a reply that arrives after the view is gone
                // still leaves the set.
                mCalls.remove(call);
                if (mView == null) {
                    return;
                }
                // A reply with no list reaches the view with an empty list instead.
                if (data.list == null) {
                    data.list = new ArrayList<>();
                }
                mView.showFavorites(data);
            }

            @Override
            public void onError(String code, String msg) {
                mCalls.remove(call);
                if (mView != null) {
                    mView.showLoadError(SubscribeListPresenter.toInt(code), msg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        for (Call<?> call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
        super.onDestroy();
    }
}
