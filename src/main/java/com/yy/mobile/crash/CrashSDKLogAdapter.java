/*
 * Routes the crash SDK's ILog calls to MLog. a, b and w log as errors, f and i as info,
 * two-argument e as debug, and three-argument e as an error with its throwable. The c and v
 * overloads and both d overloads write nothing to MLog.
 */
package com.yy.mobile.crash;

import com.yy.mobile.util.log.MLog;
import com.yy.sdk.crashreport.ILog;

import java.util.Objects;

class CrashSDKLogAdapter implements ILog {

    @Override
    public final void a(String tag, String msg, Throwable tr) {
        // String concatenation turns a null throwable into "throwable:null" rather than failing.
        MLog.logError(tag, msg + " throwable:" + tr);
    }

    @Override
    public final void b(String tag, Throwable tr) {
        MLog.logError(tag, "throwable:" + tr);
    }

    @Override
    public final void c(String tag, String msg, Throwable tr) {
        if (!MLog.isDebugMode()) {
            Objects.toString(tr);
        }
    }

    @Override
    public final void d(String tag, String msg) {
        MLog.isDebugMode();
    }

    @Override
    public final void e(String tag, String msg) {
        MLog.logDebugMessage(tag, msg);
    }

    @Override
    public final void f(String tag, String msg, Throwable tr) {
        MLog.logInfo(tag, msg + " throwable:" + tr);
    }

    @Override
    public final void i(String tag, String msg) {
        MLog.logInfo(tag, msg);
    }

    @Override
    public final void v(String tag, String msg) {
        MLog.isDebugMode();
    }

    @Override
    public final void w(String tag, String msg) {
        MLog.logError(tag, msg);
    }

    @Override
    public final void d(String tag, String msg, Throwable tr) {
        if (MLog.isDebugMode()) {
            Objects.toString(tr);
        }
    }

    @Override
    public final void e(String tag, String msg, Throwable tr) {
        // Only this overload passes the throwable object itself to MLog rather than its string
        // form.
        MLog.logErrorWithThrowable(tag, msg, tr);
    }

    public CrashSDKLogAdapter() {}
}
