/*
 * Routes audio output to the built-in speaker when start is called; stop does nothing.
 */
package com.yy.mobile.mediaplayer.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import com.yy.mobile.reactnative.utils.RLog

internal class Speakerphone(private val context: Context, private val streamType: Int) : AudioDevice("Speakerphone") {
    override fun start() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 the built-in speaker entry is chosen among communication devices; if
            // none is listed, routing is unchanged and nothing is logged.
            audioManager.availableCommunicationDevices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }?.also {
                RLog.info("AudioDevice", "switchToSpeaker by setCommunicationDevice: ${audioManager.setCommunicationDevice(it)}")
            }
        } else {
            audioManager.isSpeakerphoneOn = true
            // Sets the stream to its current volume with no flags, so the level stays the same and
            // no volume UI is shown.
            audioManager.setStreamVolume(streamType, audioManager.getStreamVolume(streamType), 0)
            RLog.info("AudioDevice", "switchToSpeaker")
        }
    }

    override fun stop() {
    }
}
