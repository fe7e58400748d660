/*
 * Reads and writes a user's beauty configuration for subclasses that supply the view model,
 * component context, coroutine scope and log tag. Every repository getter re-reads the current
 * value of a view-model flow on each access, so any of them may be null. parseBeautyConfig runs at
 * most one coroutine at a time: it switches the opacity type, waits for rendering, pushes five
 * server parameters, then marks the configuration parsed. The save helpers write body and
 * intelligent data into a caller's JSONObject, and parseIntelligentInfo reads the intelligent part
 * back.
 */
package tv.athena.live.beauty.component.beauty.userconfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.beauty.edit.EditEffectItemRepository
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.business.effect.body.BodyEffectManage
import tv.athena.live.beauty.ui.business.effect.kind.BeautyEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.FaceEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository
import tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentRepository
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 用户配置处理类
 */
abstract class AbsUserConfigHandler {
    private companion object {
        internal const val TAG = "AbsUserConfigHandler"
    }

    /**
     * Resolved through componentContext on every access rather than cached, so it follows any
     * change of context.
     */
    private val coreEffectDataApi: ICoreEffectDataApi
        get() = componentContext.coreEffectDataApi
    /**
     * 获取当前SDK保存的参数字符串
     */
    open fun getUserConfigString(): String? = coreEffectDataApi.getCurrentUserConfig()?.toString()

    abstract suspend fun getOvoValue(ovoId: Int): Float?

    abstract suspend fun loadDefaultConfig()

    abstract suspend fun restoreDefaultConfig()

    abstract val componentViewModel: BeautyComponentViewModel
    abstract val componentContext: BeautyComponentContext
    abstract val coroutineScope: CoroutineScope
    abstract val logTag: String

    val editEffectItemRepository: EditEffectItemRepository?
        get() = componentViewModel.editEffectItemRepository.value

    val isCoreEffectEnabled: Boolean
        get() = coreEffectDataApi.isEffectEnabled()

    /**
     * The source is chosen on each read. BDGASSIST mode always uses filter groups, whatever the
     * new-beauty flag says. Otherwise a true newBeautyStateFlow selects the cached effect groups,
     * and false falls back to filter groups.
     */
    private val effectGroups: List<EffectGroup>?
        get() = when {
            componentContext.liveBeautyConfig.beautyMode == BeautyMode.BDGASSIST -> {
                coreEffectDataApi.observeFilterGroups().value
            }
            componentViewModel.newBeautyStateFlow.value -> {
                coreEffectDataApi.observeCachedEffectGroups().value
            }
            else -> {
                coreEffectDataApi.observeFilterGroups().value
            }
        }


    val intelligentRepository: IntelligentRepository?
        get() = componentViewModel.intelligentManageFlow.value?.repository

    val beautyEffectRepository: BeautyEffectRepository?
        get() = componentViewModel.beautyEffectRepositoryFlow.value

    val bodyEffectManage: BodyEffectManage?
        get() = componentViewModel.bodyEffectManage.value

    val faceEffectRepository: FaceEffectRepository?
        get() = componentViewModel.faceEffectRepository.value

    val filterEffectRepository: FilterEffectRepository?
        get() = componentViewModel.filterEffectRepositoryFlow.value

    /**
     * Holds the last parseBeautyConfig coroutine so that a newer call can cancel it.
     */
    private var job: Job? = null

    /**
     * 根据用户配置，更新美颜
     */
    abstract fun updateComponentUserConfig(forceBeautySwitch: Boolean? = null)

    fun intelligentGuideHandle() {
        LogWrapper.info(TAG, "intelligentGuideHandle")
        componentViewModel.intelligentManageFlow.value?.intelligentGuideHandle()
    }

    /**
     * If no beauty repository exists, the coroutine ends without touching any state. Otherwise
     * beautyConfigParsed stays false until all parameters are pushed. A missing key reaches
     * updateServerParams as null through optHasFloat.
     */
    fun parseBeautyConfig(jsonObject: JSONObject) {
        // Cancelling first keeps two parses from interleaving their parameter updates on the same
        // repository.
        job?.cancel()
        job = coroutineScope.launch {
            val repository = beautyEffectRepository ?: return@launch
            LogWrapper.info(logTag, "[parseBeautyConfig] start")
            beautyEffectRepository?.beautyConfigParsed = false
            // optInt returns 0 for a missing or non-numeric key, so only an explicit 2 selects
            // "alpha" and every other case selects "Opacity".
            if (jsonObject.optInt("kUserDefaultPolishType") == 2) {
                repository.waitChangeUsingOpacityType("alpha")
            } else {
                repository.waitChangeUsingOpacityType("Opacity")
            }
            // 参数刷新，等待cpNative Ready
            repository.waitRenderOpacityFinish()
            repository.updateServerParams(
                "ComplexionBalance",
                jsonObject.optHasFloat("kUserDefaultColorScaleValue")
            )
            repository.updateServerParams(
                "Opacity",
                jsonObject.optHasFloat("kUserDefaultBuffingValue")
            )
            repository.updateServerParams(
                "BrightnessBalance",
                jsonObject.optHasFloat("kUserDefaultOpticalEnhanceValue")
            )
            repository.updateServerParams("Sharpen", jsonObject.optHasFloat("kUserDefaultSharpIntensityValue"))
            repository.updateServerParams("alpha", jsonObject.optHasFloat("kUserDefaultAlphaValue"))
            // Waits 200 ms after the last parameter update before switching the formal parameters
            // on and setting the parsed flag.
            delay(200)
            // 刷完服务器参数后，打开正式参数的开关
            beautyEffectRepository?.reportEffectApplyBySwitch(isApply = true)
            beautyEffectRepository?.beautyConfigParsed = true
            LogWrapper.info(logTag, "[parseBeautyConfig] end")
        }
    }


