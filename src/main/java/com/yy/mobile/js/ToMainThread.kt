/*
 * Forwards run, remove and clear to an AwesomeToMainThread created on first use.
 */
package com.yy.mobile.js

class ToMainThread : IToMainThread {

    private val toMainThread: IToMainThread by lazy {
        AwesomeToMainThread()
    }

    override fun run(runnable: Runnable) {
        toMainThread.run(runnable)
    }

    override fun remove(runnable: Runnable) {
        toMainThread.remove(runnable)
    }

    override fun clear() {
        toMainThread.clear()
    }
}
