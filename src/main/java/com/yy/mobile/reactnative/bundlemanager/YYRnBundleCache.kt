/*
 * Stores React Native bundle metadata in the private "yyrn_bundles" SharedPreferences store and
 * prunes bundle directories on disk. Each entry's key is a prefix plus a bundle id or file path.
 * Common bundle configs are saved as one JSON list, which is mirrored by an in-memory list that
 * also serves as its own lock. Biz configs get one JSON key per id. Lookups from a file to its
 * config are trusted only while the MD5 saved for that path still matches the file's current MD5.
 * Cleanup runs at most once per 15 days: it removes older biz version directories, then biz
 * bundles the server reports, then common versions that no biz bundle depends on.
 */
package com.yy.mobile.reactnative.bundlemanager

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.YYRnBundleRecorder
import com.yy.mobile.reactnative.manager.request.YYRnHttpService
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.BundleListData
import com.yy.mobile.reactnative.manager.request.data.CommonBundle
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.mobile.reactnative.utils.RLog
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

object YYRnBundleCache {

    private const val TAG = "YYRnBundleCache"

    /**
     * HTML escaping is off, so characters such as <, > and & are written into the stored JSON
     * literally rather than as unicode escapes.
     */
    private val gson: Gson by lazy {
        GsonBuilder().disableHtmlEscaping().create()
    }

    /**
     * Kotlin's lazy keeps whatever the first access returns, including null. If this is read
     * before the application is set, the cache stays null for the life of the process, and every
     * method here then acts as if nothing is stored.
     */
    val sharedPreferences: SharedPreferences? by lazy {
        YYReactInstanceManager.application?.getSharedPreferences("yyrn_bundles", Context.MODE_PRIVATE)
    }
    /**
     * This list is loaded once from the COMMON_BUNDLES_KEY JSON. The list object itself is the
     * monitor that the lookups, the snapshot, the saves and the deletes synchronize on.
     */
    private val commonBundles by lazy {
        getCacheCommonBundles()
    }

    /**
     * Hashes are memoized per path for the whole process, so a file rewritten after its first hash
     * keeps its old MD5 here.
     */
    private val md5Cache = mutableMapOf<String, String>()

    private const val FILE_COMMON_VERSION_PREFIX = "fcv_"

    private const val BUNDLE_CONFIG_PREFIX = "bc_"
    private const val BIZ_BUNDLE_CONFIG_PREFIX = "bbc_"

    private const val FILE_ID_PREFIX = "fi_"
    private const val FILE_MD5_PREFIX = "fmd5_"

    private const val COMMON_BUNDLES_KEY = "cb"
    private const val COMMON_SERVER_LIST_KEY = "cb_server_list"

    private const val LOCAL_BUNDLE_RECORD_MD5_KEY = "lbr_md5"

    private const val BIZ_BUNDLE_TIME_PREFIX = "bbt_"

    private const val BUILTIN_ID_VERSION_PREFIX = "builtin_id_ver_"

    private const val BUNDLE_DELETE_TIME_KEY = "bundle_delete_time"

    private const val THIRTY_DAYS_SECONDS = 30 * 24 * 3600

    // 通用bundle文件与本地bundle版本关联

    fun getFileCommonBundleConfig(filePath: String): BundleConfig? {
        // The config is returned only when an MD5 was stored for the path and it equals the
        // current hash. A changed file, or one that could not be hashed (which yields a random
        // UUID), falls through to null.
        sharedPreferences?.let { sp ->
            if (sp.getString(FILE_MD5_PREFIX + filePath, null)
                    .takeIf { it != null && it == getFileMd5(filePath) } != null
            ) {
                val version = sp.getString(FILE_COMMON_VERSION_PREFIX + filePath, null)
                val id = sp.getInt(FILE_ID_PREFIX + filePath, -1)
                // If no id was stored, it reads as -1, and findBundleConfig then matches on
                // version alone.
                return findBundleConfig(version, id)
            } else {
                RLog.debug(TAG, "getFileCommonCache file update->%s", filePath)
            }
        }
        return null

    }

