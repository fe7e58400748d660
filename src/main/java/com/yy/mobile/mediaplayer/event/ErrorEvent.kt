/*
 * Delivers an integer code and a message string to the React Native view identified by viewTag
 * under topErrorEvent, building the payload map at dispatch time.
 */
package com.yy.mobile.mediaplayer.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class ErrorEvent(viewTag: Int, private val code: Int, private val msg: String): Event<ErrorEvent>(viewTag) {
  companion object {
    const val EVENT_NAME = "topErrorEvent"
  }

  private fun buildMap() : WritableMap {
    val map : WritableMap = Arguments.createMap()

    map.putInt("code", code)
    // msg is a non-null Kotlin String, so JS always finds a string under this key.
    map.putString("msg", msg)
    return map
  }

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, getEventName(), buildMap())
  }

  override fun getEventName(): String {
    return EVENT_NAME

  }
}
