/*
 * Wraps the default uncaught-exception handler. Construction saves the current default and
 * installs itself in its place. Each uncaught exception has its cause chain checked before being
 * passed on unchanged.
 */
package com.yy.mobile.crash;

import android.content.res.Resources;

import com.yy.mobile.util.log.MLog;

/**
 * 识别异常链中的 Resources.NotFoundException，记录后交给原有的默认异常处理器
 */
public class ResourceNotFoundCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String logTag = "ResourceNotFoundCrashHandler";
    private static ResourceNotFoundCrashHandler instance = null;
    private Thread.UncaughtExceptionHandler previousHandler = null;

    /**
     * Guards only repeated install calls; constructing the class directly installs another wrapper
     * regardless.
     */
    public static void install() {
        if (instance != null) {
            return;
        }

        instance = new ResourceNotFoundCrashHandler();
    }

    public ResourceNotFoundCrashHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private boolean isResourceNotFound(Throwable throwable) {
        if (throwable == null) {
            return false;
        }

        if (throwable instanceof Resources.NotFoundException) {
            return true;
        }

        // Stops on a null cause or one equal to the throwable itself; otherwise it recurses, so a
        // RuntimeException caused by NotFoundException returns true.
        final Throwable t = throwable.getCause();
        if (t == null || t == throwable) {
            return false;
        }
        return isResourceNotFound(t);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (isResourceNotFound(ex)) {
            MLog.logInfo(logTag, "catch ResourceNotFoundException");
            onResourceNotFound();
        }

        // The previous handler runs whether or not a resource error matched, so normal crash
        // handling still follows.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private void onResourceNotFound() {
    }
}
