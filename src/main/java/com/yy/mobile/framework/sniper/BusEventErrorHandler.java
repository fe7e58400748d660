/*
 * Logs a failed bus event handler under the receiver's simple class name, then rethrows it wrapped
 * in a RuntimeException only in debuggable builds; otherwise the error stops at the log.
 */
package com.yy.mobile.framework.sniper;

import com.yy.mobile.config.BasicConfig;

import tv.athena.klog.api.KLog;

public class BusEventErrorHandler {
    public static void reportError(Object object, String method, Object busEvent, Throwable e) {
        KLog.e(object.getClass().getSimpleName(), "BusEvent error, method: %s, event: %s", e, method, busEvent);
        if (BasicConfig.getInstance().isDebuggable()) {
            throw new RuntimeException(e);
        }
    }
}
