/*
 * Callbacks for a country list screen: progress is shown around the load, which then yields the
 * whole list at once or an error message.
 */
package com.ximalaya.ting.himalaya.callback;

import com.ximalaya.ting.himalaya.data.item.Country;

import java.util.List;

/**
 * A screen listing the countries (content country, phone calling codes), as CountryPresenter sees
 * it.
 */
public interface CountryView {
    void showProgress(CharSequence message);

    void hideProgress();

    void showCountries(List<Country> countries);

    void onError(String msg);
}
