/*
 * Single-method contract the dispatcher calls to run one wrapped task.
 */
package com.yy.mobile.hd.startup.dispatcher

interface IDispatcherTask {
    fun execute()
}
