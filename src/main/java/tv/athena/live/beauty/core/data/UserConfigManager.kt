/*
 * Keeps the current user's beauty configuration, fetching it from the server through
 * beautyConfigApi and falling back to copies stored on the device. getAndUpdateUserConfig drives
 * the read path: fetchUserConfig turns the callback API into a suspending call, and the outcome
 * lands in userConfigFlow and dataSource. Storage has three slots per uid: a SharedPreferences
 * entry, an offline-mode SharedPreferences entry, and a file in the context cache directory, and
 * reads prefer the file. Writes go through saveUserConfigToServer, which stores locally only after
 * the server accepts, or through saveUserConfigToLocal and updateUserConfigFromExternal, with
 * PublessConfigManager's offline flag and useLocalUserConfig choosing the path.
 */
package tv.athena.live.beauty.core.data

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import org.json.JSONObject
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.bean.UserConfig
import tv.athena.live.beauty.core.effect.EffectDataSource
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.core.getLocalConfigFailure
import tv.athena.live.beauty.core.getOfflineDataFailure
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.JsonUtils
import tv.athena.live.beauty.innovation.adapter.PbCallback
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.IBeautyConfigApi
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.otherInfoOrNull
import tv.athena.live.beauty.utils.reportCode
import tv.athena.live.beauty.utils.resultCode

/**
 * The offline flag, useLocalUserConfig and the uid are read again on every call, so every storage
 * key follows whichever uid loginService reports at that moment. userConfigUrl serves only as a
 * label for reportCode, since the request itself goes through beautyConfigApi. userConfigFlow
 * stays null until a fetch or an external update sets it.
 */
