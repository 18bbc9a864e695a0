/*
 * Provides static GET helpers around one shared OkHttpClient, building each request with
 * BaseBuilder.urlGet plus the shared cookie and the user agent from
 * ApacheHttpClientNetworkRequests. There are three entry points: a synchronous one that returns
 * the raw Response and accepts extra headers, an asynchronous one that reports through
 * IDataCallBack, and a synchronous one that returns the body text. commonCookie is read at each
 * call, so a value set later applies only to later requests.
 */
package com.sina.util.dnscache.net;

import com.sina.util.dnscache.XDCSEventUtil;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpRequest {
    /**
     * Value sent as the Cookie header on every request built here.
     */
    public static String commonCookie;
    /**
     * A single client is shared by all helpers, so connections and dispatcher threads are reused;
     * it is created once in the static initializer.
     */
    public static OkHttpClient mOkHttpClient;
    static {
        mOkHttpClient=new OkHttpClient();
    }

    /**
     * Entries in head are applied after Cookie and User-Agent and header() replaces existing
     * values, so a "Cookie" entry overrides commonCookie. head is iterated directly and must not
     * be null. The caller owns the returned Response and must close it.
     */
    public static Response getRequestResponse(String url,Map<String,String> map,Map<String,String> head) throws Exception {
        Request.Builder builder = BaseBuilder.urlGet(url, map);
        builder.header("Cookie",commonCookie);
        builder.header("User-Agent", ApacheHttpClientNetworkRequests.getUserAgent());
        for (Map.Entry<String,String> entry : head.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        Request request = builder.build();
        return BaseCall.doSync(mOkHttpClient, request);
    }

    public static void getRequest(String url, Map<String, String> map, final IDataCallBack callBack) {
        try {
            final Request.Builder builder = BaseBuilder.urlGet(url, map);
            builder.header("User-Agent", ApacheHttpClientNetworkRequests.getUserAgent());
            builder.header("Cookie", commonCookie);
            Request request = builder.build();
            // Captured before enqueueing, so the time reported with failure events includes
            // queueing delay.
            final long start = System.currentTimeMillis();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                // Transport failures reach the callback only; unlike status failures, no event is
                // sent for them.
                public void onFailure(Call call, IOException e) {
                    String requestUrl = call != null && call.request() != null && call.request().url() != null ? call.request().url().toString() : "";
                    callBack.onError(e, requestUrl);
                }

                public void onResponse(Call call, Response response) throws IOException {
                    String requestUrl = "";
                    if (response != null && response.request() != null && response.request().url() != null) {
                        requestUrl = response.request().url().toString();
                    }

                    if (response == null || !response.isSuccessful() || response.body() == null) {
                        int code = 0;
                        if (response != null) {
                            code = response.code();
                        }
                        // A received response has a nonzero status, so every non-success status
                        // lands here first, e.g. a 404 reports "response code :404". The later
                        // branches only cover a missing body or a missing response.
                        if (code != 0) {
                            callBack.onError(new Exception("response code :" + code), requestUrl);
                            XDCSEventUtil.sendHttpDnsInitEvent(requestUrl, String.valueOf(start), "fail", "", "response code :" + code);
                        } else if (response != null && response.body() == null) {
                            callBack.onError(new Exception("response body is null"), requestUrl);
                            XDCSEventUtil.sendHttpDnsInitEvent(requestUrl, String.valueOf(start), "fail", "", "response body is null");
                        } else if (response == null) {
                            callBack.onError(new Exception("response is null"), requestUrl);
                            XDCSEventUtil.sendHttpDnsInitEvent(requestUrl, String.valueOf(start), "fail", "", "response is null");
                        }
                    } else {
                        // Runs on OkHttp's background callback thread; string() reads the whole
                        // body into memory before the callback is invoked.
                        callBack.onSucess(response.body().string(), requestUrl);
                    }

                    // Releases the body on the failure paths as well, so the pooled connection is
                    // not held open.
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                }
            });
        } catch (Exception ex) {
            // Errors raised while building the request are delivered synchronously on the caller's
            // thread, using the URL as passed in.
            callBack.onError(ex, url);
        }
    }

    public interface IDataCallBack {
        void onSucess(String content, String url);

        void onError(Exception e, String url);
    }

    /**
     * Returns "" for a non-success status, a missing body or any thrown error, so an empty body
     * cannot be told apart from a failure.
     */
    public static String getRequest(String url, Map<String, String> map) {
        String result = "";
        try {
            Request.Builder builder = BaseBuilder.urlGet(url, map);
            builder.header("Cookie", commonCookie);
            builder.header("User-Agent", ApacheHttpClientNetworkRequests.getUserAgent());
            Request request = builder.build();
            Response response = BaseCall.doSync(mOkHttpClient, request);
            if (response == null || !response.isSuccessful() || response.body() == null) {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            } else {
                result = response.body().string();
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        return result;
    }


}
