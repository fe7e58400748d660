/*
 * Fetches a per-user JSON configuration from the server with a ten-second timeout, stores it in a
 * per-uid file, and falls back to that file when the fetch fails or times out. Each top-level JSON
 * value is kept as a string in configMap, from which the init methods parse typed beans with
 * GsonUtil and publish them through MutableStateFlows. The blacklist and the performance config
 * are also kept in default SharedPreferences, so they outlive a single fetch and resetData. Once a
 * caller reads the loaded blacklist or the face-white flag, notUpdateConfig stops later payloads
 * from entering configMap unless offline mode is on, until clearNotUpdateFlag or resetData clears
 * it.
 */
package tv.athena.live.beauty.core.data

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyOfflineMode
import tv.athena.live.beauty.core.api.bean.BeautyRankEffectConfig
import tv.athena.live.beauty.core.api.bean.CameraFocusConfig
import tv.athena.live.beauty.core.api.bean.EffectBlackList
import tv.athena.live.beauty.core.api.bean.EffectFaceWhiteConfig
import tv.athena.live.beauty.core.api.bean.FocusBlackConfig
import tv.athena.live.beauty.core.api.bean.GreenMattingConfig
import tv.athena.live.beauty.core.api.bean.PerfConfig
import tv.athena.live.beauty.core.api.bean.StickerConfig
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.utils.GsonUtil
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.otherInfoOrNull
import tv.athena.live.beauty.utils.readFile
import tv.athena.live.beauty.utils.writeFile
import tv.athena.live.beauty.utils.reportCode
import tv.athena.live.beauty.utils.resultCode
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.beauty.utils.writeFile

/**
 * desc: 拉取相芯黑名单、公共配置、白脸管理
 */

