/*
 * An immutable event holding one status code, fixed at construction. Nothing here rejects values
 * outside 1 to 3.
 */
package com.ximalaya.ting.himalaya.data.event;

/**
 * Outcome of the app update download: 1 downloaded, 3 failed, 2 stopped for any other reason.
 */
public class UpdateApkEvent {

    private final int status;

    public UpdateApkEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
