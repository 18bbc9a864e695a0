/*
 * ApiClient builds it with the server's ret, the HTTP status, or -1 for I/O and parse failures.
 */
package com.evbevo.ting.base.net;

import com.evbevo.ting.base.network.BaseResponse;

/**
 * A failed reply: the server's error code and message.
 */
public class ResponseError extends BaseResponse {

    public ResponseError() {
    }

    public ResponseError(int ret, String msg) {
        super(ret, msg);
    }
}
