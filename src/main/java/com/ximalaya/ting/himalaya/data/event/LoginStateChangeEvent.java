/*
 * An immutable event whose one flag is fixed at construction. A value of false covers both a
 * logout and an environment switch, and receivers cannot tell them apart.
 */
package com.ximalaya.ting.himalaya.data.event;

/**
 * Posted when the user logs in or out (and when the server environment changes, as a logout).
 */
public class LoginStateChangeEvent {

    private final boolean loggedIn;

    public LoginStateChangeEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
