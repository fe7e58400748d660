/*
 * Constructing it installs the core crash handler, passing it the given uncaught-exception
 * handler.
 */
package com.yy.mobile.crash;

import com.yy.mobile.core.crash.YYCrashHandlerCoreImpl;

/**
 * Java层异常捕获Handler类
 */
public class CrashHandler {

    public CrashHandler(Thread.UncaughtExceptionHandler defaultExceptionHandler) {
        YYCrashHandlerCoreImpl.getInstance().install(defaultExceptionHandler);
    }
}
