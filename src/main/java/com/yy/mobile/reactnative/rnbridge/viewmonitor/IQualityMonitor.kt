/*
 * Contract for reporting when a view starts and when it ends inside a container.
 */
package com.yy.mobile.reactnative.rnbridge.viewmonitor

import com.facebook.react.bridge.ReadableMap

interface IQualityMonitor {
    fun reportViewStart(container: ReadableMap, rnView: ReadableMap)
    fun reportViewEnd(container: ReadableMap, rnView: ReadableMap)
}
