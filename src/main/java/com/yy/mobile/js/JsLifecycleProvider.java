package com.yy.mobile.js;

/**
 * A JS method handler that holds something to let go when its page goes.
 */
public interface JsLifecycleProvider {
    void release();
}
