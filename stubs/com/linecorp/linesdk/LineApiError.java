package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's LineApiError: what went wrong with a call.
 */
public class LineApiError {

    private final String mMessage;

    public LineApiError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + mMessage + "'}";
    }
}
