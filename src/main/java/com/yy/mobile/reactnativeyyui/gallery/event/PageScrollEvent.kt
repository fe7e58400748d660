/*
 * Describes a paging scroll update for one view, holding the page position and a fractional
 * offset, and sends both to JavaScript as "topPageScroll" in a map when dispatched.
 */
package com.yy.mobile.reactnativeyyui.gallery.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class PageScrollEvent(viewTag: Int, private val position: Int, offset: Float) :
  Event<PageScrollEvent>(viewTag) {

  companion object {
    const val EVENT_NAME = "topPageScroll"
  }

  /**
   * Infinite or NaN offsets become 0, so the map always carries a finite number.
   */
  private val offset: Float = if (offset.isInfinite() || offset.isNaN()) 0f else offset

  private fun createEventData(): WritableMap {
    return Arguments.createMap().apply {
      putInt("position", position)
      putDouble("offset", offset.toDouble())
    }
  }

  override fun getEventName(): String {
    return EVENT_NAME
  }

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, eventName, createEventData())
  }
}
