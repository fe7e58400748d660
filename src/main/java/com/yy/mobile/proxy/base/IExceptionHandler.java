/*
 * Callback that ClassInvocationStub.invoke consults when a proxied call throws, letting it supply
 * a return value instead.
 */
package com.yy.mobile.proxy.base;

import android.util.Pair;

import java.lang.reflect.Method;

public interface IExceptionHandler {

    /**
     * @return Pair.first 是否已经处理
     * Pair.second 如果已经处理：则返回结果值，否则一般为null
     */
    Pair<Boolean, Object> handleException(Method method, Object[] args, Throwable throwable);
}
