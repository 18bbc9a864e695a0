/*
 * ApiClient parses into this type when a callback names it as its type.
 */
package com.evbevo.ting.base.network;

/**
 * A reply with its payload under "data".
 */
public class ApiResponse<T> extends BaseResponse {

    protected T data;

    public T getData() {
        return data;
    }
}
