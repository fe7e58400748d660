package com.yy.mobile.js

import android.os.Handler
import android.os.Looper

/**
 * Runs at once when already on the main thread, else posts to it; only posted work can be removed.
 */
class AwesomeToMainThread : IToMainThread {

    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun run(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            handler.post(runnable)
        }
    }

    override fun remove(runnable: Runnable) {
        handler.removeCallbacks(runnable)
    }

    override fun clear() {
        handler.removeCallbacksAndMessages(null)
    }
}
