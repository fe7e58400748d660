/*
 * Routes audio to a Bluetooth headset. Below API 31 (Android 12, S) it turns on SCO through
 * AudioManager. From API 31 it picks a communication device instead, preferring A2DP over SCO.
 * stop only undoes the older SCO path.
 */
package com.yy.mobile.mediaplayer.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import com.yy.mobile.reactnative.utils.RLog

internal class BluetoothHeadset(private val context: Context) : AudioDevice("Bluetooth") {

  override fun start() {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // getAvailableCommunicationDevices and setCommunicationDevice need API 31, so older versions
    // start SCO and set the SCO flag instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      audioManager.startBluetoothSco()
      audioManager.isBluetoothScoOn = true
      RLog.info(tag, "switchToBlueTooth")
      return
    }
    // Prefer an A2DP device, fall back to SCO
    val a2dpDevice = audioManager.getAvailableCommunicationDevices().firstOrNull {
      it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
    }
    if (a2dpDevice != null) {
      RLog.info(tag, "switchToBlueTooth A2DP by setCommunicationDevice: ${audioManager.setCommunicationDevice(a2dpDevice)}")
      return
    }
    val scoDevice = audioManager.getAvailableCommunicationDevices().firstOrNull {
      it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
    }
    // If neither type is listed, the route is left as it was and nothing is logged.
    if (scoDevice != null) {
      RLog.info(tag, "switchToBlueTooth by setCommunicationDevice: ${audioManager.setCommunicationDevice(scoDevice)}")
    }
  }

  override fun stop() {
    RLog.info(tag, "BlueTooth disconnect")
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // From API 31 nothing is reset here, so the communication device chosen in start stays set.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      audioManager.stopBluetoothSco()
      audioManager.isBluetoothScoOn = false
    }
  }

}
