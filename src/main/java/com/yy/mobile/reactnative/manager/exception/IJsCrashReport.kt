/*
 * Receives a crash as a stack text, which may be null, plus string details.
 */
package com.yy.mobile.reactnative.manager.exception

interface IJsCrashReport {
    fun reportCrash(crashStack: String?, extendInfo: Map<String, String>)
}