    fun saveFileCommonCache(filePath: String, config: BundleConfig) {
        // saveCommonConfig has already appended the config to the in-memory list and put the list
        // JSON into this editor. Adding the file keys to the same editor means one synchronous
        // commit writes all four keys together.
        saveCommonConfig(config)?.apply {
            putInt(FILE_ID_PREFIX + filePath, config.id)
            putString(FILE_MD5_PREFIX + filePath, getFileMd5(filePath))
            putString(FILE_COMMON_VERSION_PREFIX + filePath, config.bundleVersion)
                .commit()
        }
    }

    /**
     * Biz and common configs live under different prefixes for the same id. Parse failures are
     * logged and give null, as do configs that fail isValid().
     */
    fun getCacheConfig(id: Int, isBundleBiz: Boolean): BundleConfig? = try {
        sharedPreferences?.let { sp ->
            val json = if (isBundleBiz) sp.getString(BIZ_BUNDLE_CONFIG_PREFIX + id, null)
            else sp.getString(BUNDLE_CONFIG_PREFIX + id, null)
            json?.also { s ->
                RLog.verbose(TAG, "getCacheConfig->%d, %s", id, s)
            }?.let { gson.fromJson(it, BundleConfig::class.java) }?.takeIf { it.isValid() }
        }
    } catch (e: Throwable) {
        RLog.error(TAG, "getCacheConfig error", e)
        null
    }

    fun getCommonServerConfig(): MutableList<CommonBundle> = try {
        sharedPreferences?.let { sp ->
            sp.getString(COMMON_SERVER_LIST_KEY, null)?.let {
                // The TypeToken keeps the generic element type, so Gson builds CommonBundle
                // objects rather than maps. A missing key or bad JSON gives an empty mutable list.
                gson.fromJson<List<CommonBundle>>(it, object : TypeToken<List<CommonBundle>>() {}.type)
            }?.toMutableList()
        }
    } catch (e: Throwable) {
        RLog.error(TAG, "getCommonServerConfig error", e)
        null
    } ?: mutableListOf()

    private val lock = Any()

    /**
     * A null or empty version always gives null. A commonId of zero or less matches any id. For
     * example, version "1.2.0" with id -1 returns the first valid entry whose bundleVersion is
     * "1.2.0".
     */
    fun findBundleConfig(version: String?, commonId: Int = -1): BundleConfig? = if (TextUtils.isEmpty(version)) {
        null
    } else {
        synchronized(commonBundles) {
            if (commonId <= 0) {
                commonBundles.find { it.bundleVersion == version }
            } else {
                commonBundles.find {
                    it.id == commonId && it.bundleVersion == version
                }
            }?.takeIf {
                it.isValid()
            }
        }
    }

    suspend fun getAllBizBundles(): List<BundleConfig> {
        val sp = sharedPreferences ?: return emptyList()
        return withContext(Dispatchers.IO) {
            getCacheBizBundles(sp)
        }
    }

    /**
     * The list is copied under the lock, so callers iterate a snapshot that concurrent saves or
     * deletes cannot change.
     */
    suspend fun getAllCommonBundles(): List<BundleConfig> = synchronized(commonBundles) { commonBundles.toList() }

    fun updateLocalCommonVersions(bizBundles: List<BizBundle>) {
        if (bizBundles.isNotEmpty()) {
            sharedPreferences?.let { ssp ->
                getCacheBizBundles(ssp).let { localBundles ->
                    bizBundles.forEach { bl ->
                        localBundles.find { it.id == bl.id }?.takeIf {
                            // The stored common version is only ever raised. For example, local
                            // "1.0.3" and server "1.1.0" compare as greater, so the config is
                            // updated and committed. An equal or lower server value leaves it
                            // untouched.
                            BundleVersion(bl.commonVersion) > BundleVersion(it.commonVersion)
                        }?.also {
                            RLog.debug(
                                TAG,
                                "update biz local common version id: ${it.id}, old: ${it.commonVersion}, new: ${bl.commonVersion}"
                            )
                            it.commonVersion = bl.commonVersion
                            commitBundleConfig(it)
                        }
                    }
                }
            }
        }
    }

    fun saveCommonBundleConfig(config: BundleConfig) {
        saveCommonConfig(config)?.commit()
    }

    fun saveFileBundleCache(filePath: String, config: BundleConfig) {
        saveBundleConfig(config)?.apply {
            // saveBundleConfig's editor already holds the config JSON, so the config and the
            // file's MD5 and id keys land in the same commit.
            putString(FILE_MD5_PREFIX + filePath, getFileMd5(filePath))
            putInt(FILE_ID_PREFIX + filePath, config.id).commit()
        }
    }

