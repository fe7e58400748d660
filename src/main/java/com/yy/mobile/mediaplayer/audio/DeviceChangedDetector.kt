/*
 * Turns Bluetooth connection-state broadcasts and headset-plug broadcasts into calls on a
 * DeviceChangedListener. addDeviceCallback registers one receiver on the application context and
 * remembers that context. removeDeviceCallback unregisters the receiver from that same context,
 * and does nothing if addDeviceCallback was never called.
 */
package com.yy.mobile.mediaplayer.audio

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.yy.mobile.reactnative.utils.RLog

class DeviceChangedDetector(private val listener: DeviceChangedMonitor.DeviceChangedListener) : IDeviceChangedDetector {

  private var registeredContext: Context? = null

  private val deviceChangedBroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
      if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED == intent.action) {
        handleBluetoothState(intent)
      } else if (Intent.ACTION_HEADSET_PLUG == intent.action) {
        handleHeadsetState(intent)
      }
    }
  }

  override fun addDeviceCallback(context: Context) {
    RLog.info(tag, "registerReceiver")
    val filter = IntentFilter()
    filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
    filter.addAction(Intent.ACTION_HEADSET_PLUG)
    context.applicationContext.registerReceiver(deviceChangedBroadcastReceiver, filter)
    // Unregister later on the same context the receiver was registered on
    registeredContext = context.applicationContext
  }

  override fun removeDeviceCallback() {
    RLog.info(tag, "unregisterReceiver")
    registeredContext?.unregisterReceiver(deviceChangedBroadcastReceiver)
  }

  companion object {
    private const val tag = "DeviceChangedDetector"
  }

  private fun handleBluetoothState(intent: Intent) {
    // A missing extra gives -1, which matches neither case. Connecting and disconnecting states
    // are ignored as well.
    val state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1)
    when (state) {
      BluetoothAdapter.STATE_DISCONNECTED -> {
        listener.onBluetoothDisconnect()
      }

      BluetoothAdapter.STATE_CONNECTED -> {
        listener.onBluetoothConnect()
      }
    }
  }

  private fun handleHeadsetState(intent: Intent) {
    // ACTION_HEADSET_PLUG carries state 0 for unplugged and 1 for plugged. Any other value,
    // including the -1 default, is ignored.
    val state = intent.getIntExtra("state", -1)
    when (state) {
      0 -> {
        listener.onWiredHeadsetDisconnect()
      }

      1 -> {
        listener.onWiredHeadsetConnect()
      }
    }
  }

}
