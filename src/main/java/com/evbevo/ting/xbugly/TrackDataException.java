/*
 * A checked exception that carries just a description message and nothing more.
 */
package com.evbevo.ting.xbugly;

public class TrackDataException extends Exception {
    public TrackDataException(String desc) {
        super(desc);
    }
}
