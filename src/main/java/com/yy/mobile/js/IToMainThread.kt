package com.yy.mobile.js

/**
 * Hands work to the main thread, and takes back what has not run yet.
 */
interface IToMainThread {
    fun run(runnable: Runnable)

    fun remove(runnable: Runnable)

    fun clear()
}
