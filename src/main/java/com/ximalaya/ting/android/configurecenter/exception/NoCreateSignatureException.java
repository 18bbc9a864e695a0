/*
 * Checked exception that carries only its message; IRequest.update declares it, so every fetch
 * caller must handle it.
 */
package com.ximalaya.ting.android.configurecenter.exception;

/**
 * The configure center was asked to fetch before it was given how to sign its requests (init).
 */
public class NoCreateSignatureException extends Exception {

    public NoCreateSignatureException(String message) {
        super(message);
    }
}
