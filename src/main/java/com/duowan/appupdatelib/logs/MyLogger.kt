/*
 * ILogger backed by android.util.Log that drops debug and verbose output, and skips null messages
 * for e, i and w.
 */
package com.duowan.appupdatelib.logs

class MyLogger : ILogger {
    override fun d(tag: String, s: String?) {}

    override fun e(tag: String, s: String?) {
        s?.let {
            android.util.Log.e(tag, it)
        }
    }

    override fun i(tag: String, s: String?) {
        s?.let {
            android.util.Log.i(tag, it)
        }
    }

    override fun v(tag: String, s: String?) {}

    override fun w(tag: String, s: String?) {
        s?.let {
            android.util.Log.w(tag, it)
        }
    }

    /**
     * The throwable overloads log even when s is null; the two-argument one always uses an empty
     * message.
     */
    override fun e(tag: String, s: String?, t: Throwable) {
        android.util.Log.e(tag, s, t)
    }

    override fun e(tag: String, t: Throwable) {
        android.util.Log.e(tag, "", t)
    }
}
