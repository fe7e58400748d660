/*
 * Carries a buffering on/off flag and a player id to the React Native view identified by viewTag,
 * under the fixed name topBufferingEvent. The payload map is built only when dispatch runs.
 */
package com.yy.mobile.mediaplayer.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class BufferingEvent(viewTag: Int, private val playerId: Int,private val isBuffering: Boolean): Event<BufferingEvent>(viewTag) {
  companion object {
    const val EVENT_NAME = "topBufferingEvent"
  }

  private fun buildMap() : WritableMap {
    val map : WritableMap = Arguments.createMap()

    map.putBoolean("isBuffering", isBuffering)
    // The id is sent as a double, so JS reads 3 as the number 3.
    map.putDouble("playerId", playerId.toDouble())
    return map
  }

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, getEventName(), buildMap())
  }

  override fun getEventName(): String {
    return EVENT_NAME
  }
}
