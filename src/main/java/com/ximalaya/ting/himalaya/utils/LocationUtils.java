package com.ximalaya.ting.himalaya.utils;

import android.text.TextUtils;

import com.evbevo.ting.base.Callback;
import com.ximalaya.ting.himalaya.constant.ApiConstants;
import com.ximalaya.ting.himalaya.data.item.Country;
import com.ximalaya.ting.himalaya.data.response.BaseDataObjModel;
import com.ximalaya.ting.himalaya.http.HttpCallback;
import com.ximalaya.ting.himalaya.http.HttpManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The content country (the one the user picked, else the one of the device's locale) and the
 * device's language. The list of countries comes from the server and is kept as the maps
 * StringUtils reads.
 */
public final class LocationUtils {

    private static final String KEY_SELECTED_COUNTRY = "is_selected_country";
    private static final String KEY_SHORTNAME_TO_COUNTRY_ID = "shortname_to_countryid_map";

    private LocationUtils() {
    }

    /**
     * Loads the countries from the server and saves their call numbers, ids and names; the
     * callback, when there is one, gets the countries that are in service.
     */
    public static void getCountries(final Callback<List<Country>> callback) {
        HttpManager.getInstance().getService().getCountries(ApiConstants.getApiCountries())
                .enqueue(new HttpCallback<BaseDataObjModel<List<Country>>>() {
                    @Override
                    public void onSuccess(BaseDataObjModel<List<Country>> data) {
                        List<Country> countries = data.getData();
                        StringUtils.saveShortNameToCallNumMap(countries);
                        StringUtils.saveShortNameToCountryId(countries);
                        StringUtils.saveFullNameToCountryId(countries);
                        if (callback != null) {
                            callback.onSuccess(StringUtils.getValidCountry(countries));
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (callback != null) {
                            callback.onFailure(new Exception(code + " " + msg));
                        }
                    }
                });
    }

    /** Marks that the user has picked a country (CountryActivity saved it as "country_id"). */
    public static void saveSelectedCountry() {
        SharedPrefUtil.getInstance().saveBoolean(KEY_SELECTED_COUNTRY, true);
    }

    public static boolean isSelectedCountry() {
        return SharedPrefUtil.getInstance().getBoolean(KEY_SELECTED_COUNTRY, false);
    }

    /** The content country id as a number; 0 when the stored id is no number. */
    public static int getContentCountryId() {
        try {
            return Integer.parseInt(StringUtils.getCountryId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The locale of a country id, from the saved country list; null for an unknown id. */
    public static Locale getLocale(int countryId) {
        String shortName = getShortName(String.valueOf(countryId));
        return shortName == null ? null : new Locale("", shortName);
    }

    /**
     * The country's name in the device's language when its code is known, else the name the
     * server gave.
     */
    public static String getDisplayCountryName(String countryId, String displayName) {
        String shortName = getShortName(countryId);
        if (shortName != null) {
            String localName = new Locale("", shortName).getDisplayCountry();
            if (!TextUtils.isEmpty(localName) && !localName.equalsIgnoreCase(shortName)) {
                return localName;
            }
        }
        return displayName;
    }

    /**
     * Whether episodes may be downloaded given the comma-separated ids of the countries the
     * content is limited to: no list means no limit.
     */
    public static boolean isDownloadEnable(String countryIds) {
        if (TextUtils.isEmpty(countryIds)) {
            return true;
        }
        String current = StringUtils.getCountryId();
        for (String id : countryIds.split(",")) {
            if (id.trim().equals(current)) {
                return true;
            }
        }
        return false;
    }

    public static Locale getCurrentLocale() {
        return Locale.getDefault();
    }

    /** Country code of the device's locale, e.g. "US". */
    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    /** Language code the app's web pages are asked for, e.g. "en". */
    public static String getCurrentContentLanguage() {
        String language = Locale.getDefault().getLanguage();
        return TextUtils.isEmpty(language) ? "en" : language;
    }

    public static String getContentLanguage() {
        return getCurrentContentLanguage();
    }

    public static boolean isJapaneseLanguage() {
        return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    private static String getShortName(String countryId) {
        HashMap<String, String> map = SharedPrefUtil.getInstance().getHashMapByKey(KEY_SHORTNAME_TO_COUNTRY_ID);
        if (map == null || countryId == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (countryId.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
