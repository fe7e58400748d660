/*
 * Keeps playback in either speaker mode (MODE_NORMAL, STREAM_MUSIC) or communication mode
 * (MODE_IN_COMMUNICATION, STREAM_VOICE_CALL), and routes output to Bluetooth, a wired headset, the
 * earpiece or the speaker. setSpeaker switches the AudioManager mode. In communication mode it
 * also subscribes to DeviceChangedMonitor, so connect and plug events re-route output. One
 * AudioDevice is held at a time, and each switchTo method stops it before starting its
 * replacement. Volume changes are passed to the event listener only for the stream that matches
 * the mode.
 */
package com.yy.mobile.mediaplayer.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import com.yy.mobile.reactnative.utils.RLog

class DeviceAudioMonitor(
  private val context: Context,
  private var isSpeakerMode: Boolean
) : DeviceVolumeMonitor.OnVolumeChangedListener, DeviceChangedMonitor.DeviceChangedListener {

  /**
   * Starts in speaker mode, so the first setSpeaker(true) call changes nothing.
   */
  constructor(context: Context) : this(context, true)

  /**
   * Null until the first switch, so that first switch has nothing to stop.
   */
  private var currentDevice: AudioDevice? = null
  private var eventListener: DeviceAudioEventListener? = null

  fun getMode() = if (isSpeakerMode) AudioManager.MODE_NORMAL else AudioManager.MODE_IN_COMMUNICATION
  fun getStreamType() = if (isSpeakerMode) AudioManager.STREAM_MUSIC else AudioManager.STREAM_VOICE_CALL

  /**
   * Only the volume monitor is joined here; DeviceChangedMonitor is joined later by
   * setSpeaker(false). unregisterMonitors removes both listeners.
   */
  fun registerMonitors() {
    DeviceVolumeMonitor.register(context)
    DeviceVolumeMonitor.addListener(this)
  }

  fun unregisterMonitors() {
    DeviceVolumeMonitor.removeListener(this)
    DeviceVolumeMonitor.unregister(context)
    DeviceChangedMonitor.removeListener(this)
  }

  fun setEventListener(li: DeviceAudioEventListener) {
    this.eventListener = li
  }

  override fun onVolumeChanged(oldVolume: Int, newVolume: Int, maxVolume: Int, streamType: Int) {
    // Example: in speaker mode a STREAM_VOICE_CALL change is dropped, while a STREAM_MUSIC change
    // from 3 to 4 with a maximum of 15 is forwarded as (4, 15).
    if ((!isSpeakerMode && streamType == AudioManager.STREAM_VOICE_CALL) || (isSpeakerMode && streamType == AudioManager.STREAM_MUSIC)) {
      eventListener?.onVolumeChanged(newVolume, maxVolume)
    }
  }

  fun setSpeaker(value: Boolean) {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val isBluetoothOn = isBluetoothOn(audioManager)
    val isWiredHeadsetOn = isWiredHeadsetOn(audioManager)
    RLog.info(
      tag,
      "setSpeaker: new: $value, old: $isSpeakerMode, isBluetoothOn: $isBluetoothOn, isWiredHeadset: $isWiredHeadsetOn"
    )
    // An unchanged value returns here, after the devices are logged, so a repeated call neither
    // re-adds the listener nor restarts the route.
    if (value == isSpeakerMode) {
      return
    }
    isSpeakerMode = value
    audioManager.mode = getMode()
    if (!isSpeakerMode) {
      DeviceChangedMonitor.initialize(context)
      DeviceChangedMonitor.addListener(this)
      when {
        isBluetoothOn -> switchToBluetooth()
        isWiredHeadsetOn -> switchToWiredHeadset()
        else -> switchToEarpiece()
      }
    } else {
      DeviceChangedMonitor.removeListener(this)
      // Below API 31, speaker mode always goes to the speaker, even with a headset attached. From
      // API 31 an attached Bluetooth or wired device is still preferred.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
        switchToSpeaker()
      } else {
        when {
          isBluetoothOn -> switchToBluetooth()
          isWiredHeadsetOn -> switchToWiredHeadset()
          else -> switchToSpeaker()
        }
      }
    }
  }

  private fun isBluetoothOn(audioManager: AudioManager): Boolean {
    var result = false
    // Both SCO and A2DP outputs count, so a headset used only for media still makes this true.
    audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)?.forEach { deviceInfo ->
      RLog.info(tag, "getDevices ${deviceInfo.type}, ${deviceInfo.productName}")
      if (deviceInfo.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || deviceInfo.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
        result = true
      }
    }
    return result
  }

  /**
   * Jack headsets, jack headphones and USB headsets count as a wired headset here.
   */
  private fun isWiredHeadsetOn(audioManager: AudioManager): Boolean {
    return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
      ?.firstOrNull { it.type == AudioDeviceInfo.TYPE_USB_HEADSET
          || it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES } != null
  }


  override fun onBluetoothConnect() {
    RLog.info(tag, "onBlueToothConnect")
    // Device events act only in communication mode; in speaker mode the route set by setSpeaker
    // stays.
    if (!isSpeakerMode) {
      switchToBluetooth()
    }
  }

  override fun onBluetoothDisconnect() {
    RLog.info(tag, "onBlueToothDisconnect")
    // A Bluetooth disconnect falls back to the earpiece even if a wired headset is still plugged
    // in.
    if (!isSpeakerMode) {
      switchToEarpiece()
    }
  }

  override fun onWiredHeadsetDisconnect() {
    RLog.info(tag, "onWiredHeadsetDisconnect")
    if (!isSpeakerMode) {
      switchToEarpiece()
    }
  }

  override fun onWiredHeadsetConnect() {
    RLog.info(tag, "onWiredHeadsetConnect")
    if (!isSpeakerMode) {
      switchToWiredHeadset()
    }
  }

  fun switchToBluetooth() {
    RLog.info(tag, "switchToBlueTooth current: $currentDevice")
    // Routes are compared by name, so switching to the current route does nothing. These names
    // must match what each device passes to AudioDevice, as BluetoothHeadset does with
    // "Bluetooth".
    if (currentDevice?.name == "Bluetooth") {
      return
    }
    // The old route stops before the new one starts, so leaving Bluetooth below API 31 ends SCO
    // first.
    currentDevice?.stop()
    val headset = BluetoothHeadset(context)
    headset.start()
    currentDevice = headset
  }


  fun switchToEarpiece() {
    RLog.info(tag, "switchToEarpiece current: $currentDevice")
    if (currentDevice?.name == "Earpiece") {
      return
    }
    currentDevice?.stop()
    // The stream type is read at switch time, so a route built in communication mode gets
    // STREAM_VOICE_CALL.
    val headset = Earpiece(context, getStreamType())
    headset.start()
    currentDevice = headset
  }

  fun switchToSpeaker() {
    RLog.info(tag, "switchToSpeaker current: $currentDevice")
    if (currentDevice?.name == "Speakerphone") {
      return
    }
    currentDevice?.stop()
    val headset = Speakerphone(context, getStreamType())
    headset.start()
    currentDevice = headset
  }

  fun switchToWiredHeadset() {
    RLog.info(tag, "switchTo wired headset current: $currentDevice")
    if (currentDevice?.name == "WiredHeadset") {
      return
    }
    currentDevice?.stop()
    val headset = WiredHeadset(context, getStreamType())
    headset.start()
    currentDevice = headset
  }

  companion object {
    private const val tag = "DeviceAudioMonitor"
  }

  /**
   * Receives the new volume and the maximum for the stream that matches the current mode.
   */
  interface DeviceAudioEventListener {
    fun onVolumeChanged(volume: Int, maxVolume: Int)
  }

}
