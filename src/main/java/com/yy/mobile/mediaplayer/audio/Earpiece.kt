/*
 * Routes audio output to the built-in earpiece when start is called; stop does nothing.
 */
package com.yy.mobile.mediaplayer.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import com.yy.mobile.reactnative.utils.RLog

internal class Earpiece(private val context: Context, private val streamType: Int) : AudioDevice("Earpiece") {
    override fun start() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 the earpiece entry is chosen among communication devices; if none is
            // listed, routing is unchanged and nothing is logged.
            audioManager.availableCommunicationDevices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }?.also {
                RLog.info("AudioDevice", "switchToEarpiece by setCommunicationDevice: ${audioManager.setCommunicationDevice(it)}")
            }
        } else {
            audioManager.isSpeakerphoneOn = false
            // Sets the stream to its current volume with no flags, so the level stays the same and
            // no volume UI is shown.
            audioManager.setStreamVolume(streamType, audioManager.getStreamVolume(streamType), 0)
            RLog.info("AudioDevice", "switchToEarpiece")
        }
    }

    override fun stop() {
    }
}
