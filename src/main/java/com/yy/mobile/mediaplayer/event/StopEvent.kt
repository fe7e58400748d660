/*
 * Sends player state (code, volume, duration, position, playing flag, uri) to the React Native
 * view identified by viewTag under topStopEvent. isPlayEnd and stage are mutable and are read only
 * when dispatch builds the map, so set them before dispatching.
 */
package com.yy.mobile.mediaplayer.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class StopEvent(viewTag: Int,
                private val code: Int,
                private val volume: Int,
                private val duration: Int,
                private val position: Int,
                private val isPlaying: Boolean,
                private val uri: String
): Event<StopEvent>(viewTag) {
  companion object {
    const val EVENT_NAME = "topStopEvent"
  }

  var isPlayEnd = false
  var stage :String = ""
  private fun buildMap() : WritableMap {
    val map : WritableMap = Arguments.createMap()

    map.putString("uri", uri)
    map.putBoolean("isPlaying", isPlaying)
    map.putInt("code", code)
    map.putInt("volume", volume)
    map.putBoolean("isPlayEnd", isPlayEnd)
    // duration and position go out as totalDuration and currentPosition, the key names the
    // progress and seek events use.
    map.putInt("totalDuration", duration)
    map.putInt("currentPosition", position)
    map.putString("stage", stage)
    return map
  }

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, getEventName(), buildMap())
  }

  override fun getEventName(): String {
    return EVENT_NAME
  }

}
