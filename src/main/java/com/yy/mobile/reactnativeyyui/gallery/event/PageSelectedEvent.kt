/*
 * Reports that the page at a given position became selected: dispatch builds a map holding that
 * "position" and emits it to JavaScript as "topPageSelected".
 */
package com.yy.mobile.reactnativeyyui.gallery.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class PageSelectedEvent(
  viewTag: Int,
  private val position: Int
) : Event<PageSelectedEvent>(viewTag) {
  companion object {
    const val EVENT_NAME = "topPageSelected"
  }

  private fun createEventData(): WritableMap {
    return Arguments.createMap().apply {
      putInt("position", position)
    }
  }

  override fun getEventName(): String {
    return EVENT_NAME
  }

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, eventName, createEventData())
  }
}
