/*
 * Holds one process-wide detector and fans its device events out to registered listeners.
 * initialize creates and registers the detector once, guarded by an atomic flag, and release tears
 * it down and clears the flag so initialize can run again. All access to the listener list,
 * including event dispatch through the private callback, is synchronized on the list itself.
 */
package com.yy.mobile.mediaplayer.audio

import android.content.Context
import com.yy.mobile.reactnative.utils.RLog
import java.util.concurrent.atomic.AtomicBoolean

object DeviceChangedMonitor {
    private const val TAG = "DeviceChangedMonitor"
    private var detector: IDeviceChangedDetector? = null
    private val listeners: MutableList<DeviceChangedListener> = mutableListOf()
    private val initialized = AtomicBoolean(false)

    fun initialize(context: Context) {
        // Only the first call after startup or after release takes effect; later calls are
        // ignored, even with a different context.
        if (initialized.compareAndSet(false, true)) {
            RLog.info(TAG, "initialize")
            DeviceChangedDetectorV23(callback).apply {
                addDeviceCallback(context)
            }.also {
                detector = it
            }
        }
    }

    fun addListener(li: DeviceChangedListener) {
        synchronized(listeners) {
            listeners.add(li)
        }
    }

    fun removeListener(li: DeviceChangedListener) {
        synchronized(listeners) {
            listeners.remove(li)
            // Removing the last listener releases the detector, but adding a listener afterwards
            // does not restart it; initialize must be called again.
            if (listeners.isEmpty()) {
                release()
            }
        }
    }

    fun release() {
        // Acting only on the true-to-false transition makes a second release, or one before
        // initialize, a no-op; registered listeners are kept.
        if (initialized.compareAndSet(true, false)) {
            RLog.info(TAG, "release")
            detector?.removeDeviceCallback()
            detector = null
        }
    }

    /**
     * Each event is delivered in registration order to every listener while the list lock is held.
     */
    private val callback = object : DeviceChangedListener {
        override fun onWiredHeadsetDisconnect() {
            synchronized(listeners) {
                listeners.forEach {
                    it.onWiredHeadsetDisconnect()
                }
            }
        }

        override fun onBluetoothDisconnect() {
            synchronized(listeners) {
                listeners.forEach {
                    it.onBluetoothDisconnect()
                }
            }
        }

        override fun onBluetoothConnect() {
            synchronized(listeners) {
                listeners.forEach {
                    it.onBluetoothConnect()
                }
            }
        }

        override fun onWiredHeadsetConnect() {
            synchronized(listeners) {
                listeners.forEach {
                    it.onWiredHeadsetConnect()
                }
            }
        }
    }

    interface DeviceChangedListener {
        fun onWiredHeadsetDisconnect()
        fun onBluetoothDisconnect()
        fun onBluetoothConnect()
        fun onWiredHeadsetConnect()
    }
}
