/*
 * Extends the Android Handler with a mutable name that getName returns and toString embeds. Each
 * constructor calls the matching Handler constructor and then sets the name.
 */
package com.duowan.basesdk.taskexecutor;

import android.os.Handler;
import android.os.Looper;

public class HandlEx extends Handler {
    private String name;

    public HandlEx(String name) {
        super();
        setName(name);
    }

    public HandlEx(String name, Looper looper) {
        super(looper);
        setName(name);
    }

    public HandlEx(String name, Callback callback) {
        super(callback);
        setName(name);
    }

    public HandlEx(String name, Looper looper, Callback callback) {
        super(looper, callback);
        setName(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // For a name of "io", this returns HandlerEx (io) {}, and a null name prints as null.
        final String postfix = " {}";
        return "HandlerEx (" + name + ")" + postfix;
    }
}
