/*
 * Reads and writes a user's beauty settings, which the user config service holds as JSON in two
 * stores: a flat one used when the new-beauty switch is on and a simple one used when it is off.
 * The parse methods take JSON sections and push their values into the face, body and filter
 * repositories. The save methods read current repository state back into a JSONObject that the
 * caller passes in, using the same keys the parse methods read. The switch value in
 * componentViewModel is read at each call, so applyBeautyVersion decides which store later calls
 * to getOvoValue and restoreDefaultConfig use.
 */
package tv.athena.live.beauty.component.beauty.userconfig

import java.math.BigDecimal
import java.math.MathContext
import kotlinx.coroutines.delay
import org.json.JSONObject
import tv.athena.live.beauty.component.common.userConfigService
import tv.athena.live.beauty.ui.business.effect.data.BeautyEffect
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

/**
 * Default upper bound for checkSafeRange; DEFAULT_MIN_VALUE is saved when an effect is missing and
 * is the lower bound for alpha.
 */
private const val DEFAULT_MAX_VALUE = 1.0F
private const val DEFAULT_MIN_VALUE = 0.0F

/**
 * desc: 新旧美颜切换用户个人配置逻辑
 */
abstract class BaseYYUserConfigHandler : AbsUserConfigHandler() {

    /**
     * Clamps the receiver into [minValue, maxValue], so 1.3 becomes 1.0 and -0.2 becomes 0.0 with
     * the defaults; NaN fails both comparisons and is returned unchanged.
     */
    fun Float.checkSafeRange(
        minValue: Float,
        maxValue: Float = DEFAULT_MAX_VALUE
    ): Float {
        return if (this < minValue) {
            minValue
        } else if (this > maxValue) {
            maxValue
        } else {
            this
        }
    }


    /**
     * A getter, so each access reads the service's current object; this is the flat store used
     * when the new-beauty switch is on.
     */
    val faceLiftConfig get() = componentContext.commonService.userConfigService.yyDataFlatJsonObject
    val simpleBeautyConfig get() = componentContext.commonService.userConfigService.yyDataJsonObject

    /**
     * True when the last ID marks a user-defined setup or the preinstall ID has either
     * user-defined spelling; optString gives an empty string for a missing key, so missing keys
     * never match.
     */
    fun isUserDefinedConfig(simpleObject: JSONObject?): Boolean {
        if (simpleObject == null) {
            return false
        }
        val lastId = simpleObject.optString("kLiveNewBeautySimplifiedLastIDKey")
        val lastPreId = simpleObject.optString("kLiveNewBeautySimplifiedLastPreinstallIDKey")
        return (lastId == "beauty_userdefined"
                || lastPreId == "beauty_face_userdefind"
                || lastPreId == "beauty_face_userdefind_new")
    }

    fun isNewBeautySwitchOpen(): Boolean = componentViewModel.newBeautyStateFlow.value

    /**
     * Returns the value of the first key whose toSafeInt equals ovoId, or null when no key
     * matches.
     */
    private fun findFloatByOvoId(jsonObject: JSONObject, ovoId: Int): Float? {
        jsonObject.keys().forEach {
            if (it.toSafeInt() == ovoId) {
                return jsonObject.optDouble(it).toSafeFloat()
            }
        }
        return null
    }

    abstract fun setBeautySwitch(beautySwitch: Boolean)

    /**
     * Looks the id up in the simple section of whichever store the switch selects; it is null when
     * the store, the section or the id is absent.
     */
    override suspend fun getOvoValue(ovoId: Int): Float? =
        if (isNewBeautySwitchOpen()) {
            faceLiftConfig?.optJSONObject("kFaceLiftSimpleConfigKey")?.let {
                findFloatByOvoId(it, ovoId)
            }
        } else {
            simpleBeautyConfig?.optJSONObject("kSimpleBeautyConfigKey")?.let {
                findFloatByOvoId(it, ovoId)
            }
        }

