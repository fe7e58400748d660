/*
 * Process-wide holder of tracking events. Callers set, read and clear a current event. A separate
 * latest event copies its page id into a key, but only for one event type.
 */
package com.yy.mobile.satellite

import satellite.yy.com.data.TrackEvent

object SateCacheEvent {
    private val TAG = "SateCacheEvent"
    private var currentEvent: TrackEvent? = null
    private var latestEvent: TrackEvent? = null
    private var latestKey:String? = ""
    fun clearCurrentEvent() {
        currentEvent = null
    }

    fun getCurrentEvent(): TrackEvent? {
        return currentEvent
    }

    fun setCurrentEvent(currentEvent: TrackEvent?) {
        this.currentEvent = currentEvent
    }

    fun setLatestEvent(latestEvent: TrackEvent?) {
        this.latestEvent = latestEvent
        // Events of other types replace latestEvent but leave latestKey unchanged. A null pageId
        // for the matching type stores an empty key.
        if (latestEvent != null && latestEvent.type == 20) {
            this.latestKey = latestEvent.pageId
            if (this.latestKey == null) {
                this.latestKey = ""
            }
        }
    }

}