class UserConfigManager(
    private val liveBeautyConfig: ILiveBeautyConfig, //基础配置
    private val beautyConfigApi: IBeautyConfigApi?,
    private val loginService: ILoginService,
    private val publessConfigManager: PublessConfigManager
) {

    //用户配置的url
    private val userConfigUrl: String = liveBeautyConfig.hostName + "/android/live/beauty/user_config"

    //用户sv上的配置
    private val userConfigFlow: MutableStateFlow<UserConfig?> = MutableStateFlow(null)

    /**
     * Reads UnKnowCache at start, while a network fetch is in flight and after resetData. It reads
     * SourceServer after a successful fetch and SourceCache after any failed one, including the
     * offline and local-config early returns.
     */
    var dataSource :EffectDataSource = EffectDataSource.UnKnowCache //当前配置数据来源

    /**
     * 查询用户独立配置
     */
    private suspend fun fetchUserConfig(): Result<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp> {
        // These early returns happen before dataSource is reset, and no request is built, so
        // getAndUpdateUserConfig goes straight to its cache fallback.
        if (publessConfigManager.isBeautyDataOfflineMode()) {
            LogWrapper.info(TAG, "[fetchUserConfig] isBeautyDataOfflineMode, ignore!")
            return getOfflineDataFailure()
        }

        // useLocalUserConfig is compared with true because it is nullable, so a null value behaves
        // like false and the server is asked.
        if (liveBeautyConfig.useLocalUserConfig == true) {
            LogWrapper.info(TAG, "[fetchUserConfig] is UseLocalUserConfig return failed")
            return getLocalConfigFailure()
        }
        // Suspends until one of the branches below calls resume exactly once. No cancellation
        // handler is registered, so cancelling the caller does not stop the request.
        return suspendCancellableCoroutine { co ->
            dataSource = EffectDataSource.UnKnowCache
            // The request carries the current uid, the current time in milliseconds as roomId and
            // the hostName as platform.
            val req = Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigReq().apply {
                uid = loginService.getUid()
                token = ""
                appId = ""
                roomId = System.currentTimeMillis()
                version = "1.0.0"
                platform = liveBeautyConfig.hostName
            }
            LogWrapper.info(TAG, "[fetchUserConfig] req = $req")
            // beautyConfigApi is a constructor val, so a null here stays null for the life of this
            // manager and every fetch then fails with code -1.
            if (beautyConfigApi == null) {
                LogWrapper.info(TAG, "[fetchUserConfig] beautyConfigApi == null")
                co.resume(Result.Failure(-1, "beautyConfigApi == null"))
                return@suspendCancellableCoroutine
            }
            beautyConfigApi?.getLiveBeautyConfig(
                req,
                object : PbCallback<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp> {
                    override fun onFailure(failureBody: FailureBody) {
                        LogWrapper.info(TAG, "[fetchUserConfig] onMessageFail, $failureBody")
                        co.resume(
                            Result.Failure(
                                failureBody.errorCode,
                                failureBody.msg
                            )
                        )
                    }

                    override fun onSuccess(response: SuccessBody<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp>) {
                        LogWrapper.info(TAG, "[fetchUserConfig] onMessageSuccess, code=${response.rsp?.baseResp?.code}")
                        val resp = response.rsp
                        if (resp == null) {
                            LogWrapper.info(TAG, "[fetchUserConfig] rsp == null")
                            co.resume(Result.Failure(-1, "response == null"))
                            return
                        }
                        val baseResp = resp.baseResp
                        // Success needs a non-null rsp and a baseResp with code 0. A missing
                        // baseResp turns into Failure(-1, "baseResp == null"), and a nonzero code
                        // passes through with the server's message.
                        if (baseResp != null && baseResp.code == 0) {
                            LogWrapper.info(TAG, "[fetchUserConfig] data=${response.rsp}")
                            co.resume(Result.Success(resp))
                        } else {
                            LogWrapper.info(TAG, "[fetchUserConfig] code != 0")
                            co.resume(
                                Result.Failure(
                                    baseResp?.code ?: -1,
                                    baseResp?.message ?: "baseResp == null"
                                )
                            )
                        }
                    }

                }
            )
        }
    }

    /**
     * Looks up the file written by saveUserConfigToFile first, then the SharedPreferences entry
     * under getCacheKey.
     */
    private fun getCachedUserConfig(): UserConfig? {
        val userConfigFromLocal = this.loadUserConfigFromFile()
        LogWrapper.info(TAG, "userConfigFromLocal = $userConfigFromLocal")
        if (userConfigFromLocal != null) {
            return userConfigFromLocal
        } else {
            val dataGson =
                getDefaultSharedPreferences().getString(this.getCacheKey(), "")
            // An absent or empty preference gives a blank UserConfig("", "", 0, 0, "") instead of
            // null, so the offline fallback below always gets a value from this method unless JSON
            // parsing yields null.
            val result = if (dataGson.isNullOrEmpty()) {
                UserConfig("", "", 0, 0, "")
            } else {
                JsonUtils.fromJsonString(dataGson, UserConfig::class.java)
            }
            LogWrapper.info(TAG, "mCacheUserConfigData: get=$result")
            return result
        }
    }

    /**
     * Unlike getCachedUserConfig, an empty slot returns null here, which is what lets the offline
     * branch tell that nothing has been stored yet.
     */
    private fun getOfflineUserConfig(): UserConfig? {
        val dataGson =
            getDefaultSharedPreferences().getString(this.getOfflineCacheKey(), "")
        val result = if (dataGson.isNullOrEmpty()) {
            null
        } else {
            JsonUtils.fromJsonString(dataGson, UserConfig::class.java)
        }
        LogWrapper.info(TAG, "[get UserConfigOfflineData] $result")
        return result
    }

    /**
     * The same string names both the preference entry and the cache file, so each uid gets its own
     * slots and a uid of 5 uses "key_effect_user_config_data_5" for both.
     */
    private fun getCacheKey(): String {
        return "key_effect_user_config_data_" + loginService.getUid()
    }

    private fun getOfflineCacheKey(): String {
        return "key_effect_user_config_offline_data_" + loginService.getUid()
    }

    /**
     * Passing null stores a null string, which SharedPreferences treats as removing the entry, so
     * a later getCachedUserConfig falls through to the blank default.
     */
    private fun saveCachedUserConfig(value: UserConfig?) {
        LogWrapper.info(TAG, "mCacheUserConfigData: set=$value")
        val editor = getDefaultSharedPreferences().edit()
        editor.putString(
            this.getCacheKey(),
            if (value == null) null else JsonUtils.toJson(value)
        ).commit()
        editor.apply()
    }

    private fun saveOfflineUserConfig(value: UserConfig?) {
        LogWrapper.info(TAG, "[set userConfigOfflineData] $value")
        getDefaultSharedPreferences().edit().putString(
            this.getOfflineCacheKey(),
            if (value == null) null else JsonUtils.toJson(value)
        ).apply()
    }

    /**
     * After this the offline slot is empty, so the next offline failure copies the normal cache
     * into it again.
     */
    fun clearOfflineCache() {
        LogWrapper.info(TAG, "[clearOfflineCache]")
        this.saveOfflineUserConfig(null)
    }

    /**
     * 从服务器拉取用户配置并更新缓存，失败时使用本地缓存
     */
    suspend fun getAndUpdateUserConfig(): String? {
        // A uid of 0 returns null without fetching and leaves userConfigFlow and dataSource
        // unchanged.
        if (loginService.getUid() == 0L) {
            LogWrapper.info(TAG, "getAndUpdateUserConfig: ignore, uid is null(${loginService.getUid()})")
            return null
        }
        val beginTime = System.currentTimeMillis()
        // The elapsed milliseconds between beginTime and the result are what reportCode receives.
        val result = fetchUserConfig()
        when (result) {
            is Result.Success -> {
                reportCode(50333,
                    userConfigUrl, System.currentTimeMillis() - beginTime, result.resultCode(),
                    result.otherInfoOrNull()
                )
            }
            is Result.Failure -> {
                // Failures with errorCode -120 or -220 are not reported, while every success and
                // every other failure is.
                if (!(
                        result.errorCode == -120 || result.errorCode == -220)) {
                    reportCode(50333,
                        userConfigUrl, System.currentTimeMillis() - beginTime, result.resultCode(),
                        result.otherInfoOrNull()
                    )
                }
            }
        }
        if (result is Result.Success) {
            LogWrapper.info(TAG, "[getAndUpdateUserConfig] fetch from net success ${result.value}")
            // The server's config, fallbackConfig and lastConfig keys become yyData, yyDataFlat
            // and visualEffects. Missing parts become "" or 0, so a response with no config still
            // produces a UserConfig.
            val yyData = result.value?.config?.key ?: ""
            val yyDataFlat = result.value?.fallbackConfig?.key ?: ""
            val visualEffects = result.value?.lastConfig?.key ?: ""
            LogWrapper.info(TAG, "yyData=${yyData}")
            LogWrapper.info(TAG, "yyDataFlat=${yyDataFlat}")
            LogWrapper.info(TAG, "mVisualEffects=${visualEffects}")
            this.saveCachedUserConfig(
                UserConfig(
                    yyData,
                    yyDataFlat,
                    result.value?.count ?: 0,
                    result.value?.status ?: 0,
                    visualEffects
                ).also { userConfigFlow.value = it }
            )
            // The flow took the server's config above, not a re-read through getCachedUserConfig,
            // which prefers an older cache file for this uid over the values just stored.
            dataSource = EffectDataSource.SourceServer
        } else if (result is Result.Failure) {
            var userConfigData: UserConfig? = null

            // In offline mode the offline slot wins. If it is empty, the normal cache is copied
            // into it so later offline reads stay stable even when the normal cache changes.
            if (publessConfigManager.isBeautyDataOfflineMode()) {
                userConfigData = getOfflineUserConfig()
                LogWrapper.info(TAG, "[[getAndUpdateUserConfig] offlineData:$userConfigData")
                if (userConfigData == null) {
                    val cacheUserConfigData = this.getCachedUserConfig()
                    if (cacheUserConfigData != null) {
                        this.saveOfflineUserConfig(cacheUserConfigData)
                        userConfigData = cacheUserConfigData
                    }
                }
            } else {
                userConfigData = this.getCachedUserConfig()
            }
            LogWrapper.info(TAG, "[getAndUpdateUserConfig] fetch from net onFailed, use cacheUserConfigData:$userConfigData")
            userConfigFlow.value = userConfigData
            dataSource = EffectDataSource.SourceCache
        }
        // Returns the toString of whatever the flow now holds, or null when the fallback produced
        // nothing.
        return userConfigFlow?.value?.toString()
    }

    //获取当前用户配置
    fun getUserConfig(): UserConfig? = userConfigFlow.value

    /**
     * 是否已经设置了数据来源
     */
    fun isDataSourceKnown(): Boolean {
        // Only UnKnowCache counts as unknown, so either SourceServer or SourceCache makes this
        // true.
        return dataSource != EffectDataSource.UnKnowCache
    }

    /**
     * 是否用户配置变更了
     */
    fun isUserConfigDifferent(newConfig: UserConfig): Boolean {
        // Only yyData and yyDataFlat are compared, against the stored copy (the file first, then
        // preferences), not against userConfigFlow. With a cached yyData "x" and yyDataFlat "", a
        // new config with "x" and "y" gives true. count, status and visualEffects never affect the
        // result.
        val yyDataFlatDifferent: Boolean = getCachedUserConfig()?.yyDataFlat !=  newConfig?.yyDataFlat
        val yyDataDifferent: Boolean = getCachedUserConfig()?.yyData !=  newConfig?.yyData

        val configChanged: Boolean = yyDataFlatDifferent || yyDataDifferent

        LogWrapper.info(TAG, "[isUserConfigDifferent] yyDataFlatDifferent=$yyDataFlatDifferent, yyDataDifferent=$yyDataDifferent")
        LogWrapper.info(TAG, "[isUserConfigDifferent] old yyDataFlat: ${getCachedUserConfig()?.yyDataFlat}")
        LogWrapper.info(TAG, "[isUserConfigDifferent] new yyDataFlat: ${newConfig.yyDataFlat}")
        LogWrapper.info(TAG, "[isUserConfigDifferent] old yyData: ${getCachedUserConfig()?.yyData}")
        LogWrapper.info(TAG, "[isUserConfigDifferent] new yyData: ${newConfig.yyData}")
        LogWrapper.info(TAG, "[isUserConfigDifferent] 最终结果: isDifferent=$configChanged")

        return configChanged
    }

    // 当前是否已确定配置数据来源
    fun isDataSourceAvailable(): Boolean{
        // Both branches check the same condition, so in either mode the answer is true once
        // dataSource has left UnKnowCache.
        if (publessConfigManager.isBeautyDataOfflineMode()) {
            return dataSource != EffectDataSource.UnKnowCache
        }
        return isDataSourceKnown()
    }


    /**
     * 从文件中加载用户配置
     * @return 成功时返回UserConfig，失败时返回null
     */
    fun loadUserConfigFromFile(): UserConfig? {
        return try {
            // Without a context no file can be found and the method returns null, which sends
            // getCachedUserConfig to SharedPreferences.
            val context = liveBeautyConfig.context ?: return null
            val file = File(context.cacheDir, this.getCacheKey())

            if (!file.exists()) {
                LogWrapper.info(TAG, "[loadUserConfigFromFile] 文件不存在: ${file.absolutePath}")
                return null
            }

            val content = file.readText()
            if (content.isEmpty()) {
                LogWrapper.info(TAG, "[loadUserConfigFromFile] 文件内容为空")
                return null
            }

            // Content that is not valid JSON throws here, and the catch below turns it into null.
            val jsonObject = JSONObject(content)
            // Short keys win when non-empty, so {"a":"p","yyData":"q"} gives "p" and
            // {"yyData":"q"} gives "q". count and status are fixed at 0 and 1, and visualEffects
            // is always null for a file-loaded config.
            val config = UserConfig(
                if(jsonObject.optString("a").isNullOrEmpty()) jsonObject.optString("yyData") else jsonObject.optString("a"), //兼容两种字段名
                if(jsonObject.optString("b").isNullOrEmpty()) jsonObject.optString("yyDataFlat") else jsonObject.optString("b"), //兼容两种字段名
                0,
                1,
                null
            )

            LogWrapper.info(TAG, "[loadUserConfigFromFile] 成功读取配置: $config")
            config
        } catch (e: Exception) {
            LogWrapper.error(TAG, "[loadUserConfigFromFile] 读取配置失败, error=${e.message}", e)
            null
        }
    }

    /**
     * 从文件中恢复配置到本地缓存
     */
    fun recoverUserConfigFromFile(){
        // When the file is missing or unreadable, config is null and the preference entry is
        // removed instead of kept.
        val config = loadUserConfigFromFile()
        this.saveCachedUserConfig(config)
        LogWrapper.info(TAG, "recoverUserConfigFromFile $config")
    }

    /**
     * 重置数据
     */
    fun resetData() {
        LogWrapper.info(TAG, "resetData")
        // Stored copies are left alone. Only memory is cleared, so isDataSourceKnown turns false
        // until the next fetch.
        userConfigFlow.value = null
        dataSource = EffectDataSource.UnKnowCache
    }

    /**
     * 将用户配置保存到文件
     * @param userConfig 要保存的用户配置
     * @return 是否保存成功
     */
    fun saveUserConfigToFile(userConfig: UserConfig): Boolean {
        return try {
            // The file is overwritten whole with the JSON form of userConfig. A missing context or
            // an I/O error gives false and leaves the preference entry untouched.
            val context = liveBeautyConfig.context ?: return false
            val file = File(context.cacheDir, this.getCacheKey())

            LogWrapper.info(TAG, "[saveUserConfigToFile] path=${file.absolutePath}")
            val jsonString = JsonUtils.toJson(userConfig)
            file.writeText(jsonString)
            LogWrapper.info(TAG, "[saveUserConfigToFile] 成功保存配置到文件, config=$jsonString")
            true
        } catch (e: Exception) {
            LogWrapper.error(TAG, "[saveUserConfigToFile] 保存配置到文件失败, error=${e.message}", e)
            false
        }
    }

    /**
     * 保存用户配置到本地，根据离线模式选择离线保存或普通保存
     * 
     * @param userConfig 要保存的用户配置
     * @return 保存是否成功
     */
    fun saveUserConfigToLocal(userConfig: UserConfig): Boolean? {
        // The offline flag is read at call time. In offline mode only the offline slot is written,
        // otherwise both the preference entry and the file are. The result is true whichever
        // branch runs and whatever saveUserConfigToFile returns.
        val isOfflineMode = publessConfigManager.isBeautyDataOfflineMode()
        LogWrapper.info(TAG, "[saveUserConfigToLocal] isBeautyDataOfflineMode:$isOfflineMode, userConfig:$userConfig")
        if (isOfflineMode) {
            this.saveOfflineUserConfig(userConfig)
        } else {
            saveCachedUserConfig(userConfig)
            this.saveUserConfigToFile(userConfig)
        }
        return true
    }

    /**
     * 保存用户配置到服务器
     * 
     * 根据当前模式决定保存行为：
     * - 离线模式：忽略保存操作，只记录日志
     * - 使用本地配置模式：保存到本地而非服务器
     * - 正常模式：保存到服务器并在成功后更新本地缓存
     * 
     * @param userConfig 要保存的用户配置
     * @return 保存操作是否成功
     */
    suspend fun saveUserConfigToServer(userConfig: UserConfig): Boolean {
        // Offline mode saves nothing, locally or remotely, and returns false.
        val isOfflineMode = publessConfigManager.isBeautyDataOfflineMode()
        if (isOfflineMode) {
            LogWrapper.info(TAG, "[saveUserConfigToServer] isBeautyDataOfflineMode:$isOfflineMode, ignore!")
            return false
        }
        // In local-config mode the config is stored on the device but false is still returned, so
        // a false result does not prove that nothing was saved.
        if (liveBeautyConfig.useLocalUserConfig == true) {
            this.saveUserConfigToLocal(userConfig)
            LogWrapper.info(TAG, "[saveUserConfigToServer] is useLocalUserConfig , ignore")
            return false
        }
        return suspendCancellableCoroutine { co ->
            val req = Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigReq().apply {
                // Fields map across in a different order from the fetch: yyDataFlat goes into
                // newConfig, yyData into config, visualEffects into extraConfig and
                // lastBeautyVersion into mode.
                newConfig = Lpfm2ClientLivebeautyconfig.LiveBeautyConfig().apply {
                    key = userConfig.yyDataFlat
                }
                config = Lpfm2ClientLivebeautyconfig.LiveBeautyConfig().apply {
                    key = userConfig.yyData
                }
                extraConfig = Lpfm2ClientLivebeautyconfig.LiveBeautyConfig().apply {
                    key = userConfig.visualEffects
                }
                mode = userConfig.lastBeautyVersion
                roomId = "1.0.0"
                userId = liveBeautyConfig.hostName
            }
            LogWrapper.info(TAG, "[saveUserConfigToServer] userConfig = $userConfig req = $req")
            if (beautyConfigApi == null) {
                LogWrapper.info(TAG, "[saveUserConfigToServer] beautyConfigApi == null")
                co.resume(false)
                return@suspendCancellableCoroutine
            }
            beautyConfigApi?.setLiveBeautyConfig(req,
                object : PbCallback<Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp> {
                    override fun onFailure(failureBody: FailureBody) {
                        //setLiveBeautyConfig上层不需要处理失败，只是提示
                        LogWrapper.info(TAG, "[saveUserConfigToServer] onMessageFail, $failureBody")
                        co.resume(false)
                    }

                    override fun onSuccess(response: SuccessBody<Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp>) {
                        LogWrapper.info(
                            TAG,
                            "[saveUserConfigToServer] onMessageSuccess, code=${response.rsp?.baseResp?.code}"
                        )
                        // Only code 0 stores the config locally, through saveUserConfigToLocal.
                        // userConfigFlow is not updated here, so getUserConfig keeps the old value
                        // until the next fetch or external update.
                        if (response?.rsp?.baseResp?.code == 0) {
                            this@UserConfigManager.saveUserConfigToLocal(userConfig)
                            co.resume(true)
                        } else {
                            co.resume(false)
                        }
                    }
                }
            )
        }
    }

    /**
     * 直接更新用户配置
     *
     * 提供一个不需要网络请求的接口，允许外部直接设置用户配置
     * 同时保存到内存和本地缓存
     *
     * @param userConfig 要更新的用户配置
     */
    suspend fun updateUserConfigFromExternal(userConfig: UserConfig) {
        // Writes the preference entry and the flow but not the cache file. When a file exists for
        // this uid, getCachedUserConfig and isUserConfigDifferent keep seeing the file's values.
        this.saveCachedUserConfig(userConfig)
        userConfigFlow.value = userConfig
        LogWrapper.info(TAG, "updateUserConfigFromExternal")
    }

    companion object {
        private const val TAG = "UserConfigManager"
    }

}