    /**
     * Reads body data and the user-defined flags from both stores, whatever the switch state is,
     * and hands all four values to the bubble-tips manager.
     */
    suspend fun parseBodyConfig(yyData: JSONObject?, yyDataFlat: JSONObject?) {
        val bodySystemData = yyData?.optJSONObject("kBodyConfigKey")
        val bodySystemIsSimpleData = isUserDefinedConfig(yyData?.optJSONObject("kSimpleBeautyConfigKey"))

        val bodyFlatSystemData = yyDataFlat?.optJSONObject("kBodyFlatConfigKey")
        val bodyFlatSystemIsSimpleData =
            isUserDefinedConfig(yyDataFlat?.optJSONObject("kFaceLiftSimpleConfigKey"))

        componentContext.commonService.getEffectBubbleTipsManager().parseBodySlimValueOfTips(
            bodySystemData,
            bodySystemIsSimpleData,
            bodyFlatSystemData,
            bodyFlatSystemIsSimpleData
        )
    }

    suspend fun parseFaceConfig(
        simpleObject: JSONObject?,
        topicObject: JSONObject?,
        bodyObject: JSONObject?,
    ) {
        LogWrapper.i(
            logTag,
            "[parseFaceConfig] simpleObject:$simpleObject, topicObject:$topicObject, bodyObject:$bodyObject"
        )
        // Without a face repository nothing is parsed, not even the default reset.
        val faceEffectRep = faceEffectRepository ?: return
        if (simpleObject == null) {
            // 业务方无数据配置，使用默认预置值
            LogWrapper.i(logTag, "[parseFaceConfig] no simple config, resetDefaultFaceEffect")
            faceEffectRepository?.resetDefaultFaceEffect()
            return
        } else {
            val lastEffectStr = simpleObject.optString("kLiveNewBeautySimplifiedLastPreinstallIDKey")
            val preUserDefined = isUserDefinedConfig(simpleObject)
            // In a user-defined setup the preinstall key holds the marker string, so the preset id
            // is read from the new-version key instead; for example, a marker of
            // beauty_face_userdefind_new with a new-version value of "12" gives id 12.
            val lastEffectId = if (preUserDefined) {
                val lastPreEffect =
                    simpleObject.optString("kLiveNewBeautySimplifiedNewVersionPreinstallIDKey")
                lastPreEffect.toSafeInt()
            } else {
                lastEffectStr.toSafeInt()
            }

            LogWrapper.i(
                logTag,
                "[parseFaceConfig] isUseSelf:$preUserDefined, lastEffect:$lastEffectStr, lastEffectId:$lastEffectId"
            )
            // Ids that are zero or below are not used as presets, and the default face effect is
            // restored instead.
            if (lastEffectId > 0) {
                val alsoUseConfig = mutableMapOf<String, EffectParam>()

                var lastServerChooseParam: String? = null

                // The precise last-index key is kept aside as the last chosen item; every other
                // topic key becomes a faceList parameter with its stored value.
                topicObject?.keys()?.forEach { key ->
                    if (key == "kLiveNewBeautyPreciseLastIndexKey") {
                        lastServerChooseParam = topicObject.optString(key)
                    } else {
                        alsoUseConfig[key] =
                            EffectParam(key, topicObject.optDouble(key).toSafeFloat(), "faceList")
                    }
                }

                // The intensity passed along is the simple object's stored value under the preset
                // id, or null if that id has no entry.
                faceEffectRep.prepareEffect(
                    lastEffectId,
                    preUserDefined,
                    findFloatByOvoId(simpleObject, lastEffectId),
                    alsoUseConfig
                )

                bodyEffectManage?.prepareEffect(bodyObject, preUserDefined)

                LogWrapper.i(logTag, "lastServerChooseParam:$lastServerChooseParam")
                // Suspends for 100 ms after the effects are prepared before the view model gets
                // the last chosen item, so this function does not return until then.
                lastServerChooseParam?.let {
                    delay(100L)
                    componentViewModel.updateLastServerChooseParam(it)
                }
            } else {
                LogWrapper.i(logTag, "[parseFaceConfig] lastEffectId:$lastEffectId cannot use, use resetDefaultFaceEffect")
                faceEffectRepository?.resetDefaultFaceEffect()

            }

        }
    }

