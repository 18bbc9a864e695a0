/*
 * Builds one shared OkHttp client and wraps it in a Retrofit NetService. The client's interceptor
 * stamps every request with a fixed User-Agent and, when the login layer has one, the user's
 * cookie. getService reads the base address from ApiConstants on every call and rebuilds the
 * service when the address differs, so a new address applies to the next call. Retrofit callbacks
 * run through mMainExecutor, which posts them to the main looper. ResponseConverterFactory decodes
 * replies, so a non-zero ret reaches callers through onFailure.
 */
package com.ximalaya.ting.himalaya.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evbevo.ting.base.LoginManager;
import com.google.gson.Gson;
import com.ximalaya.ting.himalaya.constant.ApiConstants;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * Holds the OkHttp client and the Retrofit {@link NetManager.NetService} over it. Every request
 * carries the signed-in user's cookie; callbacks are delivered on the main thread.
 */
public class HttpManager {

    private static final String USER_AGENT = "himalaya-android";

    /**
     * volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile HttpManager sInstance;

    private final Gson mGson = new Gson();
    private final OkHttpClient mOkHttpClient;
    /**
     * Always posts to a main-looper Handler, so a callback runs on a later turn of the main thread
     * even when execute is called from that thread.
     */
    private final Executor mMainExecutor = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };
    /**
     * mService and mServiceBaseUrl are read and written only inside synchronized getService, so
     * the service always matches the address it was built for.
     */
    private NetManager.NetService mService;
    private String mServiceBaseUrl;

    private HttpManager() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        // header replaces any User-Agent the request already had rather than
                        // adding a second one.
                        builder.header("User-Agent", USER_AGENT);
                        // The cookie is read for each request, so a sign-in or sign-out applies to
                        // the next call; an empty or null cookie sends no Cookie header.
                        String cookie = LoginManager.getInstance().getCookie();
                        if (!TextUtils.isEmpty(cookie)) {
                            builder.header("Cookie", cookie);
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
    }

    public static HttpManager getInstance() {
        if (sInstance == null) {
            synchronized (HttpManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpManager();
                }
            }
        }
        return sInstance;
    }

    /** The service for the current base address (rebuilt when the address setting changed). */
    public synchronized NetManager.NetService getService() {
        String baseUrl = ApiConstants.getBaseUrl();
        // Example: the service was built for address A and the setting now returns B; B does not
        // equal mServiceBaseUrl, so a new service over the same client replaces the old one.
        if (mService == null || !baseUrl.equals(mServiceBaseUrl)) {
            mService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(mOkHttpClient)
                    .callbackExecutor(mMainExecutor)
                    .addConverterFactory(new ResponseConverterFactory(mGson))
                    .build()
                    .create(NetManager.NetService.class);
            mServiceBaseUrl = baseUrl;
        }
        return mService;
    }

    /**
     * getApi and getApiService are plain aliases of getService.
     */
    public NetManager.NetService getApi() {
        return getService();
    }

    public NetManager.NetService getApiService() {
        return getService();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public Gson getGson() {
        return mGson;
    }

    /** Runs on the main thread (callbacks of the fluent client go through here). */
    public Executor getMainExecutor() {
        return mMainExecutor;
    }
}
