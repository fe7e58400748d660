/*
 * Runs, cancels and clears tasks on the main thread through one Handler bound to the main Looper.
 */
package com.yy.mobile.js

import android.os.Handler
import android.os.Looper

class DefaultToMainThread : IToMainThread {

    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun clear() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    override fun remove(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }

    override fun run(runnable: Runnable) {
        handler.post(runnable)
    }
}
