/*
 * Shared IQualityMonitor that forwards both reports to whatever delegate is set. While delegate is
 * null, reports are dropped silently.
 */
package com.yy.mobile.reactnative.rnbridge.viewmonitor

import com.facebook.react.bridge.ReadableMap

object VMQualityMonitor : IQualityMonitor {
    var delegate: IQualityMonitor? = null

    override fun reportViewStart(container: ReadableMap, rnView: ReadableMap) {
        delegate?.reportViewStart(container, rnView)
    }

    override fun reportViewEnd(container: ReadableMap, rnView: ReadableMap) {
        delegate?.reportViewEnd(container, rnView)
    }
}