    /**
     * optJSONObject yields null when the key is absent or is not an object, and in that case null
     * is passed on as the info string.
     */
    fun parseIntelligentInfo(flatObject: JSONObject) {
        val string =
            flatObject.optJSONObject("kIntelligentFlatConfigKey")
        LogWrapper.info(logTag, "[parseIntelligentInfo] intelligentInfo:$string")
        intelligentRepository?.setIntelligentInfo(string?.toString())
    }

    /**
     * A parameter is saved only if its value is non-zero and either no body list was found or some
     * entry's topicName equals its paramName. For example, params a=0.5 and b=0 with list topics
     * [a, c] give {"a":0.5}. If the params map is missing, or the parent object is null, nothing
     * is written.
     */
    fun saveBodyConfig(parentJSONObject: JSONObject?, saveKey: String) {
        var bodyDetailList = effectGroups?.firstOrNull {
            it.bid == "body811" || it.bid == "body811300"
        }?.emoticonsList

        LogWrapper.info(logTag, "[saveBodyConfig] bodyDetailList:$bodyDetailList")

        bodyEffectManage?.bodyEffectRepository?.curBodyEffect?.value?.useParams?.value?.let { map ->
            if (map.isEmpty()) return
            val paramJson = JSONObject()

            map.values.forEach {
                // 没有服务端身体列表时，全部参数都保存
                val isExistBodyList = bodyDetailList.isNullOrEmpty() || bodyDetailList?.firstOrNull { bodyEffect ->
                    bodyEffect.topicName == it.paramName
                } != null

                LogWrapper.info(TAG, "[saveBodyConfig] isExistBodyList:$isExistBodyList, effectParam:$it")

                if (it.value != 0f && isExistBodyList) {
                    paramJson.put(it.paramName, it.value)
                }
            }
            parentJSONObject?.put(saveKey, paramJson)
        }
    }

    /**
     * The default face is reset only when no current face effect exists, and the caller suspends
     * until that reset finishes.
     */
    suspend fun ensureSetFace() {
        // 检查人脸是否设置成功了
        val curFaceValue = faceEffectRepository?.curFaceEffect?.value
        LogWrapper.info(logTag, "[ensureSetFace] curFaceEffect:$curFaceValue")
        if (curFaceValue == null) {
            LogWrapper.info(
                logTag,
                "[ensureSetFace] no server face, resetDefaultFaceEffect start=="
            )
            faceEffectRepository?.resetDefaultFaceEffect()
            LogWrapper.info(
                logTag,
                "[ensureSetFace] no server face, resetDefaultFaceEffect end=="
            )
        }
    }

    fun putIntelligentInfo(flatObject: JSONObject?) {
        intelligentRepository?.intelligentInfo?.value?.let {
            // An empty info string is skipped. A non-empty one must be valid JSON, or the
            // JSONObject constructor throws JSONException.
            val intelligentInfo = it.takeIf { it.isNotEmpty() }
            if (intelligentInfo != null) {
                flatObject?.put("kIntelligentFlatConfigKey", JSONObject(intelligentInfo))
            }
        }
    }

    /**
     * has(key) separates a missing key (null) from a present one. A present but non-numeric value
     * makes optDouble return NaN, which toSafeFloat turns into 0f; for example "abc" becomes 0f.
     */
    private fun JSONObject.optHasFloat(key: String): Float? {
        val has = has(key)
        LogWrapper.info(TAG, "[optHasFloat] key:$key, has:$has")
        return if (has) {
            optDouble(key).toSafeFloat()
        } else {
            null
        }
    }

    /**
     * Marks the configuration parsed immediately, without any server values, and derives the
     * opacity type from the SDK effect directory.
     */
    fun setDefaultUsingOpacity() {
        LogWrapper.info(TAG, "setDefaultUsingOpacity")
        beautyEffectRepository?.beautyConfigParsed = true
        beautyEffectRepository?.changeUsingOpacityType(coreEffectDataApi.getEffectDirectory())
    }

    fun Double.toSafeFloat(): Float {
        val float = toFloat()
        return if (float.isNaN()) 0f else float
    }

    /**
     * Any parse failure is logged and yields 0; for example "1.5" gives 0 because toInt rejects
     * decimals.
     */
    fun String.toSafeInt(): Int {
        return try {
            this.toInt()
        } catch (e: Exception) {
            LogWrapper.error(TAG, "[toSafeInt] string:$this, e:$e")
            0
        }
    }


    /**
     * Like toSafeInt but silent; for example "x" gives 0f with no log.
     */
    fun String.toSafeFloat(): Float {
        return try {
            this.toFloat()
        } catch (e: Exception) {
            0f
        }
    }
}
