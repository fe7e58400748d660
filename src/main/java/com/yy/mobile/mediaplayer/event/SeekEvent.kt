/*
 * Reports totalDuration and currentPosition to the React Native view identified by viewTag under
 * topSeekEvent, using the same key names as the progress event.
 */
package com.yy.mobile.mediaplayer.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class SeekEvent(viewTag: Int, private val totalDuration: Int, private val currentPosition: Int): Event<SeekEvent>(viewTag) {
  companion object {
    const val EVENT_NAME = "topSeekEvent"
  }

  private fun buildMap() : WritableMap {
    val map : WritableMap = Arguments.createMap()

    map.putInt("totalDuration", totalDuration)
    // Both ints pass through unchanged; SeekEvent(tag, 60000, 15000) yields {totalDuration: 60000,
    // currentPosition: 15000}.
    map.putInt("currentPosition", currentPosition)

    return map
  }

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, getEventName(), buildMap())
  }

  override fun getEventName(): String {
    return EVENT_NAME
  }

}
