/*
 * Sends a code and a duration, both integers, to the React Native view identified by viewTag under
 * topPrepareEvent, creating the map inside dispatch.
 */
package com.yy.mobile.mediaplayer.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class PrepareEvent(viewTag: Int, private val code: Int, private val duration: Int): Event<PrepareEvent>(viewTag) {
  companion object {
    const val EVENT_NAME = "topPrepareEvent"
  }

  private fun buildMap() : WritableMap {
    val map : WritableMap = Arguments.createMap()

    // The constructor takes code before duration, but here each value is stored under its own key
    // name, so argument order does not matter to JS.
    map.putInt("duration", duration)
    map.putInt("code", code)

    return map
  }

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, getEventName(), buildMap())
  }

  override fun getEventName(): String {
    return EVENT_NAME
  }

}
