/*
 * Base for an output route that is started and stopped; its name identifies the route.
 */
package com.yy.mobile.mediaplayer.audio

abstract class AudioDevice(val name: String) {

  abstract fun start()

  abstract fun stop()

  override fun toString(): String {
    return "$tag name: $name"
  }

  companion object {
    const val tag = "AudioDevice"
  }
}
