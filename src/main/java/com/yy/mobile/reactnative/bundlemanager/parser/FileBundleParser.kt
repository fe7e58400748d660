package com.yy.mobile.reactnative.bundlemanager.parser

import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.bundlemanager.BundleVersion
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleCache
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleFileUtil
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleParser
import com.yy.mobile.reactnative.manager.RnCoreVersionChecker
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.request.data.PackAlgorithm
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.mobile.reactnative.utils.RLog
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 文件类型的bundleparser
 */
internal class FileBundleParser:IBundleParser<FileBundleParser.FileBundleInfo?> {
    private val logTag = "YYRnFileBundleParser"
    /**
     * Holds what a parse needs. packAlgorithm picks the unpacker and defaults to Zip. bundleId and
     * bizName are passed to the unpacker, and bizName also serves as the session id for stage
     * reports. For biz bundles, commonInfo supplies the common bundle version.
     */
    internal data class FileBundleInfo(val bundlePath:String?, private val commonInfo:BundleConfig? = null) {
        var packAlgorithm: PackAlgorithm = PackAlgorithm.Zip
        var bundleId:Int? = null
        var bizName:String? = null
        val filePath:String?
            get() = bundlePath

        val commonBundleConfig:BundleConfig?
            get() = commonInfo
    }

    /**
     * Serialises the md5 check and the copy into a version directory across calls on this
     * instance, so two parses of the same version cannot copy over each other.
     */
    private val lock = Any()

    private suspend fun parseBundle(fileBundle: FileBundleInfo?, isBizBundle:Boolean):BundleConfig? {
        fileBundle ?: return null

        val filePath = fileBundle.filePath ?: return null

        val unpacker = BundleUnpackProvider.getUnpack(fileBundle.packAlgorithm)
        // An empty path, or an algorithm with no registered unpacker, returns null before any IO
        // work is scheduled.
        if (filePath.isEmpty() || unpacker == null) return null

        return withContext(Dispatchers.IO) {
            RnCoreVersionChecker.checkAsync()
            // A cache hit for this path and biz flag is returned at once, with no unpacking.
            YYRnBundleCache.getFileBundleConfig(filePath, isBizBundle)?.also {
                RLog.info(logTag, "parseBundle useCache->filePath:%s, isBiz:%b", filePath, isBizBundle)
            } ?: let {
                val config = if (!filePath.startsWith("assets://")) {
                    parseBundleFile(File(filePath), fileBundle, isBizBundle)
                } else {
                    parseAssetsBundle(filePath.removePrefix("assets://"), fileBundle, isBizBundle)
                } ?: return@withContext null

                val commonInfo = fileBundle.commonBundleConfig
                // Only biz bundles record the common bundle's version, and only when a common
                // config was supplied.
                if (isBizBundle && commonInfo != null) {
                    config.commonVersion = commonInfo.bundleVersion
                }

                // The newly parsed config replaces the id's cached config only when its version is
                // higher. Otherwise only the path-to-config entry is stored, and the older cached
                // config stays in force.
                var cachedConfig = YYRnBundleCache.getCacheConfig(config.id, isBizBundle)
                val fileVersion = BundleVersion(config.bundleVersion)
                val cacheVersion = BundleVersion(cachedConfig?.bundleVersion)
                if (fileVersion > cacheVersion) {
                    //当前文件版本大于缓存版本,更新缓存
                    YYRnBundleCache.saveFileBundleCache(filePath, config)
                    RLog.info(logTag, "parseBundle file bundleVersion(%s) > cachedVersion(%s)",
                            config.bundleVersion, cachedConfig?.bundleVersion)
                    cachedConfig = config
                } else {
                    //文件版本小于等于缓存版本
                    //保持原有缓存
                    YYRnBundleCache.saveFileCache(filePath, config)
                    RLog.info(logTag, "parseBundle file bundleVersion(%s) <= cachedVersion(%s)",
                            config.bundleVersion, cachedConfig?.bundleVersion)
                }

                // The result is the winning cached config, which may differ from the config just
                // parsed from the file.
                cachedConfig
            }
        }
    }

