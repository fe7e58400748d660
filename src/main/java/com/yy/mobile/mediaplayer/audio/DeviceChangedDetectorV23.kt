/*
 * Turns Android audio-device add and remove notifications into the listener's four connect and
 * disconnect events, on API 23 and later. addDeviceCallback registers one shared
 * AudioDeviceCallback with the system AudioManager and keeps that manager, so removeDeviceCallback
 * can unregister the same callback. Each notified batch is logged device by device, then reduced
 * to at most one Bluetooth event and at most one wired event.
 */
package com.yy.mobile.mediaplayer.audio

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.yy.mobile.reactnative.utils.RLog

@RequiresApi(Build.VERSION_CODES.M)
internal class DeviceChangedDetectorV23(private val listener: DeviceChangedMonitor.DeviceChangedListener) : IDeviceChangedDetector {
    companion object {
        private const val TAG = "DeviceChangedDetectorV23"
    }

    private var audioManager: AudioManager? = null
    /**
     * Registered with a null handler, so the platform delivers these calls on the main looper; on
     * registration it also reports the devices already connected as an initial add.
     */
    private val audioDeviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>) {
            super.onAudioDevicesAdded(addedDevices)
            RLog.info(TAG, "onAudioDevicesAdded")
            addedDevices.forEach {
                RLog.info(TAG, "onAudioDevicesAdded type: ${it.type}, name: ${it.productName}")
            }
            // A2DP and SCO are checked together, so a batch holding both profiles of one headset
            // yields a single onBluetoothConnect, not two.
            if (addedDevices.any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }
                || addedDevices.any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO }) {
                listener.onBluetoothConnect()
            }
            // Jack headsets, jack headphones and USB headsets count as wired here, and only the first match is logged.
            val wiredDevice = addedDevices.firstOrNull { it.type == AudioDeviceInfo.TYPE_USB_HEADSET
                    || it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES }
            if (wiredDevice != null) {
                listener.onWiredHeadsetConnect()
                RLog.info(TAG, "onWiredHeadsetConnect type: ${wiredDevice.type}, name: ${wiredDevice.productName}")
            }
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>) {
            super.onAudioDevicesRemoved(removedDevices)
            RLog.info(TAG, "onAudioDevicesRemoved")
            removedDevices.forEach {
                RLog.info(TAG, "onAudioDevicesRemoved type: ${it.type}, name: ${it.productName}")
            }
            // Same reduction as on add: any Bluetooth A2DP or SCO entry in the batch gives exactly
            // one onBluetoothDisconnect.
            if (removedDevices.any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP }
                || removedDevices.any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO }) {
                listener.onBluetoothDisconnect()
            }
            // Only the first wired or USB headset match is used, so removing two such devices in
            // one batch still sends one disconnect.
            val wiredDevice = removedDevices.firstOrNull { it.type == AudioDeviceInfo.TYPE_USB_HEADSET
                    || it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES }
            if (wiredDevice != null) {
                listener.onWiredHeadsetDisconnect()
                RLog.info(TAG, "onWiredHeadsetDisconnect type: ${wiredDevice.type}, name: ${wiredDevice.productName}")
            }
        }
    }

    override fun addDeviceCallback(context: Context) {
        RLog.info(TAG, "addDeviceCallback")
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Clears any earlier registration of this callback on this manager before registering, so
        // a repeated call does not leave it registered twice.
        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback)
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, null)
        this.audioManager = audioManager
    }

    override fun removeDeviceCallback() {
        RLog.info(TAG, "removeDeviceCallback")
        // Does nothing if addDeviceCallback never ran; the stored manager is kept, so a later call
        // unregisters again.
        audioManager?.unregisterAudioDeviceCallback(audioDeviceCallback)
    }
}
