/*
 * Saves and restores YY-mode beauty settings as JSON in two objects, simpleBeautyConfig and
 * faceLiftConfig. setBeautySwitch writes skin and filter settings into simpleBeautyConfig every
 * time. Face-shape and body settings go into faceLiftConfig when the switch is on, and into
 * simpleBeautyConfig when it is off. loadDefaultConfig reads both objects back, taking face
 * settings from whichever one isNewBeautySwitchOpen() selects. It then finishes with ensureSetFace
 * and parseBodyConfig.
 */
package tv.athena.live.beauty.component.beauty.userconfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.userConfigService
import tv.athena.live.beauty.utils.LogWrapper

internal class YYUserConfigHandler(
    override val componentContext: BeautyComponentContext,
    override val componentViewModel: BeautyComponentViewModel,
    userScope: CoroutineScope,
) : BaseYYUserConfigHandler() {

    override val coroutineScope: CoroutineScope = userScope
    override val logTag = TAG

    override fun updateComponentUserConfig(forceBeautySwitch: Boolean?) {
        LogWrapper.info(TAG, "[updateComponentUserConfig] forceBeautySwitch:$forceBeautySwitch")
        // A null forceBeautySwitch keeps the current newBeautyStateFlow value. For example,
        // passing false while the flow is true still saves face settings under the switch-off
        // keys.
        setBeautySwitch(forceBeautySwitch ?: componentViewModel.newBeautyStateFlow.value)
    }

    /**
     * 美颜和濾镜存入yyData；开关开时美型、美体存入yyDataFlat，否则存入yyData
     */
    override fun setBeautySwitch(beautySwitch: Boolean) {
        LogWrapper.i(TAG, "[updateSaveEffectConfig] beautySwitch:$beautySwitch")
        // An exception from any save helper is logged and ends the save. Keys put before the
        // failure stay written, and later keys are skipped.
        try {
            // 保存美颜
            val yyBeautyJsonObject = JSONObject()
            saveBeautyConfig(yyBeautyJsonObject)
            saveFilterConfig(yyBeautyJsonObject)
            // If simpleBeautyConfig is null, nothing is stored and the built object is dropped.
            // faceLiftConfig behaves the same way below.
            simpleBeautyConfig?.put("kSkinBeautyConfigKey", yyBeautyJsonObject)
            if (beautySwitch) {
                // Intelligent preset info is put only into faceLiftConfig, the same object
                // loadDefaultConfig parses it from.
                putIntelligentInfo(faceLiftConfig)
                // 保存美型简单
                val yyFaceSimpleJsonObject = JSONObject()
                saveFaceSimpleConfig(yyFaceSimpleJsonObject, true)
                faceLiftConfig?.put("kFaceLiftSimpleConfigKey", yyFaceSimpleJsonObject)

                // 保存美型专业
                val yyFacePreciseJsonObject = JSONObject()
                saveFaceTopicConfig(yyFacePreciseJsonObject)
                // Body settings use kBodyFlatConfigKey here and kBodyConfigKey in the else branch,
                // matching the keys the load side reads for each switch state.
                faceLiftConfig?.put("kFaceLiftPreciseConfigKey", yyFacePreciseJsonObject)

                // 保存美体体
                saveBodyConfig(faceLiftConfig, "kBodyFlatConfigKey")
            } else {
                // 保存美型简单
                val yySimpleFaceJsonObject = JSONObject()
                saveFaceSimpleConfig(yySimpleFaceJsonObject, false)
                simpleBeautyConfig?.put("kSimpleBeautyConfigKey", yySimpleFaceJsonObject)

                // 保存美型专业
                val yyPreciseFaceJsonObject = JSONObject()
                saveFaceTopicConfig(yyPreciseFaceJsonObject)
                simpleBeautyConfig?.put("kPreciseBeautyConfigKey", yyPreciseFaceJsonObject)
                // 保存美体体
                saveBodyConfig(simpleBeautyConfig, "kBodyConfigKey")
            }
        } catch (e: Exception) {
            LogWrapper.error(TAG, "updateSaveEffectConfig error", e)
        }
    }

    override suspend fun loadDefaultConfig() {
        // All loading runs on Dispatchers.IO, and the caller suspends until ensureSetFace and
        // parseBodyConfig have finished.
        withContext(Dispatchers.IO) {
            LogWrapper.i(
                TAG,
                "isNewBeautySwitchOpen:${isNewBeautySwitchOpen()}, last mYyDataJsonObject:${simpleBeautyConfig?.toString()}, last mYyDataJsonFlatObject:${faceLiftConfig?.toString()}"
            )

            // 如果设置了版本号，先设置一遍
            componentContext.commonService.userConfigService.lastBeautyVersion?.let {
                applyBeautyVersion(it)
            }
            try {
                // 先加载本地已有的智能美型信息
                intelligentGuideHandle()
                // yyData解析
                simpleBeautyConfig?.takeIf { it.keys().hasNext() }?.let {
                    // 精细/简洁解析
                    if (!isNewBeautySwitchOpen()) {
                        // Face settings come from simpleBeautyConfig only when the new switch is
                        // off. Otherwise the faceLiftConfig block below supplies them.
                        parseFaceConfig(
                            it.optJSONObject("kSimpleBeautyConfigKey"),
                            it.optJSONObject("kPreciseBeautyConfigKey"),
                            it.optJSONObject("kBodyConfigKey")
                        )
                    }
                    // 美颜解析
                    try {
                        // setDefaultUsingOpacity is used instead when kSkinBeautyConfigKey is
                        // missing, when parsing it throws, or when simpleBeautyConfig is null or
                        // empty.
                        it.optJSONObject("kSkinBeautyConfigKey")?.let { jsonObject ->
                            parseBeautyConfig(jsonObject)
                            parseFilterConfig(jsonObject)
                        } ?: setDefaultUsingOpacity()
                    } catch (e: Exception) {
                        LogWrapper.error(TAG, "[parseUserConfig] kSkinBeautyConfigKey parse error:", e)
                        setDefaultUsingOpacity()
                    }
                } ?: setDefaultUsingOpacity()
            } catch (e: Exception) {
                LogWrapper.error(TAG, "[parseUserConfig] parse yyData config error", e)
            }
            // A separate try means a failure while parsing simpleBeautyConfig does not stop
            // faceLiftConfig from being parsed.
            try {
                // yyDataFlat解析
                faceLiftConfig?.let {
                    if (!it.keys().hasNext()) return@let
                    // 智能预设解析
                    parseIntelligentInfo(it)
                    // 精细/简洁解析
                    if (isNewBeautySwitchOpen()) {
                        parseFaceConfig(
                            it.optJSONObject("kFaceLiftSimpleConfigKey"),
                            it.optJSONObject("kFaceLiftPreciseConfigKey"),
                            it.optJSONObject("kBodyFlatConfigKey")
                        )
                    }
                }
            } catch (e: Exception) {
                // Errors are only logged, so ensureSetFace and parseBodyConfig still run after
                // either parse block fails.
                LogWrapper.error(TAG, "[parseUserConfig] parse yyDataFlat config error", e)
            }
            // 美型
            ensureSetFace()
            // 美体
            parseBodyConfig(simpleBeautyConfig, faceLiftConfig)
        }
    }


    companion object {
        private const val TAG = "YYUserConfigHandler"
    }

}
