/*
 * Runs a type check before HttpCallback's sorting: when a class is given, a non-null body of
 * another type is reported as an error and the usual checks are skipped.
 */
package com.ximalaya.ting.himalaya.http;

import retrofit2.Call;
import retrofit2.Response;

/**
 * {@link HttpCallback} that, when given the expected class, also rejects a reply of another type.
 */
public abstract class RequestCallback<T> extends HttpCallback<T> {

    private final Class<T> mClass;

    public RequestCallback() {
        this(null);
    }

    public RequestCallback(Class<T> clazz) {
        mClass = clazz;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // With a null class (the no-argument form) or a null body the check is skipped; a null
        // body then becomes the empty-reply error in the superclass.
        if (mClass != null && response.body() != null && !mClass.isInstance(response.body())) {
            onError(String.valueOf(response.code()), "unexpected reply " + response.body().getClass().getName());
            return;
        }
        super.onResponse(call, response);
    }
}
