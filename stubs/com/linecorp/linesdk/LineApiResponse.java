package com.linecorp.linesdk;

import java.util.NoSuchElementException;

/**
 * Stand-in for the LINE SDK's LineApiResponse: a call's outcome, with its data on success.
 */
public class LineApiResponse<R> {

    private final LineApiResponseCode mResponseCode;
    private final R mResponseData;
    private final LineApiError mErrorData;

    private LineApiResponse(LineApiResponseCode responseCode, R responseData,
                            LineApiError errorData) {
        mResponseCode = responseCode;
        mResponseData = responseData;
        mErrorData = errorData;
    }

    public static <T> LineApiResponse<T> createAsSuccess(T responseData) {
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, responseData, null);
    }

    public static <T> LineApiResponse<T> createAsError(LineApiResponseCode code,
                                                       LineApiError errorData) {
        return new LineApiResponse<>(code, null, errorData);
    }

    public boolean isSuccess() {
        return mResponseCode == LineApiResponseCode.SUCCESS;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    /** The data of a successful call; throws on a failed one, as the real SDK does. */
    public R getResponseData() {
        if (mResponseData == null) {
            throw new NoSuchElementException("response data is null. Please check result by isSuccess before.");
        }
        return mResponseData;
    }

    public LineApiError getErrorData() {
        return mErrorData;
    }
}
