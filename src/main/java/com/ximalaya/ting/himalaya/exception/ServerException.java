/*
 * Unchecked exception type that may carry a message, so callers need not declare it.
 */
package com.ximalaya.ting.himalaya.exception;

public class ServerException extends RuntimeException {

    public ServerException() {
    }

    public ServerException(String message) {
        super(message);
    }
}
