/*
 * Sends a topEndEvent notification with no payload to the React Native view identified by viewTag;
 * the event carries only its name and target.
 */
package com.yy.mobile.mediaplayer.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class EndEvent(viewTag: Int): Event<EndEvent>(viewTag) {
  companion object {
    const val EVENT_NAME = "topEndEvent"
  }

  private fun buildMap() : WritableMap {
    // No keys are added, so listeners receive an empty object.
    val map : WritableMap = Arguments.createMap()
    return map
  }

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, getEventName(), buildMap())
  }

  override fun getEventName(): String {
    return EVENT_NAME
  }
}
