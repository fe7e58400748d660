/*
 * Drives face shaping with two renders: an analysis render that measures the face and reports
 * through its error callback, and a shaping render that loads an effect file and applies its
 * parameters. setFilterParams stores gender and oval geometry, which the analysis render's load
 * callback later reads to place its detection oval. parseMessage turns analysis reports into
 * IntelligentCorrection values on correctionFlow, at most one per second.
 * renderIntelligentShapeEffect merges saved and incoming values into FaceEffect.paramsFlow,
 * returns the changed parameters to the loader, then forwards point JSON. A Boolean flow from the
 * common service sets hasFace, which makes parseMessage publish a not-ready empty correction
 * instead of parsing.
 */
package tv.athena.live.beauty.ui.business.effect.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.log.LogHelper
import org.json.JSONObject
import tv.athena.live.beauty.component.common.ICommonService
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.beauty.ui.business.effect.data.IntelligentCorrection
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenHeight
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenWidth
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.callback.AbsRenderEventHandler
import tv.athena.live.videoeffect.api.callback.OnEffectLoadCallback
import tv.athena.live.videoeffect.api.render.IIntelligentShapingRender
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import kotlin.math.abs

/**
 * 智能整形特效渲染
 */
class IntelligentShapeRender(mScope: CoroutineScope, videoEffectService: IVideoEffectService, private val commonService: ICommonService?) {
    /**
     * The class keeps the state shared between the two renders: geometry written by
     * setFilterParams, the throttle timestamp and hasFace used by parseMessage, and the latest
     * correction exposed as correctionFlow.
     */
    companion object {
        const val TAG = "IntelligentShapeRender"
    }

    /**
     * Created on the first renderIntelligentShapeEffect call and reused after that; the destroy
     * and release methods call destroyEffect on it but keep the reference.
     */
    var effectRender: IVideoEffectRender? = null

    /**
     * Set only after a successful load, and set back to null after a failed load, destroyEffect or
     * releaseEffects.
     */
    var effectInfo: EffectInfo? = null

    private val scope = mScope

    /**
     * Stays null until setFilterParams runs; while null, the load callback sends no IsMan flag.
     */
    private var isMan: Boolean? = null
    /**
     * The geometry fields start at zero and are read when the load callback runs, not when it is
     * registered, so setFilterParams must run before that callback for them to matter.
     */
    private var ovalHeight: Int = 0
    private var ovalWidth: Int = 0
    private var ovalCoordinate: Float = 0f
    /**
     * Changes only when the texture must be scaled to the screen height; otherwise it keeps its
     * last value, 0 at first.
     */
    private var leftProportion: Float = 0f

    /**
     * A StateFlow holds only the latest correction; null means no correction, as after
     * destroyEffect.
     */
    private val mutableCorrectionFlow = MutableStateFlow<IntelligentCorrection?>(null)
    val correctionFlow: StateFlow<IntelligentCorrection?>
        get() = mutableCorrectionFlow

    /**
     * Starts true so messages are parsed until the flow reports otherwise.
     */
    private var hasFace = true

    private val videoEffectService: IVideoEffectService = videoEffectService
    /**
     * Created once at construction and may be null, so every use goes through a safe call.
     */
    private var intelligentRender: IIntelligentShapingRender? = videoEffectService.createIntelligentShapingRender("智能整形")

    /**
     * Analysis results arrive through onEffectError; every message goes to parseMessage, which
     * ignores JSON whose msgtype is not IntelligentShapingParams.
     */
    private val renderEventHandler = object : AbsRenderEventHandler() {
        override fun onEffectError(type: Int, message: String) {
            super.onEffectError(type, message)
            parseMessage(message)
        }
    }

    /**
     * Time in milliseconds of the last message accepted for parsing; parseMessage uses it for its
     * one-second throttle.
     */
    private var lastMessageTime: Long = 0

    init {
        intelligentRender?.setEventHandler(renderEventHandler)
        // Collection runs for the life of the scope; a null emission keeps the previous hasFace
        // value.
        scope.launch {
            commonService?.getRoomLiveFlow()?.collect { flow: Boolean? ->
                hasFace = flow ?: hasFace
                LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [processHasFace] = $flow")
            }
        }
    }


