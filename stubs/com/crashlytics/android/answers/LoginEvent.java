package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' LoginEvent: a login attempt, its method and whether it succeeded.
 */
public class LoginEvent extends AnswersEvent<LoginEvent> {

    private String mMethod;
    private Boolean mSuccess;

    public LoginEvent putMethod(String method) {
        mMethod = method;
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        mSuccess = success;
        return this;
    }

    @Override
    public String toString() {
        return "{type:\"login\", method:" + mMethod + ", success:" + mSuccess
                + ", customAttributes:" + customAttributes + "}";
    }
}
