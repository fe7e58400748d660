/*
 * Reports an integer position to the React Native view identified by viewTag under topPauseEvent;
 * the payload map is built fresh each time dispatch runs.
 */
package com.yy.mobile.mediaplayer.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class PauseEvent(viewTag: Int, private val position: Int): Event<PauseEvent>(viewTag) {
  companion object {
    const val EVENT_NAME = "topPauseEvent"
  }

  private fun buildMap() : WritableMap {
    val map : WritableMap = Arguments.createMap()

    // Sent as an int under the key position; the value is passed through with no unit conversion
    // or range check.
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
