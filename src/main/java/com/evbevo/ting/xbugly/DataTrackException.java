/*
 * A checked exception that carries only a description message string.
 */
package com.evbevo.ting.xbugly;

public class DataTrackException extends Exception {
    public DataTrackException(String desc) {
        super(desc);
    }
}