    // 只记录文件md5和bundle id，不保存bundle配置
    fun saveFileCache(filePath: String, config: BundleConfig) {
        sharedPreferences?.edit()?.apply {
            putString(FILE_MD5_PREFIX + filePath, getFileMd5(filePath))
            putInt(FILE_ID_PREFIX + filePath, config.id).commit()
        }
    }

    fun getFileBundleConfig(filePath: String, isBizBundle: Boolean): BundleConfig? {
        sharedPreferences?.let { sp ->
            if (sp.getString(FILE_MD5_PREFIX + filePath, null)
                    .takeIf { it != null && it == getFileMd5(filePath) } != null
            ) {
                val id = sp.getInt(FILE_ID_PREFIX + filePath, -1)
                // A missing id key reads as -1, and any id of zero or less is treated as no cached
                // config.
                if (id <= 0) {
                    return null
                }
                return getCacheConfig(id, isBizBundle)
            } else {
                RLog.debug(TAG, "getFileCache file update->%s", filePath)
            }
        }
        return null
    }

    /**
     * A missing key, no preferences or a parse failure all give an empty mutable list, so the lazy
     * list is never null.
     */
    private fun getCacheCommonBundles(): MutableList<BundleConfig> = try {
        sharedPreferences?.let { sp ->
            sp.getString(COMMON_BUNDLES_KEY, null)?.let { json ->
                gson.fromJson<List<BundleConfig>>(
                    json,
                    object : TypeToken<List<BundleConfig>>() {}.type
                )
            }?.toMutableList()
        }
    } catch (e: Throwable) {
        RLog.error(TAG, "getCacheCommonBundles error", e)
        null
    } ?: mutableListOf()


    // 删除远程已不存在的biz bundle
    private suspend fun deleteDiscardBizBundle(remoteBundle: List<BizBundle>?, sp: SharedPreferences) {
        // An empty or null remote list counts as no information and deletes nothing. Without this
        // guard, every local biz id would become a deletion candidate.
        if (remoteBundle.isNullOrEmpty()) {
            RLog.debug(TAG, "deleteDiscardBizBundle fail empty list!")
            return
        }
        val bizConfigs = sp.all.filterKeys { it.startsWith(BIZ_BUNDLE_CONFIG_PREFIX) }
        val remoteBundleIds = remoteBundle.map { it.id }
        val allLocalBizIds = mutableListOf<Int>()
        val diffLocalBizIds = mutableListOf<Int>()
        for (key in bizConfigs.keys) {
            // The id is the key text after "bbc_". Keys whose suffix is not an integer are logged
            // and left out of both lists.
            val id = key.substring(BIZ_BUNDLE_CONFIG_PREFIX.length)
            try {
                val intId = id.toInt()
                allLocalBizIds.add(intId)
                if (!remoteBundleIds.contains(intId)) {
                    diffLocalBizIds.add(intId)
                }
            } catch (e: NumberFormatException) {
                RLog.debug(TAG, "parse biz id fail!")
            }
        }
        RLog.debug(
            TAG,
            "remote: $remoteBundleIds, local: $allLocalBizIds, diff: $diffLocalBizIds"
        )
        if (diffLocalBizIds.isEmpty()) {
            RLog.debug(TAG, "analyzing finish! no suspected biz bundle was found.")
            return
        }
        // 删除移除的biz bundle
        val list = YYRnHttpService.checkBundleStatus(diffLocalBizIds).takeIf { it.isNotEmpty() }
        // Only ids that the server's status check returns are deleted, not every local id missing
        // from the remote list. Ids still held by YYRnBundleRecorder are kept. Each id goes
        // through toInt(), and a NumberFormatException only skips that id.
        list?.forEach { id ->
            try {
                // 已被记录的bundle不删除
                if (!YYRnBundleRecorder.containsBundleId(id.toInt())) {
                    RLog.debug(TAG, "deleteBizBundle id $id")
                    deleteBizBundle(id.toInt())
                } else {
                    RLog.warn(TAG, "deleteBizBundle fail id $id")
                }
            } catch (e: NumberFormatException) {
                RLog.debug(TAG, "deleteBizBundle fail err: ${e.message}")
            }
        }
    }

