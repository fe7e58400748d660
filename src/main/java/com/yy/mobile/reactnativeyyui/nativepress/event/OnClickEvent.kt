/*
 * Direct event named onNativeClick with an empty payload that the press view manager dispatches on
 * a tap; the one-argument constructor passes -1 as the surface id.
 */
package com.yy.mobile.reactnativeyyui.nativepress.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class OnClickEvent(surfaceId: Int, viewId: Int) : Event<OnClickEvent>(surfaceId, viewId) {

    constructor(viewId: Int) : this(-1, viewId)

    override fun getEventName(): String {
        return EVENT_NAME
    }

    override fun getEventData(): WritableMap? {
        return Arguments.createMap()
    }

    companion object {
        const val EVENT_NAME: String = "onNativeClick"
    }
}
