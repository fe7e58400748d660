package com.yy.mobile.js;

/**
 * The host's way of running JS method calls (for instance only while its activity is there).
 */
public interface JsMethodDelegate {
    void executeJsMethod(ExecuteJsMethod listener);

    /** A call that needs no activity, run the same way. */
    default void executeJsMethod(Runnable runnable) {
        executeJsMethod(activity -> runnable.run());
    }
}