    /**
     * Lookup order is a config matching specifyVersion, then the cache for this file path, then
     * parsing the file. A null or empty specifyVersion accepts whatever version is found.
     */
    suspend fun parseCommon(data:FileBundleInfo?, specifyVersion: String?):BundleConfig? {
        data ?: return null

        return withContext(Dispatchers.IO) {
            val filePath = data.filePath ?: return@withContext null
            val unpacker = BundleUnpackProvider.getUnpack(data.packAlgorithm)
            if (filePath.isEmpty() || unpacker == null) return@withContext null

            RnCoreVersionChecker.checkAsync()

            YYRnBundleCache.findBundleConfig(specifyVersion)?.also {
                RLog.info(logTag, "parseCommon useSpecifyVersion->filePath:%s, version:%s", filePath, specifyVersion)
            } ?: let {
                // A cached entry whose version differs from a non-empty specifyVersion ends the
                // call with null; the file is not re-parsed in that case.
                YYRnBundleCache.getFileCommonBundleConfig(filePath)?.let { cacheConfig ->
                    if (!specifyVersion.isNullOrEmpty() && cacheConfig.bundleVersion != specifyVersion) {
                        RLog.info(logTag, "parseCommon cache invalid->fileVersion:%s, specifyVersion:%s",
                                cacheConfig.bundleVersion, specifyVersion)
                        return@withContext null
                    }
                    RLog.info(logTag, "parseCommon useCache->%s", filePath)
                    return@withContext cacheConfig
                }

                // 从文件解析此版本
                val fileConfig = if (!filePath.startsWith("assets://")) {
                    parseBundleFile(File(filePath), data, false)
                } else {
                    // No biz flag is passed here, so the asset is treated as a non-biz bundle.
                    parseAssetsBundle(filePath.removePrefix("assets://"), data)
                } ?: return@withContext null

                // On a version mismatch the parsed config is discarded without being cached. For
                // example, specifyVersion "3.0" against a file at "2.9" gives null.
                if (!specifyVersion.isNullOrEmpty() && fileConfig.bundleVersion != specifyVersion) {
                    RLog.info(logTag, "parseCommon fail invalidVersion->fileVersion:%s, specifyVersion:%s",
                            fileConfig.bundleVersion, specifyVersion)
                    // 版本不符
                    null
                } else {
                    RLog.info(logTag, "parseCommon success->%s", filePath)
                    // Only configs that pass the version check are stored in the common cache.
                    YYRnBundleCache.saveFileCommonCache(filePath, fileConfig)
                    fileConfig
                }
            }
        }
    }

    override suspend fun parseCommon(data: FileBundleInfo?, sync: Boolean): BundleConfig? {
        // The sync flag is ignored, and a null specifyVersion means any file version is accepted.
        return this.parseCommon(data, null)
    }

    override suspend fun parseDefault(data: FileBundleInfo?, sync: Boolean): BundleConfig? {
        return this.parseBundle(data, false)
    }

    /**
     * Every biz variant below ignores retry, sync, forceUpdate and context, and behaves exactly
     * like parseBizSync.
     */
    override suspend fun parseBiz(data: FileBundleInfo?, retry: Int, sync: Boolean): BundleConfig? {
        return this.parseBundle(data, true)
    }

    override suspend fun parseBizSync(data: FileBundleInfo?, sync: Boolean): BundleConfig? {
        return this.parseBundle(data, true)
    }

    override suspend fun parseBizForced(
        data: FileBundleInfo?,
        sync: Boolean,
        forceUpdate: Boolean
    ): BundleConfig? {
        return this.parseBundle(data, true)
    }

    override suspend fun parseBizRetry(
        data: FileBundleInfo?,
        retry: Int,
        sync: Boolean,
        forceUpdate: Boolean
    ): BundleConfig? {
        return this.parseBundle(data, true)
    }

    override suspend fun parseBizContext(
            data: FileBundleInfo?,
            retry: Int,
            sync: Boolean,
            forceUpdate: Boolean,
            context: String
    ): BundleConfig? {
        return this.parseBundle(data, true)
    }

