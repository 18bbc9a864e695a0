package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

/**
 * Stand-in for the LINE SDK's LineLoginResult: the login's outcome and, on success, its credential.
 */
public class LineLoginResult {

    private final LineApiResponseCode mResponseCode;
    private final LineCredential mLineCredential;
    private final LineApiError mErrorData;

    public LineLoginResult(LineCredential lineCredential) {
        this(LineApiResponseCode.SUCCESS, lineCredential, null);
    }

    public LineLoginResult(LineApiResponseCode responseCode, LineApiError errorData) {
        this(responseCode, null, errorData);
    }

    private LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential,
                            LineApiError errorData) {
        mResponseCode = responseCode;
        mLineCredential = lineCredential;
        mErrorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    public LineCredential getLineCredential() {
        return mLineCredential;
    }

    public LineApiError getErrorData() {
        return mErrorData;
    }
}