    /**
     * The candidate versions are the union of remote and locally cached common versions. The
     * protected versions are the union of the commonVersion values of remote and local biz
     * bundles. Candidates that are not protected are deleted. For example, common {A,B,C} with biz
     * dependencies {A,C} deletes B unless B is recorded.
     */
    private fun deleteDiscardCommonBundle(remoteBundle: BundleListData, sp: SharedPreferences) {
        val remoteCommonBundles = remoteBundle.commonBundles
        // 至少有一个common bundle
        if (remoteCommonBundles.isNullOrEmpty()) {
            RLog.debug(TAG, "deleteDiscardCommonBundle fail empty list!")
            return
        }
        val remoteCommonBundleVersions = remoteCommonBundles.map {
            it.version
        }.toMutableList()

        val localCommonVersions = getCacheCommonBundles().map {
            it.bundleVersion
        }

        remoteCommonBundleVersions.addAll(localCommonVersions)

        val allCommonVer = remoteCommonBundleVersions.distinct()
        // 删除没有归属的common bundle
        var hasEmpty = false
        val bizBundles = remoteBundle.bizBundles?.map {
            it.commonVersion
        }?.distinct()?.toMutableList() ?: mutableListOf()
        // This reads the biz configs after deleteDiscardBizBundle has committed its removals, so
        // the common versions of deleted biz bundles no longer protect anything.
        val localBiz = getCacheBizBundles(sp)
        val localCommonVer = localBiz.map {
            if (it.commonVersion.isNullOrEmpty()) {
                hasEmpty = true
            }
            it.commonVersion
        }
        bizBundles.addAll(localCommonVer)
        // If any local biz bundle has an empty common version, its dependency is unknown, so the
        // whole pass stops rather than risk deleting a common bundle it needs.
        if(hasEmpty) {
            RLog.debug(TAG, "empty common version return!")
            return
        }
        val allDepCommonVer = bizBundles.distinct()
        val unuseCommonVer = allCommonVer.filter {
            !allDepCommonVer.contains(it)
        }
        // 遗弃的common ver
        RLog.debug(TAG, "allCommonVer: $allCommonVer, allDepCommonVer: $allDepCommonVer, unusedCommonVer: $unuseCommonVer")
        unuseCommonVer.takeIf {
            it.isNotEmpty()
        }?.forEach {
            // The lookup is by version only in the in-memory list. A version known only from the
            // remote list has no local config, so nothing is deleted for it.
            val bc = findBundleConfig(it)
            bc?.also {
                if (!YYRnBundleRecorder.containsBundle(bc.id, bc.bundleVersion)) {
                    RLog.debug(
                        TAG,
                        "delete unused common bundle id: ${it.id}, version: ${it.bundleVersion}"
                    )
                    deleteCommonBundle(bc)
                } else {
                    RLog.warn(
                        TAG,
                        "delete unused common bundle fail: ${it.id}, version: ${it.bundleVersion}"
                    )
                }
            }

        }
    }

    suspend fun clearUnUseBundles(data: BundleListData) {
        val sp = sharedPreferences ?: return
        val now = System.currentTimeMillis()
        val lastEndTime = sp.getLong(BUNDLE_DELETE_TIME_KEY, 0)
        // 15天内不重复清理
        if (now > lastEndTime && now - lastEndTime < 15 * 24 * 3600 * 1000L) {
            RLog.verbose(TAG, "skip deleteUnUsedBizBundle")
            return
        }
        // The timestamp is saved before cleanup starts, so a failed or interrupted cleanup is not
        // retried until the window has passed.
        sp.edit().putLong(BUNDLE_DELETE_TIME_KEY, now).apply()
        clearUnUseBundlesInBackground()
        deleteDiscardBundles(data)
    }

    suspend fun clearUnUseBundlesInBackground() {
        val sp = sharedPreferences ?: return
        // The biz pruning runs on the IO dispatcher, and the call suspends until the async job
        // finishes.
        withContext(Dispatchers.IO) {
            listOf(
                async { clearUnUseBizBundles(sp) },
            ).awaitAll()
            RLog.debug(TAG, "clearUnUseBundles success")
        }
    }