    /**
     * Copies the asset to a temp file in the root dir, unpacks it to a UUID directory, then parses
     * the result. It returns null if the application or root dir is not yet available.
     */
    private suspend fun parseAssetsBundle(fileName:String, data:FileBundleInfo?, isBizBundle:Boolean = false):BundleConfig? {
        RLog.info(logTag, "parseAssetsBundle $fileName")
        var os: FileOutputStream? = null
        var asIs: InputStream? = null
        var assetsFile: File? = null
        val context = YYReactInstanceManager.application
        if (null == context) {
            RLog.info(logTag, "parseAssetsBundle error, maybe not initialize")
            return null
        }
        val rootDir = YYRnBundleFileUtil.getRootDir() ?: let {
            RLog.info(logTag, "parseAssetsBundle error, not found rootDir, maybe not init")
            return null
        }
        try {
            // The temp name flattens the asset path and appends the current time in milliseconds,
            // so "rn/app.zip" becomes "rn_app.zip.<millis>". This keeps concurrent or repeated
            // copies from sharing a file.
            assetsFile = File(rootDir, fileName.replace("/", "_") + "." + System.currentTimeMillis())
            if (assetsFile.exists()) {
                assetsFile.delete()
            }
            assetsFile.parentFile?.mkdirs()
            assetsFile.createNewFile()
            os = FileOutputStream(assetsFile)
            asIs = context.resources.assets.open(fileName)
            asIs.copyTo(os)
            // Closing here flushes every byte to disk before the unpacker reads the file. The
            // second close in finally is then harmless.
            os.close()
            // A fresh UUID directory isolates this unpack from any other running at the same time.
            val dstDir = File(rootDir, UUID.randomUUID().toString())

            val packAlgo = data?.packAlgorithm
            val unZipSuc = BundleUnpacker.unpackBundle(assetsFile, dstDir, data?.bundleId, packAlgo, true, isBizBundle, data?.bizName ?: "")
            if (!unZipSuc) {
                RLog.warn(logTag, "parseAssetsBundle error, unZip fail")
                return null
            }
            // The temp copy is deleted after a successful unpack; on failure it is deleted in finally.
            assetsFile.delete()
            // isBiz is set only when parsing produced a config.
            return parseUnzippedBundle(dstDir, rootDir, isBizBundle, sessionId = data?.bizName ?: "").apply {
                this?.isBiz = isBizBundle
            }
        } catch (e: Throwable) {
            RLog.error(logTag, "parseAssetsBundle error", e)
        } finally {
            os?.close()
            asIs?.close()
            assetsFile?.delete()
        }

        return null
    }

    /**
     * deleteOnUnZip keeps its default here, so the source file on disk is left in place after
     * unpacking.
     */
    private suspend fun parseBundleFile(file:File, data: FileBundleInfo?, isBizBundle: Boolean = false):BundleConfig? {
        val rootDir = YYRnBundleFileUtil.getRootDir() ?: let {
            RLog.info(logTag, "parseAssetsBundle error, not found rootDir, maybe not init")
            return null
        }
        return unpackAndParse(file, rootDir, data, isBizBundle)?.also {
            it.isBiz = isBizBundle
        }
    }

    /**
     * Returns null when the source file is missing or unpacking fails. With deleteOnUnZip set, the
     * source is deleted only after a successful unpack.
     */
    private suspend fun unpackAndParse(file: File, rootDir:File, data: FileBundleInfo?, isBizBundle:Boolean = false, deleteOnUnZip:Boolean = false):BundleConfig? {
        RLog.info(logTag, "parseAssetsBundle $file")
        if (!file.exists()) {
            return null
        }
        try {
            val dstDir = File(rootDir, UUID.randomUUID().toString())

            val packAlgo = data?.packAlgorithm
            val unZipSuc = BundleUnpacker.unpackBundle(file, dstDir, data?.bundleId, packAlgo, true, isBizBundle, data?.bizName ?: "")
            if (!unZipSuc) {
                RLog.info(logTag, "parseAssetsBundle error, unZip fail")
                return null
            }
            if (deleteOnUnZip) {
                file.delete()
            }
            return parseUnzippedBundle(dstDir, rootDir, isBizBundle, sessionId = data?.bizName ?: "")
        } catch (e: Throwable) {
            RLog.error(logTag, "parseAssetsBundle error", e)
        }
        return null
    }

