/*
 * Holds the log tag Dispatcher passes to MLog.
 */
@file:JvmName("DispatcherKt")

package com.yy.dorlania.startup.dispatcher

const val TAG = "StartupDispatcher"
