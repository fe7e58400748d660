/*
 * Connects a call screen to the live core service and to a beauty-capable Thunder video delegate.
 * On construction it either signals the end of the call at once, when the live status is unknown,
 * or registers itself as a live event listener. In both cases it starts collecting beauty type
 * events. Each event reconfigures mirroring and frame observers on the delegate and is re-emitted
 * on beautyTypeFlow, whose replay cache initThunder reads when it creates the delegate. Most
 * public methods forward to the delegate and do nothing while it is null, which is before
 * initThunder and after onCleared.
 */
package com.dorlania.rtc

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorlania.repo.PCRemoteDataTransmissionUtils
import com.dorlania.thunder.IBeautyThunderDelegate
import com.duowan.basesdk.app.BeautyType
import com.duowan.basesdk.app.IRnToNativeCore
import com.duowan.basesdk.live.ILiveCore
import com.duowan.basesdk.live.ILiveEvent
import com.duowan.basesdk.live.LiveStatus
import com.duowan.basesdk.live.PcStatusChangeInfo
import com.valvatec.camera.BeautyManagerProxy
import com.pelmezo.livesdk.ThunderEventHandler
import com.pelmezo.livesdk.video.ThunderPlayerView
import com.pelmezo.livesdk.video.ThunderPreviewView
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.luoxi.framework.service.CoreFactory
import com.yy.mobile.toast.SingleToastUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

class RtcViewModel : ViewModel(), ILiveEvent {
    private val logTag = "RtcViewModel"

    /**
     * Written with postValue from both onMicStateChanged and the Thunder event handler, so either
     * source may update it from any thread and the last post wins.
     */
    val maskLayerLiveData = MutableLiveData(false) // 蒙层显示
    val toastLiveData = MutableLiveData("")
    /**
     * Stays null until initThunder creates it and is set back to null in onCleared, which is why
     * every use goes through a null-safe call.
     */
    private var delegate: IBeautyThunderDelegate? = null

    /**
     * 直播状态
     */
    private val liveStatusLiveData = MutableLiveData(CoreFactory.getService(ILiveCore::class.java).getStatus())

    /**
     * 美颜视频流快照
     */
    fun getBeautyFrameFlow(intervalMs: Long = 1000L): Flow<Bitmap>? {
        // With no delegate the caller gets null rather than an empty flow.
        return delegate?.snapshot(intervalMs)
    }

    /**
     * 监听美颜类型改变
     */
    private fun subscribeBeautyParam() {
        // Runs in viewModelScope, so collection stops when the view model is cleared.
        viewModelScope.launch {
            // If this service is absent, nothing is collected and beautyTypeFlow receives nothing
            // from this path.
            val darts = DartsApi.getDartsNullable(IRnToNativeCore::class.java)
            darts?.beautyTypeEvents?.collect {
                MLog.logInfo(logTag, "subscribeBeautyParam: $it")
                // A null type skips delegate reconfiguration but is still forwarded at the emit
                // below, so beautyTypeFlow can carry null.
                it?.let {
                    val isEnableMirror = isMirrorEnabledByBeautyType(it)
                    delegate?.setMirrorEnabled(isEnableMirror)
                    // YYCAMPRO detaches both observers, while every other type first forces the
                    // user config to be recovered and then attaches fresh observer instances, one
                    // new pair per event.
                    if (BeautyType.YYCAMPRO == it) {
                        delegate?.setVideoTextureFrameObserver(null)
                        delegate?.setVideoCaptureObserver(null)
                    } else {
                        BeautyManagerProxy.forceOnlyRecoverUserConfig()
                        delegate?.setVideoTextureFrameObserver(ThunderVideoTextureFrameObserverImpl())
                        delegate?.setVideoCaptureObserver(ThunderVideoCaptureObserverImpl())
                    }
                    PCRemoteDataTransmissionUtils.changeBeautyParam(it.typeString)
                }
                // Keeps the replay cache current for initThunder and onPcStatusChanged.
                mutableBeautyTypeFlow.emit(it)
            }
        }
    }

    val liveStatus: LiveData<LiveStatus>
        get() = liveStatusLiveData

    private fun updateLiveStatus() {
        val liveStatus = CoreFactory.getService(ILiveCore::class.java).getStatus()

        KLog.info(logTag, "updateLiveStatus-> $liveStatus")
        // Posts only on a real change, so observers are not notified twice for the same status.
        if (liveStatus != liveStatusLiveData.value) {
            liveStatusLiveData.postValue(liveStatus)
        }
    }

