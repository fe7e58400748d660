/*
 * Sends a volume value as a double to the React Native view identified by viewTag under
 * topDeviceVolumeChangedEvent. Unlike the other events, volume comes before viewTag in the
 * constructor and is a public val.
 */
package com.yy.mobile.mediaplayer.event

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

// 定义媒体音量更改发送的事件实体
class VolumeChangedEvent(val volume: Double, viewTag: Int) : Event<VolumeChangedEvent>(viewTag) {
  companion object {
    const val EVENT_NAME = "topDeviceVolumeChangedEvent"
  }

  /**
   * The map is rebuilt each time dispatch runs.
   */
  private fun buildMap() : WritableMap {
    val map : WritableMap = Arguments.createMap()
    // 向JS传递的真实音量
    map.putDouble("volume", volume.toDouble())
    return map
  }

  override fun dispatch(rctEventEmitter: RCTEventEmitter) {
    rctEventEmitter.receiveEvent(viewTag, getEventName(), buildMap())
  }

  override fun getEventName(): String {
    return EVENT_NAME
  }
}
