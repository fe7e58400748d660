/*
 * Listener contract for PC status, microphone state and live start/end events.
 */
package com.duowan.basesdk.live

interface ILiveEvent {

    fun onPcStatusChanged(pcStatusChangeInfo: PcStatusChangeInfo)

    fun onMicStateChanged(isOpen: Boolean)

    fun onLiveStarted()

    fun onLiveEnded()

}
