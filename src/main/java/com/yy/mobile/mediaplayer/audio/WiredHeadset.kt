/*
 * Routes audio output to a wired or USB headset when start is called; stop does nothing. On
 * Android 12 and later it selects a communication device, and on earlier versions it sets the
 * AudioManager headset and speakerphone flags instead.
 */
package com.yy.mobile.mediaplayer.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import com.yy.mobile.reactnative.utils.RLog

internal class WiredHeadset(private val context: Context, private val streamType: Int) : AudioDevice("WiredHeadset") {
    override fun start() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            audioManager.availableCommunicationDevices.forEach {
            }
            // On Android 12 and later, a wired or USB headset entry is chosen. If none is listed,
            // routing is left unchanged and nothing is logged.
            audioManager.availableCommunicationDevices.firstOrNull {
                it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    it.type == AudioDeviceInfo.TYPE_USB_HEADSET
            }?.also {
                val result = audioManager.setCommunicationDevice(it)
                RLog.info("AudioDevice", "switchTo wired headset by setCommunicationDevice: ${it.productName}, ${it.type}, $result")
            }
        } else {
            // Before Android 12 no device list is checked: the wired headset flag is set and the
            // speaker turned off whether or not a headset is plugged in.
            audioManager.isWiredHeadsetOn = true
            audioManager.isSpeakerphoneOn = false
            RLog.info("AudioDevice", "switchTo wired headset")
        }
    }

    override fun stop() {
    }
}
