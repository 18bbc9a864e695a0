/*
 * A checked exception whose only content is the description message passed in.
 */
package com.evbevo.ting.xbugly;

public class TotalCountException extends Exception {
    public TotalCountException(String desc) {
        super(desc);
    }
}
