/*
 * Implements ILiveCore on top of a LiveRepository and also serves as that repository's event
 * listener. A single liveStatus field holds UNKNOWN, INVITED or LIVING. showWxQrCode moves UNKNOWN
 * to INVITED, clearState sets LIVING, and the close, cancel, disconnect and release paths reset it
 * to UNKNOWN. Registered ILiveEvent listeners get end, mic and PC-status notifications in the
 * order they were added. initialize must run before any repository events reach this service.
 */
package com.dorlania.rtc

import com.dorlania.rtc.repo.ILiveEventListener
import com.dorlania.rtc.repo.LiveRepository
import com.duowan.basesdk.live.AuthToken
import com.duowan.basesdk.live.ILiveCore
import com.duowan.basesdk.live.ILiveEvent
import com.duowan.basesdk.live.LiveStatus
import com.duowan.basesdk.live.PcStatusChangeInfo
import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.yy.android.sniper.annotation.sneak.DartsRegister
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.log.MLog
import java.util.concurrent.atomic.AtomicBoolean

@DartsRegister(dependent = ILiveCore::class)
class LiveService : ILiveCore, ILiveEventListener {

    /**
     * getAndSet lets only the first initialize call start the repository; later calls only log.
     */
    private val initialized = AtomicBoolean(false)
    private val repository = LiveRepository()
    private var liveStatus = LiveStatus.STATUE_UNKNOWN

    /**
     * Not synchronized and allows duplicates: a listener added twice is notified twice, and one
     * removeEventListener drops only one copy.
     */
    private val listeners = mutableListOf<ILiveEvent>()

    override fun initialize() {
        MLog.logInfo(TAG, "initialize bInit: ${initialized}")
        if (!initialized.getAndSet(true)) {
            repository.start()
            repository.setListener(this)
        }
    }

    override fun isInitialized(): Boolean = initialized.get()

    override fun isLiving(): Boolean = liveStatus == LiveStatus.STATUE_LIVING

    @Throws(InvalidProtocolBufferNanoException::class)
    override suspend fun fetchAuthToken(): AuthToken? {
        return repository.reqAuthToken()
    }

    // Closes the current live session and tells the listeners it has ended.
    override fun startLive() {
        MLog.logInfo(TAG, "onLiveClose size: ${listeners.size}")
        // The repository is closed and the status reset before listeners hear onLiveEnded; the
        // status is then set to UNKNOWN again.
        stopLive()
        for (listener in listeners) {
            listener.onLiveEnded()
        }
        liveStatus = LiveStatus.STATUE_UNKNOWN
    }

    /**
     * Reports the inverse of the repository's isAuto flag.
     */
    val isAutoMode: Boolean
        get() = !repository.isAuto

    override fun cancelInvite() {
        repository.rejectLive()
        liveStatus = LiveStatus.STATUE_UNKNOWN
    }

    override fun clearState() {
        // Accepts the live session, marks it LIVING, then posts an RxBus event whose extra is
        // "TapHangUp".
        repository.acceptLive()
        liveStatus = LiveStatus.STATUE_LIVING
        RxBus.getDefault().post(NativeToH5orRNJsEvent().apply { extra = "TapHangUp" })
    }

    override fun isInvited(): Boolean = liveStatus == LiveStatus.STATUE_INVITED

    override fun getStatus(): LiveStatus {
        return liveStatus
    }

    override fun stopLive() {
        repository.closeLive()
        liveStatus = LiveStatus.STATUE_UNKNOWN
    }

    /**
     * Unlike startLive, this does not call repository.closeLive; it only notifies listeners and
     * resets the status.
     */
    override fun onPcDisconnected() {
        MLog.logInfo(TAG, "onLiveClose size: ${listeners.size}")
        for (listener in listeners) {
            listener.onLiveEnded()
        }
        liveStatus = LiveStatus.STATUE_UNKNOWN
    }

    /**
     * Same effect as onPcDisconnected, but it is not part of either interface.
     */
    fun cancelLive() {
        MLog.logInfo(TAG, "onLiveCancel size: ${listeners.size}")
        for (listener in listeners) {
            listener.onLiveEnded()
        }
        liveStatus = LiveStatus.STATUE_UNKNOWN
    }

    override fun addEventListener(value: ILiveEvent) {
        MLog.logInfo(TAG, "watch hash: ${value.hashCode()}")
        listeners.add(value)
    }

    override fun removeEventListener(value: ILiveEvent) {
        MLog.logInfo(TAG, "revoke hash: ${value.hashCode()}")
        listeners.remove(value)
    }

    override fun showWxQrCode(img: String, wxVer: String) {
        val autoMode = isAutoMode
        // Holds the whole status, not a Boolean, and is used only for logging.
        val isLiveInvited = liveStatus
        MLog.logInfo(
            TAG,
            "onLiveInvited img: $img, wxVer: $wxVer, isAutoMode: $autoMode, isLiveInvited: $isLiveInvited"
        )
        // An invite takes effect only from UNKNOWN; in INVITED or LIVING the status is unchanged,
        // and img and wxVer are only logged.
        if (liveStatus == LiveStatus.STATUE_UNKNOWN) {
            liveStatus = LiveStatus.STATUE_INVITED
        }
    }

    /**
     * The visibility flag is passed on to each listener as onMicStateChanged.
     */
    override fun onWxVisibilityChanged(value: Boolean) {
        MLog.logInfo(TAG, "showMaskLayer value: $value")
        for (listener in listeners) {
            listener.onMicStateChanged(value)
        }
    }

    /**
     * Only logs; the status stays as it was.
     */
    override fun onPcConnected() {
        MLog.logInfo(TAG, "onPcConnected status: $liveStatus")
    }

    override fun onPcStatusChanged(pcStatusChangeInfo: PcStatusChangeInfo) {
        MLog.logInfo(TAG, "onPcStatusChange value: $pcStatusChangeInfo")
        for (listener in listeners){
            listener.onPcStatusChanged(pcStatusChangeInfo)
        }
    }

    override fun release() {
        MLog.logInfo(TAG, "release")
        // initialized is not reset here, so a later initialize call will not restart the
        // repository.
        repository.destroy()
        listeners.clear()
        liveStatus = LiveStatus.STATUE_UNKNOWN
    }

    companion object {
        private const val TAG = "LiveService"
    }
}
