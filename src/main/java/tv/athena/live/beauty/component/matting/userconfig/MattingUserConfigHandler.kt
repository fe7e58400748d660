/*
 * Reads the green-screen matting settings stored in the shared user config JSON and writes them
 * back. On parse, the "kChromaWraping" and "kChromakey" objects become background and segment
 * parameter maps, and "commonGreenConfig" becomes history info and a key colour mode, all pushed
 * into the green matting repository. On save, the same keys are rebuilt from the repositories'
 * current state and put back into that JSON object. Both directions do nothing when the repository
 * flow holds null, so parsing is only useful after the view model has published a repository.
 */
package tv.athena.live.beauty.component.matting.userconfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.data.GreenMattingParam
import tv.athena.live.beauty.component.matting.data.GreenMattingUsingParams
import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository
import tv.athena.live.beauty.component.matting.utils.toColorOptType
import tv.athena.live.beauty.ui.matting.model.GreenMattingHistoryInfo
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Parsing and saving run on the same JSON object that the user config service exposes, so they
 * stay symmetric only while the key names in both directions match.
 */
class MattingUserConfigHandler(
    val componentContext: BeautyComponentContext,
    val componentViewModel: MattingComponentViewModel,
    val userScope: CoroutineScope,
) {
    /**
     * This is a getter, so every access reads the view model's current repository rather than one
     * captured at construction.
     */
    private val greenMattingRepoFlow: StateFlow<GreenMattingRepository?> get() = componentViewModel.greenMattingRepoFlow

    private val effectRepoFlow: StateFlow<MattingEffectRepository?> get() = componentViewModel.mattingEffectRepoFlow

    /**
     * Saving edits this object in place; a null here makes every save a no-op.
     */
    private val configJson: JSONObject? get() = componentContext.getCommonService().getUserConfigService().visualEffectsJsonObject

    /**
     * 解析通用，共用的绿幕参数配置
     */
    private fun parseCommonGreenConfig(commonGreenConfigJson: JSONObject?) {
        LogWrapper.info(TAG, "[parseComGreenMattingConfig] commonGreenConfigJson:$commonGreenConfigJson")
        greenMattingRepoFlow.value?.apply {
            val commonBgResId: Int?
            val switch: Boolean?
            val keyColorMode: Int?
            if (commonGreenConfigJson != null) {
                // optInt and optBoolean fall back to 0 and false for missing keys. So
                // {"lastGreenMattingSwitch":true} yields bg id 0, switch true and key colour mode
                // 0.
                commonBgResId = commonGreenConfigJson.optInt("lastGreenMattingBgResId")
                switch = commonGreenConfigJson.optBoolean("lastGreenMattingSwitch")
                keyColorMode = commonGreenConfigJson.optInt("keyColorMode")
            } else {
                commonBgResId = null
                switch = null
                keyColorMode = null
            }
            // History is always replaced, with all-null fields when there is no common config
            // object.
            updateHistoryInfo(GreenMattingHistoryInfo(commonBgResId, switch))
            keyColorMode?.let { colorOptType ->
                val colorOpt = colorOptType.toColorOptType()
                // A mode that toColorOptType cannot map leaves the current colour option
                // unchanged.
                if (colorOpt != null) {
                    updateCurColorOptType(colorOpt)
                }
            }
        }
    }

    /**
     * 解析导医参数
     */
    private fun parseGreenMattingParams(chromaWrapingJson: JSONObject?, chromakeyJson: JSONObject?) {
        LogWrapper.info(TAG, "[parseGreenMattingParams] chromaWrapingJson:$chromaWrapingJson, chromakeyJson:$chromakeyJson")
        greenMattingRepoFlow.value?.apply {
            val bgServerParamsMap: MutableMap<String, GreenMattingParam> = mutableMapOf()
            if (chromaWrapingJson != null) {
                val keys = chromaWrapingJson.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Every value is stored as a string via optString, whatever its JSON type.
                    val value = chromaWrapingJson.optString(key)
                    bgServerParamsMap[key] = GreenMattingParam(key, value, GreenMattingParam.ParamsType.BG.id)
                }
            }
            val segmentServerParamsMap: MutableMap<String, GreenMattingParam> = mutableMapOf()
            if (chromakeyJson != null) {
                val keys = chromakeyJson.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = chromakeyJson.optString(key)
                    segmentServerParamsMap[key] = GreenMattingParam(key, value, GreenMattingParam.ParamsType.SEGMENT.id)
                }
            }
            // The maps are built synchronously, but the repository update happens later on
            // userScope, so it can land after parseUserConfig returns.
            userScope.launch {
                GreenMattingUsingParams().apply {
                    updateBgUseParams(bgServerParamsMap)
                    updateSegmentUseParams(segmentServerParamsMap)
                }.let {
                    updateUsingParamsFlow(it)
                }
            }
        } ?: let {
            LogWrapper.error(TAG, "[parseGreenMattingParams] error mGreenMattingRepo null")
        }
    }

    /**
     * 保存通用，共用的绿幕参数配置
     */
    private fun saveCommonGreenConfig() {
        greenMattingRepoFlow.value?.apply {
            // Without a switch flow, nothing is written and the previous "commonGreenConfig" stays
            // in place.
            switchInfoFlow?.let { flow ->
                val enable = flow.value?.isEnabled == true
                val commonGreenMattingJson = JSONObject().apply {
                    put("lastGreenMattingSwitch", enable)
                    if (enable) {
                        effectRepoFlow.value?.let { repo ->
                            repo.curMattingBgRes.value?.let { effect ->
                                if (effect.type == MattingResType.IMAGE_RES || effect.type == MattingResType.VIDEO_RES) {
                                    // Default backgrounds and non image/video resources are not
                                    // stored. Because the whole object is replaced below, any
                                    // previously saved bg id is dropped in those cases.
                                    if (effect.defaultBg == true) {
                                        LogWrapper.info(TAG, "[saveCommonGreenConfig] is default,ignore curMattingBgRes:$effect")
                                    } else {
                                        put("lastGreenMattingBgResId", effect.effectId)
                                    }
                                }
                            }
                        }
                    }
                    // The colour mode is saved whether or not the switch is enabled.
                    colorOptTypeFlow.value?.let {
                        put("keyColorMode", it.type)
                    }
                }
                LogWrapper.info(TAG, "[saveCommonGreenConfig] commonGreenMattingJson:$commonGreenMattingJson")
                // This replaces the entire "commonGreenConfig" entry rather than merging into it.
                configJson?.put("commonGreenConfig", commonGreenMattingJson)
            }
        }
    }

    /**
     * 保存抠像算法参数配置
     */
    private fun saveChromaWrapingParams() {
        val chromaWrapingJson = JSONObject()
        // If the repository or its params are missing, an empty object is still written, which
        // overwrites earlier saved values.
        greenMattingRepoFlow.value?.usingParamsFlow?.value?.bgParams?.value?.forEach {
            chromaWrapingJson.put(it.key, it.value.curValue)
        }
        LogWrapper.info(TAG, "[savekChromaWrapingParams] kChromaWrapingJSONObject:$chromaWrapingJson")
        configJson?.put("kChromaWraping", chromaWrapingJson)
    }

    /**
     * 保存消绿算法参数配置
     */
    private fun saveChromakeyParams() {
        val chromakeyJson = JSONObject()
        greenMattingRepoFlow.value?.usingParamsFlow?.value?.segmentParams?.value?.forEach {
            chromakeyJson.put(it.key, it.value.curValue)
        }
        LogWrapper.info(TAG, "[savekChromakeyParams] kChromakeyJsonObject:$chromakeyJson")
        configJson?.put("kChromakey", chromakeyJson)
    }

    /**
     * 更新默认的导医参数和通用共用绿幕配置
     */
    private fun updateDefaultCurUsingGreenMattingParams() {
        greenMattingRepoFlow.value?.let {
            // The reset runs asynchronously on userScope, like the parse path.
            userScope.launch {
                it.updateUsingParamsFlow(GreenMattingUsingParams())
                // 默认也清除掉上次使用绿幕的通用配置
                it.updateHistoryInfo(GreenMattingHistoryInfo(null, false))
            }
        } ?: let {
            LogWrapper.error(TAG, "[updateDefaultCurUsingGreenMattingParams] error mGreenMattingRepo null")
        }
    }

    /**
     * 更新保存当前绿幕使用的配置
     */
    private fun updateSaveGreenMattingConfig() {
        LogWrapper.info(TAG, "[updateSaveGreenMattingConfig]")
        // All three saves share one try. If one throws, the later ones are skipped, but the
        // entries already put stay in the JSON.
        try {
            saveChromakeyParams()
            saveChromaWrapingParams()
            saveCommonGreenConfig()
        } catch (e: Exception) {
            LogWrapper.error(TAG, "updateSaveGreenMattingConfig error", e)
        }
    }

    // -------------- 对外接口 ---------------

    /**
     * 解析用户配置参数
     */
    suspend fun parseUserConfig() {
        // The work runs on Dispatchers.Default, and the caller suspends only until the parse calls
        // return, not until the launched updates finish.
        withContext(Dispatchers.Default) {
            LogWrapper.info(TAG, "last visualEffectsJsonObject:${configJson?.toString()}")
            try {
                // An empty JSON object makes the inner takeIf yield null, so the ?: branch below
                // also resets to defaults in that case, not only when the config is null.
                configJson?.let { config ->
                    config.takeIf { config.keys().hasNext() }?.let {
                        parseGreenMattingParams(config.optJSONObject("kChromaWraping"), config.optJSONObject("kChromakey"))
                        parseCommonGreenConfig(config.optJSONObject("commonGreenConfig"))
                    }
                } ?: run {
                    // 更新默认值
                    updateDefaultCurUsingGreenMattingParams()
                    LogWrapper.info(TAG, "[parseUserConfig] mVisualEffectsJsonObject null")
                }
            } catch (e: Exception) {
                // Any parse failure falls back to default parameters and clears the history
                // switch.
                updateDefaultCurUsingGreenMattingParams()
                LogWrapper.error(TAG, "[parseUserConfig] parse yyData config error", e)
            }
        }
    }

    /**
     * 更新保存绿幕配置信息到yyData
     */
    fun updateComponentUserConfig() {
        // This runs synchronously on the caller's thread and only mutates the in-memory JSON
        // object.
        LogWrapper.info(TAG, "[updateComponentUserConfig]")
        updateSaveGreenMattingConfig()
    }

    private companion object {
        const val TAG = "MattingUserConfigHandler"
    }
}
