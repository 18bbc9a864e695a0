/*
 * Supplies the configure center with what it needs to build and sign a request. The fixed app name
 * and the installed version name are the signed elements. The same two plus the device go as query
 * params. The user agent and, when present, the login cookie go as headers. Signing itself is done
 * by SignatureUtil.
 */
package com.ximalaya.ting.himalaya.manager;

import android.support.annotation.NonNull;

import com.evbevo.ting.base.AppConfig;
import com.evbevo.ting.base.DensityUtils;
import com.evbevo.ting.base.LoginManager;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.himalaya.utils.SignatureUtil;
import com.ximalaya.ting.utils.TimeUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * How the app signs its configure center requests: the app and version are signed with the
 * request's params, the account and device go as headers.
 */
public class ConfigureSignatureFactory implements ICreateSignature {

    private static final String APP_NAME = "ting-intl";
    private static final String SIGNATURE_KEY = "ting-intl-android";

    @NonNull
    @Override
    public Map<String, String> getCommonSignatureElement() {
        // The version name is read anew on each call, so it matches the build that is running.
        Map<String, String> elements = new HashMap<>();
        elements.put("app", APP_NAME);
        elements.put("version", TimeUtils2.getVersionName(AppConfig.application));
        return elements;
    }

    @NonNull
    @Override
    public Map<String, String> getRequestHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", DensityUtils.getUserAgent());
        String cookie = LoginManager.getInstance().getCookie();
        // An empty cookie leaves the header out instead of sending an empty Cookie header.
        if (!cookie.isEmpty()) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    @NonNull
    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("app", APP_NAME);
        params.put("device", "android");
        params.put("version", TimeUtils2.getVersionName(AppConfig.application));
        return params;
    }

    @Override
    public String createSignature(Map<String, String> map) {
        // The signature is computed by SignatureUtil over the given map with the fixed key.
        return SignatureUtil.generateSignature(SIGNATURE_KEY, map);
    }
}
