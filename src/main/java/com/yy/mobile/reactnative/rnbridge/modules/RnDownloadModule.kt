/*
 * Exposes file downloading and cache lookups to JS as FileDownloader, and the same class is also
 * described as TurboFileDownloader. Each download request is checked for a URL and a cache root,
 * then its directory and file name are resolved through LocalCache. The request then goes, with
 * its promise, to a DownloadTaskManager tagged Normal or PreDownload, and only the PreDownload
 * group is paused, resumed and given a concurrency limit here. The cache and manager live in the
 * companion, so every module instance shares them. Cache lookups can fall back to the pre-download
 * list that updatePredownloadConfig stores in DLConfiguration.
 */
package com.yy.mobile.reactnative.rnbridge.modules

import android.text.TextUtils
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.mobile.reactnative.manager.RnQualityReporter
import com.yy.mobile.reactnative.rnbridge.modules.download.CoroutineDownloadEngine
import com.yy.mobile.reactnative.rnbridge.modules.download.DLConfiguration
import com.yy.mobile.reactnative.rnbridge.modules.download.DownloadTaskManager
import com.yy.mobile.reactnative.rnbridge.modules.download.LocalCache
import com.yy.mobile.reactnative.rnbridge.modules.download.PreDownloadCfg
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.newarch_reactNativeSdk.NativeFileDownloaderSpec
import org.json.JSONObject
import java.io.File

/**
 * RN文件下载
 */
@ReactModule(name = RnDownloadModule.NAME)
class RnDownloadModule(context: ReactApplicationContext) : NativeFileDownloaderSpec(context) {

    companion object {
        const val NAME = "FileDownloader"  // JS 调用名

        const val NAME_TURBO = "TurboFileDownloader"

        const val BIZ_PRE_DOWNLOAD = "PreDownload"

        private const val BIZ_NORMAL = "Normal"

        private const val TAG = "RnDownloadModule"

        /**
         * A single cache shared by all instances; the manager below is built on it, so lookups see
         * what downloads wrote.
         */
        private val localCache = LocalCache()

        private val downloadManager = DownloadTaskManager(localCache, CoroutineDownloadEngine())

        val moduleInfo: ReactModuleInfo by lazy {
            ReactModuleInfo(
                NAME,
                RnDownloadModule::class.java.name,
                false,
                false,
                false,
                false,
                true
            )
        }

        /**
         * Names the same class as moduleInfo and differs from it only in the registered name.
         */
        val turboModuleInfo: ReactModuleInfo by lazy {
            ReactModuleInfo(
                NAME_TURBO,
                RnDownloadModule::class.java.name,
                false,
                false,
                false,
                false,
                true
            )
        }
    }

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    override fun downloadUrl(
        url: String?,
        savePath: String?,
        rename: String?,
        needUnZip: Boolean,
        promise: Promise
    ) {
        RLog.info(TAG, "download->url:%s, savePath:%s, rename:%s, needUnZip:%s", url, savePath, rename, needUnZip)
        if (TextUtils.isEmpty(url)) {
            promise.reject("-1", "下载url不能为空")
            return
        }
        val rootCacheDir = localCache.getCacheRoot()
        if (rootCacheDir == null) {
            promise.reject("-1", "下载失败，可能YYReactInstanceManager未初始化")
            return
        }
        // Null savePath and rename become empty strings before LocalCache resolves them. The file
        // name depends on the url, the rename and whether unzipping is requested.
        val realSavePath = savePath ?: ""
        val realRename = rename ?: ""
        val saveDir = localCache.resolveSaveDir(realSavePath)
        val fileName = localCache.resolveFileName(realRename, url.orEmpty(), needUnZip)
        // Regular downloads get a fixed priority of 100 and the Normal tag, which keeps them
        // outside the PreDownload group used by pause, resume and setBizTaskLimit.
        downloadManager.downloadByParam(DownloadTaskManager.DownloadTaskParam(
            url = url.orEmpty(),
            dir = saveDir,
            name = fileName,
            promise = promise
        ).apply {
            this.needUnZip = needUnZip
            this.priority = 100
            this.bizType = BIZ_NORMAL
        })
    }

    /**
     * Returns a path only when url exactly equals a configured pre-download URL, LocalCache finds
     * a file under that config's subpath with no rename, and the file still exists. Every miss
     * returns an empty string, never null.
     */
    override fun getPreDownloadCache(url: String?): String? {
        RLog.info(TAG, "getPreDownloadCache $url")
        if (url == null) {
            return ""
        }
        var preDownloadCfg: PreDownloadCfg? = null
        var result: String? = null
        // The first config with an equal url wins; the list is whatever updatePredownloadConfig
        // last stored.
        for (cfg in DLConfiguration.preDownloadConfigs) {
            if(cfg.url == url){
                preDownloadCfg = cfg
                break
            }
        }
        if (preDownloadCfg == null) {
            return ""
        }
        result = localCache.downloadFile(url, preDownloadCfg.subpath, "")
        if(result == null){
            return ""
        }
        RLog.info(TAG, "getPreDownloadCache str: $result, cfg: $preDownloadCfg")

        // Only a file that exists on disk is reported and returned; its name and length go into
        // the report, and the fixed values are passed through unchanged.
        val file = File(result)
        if (file.exists()) {
            val params = mapOf(
                "key1" to url,
                "key2" to result,
                "key3" to file.name,
                "key4" to preDownloadCfg.needZip,
                "key5" to 3,
                "key6" to 1,
                "key7" to file.length(),
                "key8" to 3
            )
            RnQualityReporter.report("ct_predownload_statistics", params)
            return result
        }

        return ""
    }