    /**
     * Resets body data, reparses the store that the switch selects, and falls back to the default
     * face effect if parsing left no current face effect.
     */
    override suspend fun restoreDefaultConfig() {
        LogWrapper.i(logTag, "[switchParseFaceUserConfig] isNewBeautySwitchOpen:${isNewBeautySwitchOpen()}")

        // The body effect is reported as not applied when the current face effect is the no-effect
        // one.
        if (faceEffectRepository?.curFaceEffect?.value?.isNoEffect() == true) {
            bodyEffectManage?.reportEffectApply(false)
        }

        bodyEffectManage?.resetData()

        if (!isNewBeautySwitchOpen()) {
            parseFaceConfig(
                simpleBeautyConfig?.optJSONObject("kSimpleBeautyConfigKey"),
                simpleBeautyConfig?.optJSONObject("kPreciseBeautyConfigKey"),
                simpleBeautyConfig?.optJSONObject("kBodyConfigKey")
            )
        } else {
            parseFaceConfig(
                faceLiftConfig?.optJSONObject("kFaceLiftSimpleConfigKey"),
                faceLiftConfig?.optJSONObject("kFaceLiftPreciseConfigKey"),
                faceLiftConfig?.optJSONObject("kBodyFlatConfigKey")
            )
        }

        // Covers the cases where parseFaceConfig returned early or prepared nothing.
        faceEffectRepository?.curFaceEffect?.value ?: run {
            LogWrapper.i(logTag, "[switchParseFaceUserConfig] no face, resetDefaultFaceEffect")
            faceEffectRepository?.resetDefaultFaceEffect()
        }
    }

    /**
     * Copies only entries whose key toSafeInt maps to a positive id, and overwrites matching keys
     * in the target.
     */
    private fun syncConfigAdjustFace(
        oldJSONObject: JSONObject,
        newJSONObject: JSONObject
    ) {
        oldJSONObject.keys().forEach { key ->
            if (key.toSafeInt() > 0) {
                val cValue = oldJSONObject.optDouble(key).toSafeFloat()
                LogWrapper.i(
                    logTag,
                    "[syncConfigAdjustFace] key:$key, value:$cValue"
                )
                newJSONObject.put(key, cValue)
            }
        }
    }

    /**
     * 保存美颜配置
     */
    fun saveBeautyConfig(jsonObject: JSONObject) {
        // Nothing is written if there is no beauty repository; a missing effect is saved as
        // DEFAULT_MIN_VALUE.
        beautyEffectRepository?.let { beautyEffectRepo ->
            jsonObject.put(
                "kUserDefaultColorScaleValue",
                beautyEffectRepo.getBeautyEffect("ComplexionBalance")?.run {
                    toSavePercentValue()
                } ?: DEFAULT_MIN_VALUE
            )
            jsonObject.put(
                "kUserDefaultBuffingValue",
                beautyEffectRepo.getBeautyEffect("Opacity")?.run {
                    toSavePercentValue()
                } ?: DEFAULT_MIN_VALUE
            )

            // The optical value is copied from the stored skin section rather than from a
            // repository, and a failure while reading it is logged and skipped, so the remaining
            // keys are still written.
            try {
                simpleBeautyConfig?.optJSONObject("kSkinBeautyConfigKey")
                    ?.also {
                        jsonObject.put(
                            "kUserDefaultOpticalEnhanceValue",
                            it.optDouble("kUserDefaultOpticalEnhanceValue").toSafeFloat()
                        )
                    }

            } catch (e: Exception) {
                LogWrapper.error(logTag, "[saveBeautyConfig] parse kUserDefaultOpticalEnhanceValue error:", e)
            }
            jsonObject.put(
                "kUserDefaultSharpIntensityValue",
                beautyEffectRepo.getBeautyEffect("Sharpen")?.run {
                    toSavePercentValue()
                } ?: DEFAULT_MIN_VALUE
            )
            // Alpha is clamped to [0, 1] before it is saved.
            jsonObject.put(
                "kUserDefaultAlphaValue",
                beautyEffectRepo.getEffectValue("alpha").checkSafeRange(DEFAULT_MIN_VALUE)
            )
            // Saves 1 when the opacity type view is "Opacity" and 2 for any other value.
            jsonObject.put(
                "kUserDefaultPolishType",
                if (beautyEffectRepo.opacityTypeView.value == "Opacity") 1 else 2
            )
        }
    }