class PublessConfigManager(val scope: CoroutineScope,
                                    private val liveBeautyConfig: ILiveBeautyConfig,
                                    private val loginService: ILoginService) {

    /**
     * Each key below names a top-level field of the fetched JSON, looked up in configMap, except
     * PERF_CACHE_KEY, which is a SharedPreferences key.
     */
    companion object {
        private const val TAG = "PublessConfigManager"

        /**
         * 请求超时时长
         */
        private const val TIMEOUT_MILLIS = 10 * 1000L

        /**
         * Its value is parsed as EffectBlackList by initBlackList and takes priority over the
         * SharedPreferences cache.
         */
        private const val CONFIG_KEY = "beauty_config_android"

        /**
         * Parsed as EffectFaceWhiteConfig; only isWhite == 1 turns the face-white flag on.
         */
        private const val FLAT_CONFIG_KEY = "beauty_flat_config"

        /**
         * Read from every incoming payload before the notUpdateConfig check, so offline mode is
         * always taken from the newest payload.
         */
        private const val OFFLINE_MODE_KEY = "beauty_offline_mode"

        /**
         * 性能等级配置
         */
        private const val PERF_KEY = "perf_android"

        /**
         * 美颜镜头动画时机
         */
        private const val FOCUS_TIPS_TIME_KEY = "focusTipsTime"
        /**
         * Parsed as StickerConfig, with StickerConfig(5) when absent or unparsable.
         */
        private const val STICKER_EFFECT_CONFIG_KEY = "stickerEffectConfig"

        /**
         * Parsed as FocusBlackConfig; when absent, the previous value is kept.
         */
        private const val FOCUS_BLACK_CONFIG_KEY = "focusBlackConfig_android"

        /**
         * Parsed as BeautyRankEffectConfig; when absent, rankEffectConfig is set back to null.
         */
        private const val RANK_EFFECT_TRIAL_PERIOD_KEY = "beauty_rankEffect_trialPeriod"

        /**
         * Parsed as GreenMattingConfig; when absent, the previous value is kept.
         */
        private const val CHROMA_CONFIG_KEY = "chroma_config"

        /**
         * 缓存用户性能等级配置用的Key
         */
        private const val PERF_CACHE_KEY = "beauty_perf_android"
    }


    /**
     * Lazy so the files directory is resolved on first use; the cache file inside it is named
     * "<uid>_publessconfig.txt", so each user has their own copy.
     */
    private val publessPath: Lazy<String> = lazy {
        "${safeContextWrapper.getFilesDir().path}${File.separator}PublessConfig"
    }

    /**
     * Only passed to reportCode as the reported URL; the request itself goes through
     * publessManage.
     */
    private val publessUrl = liveBeautyConfig.hostName + "/android/live/beauty/publess";

    /**
     * Performs the network request; its Result decides between savePublessConfig and
     * readLocalPublessConfig.
     */
    private val publessManage: PublessManage = PublessManage(liveBeautyConfig, loginService)

    /**
     * 是否离线模式，（1:开启离线模式，0：否）
     */
    val offlineMode: MutableStateFlow<Boolean?> = MutableStateFlow(null)

    /**
     * 用户性能等级配置
     */
    val perfConfig: MutableStateFlow<PerfConfig?> = MutableStateFlow(null)

    /**
     * 黑名单特效
     */
    private val blackList: MutableStateFlow<List<String>?> = MutableStateFlow(null)

    /**
     * Null means not computed yet; initFaceWhiteConfig treats any non-null value as final until
     * resetData or fetchFaceWhiteConfig changes it.
     */
    private val faceWhiteConfig: MutableStateFlow<Boolean?> = MutableStateFlow(null)

    /**
     * 相机关闭/打开/前后置切换的tips
     */
    val cameraFocusConfig: MutableStateFlow<CameraFocusConfig?> = MutableStateFlow(CameraFocusConfig(3, 6, 30))

    /**
     * 贴纸
     */
    val stickerConfig: MutableStateFlow<StickerConfig?> = MutableStateFlow(StickerConfig(5))

    /**
     * 美颜排名生效配置
     */
    val rankEffectConfig: MutableStateFlow<BeautyRankEffectConfig?> = MutableStateFlow(null)

    /**
     * 对焦黑名单配置
     */
    val focusBlackConfig: MutableStateFlow<FocusBlackConfig?> = MutableStateFlow(null)


    /**
     * Set to Unknowed at the start of a fetch and by resetData, and to Finish after every init
     * step of a fetch has run.
     */
    sealed class DataStatus {
        object Unknowed : DataStatus()
        object Finish : DataStatus()
    }

    // 请求状态
    private var dataStatus: DataStatus = DataStatus.Unknowed

    // 配置map
    private val configMap = HashMap<String, String>()

    /**
     * 绿幕抠图sdk config
     */
    var greenMattingConfig: MutableStateFlow<GreenMattingConfig?> = MutableStateFlow(null)

    // 为true时不再更新配置数据
    @Volatile
    private var notUpdateConfig: Boolean = false

    // mBlackList 数据变化
    val blackListUpdates: MutableStateFlow<List<String>?> = MutableStateFlow(null)


    /**
     * Writes the raw payload to the per-uid file on the IO dispatcher and then merges it into
     * configMap, so the file holds the last successful response even when the merge is skipped.
     */
    private suspend fun savePublessConfig(configs: String) {
        withContext(Dispatchers.IO) {
            val file = File(resolvePublessPath() + File.separator + loginService.getUid() + "_publessconfig.txt")
            if (!file.exists()) {
                file.exists()
            }
            val absolutePath = file.absolutePath
            writeFile(absolutePath, configs, false)
            handlePublessConfig(configs)
            LogWrapper.info(TAG, "savePublessConfig: success")
        }
    }

    /**
     * Converts the payload to a string-to-string map and merges it into configMap; malformed JSON
     * throws in the JSONObject constructor and is logged, leaving configMap and offlineMode
     * unchanged.
     */
    private fun handlePublessConfig(configs: String) {
        try {
            val cfgMap = HashMap<String, String>()
            val jsonObject = JSONObject(configs)
            jsonObject.keys().forEach {
                // optString turns nested objects into their JSON text, which is what
                // getConfigValue later hands to GsonUtil.
                val value = jsonObject.optString(it, "")
                cfgMap[it] = value
            }
            initOfflineMode(cfgMap[OFFLINE_MODE_KEY])
            val isOfflineMode = isBeautyDataOfflineMode()
            LogWrapper.info(TAG, "[handlePublessConfig] isBeautyDataOfflineMode:" + isOfflineMode)
            // Example: with offline mode on, the payload is merged even when notUpdateConfig is
            // true; with it off and the flag set, the payload is dropped.
            if (!isOfflineMode && notUpdateConfig) {
                LogWrapper.info(TAG, "handlePublessConfig: ignore, should not update")
                return
            }
            // putAll merges rather than replaces, so keys missing from a new payload keep their
            // old values until resetData clears the map.
            configMap.putAll(cfgMap)
            LogWrapper.info(TAG, "handlePublessConfig: value=${configMap}")
        } catch (e: Exception) {
            LogWrapper.error(TAG, "handlePublessConfig: error=${e.message}")
        }
    }

    /**
     * Fallback when the request fails; with no file, configMap stays as it is and the init steps
     * reuse the earlier contents or find nothing.
     */
    private suspend fun readLocalPublessConfig() {
        withContext(Dispatchers.IO) {
            val file = File(resolvePublessPath() + File.separator + loginService.getUid() + "_publessconfig.txt")
            if (!file.exists()) {
                LogWrapper.info(TAG, "[readLocalPublessConfig] not exist")
                return@withContext
            }
            val readFile = readFile(file.absolutePath)
            handlePublessConfig(readFile)
        }
    }


    /**
     * 请求公共配置
     */
    suspend fun fetchPublessConfig() {
        // Callers must wait for this suspend call to finish before reading the flows if they need
        // the fetched values.
        innerFetchPublishConfig()
    }


    /**
     * The cached performance config is loaded first, in a coroutine that is not awaited, so it
     * runs alongside the network request.
     */
    private suspend fun innerFetchPublishConfig() {
        preParsePerfConfig()
        dataStatus = DataStatus.Unknowed
        val startTime = System.currentTimeMillis()
        // Null after TIMEOUT_MILLIS; null is not Result.Success, so a timeout falls back to the
        // local file like any other failure.
        val result = withTimeoutOrNull(TIMEOUT_MILLIS) {
            publessManage.fetchPublessConfig(liveBeautyConfig)
        }
        // Reports the elapsed milliseconds together with a code and extra info taken from the
        // nullable result.
        reportCode(50333, publessUrl, System.currentTimeMillis() - startTime, result.resultCode(), result.otherInfoOrNull())

        if (result is Result.Success) {
            // The response value's toString() is the JSON text that is stored and parsed.
            savePublessConfig(result.value.toString())
        } else {
            readLocalPublessConfig()
        }
        LogWrapper.info(TAG, "innerFetchPublishConfig: uid=${loginService.getUid()}, result=${result}")

        // 初始化数据
        initBlackList()
        initFaceWhiteConfig()
        initCameraFocusConfig()
        initStickerConfig()
        initFocusBlackConfig()
        initPerfConfig()
        initRankEffectConfig()
        initGreenMattingChromaConfig()

        dataStatus = DataStatus.Finish
    }

    /**
     * Empty or missing config gives false, an unparsable bean gives false, and only mode == 1
     * gives true; for example {"mode":0} yields false.
     */
    private fun initOfflineMode(offlineConfig: String?) {
        LogWrapper.info(TAG, "[initOfflineMode] offlineConfig:$offlineConfig")
        if (offlineConfig.isNullOrEmpty()) {
            offlineMode.value = false
            LogWrapper.warn(TAG, "[initOfflineMode] no offlineConfig, ignore!")
            return
        }
        val beautyOfflineModeBean = GsonUtil.parseObject(offlineConfig, BeautyOfflineMode::class.java)
        LogWrapper.info(TAG, "[initOfflineMode] $beautyOfflineModeBean")
        offlineMode.value = beautyOfflineModeBean != null && beautyOfflineModeBean.mode == 1
    }

    /**
     * 初始化黑名单配置
     * 1、服务器的数据优先级高
     * 2、本地历史数据
     * 3、都不存在，跳过
     */
    private fun initBlackList() {
        // Returns "" when this user has no cached entry, which counts as empty below.
        val cacheConfig = getBlackListCache()
        val serverConfig = configMap[CONFIG_KEY]
        LogWrapper.info(TAG, "initBlackList: serverConfig=$serverConfig, cacheConfig=$cacheConfig")
        val blackList = mutableListOf<String>()
        // The server value wins even if its effects list is null; the list is then empty and the
        // cache is overwritten with "".
        if (!serverConfig.isNullOrEmpty()) {
            val effect = GsonUtil.parseObject(serverConfig, EffectBlackList::class.java)
            blackList.addAll(effect?.effects ?: mutableListOf())
        } else if (!cacheConfig.isNullOrEmpty()) {
            // 缓存以逗号结尾，去掉拆分出的空项
            blackList.addAll(cacheConfig.split("\\s*,\\s*".toRegex()).filter { it.isNotEmpty() })
        } else {
            LogWrapper.error(TAG, "initBlackList: ignore, no server、cache data")
        }
        // Stores the list as comma-terminated text: ["a","b"] becomes "a,b,", and an empty list
        // becomes "".
        val newBlackListCache = with(StringBuilder()) {
            blackList.forEach {
                append("$it,")
            }
            toString()
        }
        saveBlackListToPref(newBlackListCache)
        LogWrapper.info(TAG, "initBlackList: notify=$blackList, save cache=$newBlackListCache")
        // Both flows receive the same list, so observers of either one see every rebuild,
        // including ones where the content did not change.
        this.blackList.value = blackList
        // 通知黑名单发生了变化
        blackListUpdates.value = blackList
    }

    /**
     * 初始化白脸相关配置
     */
    private fun initFaceWhiteConfig(): Boolean {
        // 已经初始化了，直接返回结果
        val initialized = faceWhiteConfig.value
        // Because the first result is kept, later fetches do not change the flag through this
        // method.
        if (initialized != null) {
            return initialized
        }
        val faceWhiteConfig = getConfigValue(FLAT_CONFIG_KEY, EffectFaceWhiteConfig::class.java, null)
        // A missing key, a failed parse or any isWhite other than 1 gives false.
        val result =  (faceWhiteConfig?.isWhite ?: 0) == 1
        this.faceWhiteConfig.value = result
        LogWrapper.info(TAG, "initFaceWhiteConfig: result=${result}")
        return result
    }

    /**
     * The default is given twice, to getConfigValue and through the elvis, so the flow never
     * becomes null here; it matches the initial value and resetData.
     */
    private fun initCameraFocusConfig() {
        val cameraFocusConfig = getConfigValue(
            FOCUS_TIPS_TIME_KEY,
            CameraFocusConfig::class.java,
            CameraFocusConfig(3, 6, 30)
        )
        this.cameraFocusConfig.value = cameraFocusConfig ?: CameraFocusConfig(3, 6, 30)
        LogWrapper.info(TAG, "initCameraFocusConfig: value=${cameraFocusConfig}")
    }

    private fun initStickerConfig() {
        val stickerConfig = getConfigValue(
            STICKER_EFFECT_CONFIG_KEY,
            StickerConfig::class.java,
            StickerConfig(5)
        )
        // Since a non-null default is passed, this branch always runs.
        stickerConfig?.let {
            this.stickerConfig.value = it
            LogWrapper.info(TAG, "initStickConfig: value=${it}")
        }
    }

    private fun initFocusBlackConfig() {
        val focusBlackConfig = getConfigValue(
            FOCUS_BLACK_CONFIG_KEY,
            FocusBlackConfig::class.java,
            null
        )
        // Unlike initRankEffectConfig, a missing key keeps the previous value instead of clearing
        // it.
        if (focusBlackConfig != null) {
            LogWrapper.info(TAG, "initFocusBlackConfig: $focusBlackConfig")
            this.focusBlackConfig.value = focusBlackConfig
        } else {
            LogWrapper.warn(TAG, "initFocusBlackConfig: not find config")
        }
    }

    private fun initRankEffectConfig() {
        val rankEffectTrialTime = getConfigValue(RANK_EFFECT_TRIAL_PERIOD_KEY, BeautyRankEffectConfig::class.java, null)
        if (rankEffectTrialTime != null) {
            this.rankEffectConfig.value = rankEffectTrialTime
            LogWrapper.info(TAG, "initRankEffectConfig: value=${rankEffectTrialTime}")
        } else {
            LogWrapper.info(TAG, "initRankEffectConfig: value is null")
            this.rankEffectConfig.value = null
        }
    }

    /**
     * 初始化绿幕抠图sdk的色度配置
     */
    private fun initGreenMattingChromaConfig() {
        // A missing or unparsable entry keeps the previous value.
        val greenMattingConfig = getConfigValue(CHROMA_CONFIG_KEY, GreenMattingConfig::class.java, null)
        if (greenMattingConfig != null) {
            LogWrapper.info(TAG, "initGreenMattingChromaConfig: $greenMattingConfig")
            this.greenMattingConfig.value = greenMattingConfig
        } else {
            LogWrapper.warn(TAG, "initGreenMattingChromaConfig: not find config")
        }
    }

    /**
     * The raw string is cached even when null; on Android, putString with null removes the key, so
     * the next preParsePerfConfig finds nothing.
     */
    private fun initPerfConfig() {
        val cfg = configMap[PERF_KEY]
        LogWrapper.info(TAG, "initPerfConfig: newPerfConfig=${cfg}")
        val defaultSharedPreferences = getDefaultSharedPreferences()
        defaultSharedPreferences.edit().putString(PERF_CACHE_KEY, cfg).apply()
        // Parses only if nothing is set yet, so once a cached config has been parsed, a new server
        // value is stored for the next preParsePerfConfig but not applied now.
        if (perfConfig.value == null) {
            // 如果没有值就解析一遍
            parsePerfConfig(cfg)
        }
    }

    /**
     * A null string leaves perfConfig as it is; otherwise the value becomes whatever parseObject
     * returns.
     */
    private fun parsePerfConfig(configString: String?) {
        LogWrapper.info(TAG, "parsePerfConfig: $configString")
        if (configString != null) {
            perfConfig.value = GsonUtil.parseObject(configString, PerfConfig::class.java)
        }
    }

    /**
     * 预加载缓存的性能配置
     */
    private fun preParsePerfConfig() {
        // Only the first fetch in a session reads the cache; the launched coroutine is not awaited
        // by innerFetchPublishConfig.
        if (perfConfig.value == null) {
            // 首次解析缓存的性能配置
            scope.launch {
                withContext(Dispatchers.IO) {
                    val defaultSharedPreferences = getDefaultSharedPreferences()
                    parsePerfConfig(defaultSharedPreferences.getString(PERF_CACHE_KEY, null))
                }
            }
        }
    }

    /**
     * Returns defValue when the key is absent or parsing yields null; for example, a missing
     * FOCUS_TIPS_TIME_KEY with default CameraFocusConfig(3, 6, 30) returns that default.
     */
    fun <T> getConfigValue(key: String, clazz: Class<T>, defValue: T?): T? {
        return configMap[key]?.let {
            GsonUtil.parseObject(it, clazz) ?: defValue
        } ?: defValue
    }

    /**
     * 获取黑名单数据
     */
    fun getBlackList(): StateFlow<List<String>?> {
        // Reading a loaded blacklist sets notUpdateConfig, which freezes configMap for non-offline
        // payloads; reading it before the first load leaves the flag unchanged.
        LogWrapper.info(TAG, "getBlackListFlow: result=${blackList.value}")
        if (blackList.value != null) {
            notUpdateConfig = true
        }
        return blackList
    }


    /**
     * The intelligent face-shape effect ids that the user's face data was last computed for.
     */
    val intelligentIds = MutableStateFlow<List<String>?>(null)

    /**
     * Only stores the ids; nothing in this class reads intelligentIds.
     */
    fun setIntelligentId(ids: List<String>) {
        intelligentIds.value = ids
    }

    /**
     * Always sets notUpdateConfig, even before data arrives, and computes the flag from the
     * current configMap if it is still null.
     */
    fun getFaceWhiteConfig(): StateFlow<Boolean?> {
        notUpdateConfig = true
        initFaceWhiteConfig()
        LogWrapper.info(TAG, "getIsFaceWhiteConfig: ${faceWhiteConfig.value}, notUpdateConfig=$notUpdateConfig")
        return faceWhiteConfig
    }

    /**
     * Leaves offlineMode, perfConfig, stickerConfig, rankEffectConfig, focusBlackConfig and
     * greenMattingConfig unchanged; only the fields below are reset.
     */
    fun resetData() {
        LogWrapper.info(TAG, "resetData")
        // 黑名单默认存SharedPreferences中，resetData 不能删除它
        blackList.value = null
        faceWhiteConfig.value = null
        cameraFocusConfig.value = CameraFocusConfig(3, 6, 30)
        configMap.clear()
        dataStatus = DataStatus.Unknowed
        clearNotUpdateFlag()
        blackListUpdates.value = null
        LogWrapper.info(TAG, "resetData: finish")
    }

    /**
     * A null offlineMode, meaning no payload has been processed yet, counts as false.
     */
    fun isBeautyDataOfflineMode(): Boolean {
        return offlineMode.value == true
    }

    private fun resolvePublessPath(): String {
        return publessPath.value
    }

    /**
     * The key includes the uid read at call time, so each user gets their own cached blacklist.
     */
    private fun saveBlackListToPref(value: String) {
        LogWrapper.info(TAG, "mBlackListSharePref: save=$value, key=${getBlackListPrefKey()}")
        val pref = getDefaultSharedPreferences()
        with(pref.edit()) {
            putString(getBlackListPrefKey(), value)
            apply()
        }
    }

    /**
     * The getString default of "" means a missing entry and a stored empty list look the same.
     */
    private fun getBlackListCache(): String? {
        val value = getDefaultSharedPreferences().getString(getBlackListPrefKey(), "")
        LogWrapper.info(TAG, "mBlackListSharePref: get=$value, key=" + getBlackListPrefKey())
        return value
    }

    /**
     * 按用户区分的黑名单SharePref key
     */
    private fun getBlackListPrefKey(): String {
        // Changes whenever loginService returns a different uid, so after a user switch the other
        // user's cache is read.
        return "key_black_list_user_config_${loginService.getUid()}"
    }

    /**
     * 清除不更新标记，之后拉取的配置会再次更新数据
     */
    fun clearNotUpdateFlag() {
        notUpdateConfig = false
    }

    /**
     * Unlike initFaceWhiteConfig, this overwrites an existing flag, but only when the key parses;
     * it reads configMap and sends no request.
     */
    suspend fun fetchFaceWhiteConfig() {
        val faceWhiteConfig = getConfigValue(FLAT_CONFIG_KEY, EffectFaceWhiteConfig::class.java, null)
        if (faceWhiteConfig != null) {
            this.faceWhiteConfig.value = faceWhiteConfig.isWhite == 1
            LogWrapper.info(TAG, "fetchFaceWhiteConfig: result=$faceWhiteConfig")
        }
    }




}