    @ReactMethod
    override fun getDownloadCache(url: String?, savePath: String?, rename: String?): String? {
        RLog.info(TAG, "getDownloadCache $url, savePath: $savePath, rename: $rename")

        val cachePath = localCache.downloadFile(url, savePath, rename)
        if(cachePath.isNullOrEmpty() && savePath.isNullOrEmpty() && rename.isNullOrEmpty()){
           return getPreDownloadCache(url)
        }
        return cachePath
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
    }


    @ReactMethod
    override fun pausePreDownloadQueue() {
        RLog.info(TAG, "pausePreDownloadQueue")
        // Affects only tasks tagged PreDownload; Normal downloads are not named here.
        downloadManager.suspend(BIZ_PRE_DOWNLOAD)
    }

    @ReactMethod
    override fun preDownloadUrl(
        url: String?,
        savePath: String?,
        rename: String?,
        needUnZip: Boolean,
        extend: String?,
        promise: Promise
    ) {
        RLog.info(TAG, "preDownloadUrl->url:$url, savePath:$savePath, rename:$rename, needUnZip:$needUnZip, extend:$extend")

        if (TextUtils.isEmpty(url)) {
            promise.reject("-1", "下载url不能为空")
            return
        }
        if (localCache.getCacheRoot() == null) {
            promise.reject("-1", "下载失败，可能YYReactInstanceManager未初始化")
            return
        }

        // The isEmpty check above rules out null for url. Priority stays 0 and the address stays
        // url unless extend parses. A non-empty zipUrl replaces only the download address, while
        // the file name below is still derived from the original url. Malformed JSON is logged and
        // the defaults are kept.
        var priority = 0
        var downLoadUrl: String = url!!
        if (!extend.isNullOrEmpty()) {
            try {
                val json = JSONObject(extend)
                val zipUrl = json.optString("zipUrl")
                downLoadUrl = if (zipUrl.isNotEmpty()) zipUrl else url
                priority = json.optInt("priority")
            } catch (e: Throwable) {
                RLog.logThrowable(TAG, "parse extend err: ", e)
            }
        }

        val realSavePath = savePath ?: ""
        val realRename = rename ?: ""
        val saveDir = localCache.resolveSaveDir(realSavePath)
        val fileName = localCache.resolveFileName(realRename, url, needUnZip)
        downloadManager.downloadByParam(DownloadTaskManager.DownloadTaskParam(
            url = downLoadUrl,
            dir = saveDir,
            name = fileName,
            promise = promise
        ).apply {
            this.needUnZip = needUnZip
            // Pre-downloads take their priority from extend, 0 when absent, while regular
            // downloads always use 100.
            this.priority = priority
            this.bizType = BIZ_PRE_DOWNLOAD
        })
    }

    @ReactMethod
    override fun resumePreDownloadQueue() {
        RLog.info(TAG, "resumePreDownloadQueue")
        downloadManager.resume(BIZ_PRE_DOWNLOAD)
    }

    @ReactMethod
    override fun rootCacheDir(promise: Promise) {
        // Both this and rootCacheDirSync read the same root. This one rejects the promise when
        // there is none, while the sync variant returns an empty string.
        val cacheRootDir = localCache.getCacheRoot()
        if (cacheRootDir == null) {
            promise.reject("-1", "获取缓存目录失败，可能YYReactInstanceManager未初始化")
        } else {
            promise.resolve(cacheRootDir.absolutePath)
        }
    }

    @ReactMethod
    override fun rootCacheDirSync(): String {
        val cacheRootDir = localCache.getCacheRoot()
        if (cacheRootDir == null) {
            RLog.info("RnDownloadModule", "rootCacheDirSync 获取缓存目录失败，可能YYReactInstanceManager未初始化")
            return ""
        } else {
            return cacheRootDir.absolutePath
        }
    }

    override fun updateDownloadExtend(extend: String?) {
        // Any parse failure, including a null extend, is swallowed and leaves the current limit as
        // it is.
        try {
            val json = JSONObject(extend)
            // The limit is capped at 5 and applied only when positive, so 8 becomes 5, 3 stays 3,
            // and a missing key (-1) leaves the current limit unchanged. The key with a trailing space,
            // which this looked up before, is still read when the plain key is absent.
            val preMaxConcurrency = json.optInt("preDownloadMaxConcurrency", json.optInt("preDownloadMaxConcurrency ", -1))
            if (preMaxConcurrency > 0) {
                if (preMaxConcurrency > 5) {
                    downloadManager.setBizTaskLimit(BIZ_PRE_DOWNLOAD, 5)
                } else {
                    downloadManager.setBizTaskLimit(BIZ_PRE_DOWNLOAD, preMaxConcurrency)
                }
            }
        } catch (e: Throwable) {
            //do nothing
        }
    }

    override fun updatePredownloadConfig(data: String?) {
        RLog.info(TAG, "updatePreDownloadConfig data: $data")
        // A null payload leaves the stored list untouched. Otherwise the JSON array of
        // PreDownloadCfg objects replaces the whole list at once.
        data ?: return
        val cfgList = Gson().fromJson<List<PreDownloadCfg>>(data, object : TypeToken<List<PreDownloadCfg>>() {}.type)
        DLConfiguration.preDownloadConfigs = cfgList
    }
}