    suspend fun deleteDiscardBundles(data: BundleListData) {
        val sp = sharedPreferences ?: return
        // Biz bundles are removed first, so the common pass computes dependencies from the biz
        // configs that remain.
        deleteDiscardBizBundle(data.bizBundles, sp)
        deleteDiscardCommonBundle(data, sp)
        RLog.debug(TAG, "deleteDiscardBundles done!")
    }

    // server bundle info cache
    fun saveCommonServerList(config: List<CommonBundle>) {
        sharedPreferences?.apply {
            edit().putString(COMMON_SERVER_LIST_KEY, gson.toJson(config)).commit()
        }
    }

    /**
     * Returns an empty string when nothing is stored or the preferences are unavailable.
     */
    fun getLocalBundleRecordMd5() = sharedPreferences?.getString(LOCAL_BUNDLE_RECORD_MD5_KEY, "") ?: ""

    fun saveLocalBundleRecordMd5(md5: String?) {
        if(md5 == null) {
            return
        }
        sharedPreferences?.apply {
            edit().putString(LOCAL_BUNDLE_RECORD_MD5_KEY, md5).apply()
        }
    }

    private fun getFileMd5(filePath: String) = synchronized(md5Cache) {
        md5Cache.getOrPut(filePath) {
            (try {
                if (filePath.startsWith("assets://")) {
                    YYReactInstanceManager.application?.assets?.open(filePath.removePrefix("assets://"))
                        ?.let {
                            val md5 = MD5Utils.getStreamMd5(it)
                            it.close()
                            md5
                        }
                } else {
                    MD5Utils.getFileMd5(filePath)
                }
            } catch (e: Throwable) {
                null
            }) ?: UUID.randomUUID().toString()
        }
    }

    fun commitBundleConfig(config: BundleConfig) {
        saveBundleConfig(config)?.commit()
    }

    /**
     * The editor is returned uncommitted so callers can add more keys before committing. The key
     * prefix is chosen by config.isBiz.
     */
    private fun saveBundleConfig(config: BundleConfig): SharedPreferences.Editor? {
        val sp = sharedPreferences ?: return null
        val json = gson.toJson(config)
        RLog.debug(TAG, "saveBundleConfig str: $json")
        return if (config.isBiz) {
            sp.edit().putString(BIZ_BUNDLE_CONFIG_PREFIX + config.id, json)
        } else {
            sp.edit().putString(BUNDLE_CONFIG_PREFIX + config.id, json)
        }
    }

    /**
     * The in-memory list changes right away, but the JSON reaches disk only when the caller
     * commits the returned editor. If the preferences are null, only memory changes.
     */
    private fun saveCommonConfig(config: BundleConfig): SharedPreferences.Editor? = synchronized(commonBundles) {
        commonBundles.add(config)
        RLog.debug(TAG, "saveCommonConfig", config.bundleVersion)
        sharedPreferences?.run {
            edit().putString(COMMON_BUNDLES_KEY, gson.toJson(commonBundles))
        }
    }


    private fun deleteCommonBundle(bc: BundleConfig) {
        // The version directory is deleted first. Then, under the lock, the config is removed from
        // the list and the list JSON is rewritten with a synchronous commit.
        YYRnBundleFileUtil.getBundleVersionDir(bc.id, bc.bundleVersion, false)?.deleteRecursively()
        synchronized(commonBundles) {
            commonBundles.remove(bc)
            saveCommonBundles()
        }
    }

    // 只保存通用bundle
    private fun saveCommonBundles() {
        sharedPreferences?.apply {
            edit().putString(COMMON_BUNDLES_KEY, gson.toJson(commonBundles)).commit()
        }
    }

    private fun deleteBizBundle(id: Int) {
        // The whole biz bundle directory is deleted, then its time key and config key are removed
        // in one commit.
        YYRnBundleFileUtil.getBundleDir(id, true)?.deleteRecursively()
        sharedPreferences?.run {
            edit().remove(BIZ_BUNDLE_TIME_PREFIX + id)
                .remove(BIZ_BUNDLE_CONFIG_PREFIX + id).commit()
        }
    }