    /**
     * Expects unZipFile to be the temp unpack directory. It is deleted once its contents have been
     * copied or found unnecessary.
     */
    private suspend fun parseUnzippedBundle(unZipFile:File, rootDir:File, isBizBundle: Boolean = false, sessionId:String = ""):BundleConfig? {
        RLog.info(logTag, "parseBundle from assets ${unZipFile.absolutePath}")
        if (!unZipFile.exists()) {
            return null
        }
        try {
            val assetsVersion = BundleParserHelper.parseBundleConfig(unZipFile)
            // A missing config or a non-zero downloadErrorCode discards the unpacked directory and
            // yields null.
            if (null == assetsVersion || assetsVersion.downloadErrorCode != 0) {
                unZipFile.deleteRecursively()
                return null
            }

            BundleLoadStageManager.reportParseBundle(assetsVersion.id, assetsVersion.name, sessionId)
            // A null version dir makes the !! throw, which the catch below turns into a null
            // result.
            val bundleVersionDir = YYRnBundleFileUtil.resolveBundleVersionDir(rootDir, assetsVersion.id, assetsVersion.bundleVersion, isBizBundle)!!

            val bundleMd5 = assetsVersion.bundleMd5

            val assetsVersionMainBundleFile = File(bundleVersionDir, assetsVersion.bundleFileName)

            // If a config for this id and version already exists, it is committed and used as is,
            // and no files are copied from the unpacked directory.
            val cacheConfig = YYRnBundleParser.loadBundleConfig(assetsVersion.id, assetsVersion.bundleVersion)
            if (cacheConfig != null) {
                YYRnBundleCache.commitBundleConfig(cacheConfig)
            }
            val bundleConfig = if (cacheConfig == null) {
                val id = assetsVersion.id
                val name = assetsVersion.name
                synchronized(lock) {
                    val md5 = MD5Utils.getFileMd5(assetsVersionMainBundleFile)
                    // A copy happens when the version dir or main bundle file is missing, or when
                    // both md5s are non-empty and differ. If either md5 is null or empty, an
                    // existing file is kept without comparison. For example, file md5 "a1" against
                    // config md5 "b2" recopies, while file "a1" against an empty config md5 skips
                    // the copy.
                    if (!bundleVersionDir.exists() || !assetsVersionMainBundleFile.exists() || (!md5.isNullOrEmpty() && !bundleMd5.isNullOrEmpty() && md5 != bundleMd5)) {
                        // Overwrite is enabled, so stale files in the version dir are replaced.
                        unZipFile.copyRecursively(bundleVersionDir, true)

                        BundleLoadStageManager.reportCopyBundle(id, name, sessionId)
                    } else {
                        // 文件夹已存在md5也验证过了,忽略掉重复copy
                        RLog.info(logTag, "bundle file exist just ignore!($md5-$bundleMd5)")
                    }
                    assetsVersion
                }
            } else {
                RLog.warn(logTag, "bundle is downloading id: ${assetsVersion.id}, version: ${assetsVersion.bundleVersion}")
                cacheConfig
            }

            // Runs in both branches, so only the per-version copy remains after a successful
            // parse.
            unZipFile.deleteRecursively()


            // File paths are rebuilt against bundleVersionDir, so they point at the persistent
            // copy rather than the deleted temp directory. A result that fails isValid becomes
            // null.
            return BundleConfig(
                    bundleConfig.id,
                    bundleConfig.bundleVersion,
                    bundleConfig.name,
                    bundleConfig.buildNumber,
                    bundleConfig.components,
                    bundleConfig.bundleFileName,
                    File(bundleVersionDir, bundleConfig.backgroundBundleFileName).absolutePath,
                    File(bundleVersionDir, bundleConfig.bundleFileName)
            ).apply {
                this.bundlePath = this.bundleFile.absolutePath
                this.bundleMd5 = bundleConfig.bundleMd5
                this.bgBundleMd5 = bundleConfig.bgBundleMd5
            }.run { if (isValid()) this else null }
        } catch (e: Throwable) {
            RLog.error(logTag, "parseBundle from assets error", e)
        }
        return null
    }
}
