/*
 * Relays tab changes to JavaScript as an onTabChanged event. It adds the tabViewId given at
 * construction so scripts can tell which tab widget fired, and passes position, tabId and extra
 * through unchanged.
 */
package com.yy.mobile.reactnative.rnbridge.viewmonitor

import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule

class RnOnTabChangedListener(rctEventEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter, tabViewId: String) :
    IRnTabWidget.IRnTabChangedListener {
    private val emitter: DeviceEventManagerModule.RCTDeviceEventEmitter = rctEventEmitter
    private val tabViewId: String

    init {
        this.tabViewId = tabViewId
    }

    override fun onTabChanged(position: Int, tabId: String, extra: String) {
        emitter.emit(
            "onTabChanged", Arguments.createMap().apply {
                putString("tabViewId", tabViewId)
                putString("tabId", tabId)
                putInt("position", position)
                putString("extra", extra)
            })
    }
}