    /**
     * Every "bbc_" key is read. Non-string values and configs that fail isValid() are skipped, and
     * any thrown error gives an empty list.
     */
    private fun getCacheBizBundles(sp: SharedPreferences): List<BundleConfig> = try {
        val localBundleConfigMap = sp.all.filterKeys {
            it.startsWith(BIZ_BUNDLE_CONFIG_PREFIX)
        }
        localBundleConfigMap.values.mapNotNull {
            when (it) {
                is String -> {
                    val config = gson.fromJson(it, BundleConfig::class.java)
                    config?.takeIf { it.isValid() }
                }
                else -> {
                    null
                }
            }
        }
    } catch (e: Throwable) {
        RLog.error(TAG, "getCacheBizBundles error", e)
        null
    } ?: mutableListOf()

    // 只保留最新的biz bundle
    private fun clearUnUseBizBundles(sp: SharedPreferences) {
        // For each valid biz config, version subdirectories strictly older than the current
        // bundleVersion are deleted. Directories ending in "diff" and newer versions are kept. For
        // example, 1.0.0, 1.1.0 and 1.2.0 with current 1.2.0 loses 1.0.0 and 1.1.0. Nothing is
        // deleted for an id YYRnBundleRecorder holds.
        val localBundleConfigMap = sp.all?.filterKeys {
            it.startsWith(BIZ_BUNDLE_CONFIG_PREFIX)
        }
        localBundleConfigMap?.values?.forEach {
            if (it is String) {
                try {
                    gson.fromJson(it, BundleConfig::class.java)?.takeIf {
                        it.isValid()
                    }?.apply {
                        YYRnBundleFileUtil.getBundleDir(id, true)?.listFiles()
                            ?.forEach {
                                if (it.isDirectory && !it.isDiffFile()
                                    && it.name != bundleVersion
                                    && BundleVersion(it.name) < BundleVersion(bundleVersion)
                                ) {
                                    if (!YYRnBundleRecorder.containsBundleId(id)) {
                                        RLog.info(
                                            TAG,
                                            "delete unUsed bizBundle->version:%s",
                                            it.name
                                        )
                                        it.deleteRecursively()
                                    }
                                }
                            }
                    }
                } catch (e: Throwable) {
                    RLog.error(TAG, "clearUnUseBundles parseError->", e)
                }
            }
        }
    }

    private fun deleteUnUsedCommonBundle() {
        // Stored common versions are grouped by id. Each directory name that matches is removed
        // from its group, so duplicates count once. Names with no match are only logged, and no
        // files are deleted.
        val useBundleVersionMap = mutableMapOf<Int, MutableList<String>>()
        commonBundles.forEach {
            useBundleVersionMap.getOrPut(it.id) {
                mutableListOf()
            }.add(it.bundleVersion)
        }
        useBundleVersionMap.entries.forEach {
            YYRnBundleFileUtil.getBundleDir(it.key)?.listFiles()?.forEach { bf ->
                if (!it.value.remove(bf.name)) {
                    RLog.verbose(
                        TAG,
                        "deleteUnUsedCommonBundle->id:%d, version:%s",
                        it.key,
                        bf.name
                    )
                }
            }
        }
    }

    fun saveBizBundleTime(id: Int) {
        val sp = sharedPreferences ?: return
        // Stores the current time in milliseconds under the biz id, written asynchronously with
        // apply().
        sp.edit().putLong(BIZ_BUNDLE_TIME_PREFIX + id, System.currentTimeMillis()).apply()
    }

    /**
     * Returns an empty string when no built-in version was saved for the id.
     */
    fun getBuiltinBundleVersion(bundleId: Int): String? = sharedPreferences?.getString(BUILTIN_ID_VERSION_PREFIX + bundleId, "") ?: ""

    fun saveBuiltinBundleVersion(bundleId: Int, bundleVersion: String) {
        sharedPreferences?.run {
            edit()?.putString(BUILTIN_ID_VERSION_PREFIX + bundleId, bundleVersion)?.commit()
        }
    }

    fun getBizBundlesByCommonVersion(version: String): List<BundleConfig> {
        return sharedPreferences?.let {
            val list = getCacheBizBundles(it)
            // Matching is exact string equality on commonVersion, across all valid cached biz
            // configs.
            list.filterTo(mutableListOf()) {
                it.commonVersion == version
            }
        } ?: emptyList()
    }

    /**
     * True for names ending in "diff". A null file gives false.
     */
    private fun File?.isDiffFile() = this?.name?.endsWith("diff") ?: false



}
