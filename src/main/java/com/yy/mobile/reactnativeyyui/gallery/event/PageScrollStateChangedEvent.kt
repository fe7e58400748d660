/*
 * Carries a page scroll state string for one view and, on dispatch, sends it to JavaScript under
 * "topPageScrollStateChanged" as a map with a single "pageScrollState" entry.
 */
package com.yy.mobile.reactnativeyyui.gallery.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class PageScrollStateChangedEvent(viewTag: Int, private val pageScrollState: String) :
  Event<PageScrollStateChangedEvent>(viewTag) {

  companion object {
    const val EVENT_NAME = "topPageScrollStateChanged"
  }

  private fun createEventData(): WritableMap {
    return Arguments.createMap().apply {
      // The state string is passed through as given, and no values are checked here.
      putString("pageScrollState", pageScrollState)
    }
  }

  override fun getEventName(): String {
    return EVENT_NAME
  }

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, eventName, createEventData())
  }
}
