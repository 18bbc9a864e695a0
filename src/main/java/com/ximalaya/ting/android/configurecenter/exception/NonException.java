/*
 * Checked exception that carries only its message, so callers must catch or declare it.
 */
package com.ximalaya.ting.android.configurecenter.exception;

/**
 * The configure center holds no value for the asked part and key, or not one of the asked type.
 */
public class NonException extends Exception {

    public NonException(String message) {
        super(message);
    }
}
