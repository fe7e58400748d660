/*
 * Wraps the beauty manager service, looked up once from Axis, behind static calls for the camera
 * code. It covers texture and camera-frame processing, opening the beauty panels, effect state
 * flows and recovery of user config. init runs once: it initializes the manager, installs the
 * frame-log trigger and the statistics callback, then registers the panel event handler, the
 * custom style-up and filter handlers and the formula tab. Panel events go from the service into
 * that handler, which forwards them to the two callbacks stored by setLiveBeautyPanelEventHandler.
 * Most calls do nothing, or return null, when the manager or one of its nested services is absent.
 */
package com.valvatec.camera

import android.content.Context
import android.hardware.Camera
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.valvatec.camera.opengles.YMFTexture
import com.valvatec.camera.uiproxy.CustomStyleUpHandler
import com.valvatec.camera.utils.FrameLog
import com.yy.dorlania.beauty.BeautyBridge
import com.yy.dorlania.beauty.IBeautyManager
import com.yy.dorlania.beauty.MiaoYanApplyEffectStatistics
import com.yy.dorlania.beauty.MiaoYanStatisticsReportProvider
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.component.beauty.api.FilterEffectState
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.component.beauty.api.StyleUpEffectState
import tv.athena.live.beauty.component.beauty.api.TabChangeEvent
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.api.bean.OutBoundServerEffect
import tv.athena.live.beauty.core.api.bean.PanelDetailFragmentType
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelEventHandler
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.videoeffect.api.FaceDetectionThreadMode
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.bean.CaptureFrameData
import tv.athena.live.videoeffect.api.bean.EffectTexture
import tv.athena.live.videoeffect.api.callback.ITrigger

object BeautyManagerProxy {

    private const val TAG = "BeautyManagerProxy"
    /**
     * These type strings are the keys that showPanelByType matches on; any other string opens
     * nothing.
     */
    const val TYPE_BEAUTY = "Beauty"
    const val TYPE_EFFECT = "Effect"
    const val TYPE_STYLE_UP = "StyleUp"
    const val TYPE_GESTURE = "Gesture"
    const val TYPE_FILTER = "Filter"
    const val TYPE_FORMULA = "Formula"

    /**
     * Guards init, so any later call is ignored, including its uid and useLocalUserConfig
     * arguments.
     */
    private var initialized = false
    /**
     * Resolved once, when the object is first used; because it is a val, a null result stays null
     * for the life of the process.
     */
    private val beautyManager = Axis.getService(IBeautyManager::class.java)

    /**
     * Both callbacks are read only when a panel event arrives, so they can be set before or after
     * init; while they are null, events are only logged.
     */
    private var onPanelShowCallback: ((Boolean, Boolean) -> Unit)? = null
    private var onDetailPanelStatusCallback: ((Boolean, PanelDetailFragmentType) -> Unit)? = null
    // 配方插件的key
    const val FORMULA_STYLE_ID = 100

