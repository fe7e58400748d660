/*
 * A reference count decides when the single receiver is registered on the application context. The
 * listener list is kept separately, and both are guarded by the listeners lock. Listeners added
 * while the count is zero get nothing until someone registers. On each broadcast the receiver
 * reads the stream type and volumes and calls every listener on a snapshot of the list.
 */
package com.yy.mobile.mediaplayer.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import com.yy.mobile.reactnative.utils.RLog

/**
 * Process-wide fan-out of the system's volume changes (the VOLUME_CHANGED broadcast) to the listeners.
 */
object DeviceVolumeMonitor {
    private const val TAG = "DeviceVolumeMonitor"
    private const val ACTION = "android.media.VOLUME_CHANGED_ACTION"
    private const val EXTRA_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"
    private const val EXTRA_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE"
    private const val EXTRA_PREV_VALUE = "android.media.EXTRA_PREV_VOLUME_STREAM_VALUE"

    private val listeners: MutableList<OnVolumeChangedListener> = mutableListOf()
    /**
     * Counts register calls not yet matched by unregister. The receiver is registered exactly
     * while this is above zero.
     */
    private var registered = 0

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The filter already limits broadcasts to this action, so this check only guards
            // against other intents.
            if (intent.action != ACTION) return
            val streamType = intent.getIntExtra(EXTRA_STREAM_TYPE, -1)
            val newVolume = intent.getIntExtra(EXTRA_VALUE, -1)
            // A missing extra reads as -1, so listeners must accept -1 for an unknown stream or
            // volume.
            val oldVolume = intent.getIntExtra(EXTRA_PREV_VALUE, -1)
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // With an unknown stream type (-1), maxVolume is reported as 0 rather than asking
            // AudioManager for stream -1.
            val maxVolume = if (streamType >= 0) audioManager.getStreamMaxVolume(streamType) else 0
            // The copy is taken under the lock and the listeners run outside it. A listener may
            // therefore add or remove listeners during its callback without a
            // ConcurrentModificationException.
            synchronized(listeners) { ArrayList(listeners) }.forEach {
                it.onVolumeChanged(oldVolume, newVolume, maxVolume, streamType)
            }
        }
    }

    /** Each register is paired with an unregister; the receiver lives while one is open. */
    fun register(context: Context) {
        synchronized(listeners) {
            // Post-increment means only the call that moves the count from 0 to 1 registers. For
            // example, a second register only raises the count to 2.
            if (registered++ == 0) {
                RLog.info(TAG, "register")
                context.applicationContext.registerReceiver(receiver, IntentFilter(ACTION))
            }
        }
    }

    fun unregister(context: Context) {
        synchronized(listeners) {
            // The guard keeps a stray unregister from driving the count below zero or
            // unregistering twice. For example, two registers and then one unregister leave the
            // count at 1, and the receiver stays.
            if (registered > 0 && --registered == 0) {
                RLog.info(TAG, "unregister")
                context.applicationContext.unregisterReceiver(receiver)
            }
        }
    }

    fun addListener(li: OnVolumeChangedListener) {
        synchronized(listeners) { listeners.add(li) }
    }

    fun removeListener(li: OnVolumeChangedListener) {
        synchronized(listeners) { listeners.remove(li) }
    }

    interface OnVolumeChangedListener {
        fun onVolumeChanged(oldVolume: Int, newVolume: Int, maxVolume: Int, streamType: Int)
    }
}
