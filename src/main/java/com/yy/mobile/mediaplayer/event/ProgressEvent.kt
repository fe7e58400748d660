/*
 * Pushes totalDuration and currentPosition to the React Native view identified by viewTag under
 * topProgressEvent; its payload has the same two keys as the seek event's, so both arrive with one
 * shape.
 */
package com.yy.mobile.mediaplayer.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class ProgressEvent(viewTag: Int, private val totalDuration: Int, private val currentPosition: Int): Event<ProgressEvent>(viewTag) {
  companion object {
    const val EVENT_NAME = "topProgressEvent"
  }

  private fun buildMap() : WritableMap {
    val map : WritableMap = Arguments.createMap()

    map.putInt("totalDuration", totalDuration)
    // Values go out exactly as given, with no clamping, so a currentPosition above totalDuration
    // reaches JS unchanged.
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
