/*
 * Routes every call on a dynamic proxy to one of two AnyXKt functions, chosen by the mode fixed at
 * construction and passing along the proxy, method and arguments.
 */
package com.yy.mobile.kotlinex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class ProxyInvocationHandler implements InvocationHandler {

    public final int mode;

    public ProxyInvocationHandler(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        // Mode 0 goes to onOpInvoke; any other value, including negatives, goes to
        // onTrySavingInvoke.
        switch (mode) {
            case 0: {
                return AnyXKt.onOpInvoke(proxy, method, args);
            }
            default:
                return AnyXKt.onTrySavingInvoke(proxy, method, args);
        }
    }
}
