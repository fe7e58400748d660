/*
 * Holds a single process-wide crash reporter and forwards exceptions to it. While no reporter is
 * set, every report is dropped.
 */
package com.yy.mobile.reactnative.manager.exception

import androidx.annotation.Keep

import com.facebook.react.common.JavascriptException

import kotlin.jvm.JvmStatic

object YYReactNativeExceptionHandler {
    private var crashReporter: IJsCrashReport? = null

    /**
     * Keep stops shrinkers from removing or renaming this method, so it can be looked up by name.
     * It sends the full stack trace with empty extra info.
     */
    @Keep
    @JvmStatic
    fun handleCxxException(e: Exception) {
        crashReporter?.reportCrash(e.stackTraceToString(), mutableMapOf())
    }

    fun setCrashReporter(reporter: IJsCrashReport?) {
        this.crashReporter = reporter
    }

    fun getCrashReporter(): IJsCrashReport? {
        return crashReporter
    }

    fun reportException(e: Throwable?, extraInfo: Map<String, String>) {
        val crashReporter = crashReporter ?: return

        var stackTrace: String? = null
        // For JS exceptions the message serves as the stack text, with the Java trace as a
        // fallback. A null exception is reported with a null stack.
        if (e is JavascriptException) {
            stackTrace = e.message ?: e.stackTraceToString()
        } else if (e != null) {
            stackTrace = e.stackTraceToString()
        }

        crashReporter.reportCrash(stackTrace, extraInfo)
    }
}
