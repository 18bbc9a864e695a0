/*
 * ApiClient calls the package-private deliver methods on the main thread. Each one runs onSuccess
 * or onFailure and then runs onFinal in a finally block, so onFinal runs even when the handler
 * throws, and the exception still propagates.
 */
package com.evbevo.ting.base.network;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callback of {@link ApiClient}: the reply is parsed into the type argument of the subclass
 * (e.g. {@code new ApiCallback<ApiResponse<Foo>>() {...}}) and delivered on the main thread.
 * A reply whose "ret" is not 0, an HTTP error or a network failure goes to {@link #onFailure}
 * (as a {@link com.evbevo.ting.base.net.ResponseError}).
 */
public abstract class ApiCallback<T> {

    protected abstract void onSuccess(T response);

    protected void onFailure(BaseResponse response) {
    }

    /** Called last, after either outcome. */
    protected void onFinal() {
    }

    Type getResponseType() {
        // Reads the first type argument of the direct superclass. A subclass that extends
        // ApiCallback without a type argument gets BaseResponse.
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return BaseResponse.class;
    }

    void deliverSuccess(T response) {
        try {
            onSuccess(response);
        } finally {
            onFinal();
        }
    }

    void deliverFailure(BaseResponse response) {
        try {
            onFailure(response);
        } finally {
            onFinal();
        }
    }
}
