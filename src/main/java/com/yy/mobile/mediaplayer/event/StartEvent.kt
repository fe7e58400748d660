/*
 * Reports an integer position to the React Native view identified by viewTag under topStartEvent;
 * apart from its name, its payload matches the pause event's.
 */
package com.yy.mobile.mediaplayer.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class StartEvent(viewTag: Int, private val position: Int): Event<StartEvent>(viewTag) {
  companion object {
    const val EVENT_NAME = "topStartEvent"
  }

  private fun buildMap() : WritableMap {
    val map : WritableMap = Arguments.createMap()

    // The position is sent as an int with no conversion or range check.
    map.putInt("position", position)

    return map
  }

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, getEventName(), buildMap())
  }

  override fun getEventName(): String {
    return EVENT_NAME
  }
}