    /**
     * 使用已保存的用户参数
     */
    private fun applyUseFilterParams(faceEffect: FaceEffect, preloadEffectInfo: EffectInfo): MutableList<EffectInfo.ParamInfo> {
        // Copies saved user values onto the effect's filter parameters with the same alias name;
        // parameters without a saved value are left unchanged and are not returned.
        val updateList = mutableListOf<EffectInfo.ParamInfo>()
        LogWrapper.info("IntelligentShape", "[setUseFilterParams] size=${faceEffect.paramsFlow.value.size}")
        preloadEffectInfo.filterListAlias?.forEach { filter ->
            filter.filterParamsAlias?.forEach { param ->
                val userParamsValue = faceEffect.paramsFlow.value[param.paramNameAlias]
                if (userParamsValue != null) {
                    param.value = userParamsValue.value
                    updateList.add(param)
                }
            }
        }
        return updateList
    }

    /**
     * First fills paramsFlow, deriving it when empty or reusing saved values otherwise, then
     * writes each incoming value into a user parameter that already exists. The list it returns is
     * rebuilt to hold only filter parameters named in updateUserParams. For example, with incoming
     * {a=0.3} and filter parameters a and b, it returns only a, set to 0.3.
     */
    private fun setDefaultFilterParams(faceEffect: FaceEffect, preloadEffectInfo: EffectInfo, updateUserParams: HashMap<String, Double>): MutableList<EffectInfo.ParamInfo> {
        val updateList = if (faceEffect.paramsFlow.value.isEmpty()) {
            setEmptyFilterParams(faceEffect, preloadEffectInfo)
        } else {
            applyUseFilterParams(faceEffect, preloadEffectInfo)
        }
        LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [setDefaultFilterParams] size = ${faceEffect.paramsFlow.value.size} ; userParams = ${faceEffect.paramsFlow.value} ;}")

        val userParams = faceEffect.paramsFlow.value
        updateUserParams.forEach { (paramName, paramValue) ->
            if (userParams.containsKey(paramName)) {
                val newValue = paramValue ?: 0f
                LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [setDefaultFilterParams] update key = $paramName, value = $newValue")
                // This changes the EffectParam objects inside the current map in place, so readers
                // of the map see the new values at once.
                userParams[paramName]?.value = newValue.toFloat()
            }
        }
        // The assignment runs in the scope and may happen after this method has returned.
        scope.launch {
            faceEffect.paramsFlow.value = userParams
            LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [setDefaultFilterParams] updateUserParams = $userParams")
        }

        LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [setDefaultFilterParams] size = ${updateUserParams.size} ;updateUserParams = $updateUserParams; ")
        // The earlier list is cleared here; only its side effects on paramsFlow and on param
        // values remain.
        updateList.clear()
        preloadEffectInfo.filterListAlias?.forEach { filter ->
            filter.filterParamsAlias?.forEach { param ->
                if (updateUserParams.containsKey(param.paramNameAlias)) {
                    val userParamsValue = updateUserParams[param.paramNameAlias]
                    // A null incoming value falls back to the parameter's delValueAlias.
                    param.value = userParamsValue?.toFloat() ?: param.delValueAlias
                    LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [setDefaultFilterParams] updateList = $param")
                    updateList.add(param)
                }
            }
        }
        LogWrapper.info("IntelligentShape", "[setDefaultFilterParams] FilterParamSize=${updateList.size} ")
        return updateList
    }


    /**
     * 空的美型参数
     */
    private fun setEmptyFilterParams(faceEffect: FaceEffect, preloadEffectInfo: EffectInfo): MutableList<EffectInfo.ParamInfo> {
        // Builds the first user parameter map when none is saved. Values in the mixed list are
        // scaled by curMixedValue relative to defaultMixedValue; every other filter parameter
        // keeps its preset value and is recorded as a non-mixed parameter.
        val updateList = mutableListOf<EffectInfo.ParamInfo>()
        val updateUserParams = mutableMapOf<String, EffectParam>()

        // The effect's default mix value is used when present, otherwise 0.5.
        faceEffect.defaultMixedValue = preloadEffectInfo.mixedConfigAlias?.defaultValueAlias ?: 0.5f
        LogWrapper.info("IntelligentShape", "[setEmptyFilterParams] curMixedValue=${faceEffect.curMixedValue}, " +
                "defaultMixedValue=${faceEffect.defaultMixedValue}}")

        //美型参数列表
        preloadEffectInfo.mixedConfigAlias?.mixedParamsAlias?.forEach { param ->
            val filterParams = faceEffect.paramsFlow.value
            val min = param.minValueAlias
            val max = param.maxValueAlias
            var mixedValue = 0f
            // Example: min 0, default 0.4, defaultMixedValue 0.5 gives cMax 0.8; curMixedValue 0.5
            // gives 0.4, the default, and curMixedValue 1 gives 0.8, which becomes 0.6 when max is
            // 0.6. A negative default leaves the value at 0.
            val curValue = if (param.defValueAlias >= 0) {
                val cMax = min + (param.defValueAlias - min) / abs(faceEffect.defaultMixedValue)
                mixedValue = min + (faceEffect.curMixedValue) * (cMax - min)
                LogWrapper.info("IntelligentShape", "[setEmptyFilterParams] cMax:$cMax, curValue:$mixedValue")
                if (abs(mixedValue) > abs(max)) max else mixedValue
            } else {
                mixedValue
            }
            LogWrapper.info("IntelligentShape", "[setEmptyFilterParams] param=${param.paramNameAlias}, curValue=$curValue, param=$param")
            updateUserParams[param.paramNameAlias] = EffectParam(param.paramNameAlias, curValue, "faceList").apply {
                defaultValue = param.defValueAlias
                minValue = param.minValueAlias
                maxValue = param.maxValueAlias
            }
        }
        //预设参数列表(不在美型参数列表中的参数)
        val noMixedParamsList = LinkedHashSet<String>()
        preloadEffectInfo.filterListAlias?.forEach { filter ->
            filter.filterParamsAlias?.forEach { param ->
                val userParamsValue = updateUserParams[param.paramNameAlias]
                // Only filter parameters found in the mixed list are returned for update; the
                // others get a preset entry in the user map but are not returned.
                if (userParamsValue != null) {
                    param.value = userParamsValue.value
                    updateList.add(param)
                } else {
                    noMixedParamsList.add(param.paramNameAlias)
                    updateUserParams[param.paramNameAlias] = EffectParam(param.paramNameAlias, param.valueAlias, "faceList").apply {
                        defaultValue = param.delValueAlias
                        minValue = param.minValueAlias
                        maxValue = param.maxValueAlias
                    }
                }
            }
        }
        LogWrapper.info("IntelligentShape", "[setEmptyFilterParams] noMixedParamsList:$noMixedParamsList")
        faceEffect.setNoMixedParams(noMixedParamsList)
        // Unlike setDefaultFilterParams, this replaces paramsFlow at once, and the caller reads it
        // right after.
        faceEffect.paramsFlow.value = updateUserParams
        return updateList
    }

    /**
     * Clears the published correction, destroys both renders and forgets effectInfo; the render
     * references stay in place for reuse.
     */
    fun destroyEffect() {
        mutableCorrectionFlow.value = null
        intelligentRender?.destroyEffect()
        effectRender?.destroyEffect()
        effectInfo = null
        LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [destroyEffect]")
    }


    /**
     * Destroys only the shaping render; the analysis render, effectInfo and correctionFlow are
     * left as they are.
     */
    fun destroyIntelligentShapeEffect() {
        LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [destroyIntelligentShapeEffect]")
        effectRender?.destroyEffect()
    }

    fun holdOnRender(holdOn: Boolean) {
        LogHelper.logBooleanValue("[holdOnRender] holdOn:", "IntelligentShapeRender", holdOn)
        effectRender?.holdOn(holdOn)
    }

    /**
     * Same teardown as destroyEffect, except the last correction stays on correctionFlow.
     */
    fun releaseEffects() {
        intelligentRender?.destroyEffect()
        effectRender?.destroyEffect()
        effectInfo = null
    }

    private fun parseMessage(message: String?) {
        // With no face, every call publishes an all-zero correction with ready set to false,
        // before the throttle and without parsing.
        if (!hasFace) {
            mutableCorrectionFlow.value = IntelligentCorrection(
                0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, HashMap<String, Double>(), ""
            ).apply { ready = false }
            return
        }
        val curTime = System.currentTimeMillis()
        // Messages within 1000 ms of the last accepted one are dropped: accepted at 0, dropped at
        // 600, accepted at 1000. The time is saved before parsing, so a message that fails to
        // parse still starts a new window.
        if (curTime - lastMessageTime < 1000) return
        lastMessageTime = curTime
        message?.let {
            try {
                val json = JSONObject(message)
                val msgType: String = json.optString("msgtype", "")
                if (msgType == "IntelligentShapingParams") {
                    val correction = json.optJSONObject("correction")
                    val mouthRatio = correction?.optDouble("MouthRatio", 0.0) ?: 0.0
                    val leftEyeRatio = correction?.optDouble("LeftEyeRatio", 0.0) ?: 0.0
                    val rightEyeRatio = correction?.optDouble("RightEyeRatio", 0.0) ?: 0.0
                    val actualCenterX = correction?.optDouble("FaceCenterDeviate", 0.0) ?: 0.0
                    val actualFaceDimension = correction?.optDouble("FaceAreaRatio", 0.0) ?: 0.0
                    val rollAngle = correction?.optDouble("RollAngle", 0.0) ?: 0.0
                    val pitchAngle = correction?.optDouble("PitchAngle", 0.0) ?: 0.0
                    val yawAngle = correction?.optDouble("YawAngle", 0.0) ?: 0.0
                    val params = json.optJSONObject("params")
                    val map = HashMap<String, Double>()
                    // org.json optDouble gives NaN for a value that is not a number, and that NaN
                    // is stored in the map.
                    params?.keys()?.let { keys ->
                        for (key in keys) {
                            val value = params.optDouble(key)
                            map[key] = value
                        }
                    }
                    // 以下数据不全为0时才更新矫正信息
                    if (!(mouthRatio == 0.0 &&
                                leftEyeRatio == 0.0 &&
                                rightEyeRatio == 0.0 &&
                                actualCenterX == 0.0 &&
                                actualFaceDimension == 0.0 &&
                                rollAngle == 0.0 &&
                                pitchAngle == 0.0 &&
                                yawAngle == 0.0)
                    ) {
                        // The forwarded JSON always carries msgtype SmoothDeformation; correcting
                        // and tuning are copied only when points is present.
                        val points = json.optJSONObject("points")
                        val sendObject = JSONObject()
                        sendObject.put("msgtype", "SmoothDeformation")
                        points?.let {
                            sendObject.put("correcting", points.opt("correcting"))
                            sendObject.put("tuning", points.opt("tuning"))
                        }

                        val info = sendObject.toString()
                        val correctionEntity = IntelligentCorrection(
                            mouthRatio, leftEyeRatio, rightEyeRatio,
                            actualCenterX, actualFaceDimension,
                            rollAngle, pitchAngle, yawAngle, map, info
                        )
                        // An all-zero report leaves the previous correction on the flow.
                        mutableCorrectionFlow.value = correctionEntity
                    }
                }
            } catch (error: Exception) {
                // Malformed JSON is logged and dropped; nothing is published.
                LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [handleMessage] error ${error.message}")
            }
        }
    }

    /**
     * Loads the effect file into the analysis render, then sets filter 0 from the stored geometry
     * in the load callback, whatever effectInfo it receives. Example: ovalCoordinate 800 on a 2000
     * px screen gives CenterY 0.4; an oval 600 wide and 800 high gives CircleRatio 0.75; on a 1080
     * px wide screen, CircleDiameter is about 0.556.
     */
    fun renderIntelligentCalculateEffect(faceEffect: FaceEffect) {
        LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [renderIntelligentCalculateEffect] $faceEffect")
        val filePath = faceEffect.effectFile
        intelligentRender?.createEffect(filePath, object : OnEffectLoadCallback() {
            override fun onResult(effectInfo: EffectInfo?) {
                LogWrapper.info(TAG, "[IntelligentShapeRender] [onResult] $effectInfo")
                isMan?.let { isMan ->
                    intelligentRender?.setFilterBoolParam(0, "IsMan", isMan)
                    LogHelper.logBooleanValue("[IntelligentShapeRender] [renderIntelligentCalculateEffect] mIsMan = ", "IntelligentShape", isMan)
                }
                intelligentRender?.setFilterBoolParam(0, "Debug", false)
                // 更新预览画面的左边距偏移
                intelligentRender?.setFilterParam(0, "Left", leftProportion)
                intelligentRender?.setFilterParam(0, "Top", 0f)
                // 更新预览画面的中心位置
                intelligentRender?.setFilterParam(0, "CenterX", 0.5f)
                val centerY = ovalCoordinate / getScreenHeight()
                LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [renderIntelligentCalculateEffect] centerY = $centerY")
                intelligentRender?.setFilterParam(0, "CenterY", centerY)

                val circleRatio = ovalWidth.toFloat() / ovalHeight
                LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [renderIntelligentCalculateEffect] circleRatio = $circleRatio")
                intelligentRender?.setFilterParam(0, "CircleRatio", circleRatio)
                val circleDiameter = ovalWidth.toFloat() / getScreenWidth()
                LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [renderIntelligentCalculateEffect] circleDiameter = $circleDiameter")
                LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [renderIntelligentCalculateEffect] ${getScreenWidth().toFloat()} -  ${getScreenHeight().toFloat()}")
                intelligentRender?.setFilterParam(0, "CircleDiameter", circleDiameter)
            }
        })
    }

    /**
     * 渲染智能整形特效
     */
    suspend fun renderIntelligentShapeEffect(
        faceEffect: FaceEffect,
        userParams: HashMap<String, Double>,
        sendOfPointsInfoJson: String?
    ) {
        // Suspends while the effect loads; the loader calls the lambda with the preloaded effect
        // info, and the list returned by setDefaultFilterParams holds the values it applies.
        if (effectRender == null) {
            effectRender = videoEffectService.createEffectRender("整形")
        }
        val render = effectRender
        if (render == null) {
            LogWrapper.error("IntelligentShape", "[createRender] fail , effectInfo is null ")
            effectInfo = null
            return
        }

        val effect = render.loadEffect(faceEffect.effectFile, RenderParams(600)) { preloadEffectInfo ->
            setDefaultFilterParams(faceEffect, preloadEffectInfo, userParams)
        }
        if (effect == null) {
            LogWrapper.error("IntelligentShape", "[createRender] fail , effectInfo is null ")
            effectInfo = null
            return
        }
        LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [renderIntelligentShapeEffect] effectInfo:$effect")
        // The point info is sent before effectInfo is published, and only after a successful load.
        setIntelligentInfo(sendOfPointsInfoJson)
        effectInfo = effect
    }


    /**
     * 设置给美型的渲染信息
     * @param isMan 是否是男性
     * @param ovalHeight 面部椭圆区域的高度
     * @param ovalWidth 面部椭圆区域的宽度
     *
     */
    fun setFilterParams(isMan: Boolean, ovalHeight: Int, ovalWidth: Int, ovalCoordinate: Float) {
        // Stores the geometry for the next analysis load callback and, if the texture size is
        // known, works out the horizontal offset of the preview.
        LogWrapper.info("IntelligentShape",
            "[IntelligentShapeRender] [setFilterParams] isMan = $isMan, ovalHeight = $ovalHeight" +
                    ", ovalWidth = $ovalWidth, ovalCoordinate = $ovalCoordinate")
        this.isMan = isMan
        this.ovalHeight = ovalHeight
        this.ovalWidth = ovalWidth
        this.ovalCoordinate = ovalCoordinate
        intelligentRender?.getTextureSize()?.let { size ->
            val textWidth = size[0]
            val textHeight = size[1]
            val widthProportion: Float = getScreenWidth() / textWidth.toFloat() // 宽度的比例
            val heightProportion: Float = getScreenHeight() / textHeight.toFloat()   // 高度的比例
            LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [setFilterParams]textWidth = ${textWidth.toFloat()}" +
                    "textHeight = ${textHeight.toFloat()} screenHeight = ${getScreenHeight().toFloat()} screentWidth " +
                    " ${getScreenWidth().toFloat()} " +
                    "widthProportion = $widthProportion -heightProportion = $heightProportion")
            // Example: texture 720x1280 on a 1080x2400 screen gives width ratio 1.5 and height
            // ratio 1.875; scaling by 1.875 makes the texture 1350 wide, 270 more than the screen,
            // so the left offset is 135 and leftProportion is 0.125.
            if (heightProportion > widthProportion) {
                val targetWidth = ((textWidth * heightProportion) - getScreenWidth()) / 2
                leftProportion = targetWidth / getScreenWidth()
                LogWrapper.info("IntelligentShape", "[IntelligentShapeRender] [setFilterParams] targetWidth = $targetWidth" +
                        " ;leftProportion = $leftProportion")
            }
        }
    }


    /**
     * 设置智能整形美型信息
     * @param info 美型的渲染信息
     */
    fun setIntelligentInfo(info: String?) {
        // A null or empty string is ignored; otherwise it goes unchanged to the shaping render, if
        // one exists.
        LogHelper.logConcatError("[setIntelligentInfoToOf] info:", info, "IntelligentShapeRender")
        info?.let {
            val infoStr = info.takeIf { info.isNotEmpty() }
            infoStr?.let {
                effectRender?.setEffectCompatParameter(infoStr)
            }
        }
    }

}