    /**
     * 直播事件流
     */
    private val mutableLiveEndFlow = MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1)
    /**
     * Replay of one lets a collector that subscribes late, for example after the emission made in
     * init, still receive the end signal.
     */
    val liveEndFlow = mutableLiveEndFlow.asSharedFlow()

    /**
     * 当前美颜模式
     */
    private val mutableBeautyTypeFlow = MutableSharedFlow<BeautyType?>(replay = 1, extraBufferCapacity = 1)
    val beautyTypeFlow = mutableBeautyTypeFlow.asSharedFlow()

    /**
     * 根据美颜类型判断是否开启镜像
     */
    private fun isMirrorEnabledByBeautyType(beautyType: BeautyType?): Boolean {
        // Traced: YYCAMPRO gives false whatever the preference holds, while MIAOYAN or null reads
        // the stored preference, which defaults to true when the key was never written.
        val isEnableMirror = when (beautyType) {
            BeautyType.YYCAMPRO -> {
                false
            }

            else -> {
                CommonPref.getInstance().getBoolean("WECHAT_MIRROR_SP_KEY", true)
            }
        }
        MLog.logInfo(logTag, "isEnableMirrorByBeautyType: $isEnableMirror")
        return isEnableMirror
    }

    fun setBeautyEnabled(enable: Boolean) {
        delegate?.setSpeakerphoneEnabled(enable)
    }

    fun setBeautyActive(isActive: Boolean) {
        delegate?.setVideoEnabled(isActive)
    }

    fun setBeautyBypass(isBypass: Boolean) {
        delegate?.setAudioEnabled(isBypass)
    }

    fun getBeautyBitmap(): Bitmap? {
        return delegate?.captureBitmap()
    }

    init {
        val liveCore = CoreFactory.getService(ILiveCore::class.java)

        KLog.info(logTag, "init liveStatus is ${liveCore.getStatus()}")
        // With an unknown status the view model never registers as a listener, so none of the live
        // event callbacks below reach it.
        if (liveCore.getStatus() == LiveStatus.STATUE_UNKNOWN) {
            viewModelScope.launch {
                mutableLiveEndFlow.emit(Unit)
            }
        } else {
            liveCore.addEventListener(this)
        }
        subscribeBeautyParam()
    }

    /**
     * 直播关闭
     */
    override fun onLiveStarted() {
        KLog.info(logTag, "onLiveClose")
        viewModelScope.launch {
            mutableLiveEndFlow.emit(Unit)
        }
    }

    /**
     * pc 状态改变
     */
    override fun onPcStatusChanged(pcStatusChangeInfo: PcStatusChangeInfo) {
        // All three conditions must hold: the status cached here is living, the last beauty type
        // emitted is YYCAMPRO, and the camera is inactive. The cached status only changes in
        // updateLiveStatus.
        val invalidCameraEffect = liveStatusLiveData.value == LiveStatus.STATUE_LIVING
                && mutableBeautyTypeFlow.replayCache.lastOrNull() == BeautyType.YYCAMPRO
                && !pcStatusChangeInfo.isCameraActive()
        if (invalidCameraEffect) {
            toastLiveData.postValue("本次通话因YY开播美颜不可用导致黑屏\n为保障通话效果，下次通话已自动切换至秒颜美颜")
        }
    }

    /**
     * 直播取消
     */
    override fun onLiveEnded() {
        KLog.info(logTag, "onLiveCancel")
        viewModelScope.launch {
            mutableLiveEndFlow.emit(Unit)
        }
    }

    /**
     * 黑屏遮罩层
     */
    override fun onMicStateChanged(value: Boolean) {
        KLog.info(logTag, "showMaskLayer: $value")
        maskLayerLiveData.postValue(value)
    }

    /**
     * Zero means the call was not accepted. It is stamped by acceptLive and read by
     * getElapsedSeconds and initTimeoutToast.
     */
    private var acceptTimeMillis = 0L

    /**
     * Attached to the delegate in initThunder. Remote video starting to play shows the mask layer.
     */
    private val thunderEventHandler = object : ThunderEventHandler() {
        override fun onRemoteVideoPlay(uid: String?, width: Int, height: Int, elapsed: Int) {
            super.onRemoteVideoPlay(uid, width, height, elapsed)
            maskLayerLiveData.postValue(true)
        }
    }

    fun initThunder(
        context: Context,
        previewView: ThunderPreviewView,
        playerView: ThunderPlayerView,
        thunderRenderMode: Int,
    ) {
        // Local copy so the null check smart-casts.
        val delegate = this.delegate

        // A second call only rebinds the views. The mirror setting and observers chosen at
        // creation are kept.
        if (delegate != null) {
            KLog.info(logTag, "initThunder rebindCanvas")
            delegate.rebindCanvas(previewView, playerView, thunderRenderMode)
            return
        }

        // Null when no beauty type has been emitted yet; in that case the mirror setting comes
        // from the preference and no observers are attached here.
        val beaytyType = mutableBeautyTypeFlow.replayCache.lastOrNull()
        KLog.info(logTag, "initThunder curBeautyTpye: $beaytyType")
        val isEnableMirror = isMirrorEnabledByBeautyType(beaytyType)
        this.delegate = IBeautyThunderDelegate.create(context, previewView, playerView, isEnableMirror, thunderRenderMode)
        // Only MIAOYAN attaches observers at creation. Other types get them when the next beauty
        // type event arrives.
        if (beaytyType == BeautyType.MIAOYAN) {
            BeautyManagerProxy.forceOnlyRecoverUserConfig()
            this.delegate?.setVideoTextureFrameObserver(ThunderVideoTextureFrameObserverImpl())
            this.delegate?.setVideoCaptureObserver(ThunderVideoCaptureObserverImpl())
        }
        this.delegate?.setEventHandler(thunderEventHandler)
    }

    suspend fun acceptLive(): Boolean {
        // Returns false only when initThunder has not created a delegate.
        val delegate = this.delegate ?: return false
        // When permissions pass, it records the accept time, clears the core state and refreshes
        // the cached live status.
        if (delegate.checkPermissions()) {
            acceptTimeMillis = System.currentTimeMillis()

            CoreFactory.getService(ILiveCore::class.java).clearState()
            updateLiveStatus()
        } else {
            CoreFactory.getService(ILiveCore::class.java).cancelInvite()
            return true
        }
        return true
    }

    fun stopLive() {
        CoreFactory.getService(ILiveCore::class.java).startLive()
    }

    override fun onCleared() {
        super.onCleared()
        KLog.info(logTag, "onCleared")
        // Called even when init never registered the listener.
        CoreFactory.getService(ILiveCore::class.java).removeEventListener(this)
        delegate?.release()
        delegate = null
        // Resets the shared beauty type and passes a reason string with it.
        DartsApi.getDartsNullable(IRnToNativeCore::class.java)?.setBeautyType(null, "RtcViewModel onCleared")
    }

    fun getElapsedSeconds(): Long {
        if (acceptTimeMillis <= 0) {
            return 0L
        } else {
            // Example: accepted 65,400 ms ago gives 65, since integer division truncates.
            return (System.currentTimeMillis() - acceptTimeMillis) / 1000
        }
    }

    fun getBeautyStatus(): IBeautyThunderDelegate.BeautyThunderStatus? {
        return delegate?.status
    }

    fun initBeautyType(beautyType: BeautyType) {
        MLog.logInfo(logTag, "initBeautyType $beautyType")
        viewModelScope.launch {
            mutableBeautyTypeFlow.emit(beautyType)
        }
    }

    fun rejectCall() {
        CoreFactory.getService(ILiveCore::class.java).cancelInvite()
    }

    fun stopBeautyThunder() {
        delegate?.stop()
    }

    fun rebindCanvas(previewView: ThunderPreviewView, playerView: ThunderPlayerView, thunderRenderMode: Int) {
        delegate?.rebindCanvas(previewView, playerView, thunderRenderMode)
    }

    fun initTimeoutToast() {
        viewModelScope.launch {
            DartsApi.getDartsNullable(IRnToNativeCore::class.java).callInComingInfoFlow.collect {
                // 2 表示来电已被拒接
                val isRejectCall = it?.getAcceptValue() == 2
                // A non-zero accept time means acceptLive got past its permission check.
                val isClickAcceptCall = acceptTimeMillis > 0L
                MLog.logInfo(logTag, "initTimeoutToast. isRejectCall: $isRejectCall, isClickAccept:$isClickAcceptCall")
                // The toast appears only for a rejected call that this screen never accepted.
                if (isRejectCall && !isClickAcceptCall) {
                    SingleToastUtil.showDefaultToast("未及时接听，好友来电结束。")
                }
            }
        }
    }
}
