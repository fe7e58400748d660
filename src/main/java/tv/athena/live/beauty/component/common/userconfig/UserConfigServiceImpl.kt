/*
 * Keeps the user's beauty configuration as three JSONObjects plus a version, moving it between the
 * effect data API and the components that edit it. The usual order is fetchUserConfig, which
 * lowers the ready flag, then parseServerUserConfig, which fills the fields from the API's current
 * config and raises it. Components are asked through updateFlow to write their settings.
 * saveUserConfig then hands the fields to the API, while exportUserConfig renders them as a JSON
 * string.
 */
package tv.athena.live.beauty.component.common.userconfig

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.live.beauty.component.common.CommonService
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.bean.BaseResp
import tv.athena.live.beauty.core.bean.UserConfig
import tv.athena.live.beauty.core.bean.UserConfigWrapper
import tv.athena.live.beauty.core.bean.VisualEffect
import tv.athena.live.beauty.core.bean.YYData
import tv.athena.live.beauty.core.bean.YYDataFlat
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.utils.LogWrapper

internal class UserConfigServiceImpl(
    private val coreEffectDataApi: ICoreEffectDataApi,
    private val loginService: ILoginService,
    private val beautyMode: BeautyMode,
    private val liveBeautyScope: CoroutineScope,
    private val commonService: CommonService
) : IUserConfigService {

    /**
     * False until parseServerUserConfig finishes; fetchUserConfig and clear set it back to false.
     */
    private val readyState = MutableStateFlow(false)
    override val isUserConfigReady: StateFlow<Boolean>
        get() = readyState

    /**
     * Created with no replay and no buffer, so emit suspends until every current collector takes
     * the value, and a value emitted with no collectors is dropped.
     */
    private val updateSharedFlow = MutableSharedFlow<Boolean>()
    override val updateFlow: SharedFlow<Boolean>
        get() = updateSharedFlow

    /**
     * Each config setter logs the assigned value, including the nulls written by clear and the
     * fallback objects written during parsing.
     */
    override var yyDataJsonObject: JSONObject? = null
        set(value) {
            field = value
            LogWrapper.info(TAG, "set yyDataJsonObject:$value")
        }

    override var yyDataFlatJsonObject: JSONObject? = null
        set(value) {
            field = value
            LogWrapper.info(TAG, "set yyDataFlatJsonObject:$value")

        }

    override var lastBeautyVersion: Int? = null
        set(value) {
            field = value
            LogWrapper.info(TAG, "set lastBeautyVersion:$value")
        }


    override var visualEffectsJsonObject: JSONObject? = null
        set(value) {
            field = value
            LogWrapper.info(TAG, "set visualEffectsJsonObject:$value")

        }


    /**
     * Everything stays null and not ready until parseServerUserConfig runs again.
     */
    override fun clear() {
        LogWrapper.info(TAG, "[clear]")
        lastBeautyVersion = null
        yyDataJsonObject = null
        yyDataFlatJsonObject = null
        visualEffectsJsonObject = null
        readyState.value = false
    }

    /**
     * Uses the current time for the response, flat data and server timestamps. A null field goes
     * through Kotlin's nullable toString, so it appears as the text null rather than being left
     * out.
     */
    override fun exportUserConfig(): String {
        val baseRsp = BaseResp(
            System.currentTimeMillis().toString()
        )
        val yyData = YYData(
            yyDataJsonObject.toString()
        )
        val yyDataFlat = YYDataFlat(
            yyDataFlatJsonObject.toString(),
            System.currentTimeMillis().toString()
        )
        val lastBeautyVersion = lastBeautyVersion.toString()
        val visualEffect = VisualEffect(
            visualEffectsJsonObject.toString()
        )
        val curServerTs = System.currentTimeMillis().toString()
        val userConfigWrapper =
            UserConfigWrapper(baseRsp, yyData, yyDataFlat, lastBeautyVersion, visualEffect, curServerTs)
        LogWrapper.info(TAG, "exportUserConfig userConfigWrapper = :$userConfigWrapper, userConfigWrapperJson = ${userConfigWrapper.toJsonString()}")
        return userConfigWrapper.toJsonString()
    }

    /**
     * It does not parse the result, so the flag stays false until parseServerUserConfig is called.
     */
    override suspend fun fetchUserConfig(): String? {
        LogWrapper.info(TAG, "[fetchUserConfig] start")
        readyState.value = false
        val result = coreEffectDataApi.getEffectVersion()
        LogWrapper.info(TAG, "[fetchUserConfig] end, result:$result, isUserConfigReady = ${isUserConfigReady.value}")
        return result
    }

    override suspend fun callAllComponentsUpdateUserConfig() {
        LogWrapper.info(TAG, "[callAllComponentUpdateUserConfig]")
        updateSharedFlow.emit(true)
    }

    /**
     * Does nothing and returns false while the effect data is not ready. Otherwise it returns true
     * as soon as the background check is launched, so the API's answer is only logged.
     */
    override fun saveUserConfig(): Boolean {
        if (!coreEffectDataApi.isEffectReady()) {
            LogWrapper.warn(TAG, "[saveUserConfig] user config process is not done, ignore!")
            return false
        }

        // In YY mode the experiment keys are written into the stored objects themselves, so later
        // exports carry them too. A version of 1 is kept and anything else becomes 2; for example,
        // null gives 2.
        val userConfig = if (beautyMode == BeautyMode.YY) {
            LogWrapper.info(TAG, "saveUserConfig yyDataJsonObject = $yyDataJsonObject")
            yyDataJsonObject?.put("experiment", "811")
            yyDataFlatJsonObject?.put("experiment", "811300")
            LogWrapper.info(TAG, "yyDataJsonObject $yyDataJsonObject")
            UserConfig(
                yyData = yyDataJsonObject?.toString() ?: "",
                yyDataFlat = yyDataFlatJsonObject?.toString() ?: "",
                lastBeautyVersion = if (lastBeautyVersion == 1) 1 else 2,
                0,
                visualEffects = visualEffectsJsonObject?.toString() ?: ""
            )
        } else {
            // In any other mode only the flat data is sent, with version 0 and empty yyData and
            // visualEffects.
            UserConfig(
                yyData = "",
                yyDataFlat = yyDataFlatJsonObject?.toString() ?: "",
                lastBeautyVersion = 0,
                0,
                visualEffects = ""
            )
        }

        LogWrapper.info(TAG, "[saveUserConfig] uid:${loginService.getUid()}, userConfig:$userConfig")
        // Runs on the shared live-beauty scope, so it outlives this call; the local check runs
        // before the server check.
        liveBeautyScope.launch {
            val localReturn = coreEffectDataApi.isUserConfigApplied(userConfig)
            val serverResult = coreEffectDataApi.checkUserConfigChanged(userConfig)
            LogWrapper.info(TAG, "[saveUserConfig] localResult:$localReturn, serverResult:$serverResult")
        }
        return true
    }

    /**
     * A missing, empty or malformed JSON value becomes an empty JSONObject, so afterwards the
     * three JSON fields are never null, while lastBeautyVersion can still be null.
     */
    override fun parseServerUserConfig() {
        val userConfig = coreEffectDataApi.getCurrentUserConfig()
        LogWrapper.info(
            TAG,
            "[parseServerUserConfig] uid:${loginService.getUid()}, is from server:${coreEffectDataApi.isEffectEnabled()}, userConfig:$userConfig"
        )
        lastBeautyVersion = userConfig?.lastBeautyVersion
        yyDataJsonObject = userConfig?.yyData
            ?.takeIf { it.isNotEmpty() }?.let {
                try {
                    JSONObject(it)
                } catch (e: Exception) {
                    LogWrapper.error(TAG, "[parseServerUserConfig] parse yyData json config error", e)
                    null
                }
            }
        if (yyDataJsonObject == null) {
            yyDataJsonObject = JSONObject()
        }
        yyDataFlatJsonObject = userConfig?.yyDataFlat
            ?.takeIf { it.isNotEmpty() }?.let {
                try {
                    JSONObject(it)
                } catch (e: Exception) {
                    LogWrapper.error(TAG, "[parseServerUserConfig] parse yyDataFlat json config error", e)
                    null
                }
            }
        if (yyDataFlatJsonObject == null) {
            yyDataFlatJsonObject = JSONObject()
        }
        visualEffectsJsonObject = userConfig?.visualEffects?.takeIf { it.isNotEmpty() }?.let {
            try {
                JSONObject(it)
            } catch (e: Exception) {
                LogWrapper.error(TAG, "[parseServerUserConfig] parse visualEffects json config error", e)
                null
            }
        }
        if (visualEffectsJsonObject == null) {
            visualEffectsJsonObject = JSONObject()
        }
        // Raised only after every field is assigned, so a collector that sees true finds them
        // populated.
        readyState.value = true
    }

    companion object {
        private const val TAG = "UserConfigServiceImpl"
    }
}
