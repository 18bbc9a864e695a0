package com.crashlytics.android.answers;

/**
 * Stand-in for Answers' CustomEvent: a named event with custom attributes.
 */
public class CustomEvent extends AnswersEvent<CustomEvent> {

    private final String mEventName;

    public CustomEvent(String eventName) {
        if (eventName == null) {
            throw new NullPointerException("eventName must not be null");
        }
        mEventName = eventName;
    }

    @Override
    public String toString() {
        return "{eventName:\"" + mEventName + "\", customAttributes:" + customAttributes + "}";
    }
}
