package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Answers' AnswersEvent: the custom attributes an event carries.
 */
public abstract class AnswersEvent<T extends AnswersEvent> {

    final Map<String, Object> customAttributes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        // Unlike Answers, no limit on the number of attributes or the length of their strings is
        // applied here.
        if (key != null && value != null) {
            customAttributes.put(key, value);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, Number value) {
        if (key != null && value != null) {
            customAttributes.put(key, value);
        }
        return (T) this;
    }
}
