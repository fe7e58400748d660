/*
 * Direct event named onNativeLongClick with an empty payload that the press view manager
 * dispatches on a long press; the one-argument constructor passes -1 as the surface id.
 */
package com.yy.mobile.reactnativeyyui.nativepress.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class OnLongClickEvent(surfaceId: Int, viewTag: Int) : Event<OnLongClickEvent>(surfaceId, viewTag) {

    constructor(viewTag: Int) : this(-1, viewTag)

    override fun getEventName(): String {
        return EVENT_NAME
    }

    override fun getEventData(): WritableMap? {
        return Arguments.createMap()
    }

    companion object {
        const val EVENT_NAME: String = "onNativeLongClick"
    }
}
