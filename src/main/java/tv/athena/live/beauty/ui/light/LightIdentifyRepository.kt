/*
 * Turns light-identification results from the video effect service into UI state: a light type, a
 * tips status and a flag for showing the light-identify entry. Identification is enabled only
 * while the camera preview is on and there is no live repository. The listener maps each reported
 * type to a LightIdentifyType, overridden by the tips status and the update-dialog flag.
 * Coroutines in mScope react to the live repository. A non-null repository resets the state, and a
 * null one waits for a severely abnormal result before raising FirstActive and the entry flag.
 */
package tv.athena.live.beauty.ui.light

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.framewrok.EntLiveRepository
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.identifier.light.ILightIdentifierListener

/**
 * Starts all of its collectors and registers the listener from init, so building an instance is
 * enough; mScope decides how long they run.
 */
class LightIdentifyRepository(
    private val videoEffectApi: IVideoEffectService,
    private val mScope: CoroutineScope,
    private val beautyContext: BeautyComponentContext

) {

    companion object {
        private const val TAG = "LightIdentifyRepository"
    }

    /**
     * A null value is treated as "not in a live": it enables identification and lets results
     * through, while non-null resets the state.
     */
    private val currentLiveRepositoryFlow: MutableStateFlow<EntLiveRepository?> =
        beautyContext.getCommonService().getSDKLifecycleService().liveRepositoryState

    private val isOpenCamera: StateFlow<Boolean> =
        beautyContext.getCommonService().getCameraService().previewState

    /**
     * 灯光编号
     */
    private var mLastLightType: Int? = null

    /**
     * 灯光识别结果
     */
    private val _lightIdentifyType =
        MutableStateFlow<LightIdentifyType>(LightIdentifyType.Normal)
    val lightIdentifyTypeFlow: StateFlow<LightIdentifyType> = _lightIdentifyType

    private val isShowingUpdateDialog = MutableStateFlow(false) //是否在升级弹窗流程中

    /**
     * 直播间气泡提示状态
     */
    private val _tipsStatus = MutableStateFlow<LightIdentifyTipsStatus>(LightIdentifyTipsStatus.NoTips)
    val tipsStatusFlow: StateFlow<LightIdentifyTipsStatus> = _tipsStatus

    /**
     * 光线异常提示弹窗是否显示
     */
    private val _isShowLightIdentify = MutableStateFlow<Boolean>(false)
    val isShowLightIdentifyFlow: StateFlow<Boolean> = _isShowLightIdentify

    /**
     * Has a private setter.
     */
    var currentContext: BeautyComponentContext? = null
        private set

    /**
     * Three collectors watch currentLiveRepositoryFlow on their own; the tips status, the entry
     * flag and the light type each reset when it becomes non-null.
     */
    init {
        //监听currentLiveRepositoryFlow变化，不为空时重置tipsStatus，为空时等待灯光严重异常后切换为FirstActive
        mScope.launch {
            currentLiveRepositoryFlow.collect { liveRepository ->
                if(liveRepository != null) {
                    _tipsStatus.value = LightIdentifyTipsStatus.NoTips
                } else {
                    // Suspends this collector until a severe result arrives; StateFlow conflates,
                    // so only the latest repository value is seen after it resumes.
                    _lightIdentifyType.first { it is LightIdentifyType.SeverelyAbnormal }
                    LogWrapper.info(TAG, "tryEmit FirstActive")
                    _tipsStatus.value = LightIdentifyTipsStatus.FirstActive
                }

            }
        }
        //监听currentLiveRepositoryFlow变化，不为空时，直接更新气泡显示状态和更新按钮显示状态
        mScope.launch {
            currentLiveRepositoryFlow.collect { liveRepository ->
                LogWrapper.info(TAG, "currentLiveRepositoryFlow.liveState=$liveRepository" )
                if(liveRepository != null) {
                    _isShowLightIdentify.value = false
                } else {
                    _lightIdentifyType.first { it is LightIdentifyType.SeverelyAbnormal }
                    _isShowLightIdentify.value = true
                }
            }
        }

        // 升级弹窗展示后,显示更新按钮
        mScope.launch {
            // One-shot: only the first time the update dialog is shown sets the entry flag, later
            // shows do nothing here.
            isShowingUpdateDialog.first { it }
            _isShowLightIdentify.value = true
        }


        LogWrapper.info(TAG, "init mLightIdentifier=${videoEffectApi.getLightIdentifier()}, needOpenIdentify=${computeOpenLightIdentifyFlow()}")
        // If the service returns no identifier, no interval or listener is set and light types
        // never change from the listener.
        videoEffectApi.getLightIdentifier()?.apply {
            // 设置灯光检测间隔
            setIdentifyInterval(0.5)
            // 设置灯光检测变化监听
            setLightIdentifyListener(object : ILightIdentifierListener {

                override fun onIdentifyLight(lightType: Int) {

                    // Results that arrive during a live are dropped before mLastLightType is
                    // updated.
                    if (shouldIgnoreLightIdentify()) {
                        return
                    }


                    // Logs only when the type changes, so repeated identical reports stay quiet.
                    if (mLastLightType == null || mLastLightType != lightType) {
                        LogWrapper.i(
                            TAG,
                            "onIdentifyLight: $lightType " +
                                    ", isShowingUpdateDialog: ${isShowingUpdateDialog.value} " +
                                    ", entranceTipsStatus: ${_tipsStatus.value}" +
                                    ", mLastLightType=${mLastLightType}")
                    }
                    mLastLightType = lightType
                    // Branch order matters. For example, if tips is FirstActive and the update
                    // dialog is showing, the first branch wins and the result is SeverelyAbnormal.
                    // With UpdateTip and no dialog, any reported type yields Normal. Only with
                    // neither tip state nor dialog is the raw type converted.
                    when {
                        // 初用人气泡提示状态下，直接置为严重异常
                        (_tipsStatus.value is LightIdentifyTipsStatus.FirstActive) -> {
                            _lightIdentifyType.value = LightIdentifyType.SeverelyAbnormal
                        }
                        // 更新弹窗展示中时不弹灯光识别弹窗
                        (isShowingUpdateDialog.value) -> {
                            _lightIdentifyType.value = LightIdentifyType.Normal
                        }
                        // 已展示更新提示时置为正常
                        (_tipsStatus.value is LightIdentifyTipsStatus.UpdateTip) -> {
                            _lightIdentifyType.value = LightIdentifyType.Normal
                        }
                        else -> {
                            _lightIdentifyType.value = lightType.toIdentifyType()
                        }

                    }
                }
            })

        }
        // 是否开启灯光检测
        mScope.launch(Dispatchers.Main) {
            // Toggles the identifier on Main whenever the combined condition changes, e.g. camera
            // on with no live gives true, and entering a live gives false.
            computeOpenLightIdentifyFlow()
                .collect { mIsOpenLightIdentify ->
                    LogWrapper.info(TAG, "[collectLatest] mIsOpenLightIdentify=$mIsOpenLightIdentify")
                    videoEffectApi.getLightIdentifier()?.enableIdentify(mIsOpenLightIdentify)
                }
        }

        mScope.launch(Dispatchers.Main) {
            _isShowLightIdentify
                .collect { mIsShowLightIdentify ->
                    LogWrapper.info(TAG, "[collectLatest] mIsShowLightIdentify=$mIsShowLightIdentify")
                }
        }

        mScope.launch(Dispatchers.Main) {
            currentLiveRepositoryFlow.collect { liveRepository ->
                if (liveRepository != null) {
                    // Clears any abnormal result when a live starts, since the listener ignores
                    // input from then on.
                    _lightIdentifyType.value = LightIdentifyType.Normal
                }
            }
        }
    }

    /**
     * Each call builds a new eagerly shared StateFlow in mScope that starts at false until both
     * sources have emitted.
     */
    private fun computeOpenLightIdentifyFlow(): StateFlow<Boolean> = currentLiveRepositoryFlow.combine(isOpenCamera) { liveRepo, cameraIsOpn ->
        LogWrapper.info(TAG, "combine isOpenLightIdentify liveRepo=$liveRepo, cameraIsOpn=$cameraIsOpn")
        (cameraIsOpn && liveRepo ==null)
    }.stateIn(mScope, SharingStarted.Eagerly, false)

    /**
     * During a live the light is not classified (the result stays Normal there).
     */
    private fun shouldIgnoreLightIdentify() = currentLiveRepositoryFlow.value != null

    /**
     * 气泡弹窗显示与切换
     */
    fun changeTipsStatus(status:LightIdentifyTipsStatus) {
        // StateFlow skips equal values, so setting the current status again notifies no collector.
        LogWrapper.info(TAG,"changeTipsStatus status = $status")
        _tipsStatus.value = status
    }

    /**
     * 是否在展示更新弹窗
     */
    fun changeUpdateDialogShow(isShow:Boolean) {
        LogWrapper.info(TAG, "changeUpdateDialogShow isShow = $isShow , isShowLightIdentify = ${_isShowLightIdentify.value}")
        isShowingUpdateDialog.value = isShow
        // Closing the dialog forces the entry flag on and sets UpdateTip, after which the listener
        // reports Normal unless FirstActive is set again.
        if (!isShow){
            if (!_isShowLightIdentify.value){ //更新弹框消失后设置ShowLightIdentify=true
                _isShowLightIdentify.value = true
            }
            changeTipsStatus(LightIdentifyTipsStatus.UpdateTip)
        }
    }
}
