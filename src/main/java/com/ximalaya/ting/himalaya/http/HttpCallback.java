/*
 * Turns every Retrofit outcome into exactly one onSuccess or onError call, with the code as a
 * string: the HTTP status, the server's ret, or -1 for a transport failure.
 */
package com.ximalaya.ting.himalaya.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that splits a reply into success (HTTP 2xx, a body, "ret" 0) and error with
 * the server's code and message. Network failures come as code "-1".
 */
public abstract class HttpCallback<T> implements Callback<T> {

    public static final String CODE_NETWORK = "-1";

    public abstract void onSuccess(T data);

    public void onError(String code, String msg) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!response.isSuccessful()) {
            onError(String.valueOf(response.code()), response.message());
        } else if (response.body() == null) {
            onError(String.valueOf(response.code()), "empty reply");
        } else {
            onSuccess(response.body());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // ApiException arrives here, not in onResponse, because the converter throws it while
        // reading the body.
        if (t instanceof ApiException) {
            onError(String.valueOf(((ApiException) t).getRet()), t.getMessage());
        } else {
            onError(CODE_NETWORK, t.getMessage());
        }
    }
}
