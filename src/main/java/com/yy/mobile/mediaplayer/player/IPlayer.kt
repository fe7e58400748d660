/*
 * Declares the contract for a media player: creation and initialization with Parameters, binding
 * to a Surface or TextureView, playback control, and queries for position, duration, volume and
 * state. Events reach callers through the MPlayerListener given to setListener, while openUri
 * reports through a React Native Promise. getAudioSessionId and getDecoderName have default bodies
 * that return fixed values.
 */
package com.yy.mobile.mediaplayer.player

import android.view.Surface
import android.view.TextureView
import com.facebook.react.bridge.Promise

interface IPlayer {
    enum class MediaType {
        AUDIO,
        VIDEO
    }

    /**
     * Every field has a default, so callers can pass Parameters() and override only the values
     * they need.
     */
    data class Parameters(
        val mutexValue: Boolean = true,
        val enableAudioFocusValue: Boolean = true,
        val audioRendersCount: Int = -1,
        val streamTypeValue: Int = 0
    )

    fun create(): Int

    fun initialize(params: Parameters): Int

    fun destroy()

    fun setSurface(surface: Surface)

    fun setListener(listener: MPlayerListener)

    fun setMuted(flag: Boolean)

    fun getCurrentPosition(): Int

    fun getDeviceVolume(): Double

    fun getDuration(): Int

    fun getAudioSessionId(): Int {
        return 0
    }

    fun getDecoderName(): String {
        return "c2.android.decoder/720 * 480"
    }

    fun isPlaying(): Boolean

    fun setExtraInfo(info: String)

    fun setKeepScreenOn(flag: Boolean)

    /**
     * Returns nothing directly; the outcome is delivered asynchronously through the React Native
     * promise.
     */
    fun openUri(uri: String, timeoutMs: Long, promise: Promise)

    fun isPrepared(): Boolean

    fun setPosition(position: Int)

    fun setVolume(volume: Double)

    fun setRenderMode(mode: String)

    fun play()

    fun setActive(flag: Boolean)

    fun setLoop(flag: Boolean)

    fun setVideoTextureView(video: TextureView)

    fun stop()

    fun seekTo(position: Long)

    fun setMediaType(type: MediaType)

    fun setSpeakerphone(flag: Boolean)
}
