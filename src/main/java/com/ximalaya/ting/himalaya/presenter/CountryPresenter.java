/*
 * Asks LocationUtils for the country list, then shows it on the view, or shows a generic error.
 * Progress is shown while the request runs. mLoading lets only one request run at a time.
 */
package com.ximalaya.ting.himalaya.presenter;

import android.content.Context;

import com.evbevo.ting.base.Callback;
import com.ximalaya.ting.himalaya.R;
import com.ximalaya.ting.himalaya.callback.CountryView;
import com.ximalaya.ting.himalaya.data.item.Country;
import com.ximalaya.ting.himalaya.utils.LocationUtils;

import java.util.List;

/**
 * Loads the countries in service from the server (LocationUtils also keeps their ids, names and
 * calling codes for later lookups).
 */
public class CountryPresenter extends BasePresenter<CountryView> {

    /**
     * True from the start of a request until either callback runs. init forces it back to false.
     */
    private boolean mLoading;

    public CountryPresenter(Context context, CountryView view) {
        super(context, view);
    }

    public void init() {
        mLoading = false;
    }

    public void loadCountries() {
        // A call made while a request runs is ignored, and the view gets only the first result.
        if (mLoading) {
            return;
        }
        mLoading = true;
        if (mView != null) {
            mView.showProgress(null);
        }
        LocationUtils.getCountries(new Callback<List<Country>>() {
            @Override
            public void onSuccess(List<Country> countries) {
                mLoading = false;
                if (mView != null) {
                    mView.hideProgress();
                    mView.showCountries(countries);
                }
            }

            @Override
            public void onFailure(Exception e) {
                mLoading = false;
                if (mView != null) {
                    mView.hideProgress();
                    // The exception is not passed on; the view always gets the same error string.
                    // This needs the context given to the constructor.
                    mView.onError(mContext.getString(R.string.error));
                }
            }
        });
    }
}
