/*
 * Runs the intelligent face-shape calculation and turns its result into a face-shape effect.
 * applyIntelligentCalculateEffect holds the other renderers, starts a collector on the render's
 * correctionFlow, loads and applies the calculation material, starts a 15-second failure timeout
 * and forces the front camera. Each correction either yields up to two pose hints in tipsFlow or,
 * when none apply, renders the shape material with the correction's params and runs a two-second
 * simulated progress from 0 to 100. The methods share faceEffect, correction, the two timers and
 * the camera-switch flag. destroyCalculateEffect undoes the holds, timers and camera switch, and
 * renderIntelligentShape commits the stored faceEffect to the face-shape repository.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.intelligent

import android.os.CountDownTimer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.log.LogHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import com.yy.dorlania.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.ui.business.effect.body.BodyEffectManage
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.beauty.ui.business.effect.data.IntelligentCorrection
import tv.athena.live.beauty.ui.business.effect.kind.FaceEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.PartLightEffectRepository
import tv.athena.live.beauty.ui.business.effect.render.IntelligentShapeRender
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentRepository
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.safeContextWrapper

/**
 * Repositories, managers and the render are read from componentViewModel's flows on every call
 * rather than cached, so each use tolerates null when that flow has no value yet.
 */
class IntelligentShapeViewModel constructor(
    private val componentContext: BeautyComponentContext,
    private val componentViewModel: BeautyComponentViewModel
) : ViewModel() {

    companion object {
        const val TAG = "IntelligentShapeViewModel"

        /**
         * setFilterParams compares the repository's sex value only with MALE_SEX, so FEMALE_SEX,
         * any other value and null are all passed on as not male.
         */
        const val MALE_SEX = 1

        const val FEMALE_SEX = 2
    }

    /**
     * These services are read once, when the view model is built, and are shared by both material
     * loads below.
     */
    private val videoEffectService = componentContext.commonService.getVideoEffectService()

    private val fileDownloadProvider = componentContext.liveBeautyConfig.fileDownloadProvider

    private val coreEffectDataApi = componentContext.coreEffectDataApi

    private val cameraApi = componentContext.commonService.getYLKCameraApi()

    // 美妆 repository
    private fun getPartLightRepository() : PartLightEffectRepository? {
        // Returns the flow's current value, not a subscription, so a caller sees null until the
        // component view model has set it.
        return componentViewModel.partLightEffectRepositoryFlow.value
    }

    // 体型 manage
    private fun getBodyEffectManage(): BodyEffectManage? {
        return componentViewModel.bodyEffectManage.value
    }

    // 美型 repository
    private fun getFaceEffectRepository() : FaceEffectRepository? {
        return componentViewModel.faceEffectRepository.value
    }

    // 智能美型 render
    fun getIntelligentShapeRender() : IntelligentShapeRender? {
        // Null when the intelligent manage flow is empty; many calls below then become no-ops
        // through the safe call.
        return componentViewModel.intelligentManageFlow.value?.shapeRender
    }

    private val effectLoader = LoadEffectUtils

    /**
     * Null means no tips are shown. It holds up to two correction hints, or the single calculate
     * tip set by clearCalculateState.
     */
    private val tipsState = MutableStateFlow<List<String>?>(null)

    val tipsFlow: StateFlow<List<String>?> = tipsState

    /**
     * Null while idle; during a simulation it counts up from 0 and ends at 100.
     */
    internal val progressState = MutableStateFlow<Int?>(null)

    /**
     * Null when cleared; true only after the calculation timeout has expired without a usable
     * correction.
     */
    internal val failedState = MutableStateFlow<Boolean?>(null)

    private var simulationTimer: CountDownTimer? = null

    private var calculateTimer: CountDownTimer? = null

    private var correctionJob: Job? = null

    /**
     * Set only when updateCameraDirection switched away from the back camera, so
     * resetCameraService switches back exactly once.
     */
    private var hasSwitchedCamera = false

    val currentSex get() = obtainIntelligentRepository()?.getSex()?.value

    private fun obtainIntelligentRepository() : IntelligentRepository? {
        return componentViewModel.intelligentManageFlow.value?.repository
    }

    fun getProgressState(): StateFlow<Int?> {
        return progressState
    }

    /**
     * Unlike getProgressState, this exposes the mutable flow, so callers can also write the failed
     * state.
     */
    fun getFailedState(): MutableStateFlow<Boolean?> {
        return failedState
    }

    /**
     * The render material built for the last accepted correction, or a value set through
     * setFaceEffect; renderIntelligentShape and setRenderActive read it.
     */
    internal var faceEffect: FaceEffect? = null

    /**
     * The last correction that produced no hints; its userParams feed getUpdateParamsSize and
     * setRenderActive.
     */
    private var correction: IntelligentCorrection? = null

    fun getFaceEffect(): FaceEffect? {
        return faceEffect
    }

    /**
     * Counts the user params of the accepted correction whose value is at least 0.1, so params
     * {a=0.05, b=0.3, c=0.5} give 2. It returns 0 when there is no correction.
     */
    fun getUpdateParamsSize(): Int {
        var updateParamsSize = 0
        val intelligentCorrection = correction
        if (intelligentCorrection != null){
            for ((key, value) in intelligentCorrection.userParams) {
                if (value >= 0.1){
                    updateParamsSize += 1
                    LogWrapper.info("IntelligentShape","[IntelligentShapeViewModel] [getUpdateParamsSize]" +
                            "key = $key - value = $value")
                }
            }
        }
        LogHelper.logIntValue(updateParamsSize, "[IntelligentShapeViewModel] [getUpdateParamsSize] size = ",
            "IntelligentShape")
        return updateParamsSize
    }

    /**
     * Clears the makeup and skin markers on entry; exitEffect restores both from the current
     * repositories.
     */
    fun initialize() {
        LogWrapper.info(TAG, "[init]")
        // 进入美型面板，将美妆标识改为空
        componentViewModel.partLightEffectRepositoryFlow.value?.updateFaceEffect(null)
        // 同样的，将肤质美颜标识改为空
        componentViewModel.partLightEffectRepositoryFlow.value?.updateEditEffectItem(null)
    }

    fun setTouchingState(isTouching: Boolean) {
        componentViewModel.intelligentManageFlow.value?.onOneClickOriginalImage(isTouching)
    }

    /**
     * Commits the result: it returns without action when no faceEffect is stored. Otherwise it
     * drops the edit selection and destroys the preview render, then applies faceEffect to the
     * face-shape repository. Only after that does it sync the makeup marker with the repository's
     * current effect and ask all components to update the user config.
     */
    suspend fun renderIntelligentShape() {
        val faceEffect = faceEffect ?: return
        LogWrapper.info(
            "IntelligentShape",
            "[IntelligentShapeViewModel] [renderIntelligentShape] params = ${faceEffect.paramsFlow.value}"
        )
        // 取消选中状态
        componentViewModel.editEffectItemRepository.value?.updateCurEditEffectItem(null)
        getIntelligentShapeRender()?.destroyEffect()
        // 先恢复体型参数
        getBodyEffectManage()?.reset()
        getFaceEffectRepository()?.applyIntelligentShapeEffect(faceEffect)

        // Releases the face effect render's hold once the new shape effect is in the repository.
        componentViewModel.faceEffectRender?.holdOn(false)
        componentViewModel.partLightEffectRepositoryFlow.value?.updateFaceEffect(getFaceEffectRepository()?.curFaceEffect?.value)
        componentContext.commonService.getUserConfigService().callAllComponentsUpdateUserConfig()
    }

    /**
     * Only undoes a switch made by updateCameraDirection. The flag is cleared, so repeated calls
     * do nothing.
     */
    fun resetCameraService(){
        LogHelper.appendBooleanValue(
            StringBuilder("[IntelligentShapeViewModel] [resetCameraService] hasSwitchCamera = "),
            hasSwitchedCamera, "IntelligentShape")
        if (hasSwitchedCamera){
            cameraApi?.switchCamera()
            hasSwitchedCamera = false
        }
    }

    /**
     * Drops the current result, cancels both timers and shows the single calculate tip, then
     * starts a new calculation. failedState is cleared again only if the calculation material
     * loads and the timeout restarts.
     */
    suspend fun clearCalculateState() {
        getIntelligentShapeRender()?.destroyEffect()
        progressState.value = null
        faceEffect = null
        getPartLightRepository()?.updateFaceEffect(null)
        correction = null
        simulationTimer?.cancel()
        calculateTimer?.cancel()
        tipsState.value =
            listOf(safeContextWrapper.getString(R.string.b_string_beauty_calculate_tips))
        applyIntelligentCalculateEffect()
    }

    fun setFaceEffect(faceEffect: FaceEffect?){
        this.faceEffect = faceEffect
    }

    fun setFilterParams(ovalHeight: Int, ovalWidth: Int, ovalYCoordinate: Float){
        val currentSex = obtainIntelligentRepository()?.getSex()?.value
        LogWrapper.info("IntelligentShape", "[IntelligentShapeViewModel] [setFilterParams]" +
                " currentSex = ${currentSex}ovalHeight = $ovalHeight, ovalWidth = $ovalWidth," +
                " ovalYCoordinate $ovalYCoordinate")

        // A null sex, from a missing repository or an unset value, gives false here.
        val isMaleSex = currentSex == MALE_SEX
        getIntelligentShapeRender()?.setFilterParams(isMaleSex, ovalHeight, ovalWidth, ovalYCoordinate)
    }

    fun setIntelligentShapeStatus(isOpen: Boolean){
        LogHelper.logBooleanValue("[IntelligentShapeViewModel] [setIntelligentShapeStatus] ", "IntelligentShape", isOpen)
        obtainIntelligentRepository()?.setIntelligentShapeStatus(isOpen)
    }

    /**
     * True re-renders the stored faceEffect with the stored correction's params, but uses the
     * repository's intelligentInfo instead of the correction's points JSON. Nothing is rendered
     * unless both faceEffect and correction are set. False destroys the shape render in its own
     * coroutine.
     */
    fun setRenderActive(isDisplay: Boolean){
        if (isDisplay){
            viewModelScope.launch{
                getFaceEffect()?.let { faceEffect ->
                    correction?.let { correction ->
                        getIntelligentShapeRender()?.renderIntelligentShapeEffect(faceEffect,
                            correction.userParams,
                            componentViewModel.intelligentManageFlow.value?.repository?.intelligentInfo?.value
                        )
                    }
                }
            }
        } else {
            viewModelScope.launch{
                getIntelligentShapeRender()?.destroyIntelligentShapeEffect()
            }
        }
    }

    fun updateCameraDirection() {
        // Switches only when the back camera is active. A null cameraApi makes the comparison
        // false, so nothing is switched or flagged.
        if (cameraApi?.isFrontCamera() == false){
            hasSwitchedCamera = true
            cameraApi?.switchCamera()
        }
        LogHelper.appendBooleanValue(
            StringBuilder("[IntelligentShapeViewModel] [updateCameraDirection] isFrontCamera = ")
                .append(cameraApi?.isFrontCamera()).append(" - hasSwitchCamera = "),
            hasSwitchedCamera, "IntelligentShape")
    }

    /**
     * The hold comes first and the collector starts before the material loads, so corrections
     * emitted right after the apply are not missed. On either early return below, the hold and the
     * collector stay active until destroyCalculateEffect.
     */
    suspend fun applyIntelligentCalculateEffect() {
        LogWrapper.info("IntelligentShape", "[IntelligentShapeViewModel] [applyIntelligentCalculateEffect]")
        holdOnRender(true)

        // 收集智能美型计算错误信息
        correctionJob?.cancel()
        // The previous collector is cancelled first, so at most one job sets tips and results at a
        // time.
        correctionJob = viewModelScope.launch {
            handleIntelligentCorrection()
        }

        // 应用美型计算的算法素材
        val calculateEffect = coreEffectDataApi.observeEffectPair().value?.second
        if (calculateEffect == null) {
            LogWrapper.warn("IntelligentShape",
                "[IntelligentShapeViewModel] [applyIntelligentCalculateEffect] but not found calcuate effect")
            return
        }

        // Suspends while the material file is fetched from cache or downloaded; null means it
        // could not be loaded.
        val file = effectLoader.loadEffectFile(
            EffectCacheType.Shape,
            calculateEffect.id.toString(),
            calculateEffect.name,
            calculateEffect.url,
            calculateEffect.md5,
            videoEffectService,
            fileDownloadProvider
        )

        if (file == null) {
            LogWrapper.info("IntelligentShape",
                "[IntelligentShapeViewModel] [applyIntelligentCalculateEffect] can not load calculate file")
            return
        }

        // The material id fills both id arguments.
        val faceEffect = FaceEffect(
            calculateEffect.id,
            calculateEffect.id,
            calculateEffect.name,
            file
        )

        obtainIntelligentRepository()?.applyIntelligentEffect(faceEffect)

        // The timeout starts only after the calculation effect is applied, and the camera is then
        // forced to the front.
        startCalculateTimeout()
        updateCameraDirection()

        LogWrapper.info("IntelligentShape",
            "[IntelligentShapeViewModel] [applyIntelligentCalculateEffect] faceEffect = $faceEffect")
    }

    /**
     * Reverses applyIntelligentCalculateEffect and clears the sex and all UI states. It does not
     * cancel correctionJob or clear faceEffect and correction, so renderIntelligentShape can still
     * commit the result afterwards.
     */
    fun destroyCalculateEffect() {
        getIntelligentShapeRender()?.destroyEffect()
        obtainIntelligentRepository()?.applyIntelligentEffect(null)
        tipsState.value = null
        progressState.value = null
        obtainIntelligentRepository()?.setSex(null)
        simulationTimer?.cancel()
        calculateTimer?.cancel()
        failedState.value = null
        holdOnRender(false)
        resetCameraService()

        LogWrapper.info("IntelligentShape", "[IntelligentShapeViewModel] [destroyCalculateEffect]")
    }

    fun exitEffect() {
        LogWrapper.info(TAG, "[exit]")
        // 退出智能美型，将美妆标识改为选中
        componentViewModel.partLightEffectRepositoryFlow.value?.updateFaceEffect(getFaceEffectRepository()?.curFaceEffect?.value)
        // 同样的，将肤质美颜标识改为选中
        componentViewModel.partLightEffectRepositoryFlow.value?.updateEditEffectItem(
            componentViewModel.editEffectItemRepository.value?.currentEffectItem?.value)
    }

    /**
     * If the render is null at this point, the job ends and no correction is ever handled.
     * Otherwise collect runs until correctionJob is cancelled, so every later correction is judged
     * again.
     */
    private suspend fun handleIntelligentCorrection() {
        val intelligentShapeRender = getIntelligentShapeRender()
        if (intelligentShapeRender == null){
            LogWrapper.info("IntelligentShape" , "[IntelligentShapeViewModel] [handleIntelligentCorrection]" +
                    " but mIntelligentShapeRender == null")
            return
        }
        intelligentShapeRender.correctionFlow.collect {
            if (it == null) return@collect

            // Hint 的错误收集
            val hintList = mutableListOf<String>()

            // The checks run in a fixed order and stop adding at two hints, so earlier ones win.
            // For example, a correction that is not ready, with mouthRatio 0.1 and rollAngle 7,
            // shows the not-ready and open-mouth hints, and the roll hint is dropped.
            if (!it.ready && hintList.size < 2) {
                hintList.add(safeContextWrapper.getString(R.string.b_toast_beauty_shape_tips_none))
            }

            // 眯眼：eye ∈ (0, 0.2]
            if ((it.leftEyeRatio > 0.0 && it.leftEyeRatio <= 0.2 || it.rightEyeRation > 0.0 && it.rightEyeRation <= 0.2)
                && hintList.size < 2
            ) {
                hintList.add(safeContextWrapper.getString(R.string.b_toast_beauty_shape_tips_eye_small))
            }

            if (it.mouthRatio >= 0.05 && hintList.size < 2) {
                hintList.add(safeContextWrapper.getString(R.string.b_toast_beauty_shape_tips_open_mouth))
            }

            // Pitch from 0 up to just under 20 is accepted; below 0 and from 20 up get different
            // hints.
            if (it.pitchAngle < 0.0 && hintList.size < 2) {
                hintList.add(safeContextWrapper.getString(R.string.b_toast_beauty_shape_tips_pitch_negative))
            }

            if (it.pitchAngle >= 20.0 && hintList.size < 2) {
                hintList.add(safeContextWrapper.getString(R.string.b_toast_beauty_shape_tips_pitch_positive))
            }

            // Roll must stay strictly between -5 and 5.
            if ((it.rollAngle <= -5.0 || it.rollAngle >= 5.0) &&
                hintList.size < 2
            ) {
                hintList.add(safeContextWrapper.getString(R.string.b_toast_beauty_shape_tips_roll))
            }

            // Face area must lie strictly between 0.70 and 1.0 to pass both checks.
            if (it.faceAreaRatio >= 1.0 && hintList.size < 2) {
                hintList.add(safeContextWrapper.getString(R.string.b_toast_beauty_shape_tips_face_area_large))
            }

            if (it.faceAreaRatio <= 0.70 && hintList.size < 2) {
                hintList.add(safeContextWrapper.getString(R.string.b_toast_beauty_shape_tips_face_area_small))
            }

            if (hintList.isNotEmpty()) {
                LogWrapper.info(
                    "IntelligentShape",
                    "[IntelligentShapeViewModel] [handleIntelligentCorrection] size = ${hintList.size}"
                )
                // A hinted correction is not applied and the timeout keeps running, so hints that
                // persist for 15 seconds end in failure.
                tipsState.value = hintList
                return@collect
            }

            LogWrapper.info("IntelligentShape",
                "[IntelligentShapeViewModel] [handleIntelligentCorrection] success size = ${it.userParams.size} ;" +
                        " params = ${it.userParams} " +
                    ";")

            // 应用智能美型模板

            calculateTimer?.cancel()
            // The timeout is cancelled and the calculation preview is removed before the shape
            // material is rendered.
            getIntelligentShapeRender()?.destroyEffect()
            renderIntelligentShapeEffect(it)

            correction = it

            // Progress starts only after the render attempt. If the render material failed to
            // load, the correction is still stored and progress still runs.
            simulationUpdate()
        }
    }

    /**
     * Renders with the pair's first material, the correction's params and its points JSON. It then
     * marks that material in the makeup repository and stores it as faceEffect. If the material is
     * missing or fails to load, it returns without changing faceEffect.
     */
    private suspend fun renderIntelligentShapeEffect(correction: IntelligentCorrection) {
        // 智能美型渲染素材参数
        val coreEffect = coreEffectDataApi.observeEffectPair().value?.first
        if (coreEffect == null) {
            LogWrapper.warn("IntelligentShape",
                "[IntelligentShapeViewModel] [renderIntelligentShapeEffect] but renderEffect not found")
            return
        }
        val file = effectLoader.loadEffectFile(
            EffectCacheType.Shape,
            coreEffect.id.toString(),
            coreEffect.name,
            coreEffect.url,
            coreEffect.md5,
            videoEffectService,
            fileDownloadProvider
        )
        if (file == null) {
            LogWrapper.info("IntelligentShape",
                "[IntelligentShapeViewModel] [renderIntelligentShapeEffect] can not load renderEffect to EffectFile")
            return
        }
        val faceEffect = FaceEffect(
            coreEffect.id,
            coreEffect.id,
            coreEffect.name,
            file
        )
        LogWrapper.info("IntelligentShape",
            "[IntelligentShapeViewModel] [renderIntelligentShapeEffect] faceEffect:$faceEffect")
        getIntelligentShapeRender()?.renderIntelligentShapeEffect(
            faceEffect,
            correction.userParams,
            correction.sendOfPointsInfoJson
        )
        getPartLightRepository()?.updateFaceEffect(faceEffect)
        this.faceEffect = faceEffect
    }

    /**
     * The same hold flag goes to the component view model and to the effect and gesture
     * components. A component that is not registered is skipped.
     */
    private fun holdOnRender(holdOn: Boolean) {
        LogHelper.logBooleanValue("[holdOnRender] holdOn:", TAG, holdOn)
        componentViewModel.holdOnRenderByIntelligent(holdOn)
        componentContext.componentManager
            .getComponentApi(IEffectComponentApi::class.java)
            ?.holdOnRender(holdOn)
        componentContext.componentManager
            .getComponentApi(IGestureComponentApi::class.java)
            ?.holdOnRender(holdOn)
    }

    private fun simulationUpdate() {

        // Starts at 0 so inc() in onTick has a value; if the state were null, inc would keep it
        // null.
        progressState.value = 0

        // 2000 ms at 20 ms intervals gives about 100 ticks of +1 each. onFinish still sets exactly
        // 100, because the timer may deliver fewer ticks.
        simulationTimer = object : CountDownTimer(2000, 20) {
            override fun onTick(millisUntilFinished: Long) {
                progressState.value = progressState.value?.inc()
            }

            override fun onFinish() {
                progressState.value = 100
            }
        }
        simulationTimer?.start()

        LogWrapper.info("IntelligentShape" , "[IntelligentShapeViewModel] [simulationUpdate]")
    }

    private fun startCalculateTimeout() {

        // onTick does nothing; only expiry after 15000 ms matters. It is cancelled on an accepted
        // correction, in clearCalculateState and in destroyCalculateEffect.
        calculateTimer = object : CountDownTimer(15000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                LogWrapper.info("IntelligentShape",
                    "[IntelligentShapeViewModel] [onFinish] set failedCalculate")
                failedState.value = true
                // On expiry the calculation effect is removed, but the hold and the collector
                // remain until destroyCalculateEffect.
                obtainIntelligentRepository()?.applyIntelligentEffect(null)
            }
        }
        // Clears any earlier failure so observers see only this attempt's result.
        failedState.value = null
        calculateTimer?.start()
    }
}
