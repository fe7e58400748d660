package com.yy.sdk.crashreport;

/**
 * Logger that the crash SDK writes through; the app hands its own in with the builder
 * (com.yy.mobile.crash.CrashSDKLogAdapter). The member names are the ones that adapter implements.
 */
public interface ILog {
    void a(String tag, String msg, Throwable tr);

    void b(String tag, Throwable tr);

    void c(String tag, String msg, Throwable tr);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    void f(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void v(String tag, String msg);

    void w(String tag, String msg);
}
