/*
 * Declares the beauty manager contract: panel show, hide and refresh, service sync switches,
 * import and export of user config, hold-on flags for style, filter and beauty, per-frame texture
 * processing and capture hooks, and state flows for config readiness, camera facing, enabled state
 * and capture orientation. Callers reach an implementation through the Axis provider below, which
 * builds a BeautyManager. updateUserConfig and fetchOutBoundEffects suspend, so they need a
 * coroutine. fetchOutBoundEffects may return a null flow, and the flow's list may itself be null.
 */
package com.yy.dorlania.beauty

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.core.axis.AxisProvider
import tv.athena.live.beauty.api.ILiveBeautyService
import tv.athena.live.beauty.component.beauty.api.FilterEffectState
import tv.athena.live.beauty.component.beauty.api.StyleUpEffectState
import tv.athena.live.beauty.core.api.bean.OutBoundServerEffect
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.videoeffect.api.bean.CaptureFrameData
import tv.athena.live.videoeffect.api.bean.EffectTexture
import tv.athena.live.videoeffect.api.callback.ITrigger

interface IBeautyManager {
    fun initialize(uid: Long, context: Context, useLocalUserConfig: Boolean)
    fun showPanel(panelShowParams: PanelShowParams)
    fun hidePanel(panelShowParams: PanelShowParams)
    fun togglePanel(panelShowParams: PanelShowParams)
    fun updatePanel(panelShowParams: PanelShowParams)
    fun refreshPanel(panelShowParams: PanelShowParams)
    fun enableServiceSync(isSyncService: Boolean)
    fun disableServiceSync(isSyncService: Boolean)
    suspend fun updateUserConfig(zipstr: String?, isStream: Boolean)
    fun exportUserConfig(): String?
    val liveBeautyService: ILiveBeautyService?
    fun setStyleUpHoldOn(holdOn: Boolean)
    fun setFilterHoldOn(holdOn: Boolean)
    fun setBeautyHoldOn(holdOn: Boolean)
    fun getCurrentStyleUpEffectState(): StyleUpEffectState?
    fun getCurrentFilterEffectState(): FilterEffectState?
    fun processTexture(inputTexture: EffectTexture, outputTexture: EffectTexture)
    fun setCounterTrigger(captureTrigger: ITrigger, drawTrigger: ITrigger)
    fun onCaptureFrame(captureFrameData: CaptureFrameData)
    fun onOutputSizeChanged(width: Int, height: Int)
    fun release()
    fun isUserConfigReady(): StateFlow<Boolean>?
    fun isFrontCamera(): MutableStateFlow<Boolean>
    fun getBeautyEnabledFlow(): MutableStateFlow<Boolean>
    fun stop()
    val statisticsReportProvider: MiaoYanStatisticsReportProvider
    suspend fun fetchOutBoundEffects(
        clientVersion: String,
        hdid: String
    ): StateFlow<List<OutBoundServerEffect>?>?
    fun getVideoCaptureOrientation(): MutableStateFlow<Int>
    fun removeEffect(id: Int)
}

/**
 * Each buildAxisPoint call makes a new BeautyManager and ignores the class argument. Any sharing
 * of one instance depends on how Axis caches it.
 */
class `IBeautyManager$$AxisBinder` : AxisProvider<IBeautyManager> {
    override fun buildAxisPoint(c: Class<IBeautyManager>): IBeautyManager {
        return BeautyManager()
    }
}
