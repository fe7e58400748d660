/*
 * Android Handler that carries a name, settable later and shown by toString, for example
 * "HandlerEx (net) {}". Each constructor passes its looper and callback to the matching Handler
 * constructor, and those without a looper bind to the calling thread's Looper.
 */
package com.yy.mobile.util.taskexecutor;

import android.os.Handler;
import android.os.Looper;

public class HandlerEx extends Handler {
    private String name;

    public HandlerEx(String name) {
        this.setName(name);
    }

    public HandlerEx(String name, Looper looper) {
        super(looper);
        this.setName(name);
    }

    public HandlerEx(String name, Callback callback) {
        super(callback);
        this.setName(name);
    }

    public HandlerEx(String name, Looper looper, Callback callback) {
        super(looper, callback);
        this.setName(name);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("HandlerEx (");
        builder.append(this.name);
        builder.append(") {}");
        return builder.toString();
    }
}
