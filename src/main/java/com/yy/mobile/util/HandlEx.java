/*
 * Handler subclass carrying a settable label that toString prints; each constructor passes its
 * looper and callback straight to Handler.
 */
package com.yy.mobile.util;

import android.os.Handler;
import android.os.Looper;

public class HandlEx extends Handler {
    private String name;

    /**
     * Without a looper argument the handler binds to the calling thread's Looper, as Handler()
     * does.
     */
    public HandlEx(String name) {
        super();
        setName(name);
    }

    public HandlEx(String name, Callback callback) {
        super(callback);
        setName(name);
    }

    public HandlEx(String name, Looper looper) {
        super(looper);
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
		return "HandlerEx (" + name + ") {}";
	}
}