    /**
     * Converts curValue to a fraction of [minValue, maxValue], working in BigDecimal built from
     * string forms; for example, cur 0.7, min 0.1 and max 1.0 give 0.6 / 0.9, which is
     * 0.6666666666666667 at DECIMAL64 and 0.6666667 as a Float.
     */
    private fun BeautyEffect.toSavePercentValue(): Float {
        // (currentValue - min)/(max - min)
        val userLongRange = BigDecimal(curValue.toString()).subtract(
            BigDecimal(
                minValue.toString()
            )
        )
        val maxLongRange = BigDecimal(maxValue.toString()).subtract(
            BigDecimal(
                minValue.toString()
            )
        )
        // A zero range returns 0, because BigDecimal division by zero throws ArithmeticException.
        if (maxLongRange.toFloat() == 0F) {
            LogWrapper.w(logTag, "[toSavePercentValue] maxLongRange=0, param:$this")
            return 0F
        }
        return userLongRange.divide(maxLongRange, MathContext.DECIMAL64).also {
            LogWrapper.i(
                logTag,
                "[toSavePercentValue] usePercent:${it.toFloat()}, " +
                        "userLongRange:$userLongRange, maxLongRange:$maxLongRange, $this"
            )
        }.toFloat()
    }

    /**
     * IDs are written only for a current effect with a positive ovoId; the key layout mirrors what
     * parseFaceConfig reads back.
     */
    fun saveFaceSimpleConfig(jsonObject: JSONObject, isNewBeauty: Boolean) {
        LogWrapper.i(logTag, "[saveFaceSimpleConfig] curFaceEffect:${faceEffectRepository?.curFaceEffect?.value}")
        faceEffectRepository?.curFaceEffect?.value?.takeIf { it.ovoId > 0 }?.let { faceEffect ->
            if (faceEffect.isNoEffect()) {
                jsonObject.put("kLiveNewBeautySimplifiedLastIDKey", "beauty_userdefined")
                jsonObject.put(
                    "kLiveNewBeautySimplifiedNewVersionPreinstallIDKey",
                    faceEffect.ovoId.toString()
                )
                jsonObject.put(
                    "kLiveNewBeautySimplifiedLastPreinstallIDKey",
                    if (isNewBeauty) "beauty_face_userdefind_new" else "beauty_face_userdefind"
                )
            } else {
                jsonObject.put("kLiveNewBeautySimplifiedLastIDKey", faceEffect.ovoId.toString())
                jsonObject.put(
                    "kLiveNewBeautySimplifiedLastPreinstallIDKey",
                    faceEffect.ovoId.toString()
                )
            }
        }

        // 保存基础面部调整
        if (isNewBeauty) {
            // Stored per-id values are copied first, so the repository entries written next
            // overwrite any id present in both.
            faceLiftConfig?.optJSONObject("kFaceLiftSimpleConfigKey")?.let {
                syncConfigAdjustFace(it, jsonObject)
            }
            LogWrapper.i(
                logTag,
                "[saveFaceSimpleConfig] isNewBeauty:$isNewBeauty, " +
                        "cacheNewBeautyEffect:${faceEffectRepository?.assistFaceEffects}"
            )
            faceEffectRepository?.assistFaceEffects?.forEach { entry ->
                jsonObject.put(entry.value.id.toString(), entry.value.curMixedValue)
            }
        } else {
            simpleBeautyConfig?.optJSONObject("kSimpleBeautyConfigKey")?.let {
                syncConfigAdjustFace(it, jsonObject)
            }
            LogWrapper.i(
                logTag,
                "[saveFaceSimpleConfig] isNewBeauty:$isNewBeauty, " +
                        "cacheOldBeautyEffect:${faceEffectRepository?.normalFaceEffects}"
            )
            faceEffectRepository?.normalFaceEffects?.forEach { entry ->
                jsonObject.put(entry.value.id.toString(), entry.value.curMixedValue)
            }
        }
    }

    /**
     * Writes each parameter of the self face effect, then records the current edit item's
     * parameter name unless it is a mixed config; parseFaceConfig later reads that name back as
     * the last chosen item.
     */
    fun saveFaceTopicConfig(jsonObject: JSONObject) {
        faceEffectRepository?.selfFaceEffect?.value?.let { selfFaceEffect ->
            for (mutableEntry in selfFaceEffect.paramsFlow.value) {
                jsonObject.put(mutableEntry.key, mutableEntry.value.value)
            }
            LogWrapper.i(
                logTag,
                "[saveFaceTopicConfig] selfFaceEffect.name:${selfFaceEffect.name}, " +
                        "useParams:${selfFaceEffect.paramsFlow.value}"
            )
        }
        editEffectItemRepository?.currentEffectItem?.value?.takeIf { !it.isMixedConfig }?.let {
            jsonObject.put("kLiveNewBeautyPreciseLastIndexKey", it.paramName)
        }
    }

