/*
 * Routes React Native bundle parsing to two lazily created parsers: one for bundle info sent by
 * the server, one for bundle files on local disk. Server-side parsing, update listeners and
 * active-request queries all go to serverBundleParser. Local paths are wrapped in FileBundleInfo,
 * given the pack algorithm, bundle id and session name, and passed to fileBundleParser.
 * parseBundles needs an order: the common package is parsed first, and its config is then given to
 * each biz package, which are all parsed concurrently on the IO dispatcher.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.bundlemanager.parser.BundleUnpacker
import com.yy.mobile.reactnative.bundlemanager.parser.BundleUpdateListener
import com.yy.mobile.reactnative.bundlemanager.parser.FileBundleParser
import com.yy.mobile.reactnative.bundlemanager.parser.FileBundleParser.FileBundleInfo
import com.yy.mobile.reactnative.bundlemanager.parser.ServerBundleParser
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.CommonBundle
import com.yy.mobile.reactnative.manager.request.data.PackAlgorithm
import com.yy.mobile.reactnative.manager.request.data.RnBundleInfo
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.mobile.reactnative.utils.RLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

object YYRnBundleParser {

    private const val TAG = "YYRnBundleParser"

    /**
     * Created on first access and shared by every server-side call here, so listeners added
     * through addBundleUpdateListener sit on the same instance that handles the parse and
     * active-request calls.
     */
    private val serverBundleParser: ServerBundleParser by lazy {
        ServerBundleParser()
    }

    private val fileBundleParser: FileBundleParser by lazy {
        FileBundleParser()
    }

    /**
     * 解析调试用的Bundle，目前只拼出下载文件的路径，始终返回null
     */
    suspend fun parseDebugBundle(bundleUrl: String): File? = withContext(Dispatchers.IO) {
        val rootDir = YYReactInstanceManager.getDebugRnDir()
        if (rootDir == null) {
            RLog.info(TAG, "parseDebugBundle error, not found rootDir, maybe not init")
            null
        } else {
            File(rootDir, "download" + File.separator + MD5Utils.getMD5String(bundleUrl))
            null
        }
    }

    fun addBundleUpdateListener(li: BundleUpdateListener) {
        serverBundleParser.addListener(li)
    }

    fun removeBundleUpdateListener(li: BundleUpdateListener) {
        serverBundleParser.removeListener(li)
    }

    /**
     * Suspends on serverBundleParser's active-request tracking for this id and version;
     * isBundleVersionValid asks the same tracking a yes/no question without suspending.
     */
    suspend fun loadBundleConfig(id: Int, version: String): BundleConfig? {
        return serverBundleParser.awaitActiveRequest(id, version)
    }

    fun isBundleVersionValid(id: Int, version: String): Boolean {
        return serverBundleParser.hasActiveRequest(id, version)
    }

    /**
     * parseBizBundle and parseBizBundleWithSession both call parseBizContext with false as the
     * fourth argument: the first lets the caller set retry and fixes sync to true, the second
     * fixes retry to 1 and lets the caller set sync.
     */
    suspend fun parseBizBundle(bundleInfo: BizBundle, retry: Int, context: String = ""): BundleConfig? {
        return serverBundleParser.parseBizContext(bundleInfo, retry, true, false, context)
    }

    suspend fun parseBizBundleSync(bundleInfo: BizBundle, retry: Int, sync: Boolean = true): BundleConfig? {
        return serverBundleParser.parseBiz(bundleInfo, retry, sync)
    }

    suspend fun parseBizBundleWithSession(bundleInfo: BizBundle, sync: Boolean = true, context: String = ""): BundleConfig? {
        return serverBundleParser.parseBizContext(bundleInfo, 1, sync, false, context)
    }

    suspend fun parseBizBundleAsync(bundleInfo: BizBundle, sync: Boolean = true): BundleConfig? {
        return serverBundleParser.parseBizSync(bundleInfo, sync)
    }

    suspend fun parseBizBundleForced(bundleInfo: BizBundle, sync: Boolean, forceUpdate: Boolean = true): BundleConfig? {
        return serverBundleParser.parseBizForced(bundleInfo, sync, forceUpdate)
    }

    /**
     * 解析本地的BizBundle包
     *
     * @param filePath 本地包的路径
     */
    suspend fun parseFileBundle(filePath: String, packAlgorithm: PackAlgorithm, bundleId: Int?, loadSession: String? = null): BundleConfig? {
        // apply fills in the algorithm, the id and the session name, stored as bizName, before
        // parseBizSync reads the info.
        return fileBundleParser.parseBizSync(FileBundleInfo(filePath).apply {
            this.packAlgorithm = packAlgorithm
            this.bundleId = bundleId
            this.bizName = loadSession
        })
    }

    /**
     * 解析本地的BizBundle包
     * @param filePath 本地Biz包的路径
     * @param bundleId 可空参数
     */
    suspend fun parseBizFile(filePath: String, bundleId: Int?, loadSession: String? = null): BundleConfig? {
        // The pack algorithm is read from the file itself by BundleUnpacker.getPackAlgorithm; the
        // second argument is a fixed string for this call site.
        return parseFileBundle(filePath, BundleUnpacker.getPackAlgorithm(filePath, "YYRnBundleParser#YYRnBundleParser.parseBizBundle"), bundleId, loadSession)
    }


    suspend fun parseRnBundle(bundleInfo: RnBundleInfo): BundleConfig? {
        return serverBundleParser.parseDefault(bundleInfo)
    }

    suspend fun parseFile(filePath: String): BundleConfig? {
        return fileBundleParser.parseDefault(FileBundleInfo(filePath))
    }


    suspend fun parseBundles(commonPath: String, packAlgorithm: PackAlgorithm, loadSession: String, bizList: Array<String>): Boolean {
        // Runs to completion before any biz parse starts, and its result, even if null, goes into
        // every biz FileBundleInfo.
        val preBundleConfig = parseCommonFile(commonPath, null, packAlgorithm, loadSession)
        // One async per path on Dispatchers.IO, and awaitAll waits for all of them; a biz that
        // fails to parse shows up as a null entry.
        val successArray = withContext(Dispatchers.IO) {
            bizList.map {
                async {
                    fileBundleParser.parseBizSync(FileBundleInfo(it, preBundleConfig).apply {
                        this.bizName = loadSession
                    })
                }
            }.awaitAll()
        }
        // True only if the common package and every biz package parsed: with a good common package
        // and three biz paths, one null result gives false; an empty bizList gives true, because
        // all() on an empty list is true.
        return preBundleConfig != null && successArray.all { it != null }
    }

    /**
     * 解析服务端下发的Common包
     */
    suspend fun parseCommonBundle(bundleInfo: CommonBundle, sync: Boolean = true): BundleConfig? {
        return serverBundleParser.parseCommon(bundleInfo, sync)
    }

    /**
     * 解析本地的Common包
     */
    suspend fun parseCommonFile(filePath: String, specifyVersion: String?, packAlgorithm: PackAlgorithm = PackAlgorithm.Zip, loadSession: String? = null): BundleConfig? {
        // The algorithm defaults to Zip when the caller does not give one; specifyVersion goes to
        // parseCommon beside the info, not inside it.
        return fileBundleParser.parseCommon(FileBundleInfo(filePath).apply {
            this.packAlgorithm = packAlgorithm
            this.bizName = loadSession
        }, specifyVersion)
    }

    /**
     * 解析本地的Common包
     * @param loadSession 可空参数
     */
    suspend fun parseCommon(filePath: String, specifyVersion: String?, loadSession: String? = null): BundleConfig? {
        // Detects the algorithm from the file, in the same way as parseBizFile, instead of taking
        // the Zip default.
        return parseCommonFile(filePath, specifyVersion, BundleUnpacker.getPackAlgorithm(filePath, "YYRnBundleParser#YYRnBundleParser.parseCommon"), loadSession)
    }

}