    /**
     * Does nothing if the manager, its live service or the component API is missing.
     */
    @JvmStatic
    fun refreshBeautyPanelData() {
        MLog.logInfo(TAG, "reRefreshBeautyPanelData")
        beautyManager?.liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)?.notifyRefreshAdapter()
    }

    /**
     * Each YMFTexture is described to the effect layer by its id, target, width, height and
     * format, in that order; processEffectTexture skips this step for callers that already hold
     * EffectTexture values.
     */
    @JvmStatic
    fun processYmfTexture(inputTex: YMFTexture, outTex: YMFTexture) {
        val videoFrame =
            EffectTexture(inputTex.textureId, inputTex.textureTarget, inputTex.width, inputTex.height, inputTex.format)
        val outVideoFrame =
            EffectTexture(outTex.textureId, outTex.textureTarget, outTex.width, outTex.height, outTex.format)
        beautyManager?.processTexture(videoFrame, outVideoFrame)
    }

    @JvmStatic
    fun processEffectTexture(inputTex: EffectTexture, outTex: EffectTexture) {
        beautyManager?.processTexture(inputTex, outTex)
    }

    /**
     * Installs a CustomStyleUpHandler built with 2 as the filter handler, while the style-up setup
     * uses 1. Called only from init.
     */
    private fun setupFilterCustomHandler() {
        beautyManager?.liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)!!
            .setFilterCustomHandler(
                CustomStyleUpHandler(
                    2
                )
            )
    }

    /**
     * Only stores the callbacks; the handler that invokes them is registered during init by
     * setupLiveBeautyPanelEventHandler.
     */
    @JvmStatic
    fun setLiveBeautyPanelEventHandler(
        onPanelShow: ((Boolean, Boolean) -> Unit),
        onDetailBeautyPanelStatusChange: ((Boolean, PanelDetailFragmentType) -> Unit)
    ) {
        MLog.logInfo(TAG, "setLiveBeautyPanelEventHandler")
        onPanelShowCallback = onPanelShow
        onDetailPanelStatusCallback = onDetailBeautyPanelStatusChange
    }

    private fun setupStyleUpCustomHandler() {
        beautyManager?.liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)!!
            .setStyleUpCustomHandler(CustomStyleUpHandler(1))
    }

    @JvmStatic
    fun setPreviewEditLayout(previewEditLayout: ViewGroup, fragmentManager: FragmentManager) {
        // Both trailing arguments are passed as null.
        beautyManager?.liveBeautyService?.setPreviewEditLayout(
            previewEditLayout,
            fragmentManager,
            null,
            null
        )
    }

    /**
     * The handler is registered only when the panel API exists; otherwise an error is logged and
     * neither stored callback is ever called.
     */
    private fun setupLiveBeautyPanelEventHandler() {
        val liveBeautyPanelApi = beautyManager?.liveBeautyService?.liveBeautyPanelApi
        if (liveBeautyPanelApi != null) {
            liveBeautyPanelApi.setLiveBeautyPanelEventHandler(object : ILiveBeautyPanelEventHandler {

                override fun onPanelDetailsShownV2(isShown: Boolean, pageTag: PanelDetailFragmentType) {
                    MLog.logInfo(TAG, "onPanelDetailsShownV2 $isShown, DetailPage: $pageTag")
                    onDetailPanelStatusCallback?.invoke(isShown, pageTag)
                }

                override fun onPanelShown(isShown: Boolean) {
                    // Calling super keeps the interface's own onPanelShown behaviour before
                    // forwarding.
                    super.onPanelShown(isShown)
                    MLog.logInfo(TAG, "onPanelShown $isShown")
                    // The second flag is always false on this path.
                    onPanelShowCallback?.invoke(isShown, false)
                }

            })

        } else {
            MLog.logInfo(TAG, "setupLiveBeautyPanelEventHandler error ")
        }
    }

    @JvmStatic
    fun showBeautyPanel(fragmentManager: FragmentManager) {
        MLog.logInfo(TAG, "showBeautyPanel")
        // The panel is opened through the panel API, with true as the second PanelShowParams
        // argument.
        val screenParams = PanelShowParams(fragmentManager, true)
        beautyManager?.liveBeautyService?.liveBeautyPanelApi?.show(screenParams)
    }

    @JvmStatic
    fun showBeautySecondPanel(fragmentManager: FragmentManager, customView: View?) {
        MLog.logInfo(TAG, "showBeautySecondPanel")
        val panelShowParams = PanelShowParams(fragmentManager, true)
        panelShowParams.setCustomView(customView)
        beautyManager?.updatePanel(panelShowParams)
    }

    @JvmStatic
    fun showEmojiPanel(fragmentManager: FragmentManager) {
        MLog.logInfo(TAG, "showEmojiPanel")
        val panelShowParams = PanelShowParams(fragmentManager, true)
        beautyManager?.refreshPanel(panelShowParams)
    }

    @JvmStatic
    fun showGesturePanel(fragmentManager: FragmentManager) {
        MLog.logInfo(TAG, "showGesturePanel")
        val panelShowParams = PanelShowParams(fragmentManager, true)
        beautyManager?.togglePanel(panelShowParams)
    }

    @JvmStatic
    fun showPanelByType(
        beautyType: String?,
        fragmentManager: FragmentManager,
        styleId: Int, customView: View?,
        showFormulaPanel: (() -> Unit)?=null
    ) {
        MLog.logInfo(TAG, "beautyType: $beautyType  styleId: $styleId")
        // A null or unknown beautyType matches no branch, so only the log line above runs.
        when (beautyType) {
            TYPE_EFFECT -> {
                showEmojiPanel(fragmentManager)
            }

            TYPE_STYLE_UP -> {
                showStyleUpPanel(fragmentManager, customView)
                // A styleId of 0 means nothing is removed; for example, styleId 5 opens the
                // style-up panel and then removes effect 5.
                if (styleId != 0) beautyManager?.removeEffect(styleId)
            }

            TYPE_GESTURE -> {
                showGesturePanel(fragmentManager)
            }

            TYPE_BEAUTY -> {
                showBeautySecondPanel(fragmentManager, customView)
            }

            TYPE_FORMULA->{
                // When no callback is passed, the formula type does nothing.
                showFormulaPanel?.invoke()
            }

            TYPE_FILTER->{
                showFilterEffectPanel(fragmentManager,customView)
            }
        }
    }

    @JvmStatic
    fun showStyleUpPanel(fragmentManager: FragmentManager, customView: View? = null) {
        MLog.logInfo(TAG, "showStyleUpPanel")
        val panelShowParams = PanelShowParams(fragmentManager, true)
        panelShowParams.setCustomView(customView)
        beautyManager?.showPanel(panelShowParams)
    }

    @JvmStatic
    fun updateCamFacing(facing: Int?) {
        // A null facing is logged and leaves the front-camera flow unchanged.
        if (facing == null) {
            MLog.logError(TAG, "updateCamFacing facing is null")
            return
        }
        // Every value other than CAMERA_FACING_FRONT, the back camera included, publishes false.
        val isFront = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        MLog.logInfo(TAG, "updateCamFacing isFront:$isFront")
        BeautyBridge.frontCameraFlow.value = isFront
    }

    /**
     * @param sync: true, 人脸检测线程使用同步模式，OFP检测模式设为0
     * @param sync: false, 人脸检测线程使用异步模式，OFP检测模式设为2
     * */
    @JvmStatic
    fun useSyncMode(sync: Boolean) {
        MLog.logInfo(TAG, "useSyncMode sync:$sync")
        // The video effect service is looked up on every call; if it is absent, neither mode is
        // changed.
        if (sync) {
            Axis.getService(IVideoEffectService::class.java)?.setDetectionThreadMode(FaceDetectionThreadMode.SYNC)
            Axis.getService(IVideoEffectService::class.java)?.setOFPDetectMode(0)
        } else {
            Axis.getService(IVideoEffectService::class.java)?.setDetectionThreadMode(FaceDetectionThreadMode.ASYNC)
            Axis.getService(IVideoEffectService::class.java)?.setOFPDetectMode(2)
        }
    }

    private fun setupFormulaPanel() {
        // Adds a custom tab keyed by FORMULA_STYLE_ID with the title shown and null as the third
        // argument.
        beautyManager?.liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)!!
            .addCustomTab(FORMULA_STYLE_ID, "配方", null)
    }

    @JvmStatic
    fun dismissBeautyPanel() {
        beautyManager?.liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)?.dismissPanel()
    }

    @JvmStatic
    fun forceOnlyRecoverUserConfig() {
        // Each call starts a new coroutine in a fresh MainScope, so repeated calls leave several
        // collectors running side by side.
        MainScope().launch {
            beautyManager ?: return@launch
            val liveBeautyService = beautyManager.liveBeautyService ?: return@launch
            // Collection keeps the coroutine running for as long as the flow emits; each status
            // first waits for OFP init, and recovery runs only when the status is true.
            liveBeautyService.effectConfigStatus?.collect { status ->
                // 需要等到ofp初始化完成 再恢复配置
                val hasOpfInit = Axis.getService(IVideoEffectService::class.java)?.hasOpfInit()
                MLog.logInfo(TAG, " forceOnlyRecoverUserConfig wait ofp init ${hasOpfInit?.value}")
                // Suspends until hasOpfInit holds true; if the video effect service is absent,
                // hasOpfInit is null and there is no wait.
                hasOpfInit?.first { it }
                MLog.logInfo(TAG, "forceOnlyRecoverUserConfig getEffectConfigStatus: $status")
                if (status) {
                    MLog.logInfo(TAG, "forceOnlyRecoverUserConfig")
                    beautyManager.liveBeautyService?.forceOnlyRecoverUserConfig(true)
                }
            }
        }
    }


    @JvmStatic
    fun forceRecoverLocalConfig() {
        // Same flow as forceOnlyRecoverUserConfig, but emissions are throttled through
        // lastRecoverTime before the OFP wait.
        MainScope().launch {
            beautyManager ?: return@launch
            val liveBeautyService = beautyManager.liveBeautyService ?: return@launch
            liveBeautyService.effectConfigStatus?.collect { status ->
                if (System.currentTimeMillis() - lastRecoverTime < 2000) {
                    return@collect
                }
                // The stamp is taken before the OFP wait, so the 2000 ms window counts from when a
                // status arrives, not from when recovery runs.
                lastRecoverTime = System.currentTimeMillis()
                // 需要等到ofp初始化完成 再恢复配置
                val hasOpfInit = Axis.getService(IVideoEffectService::class.java)?.hasOpfInit()
                MLog.logInfo(TAG, "wait ofp init ${hasOpfInit?.value}")
                hasOpfInit?.first { it }
                MLog.logInfo(TAG, "getEffectConfigStatus: $status")
                if (status) {
                    MLog.logInfo(TAG, "forceRecoverLocalConfig")
                    beautyManager.liveBeautyService?.forceRecoverLocalConfig(true)
                }
            }
        }
    }

    /**
     * Shared by every collector started by forceRecoverLocalConfig; it starts at 0, so the first
     * status always passes the throttle.
     */
    private var lastRecoverTime = 0L

    @JvmStatic
    suspend fun getStyleUpData(): StateFlow<List<OutBoundServerEffect>?>? {
        MLog.logInfo(TAG, "getStyleUpData")
        // TEST is chosen only in a debuggable build whose BEAUTY_ENV preference is false; every
        // other case takes PRODUCT, which is also the default when the preference is unset.
        if (BasicConfig.getInstance().isDebuggable) {
            val isBeauty = CommonPref.getInstance().getBoolean("BEAUTY_ENV", true)
            if (!isBeauty) {
                BeautyEnv.TEST()
            } else {
                BeautyEnv.PRODUCT()
            }
        } else {
            BeautyEnv.PRODUCT()
        }
        // The environment is chosen even when the manager is missing, and in that case null is
        // returned.
        beautyManager ?: return null
        // The fetch is keyed by the local version name without its snapshot suffix and by the
        // device hdid.
        val versionName = VersionUtil.getLocalVer(BasicConfig.getInstance().appContext).versionNameWithoutSnapshot
        val deviceId = MiscUtils.getHdid()
        return beautyManager.fetchOutBoundEffects(versionName, deviceId)
    }

    @JvmStatic
    fun init(uid: Long, application: Context, useLocalUserConfig: Boolean) {
        if (!initialized) {
            MLog.logInfo(TAG, "init useLocalUserConfig: $useLocalUserConfig, uid:$uid")
            // The manager is initialized before the trigger, the statistics callback and the panel
            // setups are attached.
            beautyManager?.initialize(uid, application, useLocalUserConfig)
            // The same trigger is passed for both counter arguments.
            beautyManager?.setCounterTrigger(
                captureAndDrawTrigger,
                captureAndDrawTrigger
            )
            beautyManager?.liveBeautyService?.setEffectApplyStatisticsCallback(
                MiaoYanApplyEffectStatistics()
            )
            // The flag is set before the setup steps run.
            initialized = true
            setupLiveBeautyPanelEventHandler()
            setupStyleUpCustomHandler()
            setupFilterCustomHandler()
            setupFormulaPanel()
        }
    }

    @JvmStatic
    fun onDestroyRender() {
        MLog.logInfo(TAG, "onDestroyRender")
        beautyManager?.stop()
    }

    @JvmStatic
    fun onInitRender() {
        MLog.logInfo(TAG, "onInitRender")
        beautyManager?.release()
    }

    @JvmStatic
    fun onCaptureFrame(data: ByteArray?, width: Int, height: Int) {
        // Frames passed here carry no frame index and are always marked as camera frames;
        // onCaptureFrameWithIndex lets the caller set both.
        val frame = CaptureFrameData(width, height, data, true, null, true)
        beautyManager?.onCaptureFrame(frame)
    }

    @JvmStatic
    fun onCaptureFrameWithIndex(
        data: ByteArray?,
        width: Int,
        height: Int,
        isCameraFrame: Boolean,
        frameIndex: Long
    ) {
        val frame = CaptureFrameData(
            width,
            height,
            data,
            true,
            frameIndex,
            isCameraFrame
        )
        beautyManager?.onCaptureFrame(frame)
    }

    /**
     * The logging flag is read on every check, so turning frame logging on or off takes effect
     * without installing the trigger again.
     */
    private val captureAndDrawTrigger = object : ITrigger {
        override fun isTrigger(): Boolean {
            return FrameLog.loggingEnabled.get()
        }
    }

    fun setEffectHoldOn(holdOn: Boolean) {
        beautyManager?.setStyleUpHoldOn(holdOn)
    }

    fun setEffectHoldOnGesture(holdOn: Boolean) {
        beautyManager?.setBeautyHoldOn(holdOn)
    }

    fun setBeautyHoldOn(holdOn: Boolean) {
        beautyManager?.setFilterHoldOn(holdOn)
    }

    fun showFilterEffectPanel(fragmentManager: FragmentManager, customView: View?=null) {
        MLog.logInfo(TAG, "showFilterEffectPanel")
        val panelShowParams = PanelShowParams(fragmentManager, true)
        panelShowParams.setCustomView(customView)
        beautyManager?.hidePanel(panelShowParams)
    }

    fun updateUserConfig(config: String?, enabled: Boolean) {
        // The update runs in a new coroutine, so this call returns before the config has been
        // applied.
        MainScope().launch {
            beautyManager?.updateUserConfig(config, enabled)
        }
    }

    fun setSyncEffectService(isSyncService: Boolean) {
        beautyManager?.disableServiceSync(isSyncService)
    }

    fun setSyncBeautyService(isSyncService: Boolean) {
        beautyManager?.enableServiceSync(isSyncService)
    }

    /**
     * Returns null when the manager is missing.
     */
    fun exportUserConfig(): String? {
        return beautyManager?.exportUserConfig()
    }


    /**
     * These flow getters return null when any link, from the manager down to the component API, is
     * missing; collectors must handle that instead of waiting on an empty flow.
     */
    fun getFilterEffectStateFlow(): StateFlow<FilterEffectState?>? {
        return beautyManager?.liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)?.getCurrentFilterEffectStateFlow()
    }

    fun getStyleUpEffectStateFlow(): StateFlow<StyleUpEffectState?>? {
        return beautyManager?.liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)?.getCurrentStyleUpEffectStateFlow()
    }

    fun getTabChangeFlow(): SharedFlow<TabChangeEvent?>? {
        return beautyManager?.liveBeautyService?.getBeautyComponentApi(IBeautyComponentApi::class.java)?.tabChangeFlow
    }

    /**
     * Unlike the flow getters, these return the current state once and do not track later changes.
     */
    fun getFilterEffectState(): FilterEffectState? {
        return beautyManager?.getCurrentFilterEffectState()
    }

    fun getStyleUpEffectState(): StyleUpEffectState? {
        return beautyManager?.getCurrentStyleUpEffectState()
    }

    fun getStatisticsReportProvider(): MiaoYanStatisticsReportProvider? {
        return beautyManager?.statisticsReportProvider
    }

    /**
     * Returns the readiness flow itself rather than a Boolean; it is null when the manager is
     * missing.
     */
    fun isUserConfigReady(): StateFlow<Boolean>? {
        return beautyManager?.isUserConfigReady()
    }


}
