/*
 * Manages the body-reshaping effect: it finds the whole-body server effect, keeps it and its
 * parameters in a BodyEffectRepository, drives a BodyEffectRender when rendering is enabled, and
 * switches the custom body identifier on or off. Per-frame identification results reach a listener
 * registered in init, which feeds two consecutive-bad-frame counters that add or remove tips in
 * the effect tips repository. Face counts and the current parameters decide whether the
 * multi-person tip is shown, at most once until destroy. Several public methods suspend until
 * effect data or the face effect exists, and destroy cancels the tracked collectors and removes
 * the process lifecycle observer.
 */
package tv.athena.live.beauty.ui.business.effect.body

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

import org.json.JSONObject

import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.BodyEffect
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.beauty.ui.business.effect.effecttips.EffectTipsRepository
import tv.athena.live.beauty.ui.business.effect.effecttips.TipsType
import tv.athena.live.beauty.ui.business.effect.kind.FaceEffectRepository
import tv.athena.live.beauty.utils.KT
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.isWholeBody
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.beauty.utils.memberStateFlow
import tv.athena.live.videoeffect.api.FrameDataWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.identifier.custom.ICustomOriginIdentifierListener
import tv.athena.live.beauty.component.common.effectTipsRepository
import tv.athena.live.beauty.component.common.videoEffectService

/**
 * renderEffectEnable decides whether a BodyEffectRender is created; when it is false,
 * updateBodyEffect never marks an effect as rendered, so every update ends with identification
 * stopped. switchNewBeautyStateFlow selects which core data sources are read, and statisticsReport
 * may be null, which turns reporting into a no-op.
 */
