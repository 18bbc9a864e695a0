/*
 * Outcome hook: onSuccess gets the value, onFailure gets the exception.
 */
package com.evbevo.ting.base;

public interface Callback<T> {
    void onSuccess(T object);

    void onFailure(Exception e);
}