    /**
     * The common filter is written with type "0"; a FilterUpEffect afterwards overwrites the same
     * filter keys with type "1", so the style filter wins when both are set.
     */
    fun saveFilterConfig(jsonObject: JSONObject) {
        filterEffectRepository?.commonEffectFlow?.value?.also {
            jsonObject.put("kUserDefaultFilterID", it.effectId.toString())
            jsonObject.put("kUserDefaultFilterIntensityValue", it.valueFlow.value)
            jsonObject.put("kUserDefaultFilterMakeUpValue", 0.0F)
            jsonObject.put("kUserDefaultFilterType", "0")
        }
        filterEffectRepository?.styleUpEffectFlow?.value?.also {
            when (it) {
                is FilterEffect.StyleUpEffect.FilterUpEffect -> {
                    jsonObject.put("kUserDefaultFilterID", it.effectId.toString())
                    jsonObject.put("kUserDefaultFilterIntensityValue", it.effectValueFlow.value)
                    jsonObject.put("kUserDefaultFilterMakeUpValue", it.makeUpValueFlow.value)
                    jsonObject.put("kUserDefaultFilterType", "1")
                }
                is FilterEffect.StyleUpEffect.MakeUpEffect -> {
                    // A makeup style writes its own keys, so the common filter entries stay in
                    // place.
                    jsonObject.put("kUserDefaultSimplifiedMakeUpID", it.effectId.toString())
                    jsonObject.put("kUserDefaultSimplifiedMakeUpValue", it.valueFlow.value)
                }
            }
        }
    }

    /**
     * The filter and the makeup are restored independently, and each is skipped when its id is
     * zero or below; type "1" selects the style filter.
     */
    suspend fun parseFilterConfig(jsonObject: JSONObject) {
        val filterRepo = filterEffectRepository ?: return
        LogWrapper.i("YYUserConfigHandler", "parseFilterConfig jsonObject = $jsonObject")
        val lastEffectId = jsonObject.optString("kUserDefaultFilterID").toSafeInt()
        val filterValue = jsonObject.optDouble("kUserDefaultFilterIntensityValue").toSafeFloat()
        val makeUpValue = jsonObject.optDouble("kUserDefaultFilterMakeUpValue").toSafeFloat()
        val useFilterUp = jsonObject.optString("kUserDefaultFilterType").toSafeInt() == 1

        LogWrapper.i("YYUserConfigHandler", "parseFilterConfig lastEffectId =  $lastEffectId, filterValue =   $filterValue")
        if (lastEffectId > 0) {
            filterRepo.prepareFilterEffect(lastEffectId, filterValue, makeUpValue, useFilterUp)
        }

        val lastMakeUpEffectId = jsonObject.optString("kUserDefaultSimplifiedMakeUpID").toSafeInt()
        val lastMakeUpValue = jsonObject.optDouble("kUserDefaultSimplifiedMakeUpValue").toSafeFloat()
        LogWrapper.i(
            "YYUserConfigHandler",
            "parseFilterConfig lastMakeUpEffectId =  $lastMakeUpEffectId, lastMakeUpValue =   $lastMakeUpValue"
        )
        if (lastMakeUpEffectId > 0) {
            filterRepo.prepareMakeUpEffect(lastMakeUpEffectId, lastMakeUpValue)
        }
    }


    /**
     * @param lastBeautyVersion 1 新美颜，2 老美颜，其他取本地记录
     */
    suspend fun applyBeautyVersion(lastBeautyVersion: Int) {
        // When nothing is stored locally this defaults to true, which means the new beauty.
        val localLastBeautyVersion = getDefaultSharedPreferences().getBoolean("mbl_new_beauty_811_key", true)
        LogWrapper.i(logTag, "server lastBeautyVersion:$lastBeautyVersion, localLastBeautyVersion:${localLastBeautyVersion}")
        // For example, a server value of 0 falls through to the local flag.
        val newSwitchStatus = when (lastBeautyVersion) {
            1 -> true
            2 -> false
            else -> localLastBeautyVersion
        }
        componentViewModel.switchNewBeautyState(newSwitchStatus)
    }
}
