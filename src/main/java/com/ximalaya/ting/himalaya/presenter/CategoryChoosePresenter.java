/*
 * Loads the main categories for one language and a set of countries, and passes them to the view.
 * While a request is open, another call to loadCategories does nothing. init and onDestroy cancel
 * the open request.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.contract.CategoryChooseView;
import com.ximalaya.ting.himalaya.data.response.BaseDataObjModel;
import com.ximalaya.ting.himalaya.data.response.category.CategoryCountryLanguageModel;
import com.ximalaya.ting.himalaya.data.response.category.CategoryMainItem;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;
import com.ximalaya.ting.himalaya.http.NetManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The main categories an album of a given language and country may be filed under.
 */
public class CategoryChoosePresenter extends BasePresenter<CategoryChooseView> {

    private final NetManager.NetService mService;
    /**
     * Non-null only while a request is open, and the success and error callbacks set it back to
     * null.
     */
    private Call<BaseDataObjModel<CategoryCountryLanguageModel>> mCall;

    public CategoryChoosePresenter(Context context, CategoryChooseView view) {
        super(context, view);
        mService = HttpManager.getInstance().getService();
    }

    /** Drops a load left from before, so the first refresh of the screen always asks. */
    public void init() {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    public void loadCategories(long languageId, String countryIds) {
        // A call made while a request is open is dropped, not queued. The view gets the answer of
        // the first request.
        if (mCall != null) {
            return;
        }
        mCall = mService.listCategories(ApiConstants.getApiListCategories(), languageId, countryIds);
        mCall.enqueue(new HttpCallback<BaseDataObjModel<CategoryCountryLanguageModel>>() {
            @Override
            public void onSuccess(BaseDataObjModel<CategoryCountryLanguageModel> data) {
                mCall = null;
                if (mView == null) {
                    return;
                }
                // If data or its categories are missing, the view gets an empty list, never null.
                List<CategoryMainItem> categories = data.getData() == null || data.getData().categories == null
                        ? new ArrayList<CategoryMainItem>() : data.getData().categories;
                mView.onCategoriesLoaded(categories);
            }

            @Override
            public void onError(String code, String msg) {
                mCall = null;
                if (mView != null) {
                    mView.onCategoryLoadError(code, msg);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // init cancels and clears the open call. super then unsubscribes and drops the view.
        init();
        super.onDestroy();
    }
}
