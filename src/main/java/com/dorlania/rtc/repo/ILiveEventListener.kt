/*
 * Callbacks for PC connect, status change and disconnect events, Wx visibility changes, and
 * showing a Wx QR code.
 */
package com.dorlania.rtc.repo

import com.duowan.basesdk.live.PcStatusChangeInfo

interface ILiveEventListener {
    fun onPcConnected()
    fun onPcStatusChanged(pcStatusChangeInfo: PcStatusChangeInfo)
    fun onPcDisconnected()
    fun onWxVisibilityChanged(visible: Boolean)
    fun showWxQrCode(url: String, wxVersion: String)
}