class BodyEffectManage(
    private val mScope: CoroutineScope,
    private val renderEffectEnable: Boolean,
    private val faceEffectRepoFlow: StateFlow<FaceEffectRepository?>,
    internal val componentContext: BeautyComponentContext,
    private val switchNewBeautyStateFlow: StateFlow<Boolean>,
    private val statisticsReport: BeautyStatisticsReport?
) {

    companion object {
        private const val TAG = "BodyEffectManage"
    }
    
    /**
     * Holds the current body effect and its useParams flow; every read of the active effect in
     * this class goes through it, and getBodyEffectRepository exposes the same instance.
     */
    internal val bodyEffectRepository = BodyEffectRepository(mScope)
    /**
     * Face effect taken from whichever FaceEffectRepository faceEffectRepoFlow currently holds,
     * via its curFaceEffect; getBodyEditEffectItem waits on this flow for a non-null value.
     */
    private val mFaceEffectFlow: StateFlow<FaceEffect?> = faceEffectRepoFlow.memberFlowAsStateFlow(mScope){
        curFaceEffect
    }

    /**
     * Only the face-count and body-effect collectors are stored here, so destroy cancels just
     * those two; the other coroutines launched in init end only with mScope.
     */
    private val mJobs = mutableListOf<Job>()

    /**
     * Set once addTips accepts the multi-person tip, so it is added at most once until destroy
     * clears it.
     */
    private var mFaceOverflowTipsAlreadyShow = false
    /**
     * Stays -1 until the first face frame arrives, which keeps the "more than one face" test false
     * before any face data.
     */
    private var mLastFaceCount = -1

    /**
     * 检测到肢体异常的次数
     */
    private var mSlimBodyBadTimes = 0L
    /**
     * Counts consecutive frames judged bad for the long-leg effect; a good frame, stopIdentify or
     * resetBodyBadTimes sets it back to 0.
     */
    private var mLongLegBodyBadTimes = 0L

    /**
     * While true, the identifier listener drops every result; it is set through
     * setCannotShowBodyBadStatus and cleared each time the app comes to the foreground.
     */
    private val mCannotShowBodyBadFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * The previous foreground job is cancelled before a new one starts, so at most one pending
     * clear runs at a time.
     */
    private var appForegroundJob: Job? = null

    /**
     * Observes the whole process lifecycle rather than a single screen; it is added on the main
     * dispatcher in init and removed in destroy.
     */
    private val mLifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private fun onAppBackground() {
            LogWrapper.info(TAG, "mLifecycleObserver onAppBackground ON_STOP")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        private fun onAppForeground() {
            LogWrapper.info(TAG, "mLifecycleObserver onAppForeground ON_START")
            appForegroundJob?.cancel()
            appForegroundJob = mScope.launch {
                setCannotShowBodyBadStatus(false)
            }
        }
    }

    /**
     * Fills the repository with the whole-body effect only when none is set yet.
     * awaitBodyEffectDataReady suspends until server effects and the effect config map are both
     * non-empty; if no whole-body effect is found, the repository stays empty and callers that
     * read it afterwards return early or yield null.
     */
    private suspend fun ensureBodyEffectReady() {
        val hasBodyEffect = bodyEffectRepository.curBodyEffect.value != null
        LogWrapper.info(TAG, "[ensureBodyEffectReady] hasBodyEffect:$hasBodyEffect," +
                " mSwitchNewBeauty:${isNewBeautyEnabled()}")
        if (hasBodyEffect) {
            LogWrapper.info(TAG, "[ensureBodyEffectReady] end")
            return
        }
        val bodyEffect = awaitBodyEffectDataReady()
        LogWrapper.info(TAG, "[ensureBodyEffectReady] bodyEffect:$bodyEffect")
        if (bodyEffect != null) {
            updateBodyEffect(bodyEffect)
        }else {
            LogWrapper.warn(TAG, "[ensureBodyEffectReady] bodyEffect not found, ignore!")
        }
        LogWrapper.info(TAG, "[ensureBodyEffectReady] end")
    }

    internal var bodyEffectRender: BodyEffectRender? = null

    init {
        LogWrapper.info(TAG, "init: ${hashCode()}")
        if (renderEffectEnable) {
            bodyEffectRender = BodyEffectRender(
                mScope, getVideoEffectService(), getCoreEffectDataApi()
            )
        }
        // When the service has no custom identifier, no listener is registered, so the bad-body
        // counters and tips never change.
        val customIdentifier = getVideoEffectService().customIdentifier
        if (customIdentifier != null) {
            customIdentifier.addIdentifyType(16)
            customIdentifier.setCustomOriginListener(object : ICustomOriginIdentifierListener {
                override fun onIdentifyCustomData(frameDataWrapper: FrameDataWrapper) {
                    // A frame counts as bad for slimming when rets contains 5, and as bad for long
                    // legs when it contains 3 or 5; each counter is updated only while its
                    // parameter is enabled in the repository.
                    val rets = frameDataWrapper.frameData.bodyDataArr.rets
                    val hasSlimParam = bodyEffectRepository.isSlimBodyEnabled()
                    val hasLongLegParam = bodyEffectRepository.isLongLegEnabled()
                    val ignoreHandleStatus = mCannotShowBodyBadFlow.value
                    LogWrapper.debug(
                        TAG,
                        "[init] bodyDataArr rets:${rets.toList()}," +
                                " ignoreHandleStatus:$ignoreHandleStatus, hasSlimParam:$hasSlimParam," +
                                " hasLongLegParam:$hasLongLegParam"
                    )
                    // Suppressed frames leave both counters untouched rather than resetting them,
                    // so counting resumes from the previous value.
                    if (ignoreHandleStatus) return
                    if (hasSlimParam) {
                        updateSlimBodyBadTimes(rets.contains(5))
                    }
                    if (hasLongLegParam) {
                        if (rets.contains(3) || rets.contains(5)){
                            updateLongLegBodyBadTimes(true)
                        } else {
                            updateLongLegBodyBadTimes(false)
                        }
                    }
                }
            })
            // Identification begins disabled, and stopIdentify also clears the counters and tips;
            // updateBodyEffect or holdOn(false) turns it back on.
            customIdentifier.setIdentifyInterval(1.0)
            stopIdentify()
        }

        mScope.launch {
            mFaceEffectFlow.collect { faceEffect ->
                LogWrapper.info(TAG, "[mFaceEffectFlow] faceEffect:$faceEffect")
            }
        }

        // Null face data counts as zero faces; each face frame re-runs the multi-person check
        // against the current parameters.
        mJobs.add(mScope.launch {
            componentContext.commonService.getFaceIdentifierFlow().collect { faceData ->
                mLastFaceCount = faceData?.frames?.size ?: 0
                checkFaceOverflowTips(bodyEffectRepository.curBodyEffect.value?.useParams?.value)
            }
        })

        // Re-running the check when the effect changes lets a newly non-zero parameter raise the
        // tip while several faces are already in view.
        mJobs.add(mScope.launch {
            bodyEffectRepository.curBodyEffect.collect { bodyEffect ->
                checkFaceOverflowTips(bodyEffect?.useParams?.value)
            }
        })

        // Logging-only collector; getTipsVisibleFlow reads the slimBad flow, getTipsEnabledFlow
        // the logLegBad flow and getTipsStatusFlow the mulPersons flow.
        mScope.launch {
            getTipsVisibleFlow().collect { showing ->
                LogWrapper.info(TAG, "[slimBadTips] showing:$showing")
            }
        }

        mScope.launch {
            getTipsEnabledFlow().collect { showing ->
                LogWrapper.info(TAG, "[longLegBadTips] showing:$showing")
            }
        }

        mScope.launch {
            getTipsStatusFlow().collect { showing ->
                LogWrapper.info(TAG, "[mulPersonsTips] showing:$showing")
            }
        }

        mScope.launch {
            mCannotShowBodyBadFlow.collect { cannotShow ->
                LogWrapper.info(TAG, "[mCannotShowBodyBadFlow] cannotShow:$cannotShow")
            }
        }

        mScope.launch {
            componentContext.commonService.getEffectConfigStatusFlow().collect { event ->
                LogWrapper.info(TAG, "[effectEventFlow] event:$event")
            }
        }

        // Lifecycle observers must be added on the main thread, hence the switch to
        // Dispatchers.Main.
        mScope.launch {
            withContext(Dispatchers.Main) {
                addLifecycleObserver()
            }
        }
    }

    /**
     * Adds the multi-person tip when it has not been shown yet, more than one face was last seen
     * and either SlimBodyIntensity or LongLegIntensity is non-zero; a missing parameter counts as
     * 0. Example: 2 faces and SlimBodyIntensity 0.3 call addTips; if that returns false, or there
     * is no tips repository, the latch stays clear and the next face frame tries again.
     */
    internal fun checkFaceOverflowTips(useParams: Map<String, EffectParam>?) {
        LogWrapper.info(
            TAG,
            "[checkFaceOverflowTips] mFaceOverflowTipsAlreadyShow:$mFaceOverflowTipsAlreadyShow," +
                    " mLastFaceCount:$mLastFaceCount, useParams:$useParams"
        )
        if (!mFaceOverflowTipsAlreadyShow && mLastFaceCount > 1 && useParams != null) {
            val slimParam = useParams["SlimBodyIntensity"]
            val longLegParam = useParams["LongLegIntensity"]
            if ((slimParam?.value ?: 0f) != 0f || (longLegParam?.value ?: 0f) != 0f) {
                val tryAddTipsResult =
                    getEffectTipsRepository()?.addTips(TipsType.MulPersons) ?: false
                LogWrapper.debug(TAG, "[checkFaceOverflowTips] try to add mul face tip, result:$tryAddTipsResult")
                if (tryAddTipsResult) {
                    mFaceOverflowTipsAlreadyShow = true
                }
            }
        }
    }

    private fun addLifecycleObserver() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(mLifecycleObserver)
    }

    private fun getCoreEffectDataApi(): ICoreEffectDataApi {
        return componentContext.coreEffectDataApi
    }

    /**
     * Reads only the current value of the chosen source, so the result is null until that data has
     * loaded.
     */
    private fun getEffectGroups(): List<EffectGroup>? {
        return if (isNewBeautyEnabled()) {
            getCoreEffectDataApi().observeCachedEffectGroups().value
        } else {
            getCoreEffectDataApi().observeFilterGroups().value
        }
    }

    /**
     * Returns the flow itself rather than its value so awaitBodyEffectDataReady can suspend on it.
     */
    private fun getServerEffectsFlow(): StateFlow<List<ServerEffect>?> {
        return if (isNewBeautyEnabled()) {
            getCoreEffectDataApi().observeServerEffects()
        } else {
            getCoreEffectDataApi().observeDownloadedEffects()
        }
    }

    private fun getAppContext(): Context {
        return componentContext.liveBeautyConfig.context
    }

    private fun getEffectTipsRepository(): EffectTipsRepository? {
        return componentContext.commonService.effectTipsRepository
    }

    private fun getTipsEnabledFlow(): StateFlow<Boolean> {
        return componentContext.commonService.effectTipsRepository.logLegBad
    }

    private fun getTipsStatusFlow(): StateFlow<Boolean> {
        return componentContext.commonService.effectTipsRepository.mulPersons
    }

    private fun getTipsVisibleFlow(): StateFlow<Boolean> {
        return componentContext.commonService.effectTipsRepository.slimBad
    }

    private fun isNewBeautyEnabled(): Boolean {
        return switchNewBeautyStateFlow.value
    }

    private fun getVideoEffectService(): IVideoEffectService {
        return componentContext.commonService.videoEffectService
    }

    

    /**
     * Clears both counters and removes each bad-body tip only if it is showing; stopIdentify
     * relies on this.
     */
    private fun resetBodyBadTimes() {
        LogWrapper.info(TAG, "[resetBodyBadTimes]")
        mSlimBodyBadTimes = 0L
        getEffectTipsRepository()?.run {
            if (isTipsShowing(TipsType.SlimBad)) {
                removeTips(TipsType.SlimBad)
            }
        }
        mLongLegBodyBadTimes = 0L
        getEffectTipsRepository()?.run {
            if (isTipsShowing(TipsType.LogLegBad)) {
                removeTips(TipsType.LogLegBad)
            }
        }
    }

    internal fun setCannotShowBodyBadStatus(cannotShow: Boolean) {
        LogWrapper.debug(TAG, "[setCannotShowBodyBadStatus] cannotShow:$cannotShow")
        mCannotShowBodyBadFlow.value = cannotShow
    }

    internal fun stopIdentify() {
        LogWrapper.info(
            TAG,
            "[stopIdentify]"
        )
        val customIdentifier = getVideoEffectService().customIdentifier
        customIdentifier?.enableIdentify(false)
        resetBodyBadTimes()
    }

    /**
     * Copies only id, name and md5 from the server effect.
     */
    private fun toBodyEffect(serverEffect: ServerEffect): BodyEffect {
        return BodyEffect(
            serverEffect.id,
            serverEffect.name,
            serverEffect.md5
        )
    }

    /**
     * Identification is enabled and the effect rendered only when bodyEffect is non-null,
     * needRender is true and a renderer exists. In any other case identification is stopped, with
     * counters and tips cleared, and the renderer destroyed. The repository is updated last in
     * every case, so with needRender false it can hold an effect that is not rendered.
     */
    private suspend fun updateBodyEffect(
        bodyEffect: BodyEffect?,
        needRender: Boolean = true
    ) {
        LogWrapper.info(
            TAG,
            "[updateBodyEffect] needRender:$needRender, bodyEffect:$bodyEffect"
        )
        var rendered = false
        if (bodyEffect != null && needRender) {
            getVideoEffectService().customIdentifier?.enableIdentify(true)
            bodyEffectRender?.let {
                it.renderEffect(bodyEffect)
                rendered = true
            }
        }
        // 未渲染时停止识别并销毁渲染
        if (!rendered) {
            stopIdentify()
            bodyEffectRender?.destroy()
        }
        bodyEffectRepository.updateCurBodyEffect(bodyEffect)
    }

    /**
     * JSONObject.optDouble returns NaN for a missing or non-numeric value; mapping NaN to 0 makes
     * such keys get dropped by the zero check in prepareEffect.
     */
    private fun Double.toFloatSafe(): Float {
        return if (this.toFloat().isNaN()) 0.0f else this.toFloat()
    }

    /**
     * The tip is added only on exactly the fifth consecutive bad frame, and later bad frames
     * return early. Example: five bad frames add LogLegBad unless it is already showing, the sixth
     * does nothing, and one good frame sets the count back to 0 and removes the tip.
     */
    private fun updateLongLegBodyBadTimes(isBad: Boolean) {
        LogWrapper.debug(TAG, "[updateLongLegBodyBadTimes] isBad:$isBad, mLongLegBodyBadTimes:${mLongLegBodyBadTimes}")
        if (isBad) {
            mLongLegBodyBadTimes++
            if (mLongLegBodyBadTimes > 5) {
                return
            }
            if (mLongLegBodyBadTimes == 5L) {
                val isLongLegBadShowing = getEffectTipsRepository()?.isTipsShowing(TipsType.LogLegBad) ?: false
                if (!isLongLegBadShowing) {
                    getEffectTipsRepository()?.addTips(TipsType.LogLegBad)
                    return
                }
            }
        } else {
            mLongLegBodyBadTimes = 0
            getEffectTipsRepository()?.run {
                if (isTipsShowing(TipsType.LogLegBad)) {
                    removeTips(TipsType.LogLegBad)
                }
            }
        }
    }

    /**
     * Same counting as the long-leg variant, but for SlimBad; the listener feeds it only rets
     * containing 5.
     */
    private fun updateSlimBodyBadTimes(isBad: Boolean) {
        LogWrapper.debug(TAG, "[updateSlimBodyBadTimes] isBad:$isBad, mSlimBodyBadTimes:${mSlimBodyBadTimes}")
        if (isBad) {
            mSlimBodyBadTimes++
            if (mSlimBodyBadTimes > 5) {
                return
            }
            if (mSlimBodyBadTimes == 5L) {
                val isSlimBadShowing = getEffectTipsRepository()?.isTipsShowing(TipsType.SlimBad) ?: false
                if (!isSlimBadShowing) {
                    getEffectTipsRepository()?.addTips(TipsType.SlimBad)
                    return
                }
            }
        } else {
            mSlimBodyBadTimes = 0
            getEffectTipsRepository()?.run {
                if (isTipsShowing(TipsType.SlimBad)) {
                    removeTips(TipsType.SlimBad)
                }
            }
        }
    }

    
    /**
     * Suspends first until server effects are non-empty, then until the config map is non-empty,
     * and only then reads the latest server list for the first whole-body entry; returns null if
     * none matches.
     */
    private suspend fun awaitBodyEffectDataReady(): BodyEffect? {
        getServerEffectsFlow().first {
            !it.isNullOrEmpty()
        }

        getCoreEffectDataApi().observeEffectConfigMap().first {
            !it.isNullOrEmpty()
        }
        val bodySimpleFace = getServerEffectsFlow().value?.find {
            it.isWholeBody()
        }
        return if (bodySimpleFace != null) {
            toBodyEffect(bodySimpleFace)
        } else {
            null
        }
    }

    /**
     * Resets the face count to 0 rather than -1 and clears the multi-person latch; only the jobs
     * stored in mJobs are cancelled here.
     */
    fun destroy() {
        LogWrapper.info(TAG, "[destroy]")
        bodyEffectRepository.release()
        bodyEffectRender?.release()
        mJobs.forEach { it.cancel() }
        mJobs.clear()
        mFaceOverflowTipsAlreadyShow = false
        mLastFaceCount = 0
        ProcessLifecycleOwner.get().lifecycle.removeObserver(mLifecycleObserver)
    }

    /**
     * 获取子effect的可编辑数据
     */
    suspend fun getBodyEditEffectItem(effect: ServerEffect): EditEffectItem? {
        // Waits for a non-null face effect. If that face effect is not the no-effect case, the
        // item carries the topicName as its parameter name and the value 0f. Otherwise the body
        // effect is made ready and the stored parameter, keyed by topicName, supplies the name and
        // value; the result is null when topicName is null or no parameter is stored under it.
        LogWrapper.info(TAG, "[getBodyEditEffectItem] wait firstOrNull faceEffect ")
        mFaceEffectFlow.first {
            it != null
        }
        val useSelf = mFaceEffectFlow.value?.isNoEffect() == true

        LogWrapper.info(TAG, "[getBodyEditEffectItem] body effect:$effect, isUseSelf:$useSelf")
        return if (!useSelf) {
            EditEffectItem(
                effect.id,
                effect.name,
                effect.topicName ?: "",
                "BODY",
                0f,
                effect.minValue,
                effect.maxValue
            )
        } else {
            ensureBodyEffectReady()
            val curBodyEffect = bodyEffectRepository.curBodyEffect.value
            LogWrapper.info(TAG, "[getBodyEditEffectItem] curBodyEffect:$curBodyEffect")
            val effectParam = effect.topicName?.run {
                curBodyEffect?.useParams?.value?.get(this)
            }
            LogWrapper.info(TAG, "[getBodyEditEffectItem] effectParam:$effectParam")
            if (effectParam != null) {
                EditEffectItem(
                    effect.id,
                    effect.name,
                    effectParam.paramName,
                    "BODY",
                    effectParam.value,
                    effect.minValue,
                    effect.maxValue
                )
            } else {
                null
            }
        }
    }

    fun getBodyEffectRepository(): BodyEffectRepository = bodyEffectRepository

    fun holdOn(holdOn: Boolean) {
        LogWrapper.debug(TAG, "[holdOn] holdOn:$holdOn")
        bodyEffectRender?.setHoldOn(holdOn)
        // Holding stops identification and clears the bad-body counters and tips, so no tip can be
        // raised while held.
        if (holdOn) {
            stopIdentify()
        } else {
            KT.safeLet(bodyEffectRepository.curBodyEffect.value, bodyEffectRender) { _, _ ->
                getVideoEffectService().customIdentifier?.enableIdentify(true)
            }
        }
    }

    /**
     * 根据 json 参数预设美体效果
     */
    suspend fun prepareEffect(
        jsonObject: JSONObject?,
        isUseSelf: Boolean
    ) {
        // Builds a body effect from JSON whose keys are parameter names and whose values are
        // numbers. A key is kept only if its value is non-zero and some entry in the body group's
        // emoticonsList has that topicName. Example:
        // {"SlimBodyIntensity":0.4,"X":1,"LongLegIntensity":0} keeps only SlimBodyIntensity,
        // provided the body group lists it. The effect is rendered only when isUseSelf is true,
        // and in that case a non-empty result is reported as applied.
        LogWrapper.info(
            TAG, "[prepareEffect] isUseSelf:$isUseSelf," +
                    " jsonObject:$jsonObject"
        )
        if (jsonObject == null) return
        try {
            // After a fixed 200 ms delay only the current value is read; if the server effects
            // have not loaded yet, the method logs and returns instead of waiting.
            delay(200L)
            val bodySimpleFace = getServerEffectsFlow().value?.find {
                it.isWholeBody()
            }

            if (bodySimpleFace == null) {
                LogWrapper.warn(TAG, "[prepareEffect] can not find body simple face, prepareEffect ignore!")
                return
            } else {
                LogWrapper.info(TAG, "[prepareEffect] bodySimpleFace:$bodySimpleFace, mSwitchNewBeauty:${isNewBeautyEnabled()}")
            }
            val groups = getEffectGroups()
            // Either literal group id is accepted, and a group with an empty emoticonsList counts
            // as not found.
            val bodyDetails = groups?.find {
                it.bid == "body811300" || it.bid == "body811"
            }?.emoticonsList?.takeIf { it.isNotEmpty() }
            if (bodyDetails == null) {
                LogWrapper.warn(TAG,"[prepareEffect] can not find body detail, prepareEffect ignore!")
                return
            } else {
                LogWrapper.info(TAG, "[prepareEffect] bodyDetails:$bodyDetails")
            }
            val effect = BodyEffect(
                bodySimpleFace.id,
                bodySimpleFace.name,
                bodySimpleFace.md5
            )
            val useParams = mutableMapOf<String, EffectParam>()
            val iterator = jsonObject.keys()
            while (iterator.hasNext()) {
                val paramName = iterator.next()
                val value = jsonObject.optDouble(paramName).toFloatSafe()
                val paramExists = bodyDetails.any { it.topicName == paramName }
                if (value != 0f && paramExists) {
                    useParams[paramName] = EffectParam(
                        paramName, value, "BODY"
                    )
                }else {
                    LogWrapper.warn(TAG, "[prepareEffect] paramName:$paramName, value:$value," +
                            " paramExists:$paramExists, param restore ignore!")
                }
            }
            LogWrapper.info(TAG, "[prepareEffect] prepare useParams:$useParams")
            // The parameters are set on the new effect before updateBodyEffect stores it, so
            // repository collectors see the effect with its parameters.
            effect.emitUseParams(useParams)
            updateBodyEffect(effect, isUseSelf)
            val curBodyEffect = bodyEffectRepository.curBodyEffect.value
            val curUse = curBodyEffect?.useParams?.value
            LogWrapper.info(TAG, "useParams:$curUse")
            if (isUseSelf) {
                if (!curUse.isNullOrEmpty()) {
                    reportEffectApply(true)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LogWrapper.error(TAG, "[prepareEffect] error:", e)
        }
    }

    /**
     * 上报美体效果
     */
    fun reportEffectApply(isApply: Boolean) {
        // Does nothing without a current effect. Each non-zero parameter is matched to the default
        // effect stored under "Default_" plus its key in the statistics report and skipped if none
        // exists; isApply chooses onEffectApply, otherwise onEffectChange.
        val curBodyEffect = bodyEffectRepository.curBodyEffect.value ?: return
        LogWrapper.info(
            TAG,
            "[reportEffectApply] isApply:$isApply report body useParams:${curBodyEffect.useParams.value}"
        )
        val useParams = curBodyEffect.useParams.value
        useParams?.forEach paramForEach@{ (key, param) ->
            if (param.value == 0f){
                return@paramForEach
            }
            // 查找该参数对应的默认效果
            val defaultEffect: ServerEffect = statisticsReport?.defaultEffectMap?.get(
                "Default_$key"
            ) ?: return@paramForEach

            if (isApply) {
                statisticsReport?.onEffectApply(
                    defaultEffect.id,
                    defaultEffect.name,
                    key,
                    param.value,
                    true
                )
            } else {
                statisticsReport?.onEffectChange(
                    defaultEffect.id,
                    defaultEffect.name,
                    key,
                    param.value,
                    false,
                    true,
                    null
                )
            }
        }
    }

    /**
     * 重置所有的美体方面效果
     */
    suspend fun reset(){
        // Clears identification and the repository before destroying the renderer.
        LogWrapper.info(TAG, "[reset]")
        stopIdentify()
        bodyEffectRepository.updateCurBodyEffect(null)
        bodyEffectRender?.destroy()
    }

    /**
     * 重置数据
     */
    suspend fun resetData(){
        // Same steps as reset, but the renderer is destroyed before the repository is cleared.
        LogWrapper.info(TAG, "[resetData]")
        stopIdentify()
        bodyEffectRender?.destroy()
        bodyEffectRepository.updateCurBodyEffect(null)
    }

    /**
     * 更新美体参数
     */
    suspend fun updateParamValue(paramName: String, value: Float) {
        // Only a parameter already in the current effect's useParams can be changed; an unknown
        // name, or a missing effect or map, returns without any change. The new value is set on
        // the result of duplicate rather than on the stored parameter, and the renderer receives
        // it before the repository does.
        LogWrapper.info(TAG, "[updateParamValue] paramName:$paramName, value:$value")
        ensureBodyEffectReady()
        val curBodyEffect = bodyEffectRepository.curBodyEffect.value ?: return
        val curUseParamsFlow = curBodyEffect.useParams ?: return
        val curUseParams = curUseParamsFlow.value ?: return
        val curParam = curUseParams[paramName] ?: return
        val useParam = curParam.duplicate()
        useParam.value = value
        bodyEffectRender?.updateParam(useParam)
        bodyEffectRepository.updateBodyEffectUseParam(paramName, useParam)
    }
}
