/*
 * Converts the beauty panel's live effect state to and from the flat JSON user config for
 * game-live users. updateComponentUserConfig reads the inherited beauty, filter, face and edit
 * repositories and writes three nested objects, plus body and intelligent-guide data, into the
 * shared flat object from userConfigService. loadDefaultConfig does the reverse: it runs the
 * intelligent guide, then either applies opacity defaults when no flat data exists or parses skin,
 * filter, face and body sections back into the repositories. Both load paths end with
 * ensureSetFace.
 */
package tv.athena.live.beauty.component.beauty.userconfig

import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.userConfigService
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.utils.LogWrapper
import kotlin.math.min

/**
 * 游戏直播用户的默认配置处理器
 */
class GameUserConfigHandler(
    override val componentContext: BeautyComponentContext,
    override val componentViewModel: BeautyComponentViewModel,
    private val userScope: CoroutineScope,
) : AbsUserConfigHandler() {
    companion object {
        private const val TAG = "GameUserConfigHandler"
    }

    /**
     * The base class runs its coroutines in the user scope passed to the constructor.
     */
    override val coroutineScope: CoroutineScope
        get() = userScope

    override val logTag: String
        get() = TAG

    /**
     * forceBeautySwitch is only logged here. Each section gets a fresh JSONObject that replaces
     * the old value under its key.
     */
    override fun updateComponentUserConfig(forceBeautySwitch: Boolean?) {
        LogWrapper.info(TAG, "[updateComponentUserConfig] forceBeautySwitch:$forceBeautySwitch")
        try {
            // When the flat object is null, the sections are still built, but every put below is
            // skipped.
            val userConfig = componentContext.commonService.userConfigService.yyDataFlatJsonObject

            val beautyJson = JSONObject()
            saveSkinBeautyConfig(beautyJson)
            saveFilterConfig(beautyJson)
            userConfig?.put("kSkinBeautyConfigKey", beautyJson)

            val faceLiftSimpleJson = JSONObject()
            saveFaceSimpleConfig(faceLiftSimpleJson)
            userConfig?.put("kFaceLiftSimpleConfigKey", faceLiftSimpleJson)

            val faceLiftPreciseJson = JSONObject()
            saveFaceTopicConfig(faceLiftPreciseJson)
            userConfig?.put("kFaceLiftPreciseConfigKey", faceLiftPreciseJson)

            //身型 & 智能引导
            saveBodyConfig(userConfig, "kBodyFlatConfigKey")
            // Exceptions are logged and swallowed, so keys written before a failure stay in the
            // config.
            putIntelligentInfo(userConfig)

        } catch (e: Exception) {
            LogWrapper.error(TAG, "updateComponentUserConfig error", e)
        }
    }

    /**
     * No-op for this handler.
     */
    override suspend fun restoreDefaultConfig() {
    }

    //大于上限时按百分比换算
    private fun Float.clampIntensity(minValue: Float, maxValue: Float = 1f): Float {
        // Values above maxValue are read as percentages, e.g. 80f becomes 0.8, while 150f becomes
        // min(1.5, 1) = 1. Values below minValue are raised to it.
        return when {
            this < minValue -> minValue
            this > maxValue -> min(this / 100f, maxValue)
            else -> this
        }
    }

    /**
     * This handler gives no per-ovoId value.
     */
    override suspend fun getOvoValue(ovoId: Int): Float? {
        return null
    }

    //region save-面板默认配置
    //保存美颜面板默认配置
    private fun saveSkinBeautyConfig(beautyJson: JSONObject) {
        // Without a beauty repository the skin keys are skipped, but the filter keys and the
        // empty-or-filled object are still stored.
        val beautyRepository = beautyEffectRepository ?: return

        //肤色平衡
        beautyJson.put(
            "kUserDefaultColorScaleValue",
            beautyRepository.getEffectValue("ComplexionBalance")
        )

        //磨皮
        beautyJson.put(
            "kUserDefaultBuffingValue",
            beautyRepository.getEffectValue("Opacity").clampIntensity(0f)
        )

        //亮度平衡
        beautyJson.put(
            "kUserDefaultOpticalEnhanceValue",
            beautyRepository.getEffectValue("BrightnessBalance")
        )

        //锐化
        beautyJson.put(
            "kUserDefaultSharpIntensityValue",
            beautyRepository.getEffectValue("Sharpen").clampIntensity(0f)
        )

        //磨皮 alpha
        beautyJson.put(
            "kUserDefaultAlphaValue",
            beautyRepository.getEffectValue("alpha").clampIntensity(0f)
        )

        //磨皮类型
        //1: Opacity
        //2: 其他
        beautyJson.put(
            "kUserDefaultPolishType",
            if (beautyRepository.opacityTypeView.value == "Opacity") {
                // Type 1 is chosen only when the selected opacity type is exactly "Opacity". Any
                // other value, null included, gives 2.
                1
            } else {
                2
            }
        )
    }

    //保存简单面板美型默认配置
    private fun saveFaceSimpleConfig(faceSimpleJson: JSONObject) {
        val faceRepository = faceEffectRepository ?: return
        val curFaceEffect = faceRepository.curFaceEffect?.value ?: return
        // When there is no valid preset, the simple-face object stays empty. parseFaceConfig then
        // returns early on load, so body settings are not restored either.
        if (curFaceEffect.ovoId <= 0) return

        faceSimpleJson.put(
            "kLiveNewBeautySimplifiedLastPreinstallIDKey",
            curFaceEffect.ovoId
        )

        faceSimpleJson.put(
            "kLiveNewBeautySimplifiedNewVersionPreinstallIDKey",
            curFaceEffect.curMixedValue
        )

        // The literal "beauty_userdefined" is the marker that parseFaceConfig and the bubble-tip
        // code compare against to set the user-defined flag.
        if (curFaceEffect.isNoEffect()) {
            faceSimpleJson.put(
                "kLiveNewBeautySimplifiedLastIDKey",
                "beauty_userdefined"
            )
        } else {
            faceSimpleJson.put(
                "kLiveNewBeautySimplifiedLastIDKey",
                curFaceEffect.ovoId
            )
        }
    }


    //保存专业面板美型默认配置
    private fun saveFaceTopicConfig(faceLiftPreciseJson: JSONObject) {
        //保存专业面板自己的数据
        faceEffectRepository?.selfFaceEffect?.value?.let { faceEffect ->
            faceEffect.paramsFlow.value.forEach { (key, value) ->
                faceLiftPreciseJson.put(key, value.value)
            }
            // Logs the flow object itself, not its current map.
            LogWrapper.info(
                TAG,
                "[saveFaceTopicConfig] selfFaceEffect.name:${faceEffect.name}" +
                        "useParams:${faceEffect.paramsFlow}"
            )
        }

        //最后点选的脸型模板
        editEffectItemRepository?.currentEffectItem?.value?.let { effectItem ->
            //当前不为"无效果"时才保存到配置中
            if (!effectItem.isMixedConfig) {
                // parseFaceConfig reads this key back separately and passes its string to
                // updateLastServerChooseParam.
                faceLiftPreciseJson.put(
                    "kLiveNewBeautyPreciseLastIndexKey",
                    effectItem.paramName
                )
            }
        }
    }

    //保存滤镜、风格妆默认配置
    private fun saveFilterConfig(beautyJson: JSONObject) {
        //通用滤镜
        filterEffectRepository?.commonEffectFlow?.value?.let { commonEffect ->
            beautyJson.put("kUserDefaultFilterID", commonEffect.effectId)
            // For a common filter, the makeup value 0 and type 0 are written so that stale
            // style-up values are not kept.
            beautyJson.put("kUserDefaultFilterIntensityValue", commonEffect.valueFlow.value)
            beautyJson.put("kUserDefaultFilterMakeUpValue", 0f)
            beautyJson.put("kUserDefaultFilterType", 0)
        }

        //风格妆
        filterEffectRepository?.styleUpEffectFlow?.value?.let { styleUpEffect ->
            when (styleUpEffect) {
                is FilterEffect.StyleUpEffect.FilterUpEffect -> {
                    // Uses the same keys as the common filter, so when both exist the style-up
                    // filter wins. Type 1 turns filterIsAllEffect on during parsing.
                    beautyJson.put("kUserDefaultFilterID", styleUpEffect.effectId)
                    beautyJson.put(
                        "kUserDefaultFilterIntensityValue",
                        styleUpEffect.effectValueFlow.value
                    )
                    beautyJson.put(
                        "kUserDefaultFilterMakeUpValue",
                        styleUpEffect.makeUpValueFlow.value
                    )
                    beautyJson.put("kUserDefaultFilterType", 1)
                }

                is FilterEffect.StyleUpEffect.MakeUpEffect -> {
                    // Simplified makeup uses its own keys and leaves any common filter entries in
                    // place.
                    beautyJson.put("kUserDefaultSimplifiedMakeUpID", styleUpEffect.effectId)
                    beautyJson.put(
                        "kUserDefaultSimplifiedMakeUpValue",
                        styleUpEffect.valueFlow.value
                    )
                }
            }
        }
    }
    //endregion

    //region parse-解析默认配置

    override suspend fun loadDefaultConfig() {
        // The intelligent guide is handled before any config is read, even when no data exists.
        intelligentGuideHandle()

        //解析专业、简单、装扮、素颜、滤镜、美妆数据
        val flatJson: JSONObject? = componentContext.commonService.userConfigService.yyDataFlatJsonObject?.let {
            // An object with no keys is treated the same as a missing one.
            if (!it.keys().hasNext()) {
                null
            } else {
                it
            }
        }

        // Without flat data, only defaults and ensureSetFace run. Face, body and bubble tips are
        // skipped.
        if (flatJson == null) {
            LogWrapper.info(TAG, "[parseUserConfig] no data flat, setDefaultUsingOpacity")
            //默认值的设置
            setDefaultUsingOpacity()
            ensureSetFace()
            return
        } else {
            LogWrapper.info(TAG, "[parseUserConfig] has data flat:$flatJson")
        }

        try {
            //智能引导信息
            parseIntelligentInfo(flatJson)

            // A missing skin section falls back to opacity defaults, but face and body parsing
            // still go ahead below.
            val skinBeautyConfig = flatJson.optJSONObject("kSkinBeautyConfigKey")
            if (skinBeautyConfig == null) {
                setDefaultUsingOpacity()
            } else {
                //美颜
                parseBeautyConfig(skinBeautyConfig)
                //滤镜
                parseFilterConfig(skinBeautyConfig)
            }
        } catch (e: Exception) {
            // Failures in parseIntelligentInfo also land here, because it runs inside the same try
            // block.
            LogWrapper.error(TAG, "[parseUserConfig] kSkinBeautyConfigKey parse error:", e)
            setDefaultUsingOpacity()
        }
        //脸型和身型
        parseFaceConfig(
            simpleObject = flatJson.optJSONObject("kFaceLiftSimpleConfigKey"),
            topicObject = flatJson.optJSONObject("kFaceLiftPreciseConfigKey"),
            bodyObject = flatJson.optJSONObject("kBodyFlatConfigKey")
        )

        //气泡提示
        val bodyObject = flatJson.optJSONObject("kBodyFlatConfigKey")
        val simpleFaceObject = flatJson.optJSONObject("kFaceLiftSimpleConfigKey")
        // optString returns an empty string when the key is missing, so isUserdefined is false in
        // that case.
        val userDefinedId = simpleFaceObject?.optString("kLiveNewBeautySimplifiedLastIDKey")
        val isUserdefined = userDefinedId == "beauty_userdefined"
        // The tip manager is called even when bodyObject is null.
        componentContext.commonService.getEffectBubbleTipsManager().parseBodySlimValueOfTips(
            null,
            null,
            bodyObject,
            isUserdefined
        )

        // Reached on every path that has flat data, whatever happened to the skin section.
        ensureSetFace()
    }

    //解析脸型与身型配置
    private suspend fun parseFaceConfig(
        simpleObject: JSONObject?,
        topicObject: JSONObject?,
        bodyObject: JSONObject?
    ) {
        val faceRepository = faceEffectRepository ?: return
        // Without a simple-face object, neither face nor body settings are prepared.
        if (simpleObject == null) return

        val info = simpleObject.optString("kLiveNewBeautySimplifiedLastIDKey")
        val isUserDefined = (info == "beauty_userdefined")

        // optString turns a stored number into text, e.g. 5 becomes "5", before toSafeInt converts
        // it back.
        val lastPreinstallId =
            simpleObject.optString("kLiveNewBeautySimplifiedLastPreinstallIDKey").toSafeInt()
        // optDouble yields NaN for a missing key, and that NaN is passed to toSafeFloat.
        val curMixedValue = simpleObject.optDouble("kLiveNewBeautySimplifiedNewVersionPreinstallIDKey").toSafeFloat()

        if (lastPreinstallId <= 0) return
        //脸型
        val selfFaceParams = mutableMapOf<String, EffectParam>()
        //精细化选择脸型
        topicObject?.let { jsonObject ->
            jsonObject.keys().forEach { key ->
                if (key != "kLiveNewBeautyPreciseLastIndexKey") {
                    // Every precise key except the last-index key becomes a "faceList" parameter.
                    val tempValue = jsonObject.optDouble(key).toSafeFloat()
                    selfFaceParams[key] =
                        EffectParam(key, tempValue, "faceList")
                } else {
                    //最后一次选择自定义信息
                    val itemIndex = jsonObject.optString(key)
                    componentViewModel.updateLastServerChooseParam(itemIndex)
                }

            }
        }

        // The face repository receives the preset id, the user-defined flag, the mixed value and
        // the precise parameters together.
        faceRepository.prepareEffect(
            lastPreinstallId,
            isUserDefined,
            curMixedValue,
            selfFaceParams
        )
        //身型
        bodyEffectManage?.prepareEffect(bodyObject, isUserDefined)
    }

    /**
     * 解析滤镜默认配置
     */
    private suspend fun parseFilterConfig(jsonObject: JSONObject) {
        val filterRepository = filterEffectRepository ?: return

        //通用滤镜
        val filterId = jsonObject.optInt("kUserDefaultFilterID")
        val filterValue = jsonObject.optDouble("kUserDefaultFilterIntensityValue").toSafeFloat()
        val filterMUValue = jsonObject.optDouble("kUserDefaultFilterMakeUpValue").toSafeFloat()
        // Only the style-up branch writes 1, so common filters restore with filterIsAllEffect
        // false.
        val filterIsAllEffect = jsonObject.optInt("kUserDefaultFilterType") == 1

        // optInt returns 0 for a missing or non-numeric id, which skips the filter.
        if (filterId > 0) {
            filterRepository.prepareFilterEffect(
                filterId,
                filterValue,
                filterMUValue,
                filterIsAllEffect
            )
        }

        //简易美妆
        val sMakeUpId = jsonObject.optInt("kUserDefaultSimplifiedMakeUpID")
        val sMakeUpValue = jsonObject.optDouble("kUserDefaultSimplifiedMakeUpValue").toSafeFloat()
        // Makeup is prepared on its own, independently of the filter above.
        if (sMakeUpId > 0) {
            filterRepository.prepareMakeUpEffect(sMakeUpId, sMakeUpValue)
        }
    }
    //endregion

}
