/*
 * Declares one yes-or-no query about the app's state.
 */
package com.yy.pushsvc;

/**
 * Implementations answer through isOnBackgroup alone.
 */
public interface AppStateCallback {
    boolean isOnBackgroup();
}
