/*
 * Requests and releases media audio focus for an IPlayer and maps focus changes onto that player.
 * requestFocus builds a new request for full gain with delayed gain allowed and keeps it, so that
 * abandonFocus can release that same request later. abandonFocus does nothing while no request is
 * held. Focus callbacks arrive through focusListener and become play, stop or setActive(false) on
 * the player.
 */
package com.yy.mobile.mediaplayer.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import com.yy.mobile.mediaplayer.player.IPlayer
import com.yy.mobile.reactnative.utils.RLog

class AudioFocusController(val context: Context, val player: IPlayer) {

  private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  private var focusRequest: AudioFocusRequest? = null

  private val focusListener = AudioManager.OnAudioFocusChangeListener {
    onAudioFocusChange(it)
  }

  /**
   * Any other focus change, such as a loss that allows ducking, is only logged and leaves the
   * player as it is.
   */
  private fun onAudioFocusChange(focusChange: Int) {
    RLog.info(tag, "OnAudioFocusChange focusChange: $focusChange")
    when (focusChange) {
      AudioManager.AUDIOFOCUS_GAIN -> {
        player.play()
      }
      AudioManager.AUDIOFOCUS_LOSS -> {
        player.stop()
      }
      AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
        player.setActive(false)
      }
    }
  }

  fun requestFocus(): Int {
    val audioAttributes = AudioAttributes.Builder()
      .setUsage(AudioAttributes.USAGE_MEDIA)
      .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
      .build()
    focusRequest =
      AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(audioAttributes)
        .setAcceptsDelayedFocusGain(true)
        .setOnAudioFocusChangeListener(focusListener)
        .build()
    // The result is returned unchanged, so the caller can tell granted, delayed and failed focus
    // apart.
    val result = audioManager.requestAudioFocus(focusRequest!!)
    RLog.info(tag, "requestAudioFocus result: $result")
    return result
  }

  fun abandonFocus() {
    if (focusRequest != null) {
      audioManager.abandonAudioFocusRequest(focusRequest!!)
      focusRequest = null
      RLog.info(tag, "abandonAudioFocusRequest")
    }
  }

  companion object {
    private const val tag = "AudioFocusController"
  }

}
