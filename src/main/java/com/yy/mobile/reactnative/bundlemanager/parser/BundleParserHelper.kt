/*
 * Turns an unpacked React Native bundle directory into a BundleConfig, and builds a new bundle
 * version from an older one plus a downloaded diff package. parseBundleConfig reads the JSON
 * "config" file; every failure returns an empty config tagged with a numeric downloadErrorCode
 * instead of throwing. hookDiffParseBundle runs in a fixed order: download the diff, unpack it,
 * check that the old and new bundle file names match, and copy the old directory. It then
 * bspatch-applies the main and background bundles, copies the added and updated assets after MD5
 * checks, deletes the removed ones, swaps in the new config and re-parses it. Each failure step
 * wipes the half-built directories and returns a distinct integer code.
 */
package com.yy.mobile.reactnative.bundlemanager.parser

import android.text.TextUtils
import com.galrovia.rnbsdiff.BsDiffTool
import com.google.gson.Gson
import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.bundlemanager.BundleDiffConfig
import com.yy.mobile.reactnative.bundlemanager.DiffAssetsInfo
import com.yy.mobile.reactnative.bundlemanager.DiffItemAssetsInfo
import com.yy.mobile.reactnative.manager.request.YYRnHttpService
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.RnBundleInfo
import com.yy.mobile.reactnative.manager.trace.BundleLoadTrace
import com.yy.mobile.reactnative.utils.FileUtils
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.mobile.reactnative.utils.RLog
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Description: 负责Bundle解析工具方法
 */
class BundleParserHelper {

    /**
     * Every helper sits in the companion object, so callers use it without an instance, and none
     * of it keeps state between calls.
     */
    companion object {

        private const val logTag = "YYRn-BundleParserHelper"

        /**
         * Builds the failure result used throughout parseBundleConfig: id -1, empty strings, no
         * components and an empty-path bundle file. Callers then set downloadErrorCode to say
         * which check failed.
         */
        fun createEmptyConfig(): BundleConfig {
            return BundleConfig(
                id = -1, bundleVersion = "", name = "", buildNumber = "",
                components = ArrayList(), bundleFileName = "", backgroundBundleFile = "",
                bundleFile = File("")
            )
        }

        /**
         * Returns a non-null config on every path. It returns a real one only when "config"
         * parses, "id" is positive, "bd" names a file and that file exists inside unzipBundleDir.
         * Otherwise downloadErrorCode holds 103 to 107. For example, {"id":5,"bd":"index.bundle"}
         * with index.bundle present gives id 5, version "0.0.0", name "" and buildNumber "local".
         */
        fun parseBundleConfig(unzipBundleDir: File): BundleConfig? {
            RLog.debug(logTag, "parseBundleConfig start")

            val configFile = File(unzipBundleDir, "config")
            // Without a config file the directory cannot be interpreted at all, so this case gets
            // the earliest code, 103.
            if (configFile.exists() == false) {
                RLog.debug(logTag, "parseBundleConfig config not exists $configFile")
                return createEmptyConfig().apply {
                    this.downloadErrorCode = 103
                }
            }

            try {
                val configInfo = configFile.readText()
                val configJson = JSONObject(configInfo)
                // A missing "id" key falls back to 0, which the next check rejects in the same way
                // as a negative id.
                val bundleId = configJson.optInt("id", 0)
                // 基础配置校验：bundleId 必须大于 0
                if (bundleId <= 0) {
                    RLog.debug(logTag, "parseBundleConfig fail, invalid bundleId->$bundleId")
                    return createEmptyConfig().apply {
                        this.downloadErrorCode = 104
                    }
                }

                // optString returns an empty string for a missing key, so the isEmpty check covers
                // both an absent and a blank "bd" value.
                val bundleFileName = configJson.optString("bd")
                if (TextUtils.isEmpty(bundleFileName)) {
                    RLog.debug(logTag, "parseBundleConfig not found bundle field from: %s", configInfo)
                    return createEmptyConfig().apply {
                        this.downloadErrorCode = 105
                    }
                }

                // The background bundle is optional. Its name is read but never checked for
                // existence, unlike the main bundle below.
                val backgroundBundleFileName = configJson.optString("bbd")

                val bundleFile = File(unzipBundleDir, bundleFileName)
                val backgroundBundleFile = File(unzipBundleDir, backgroundBundleFileName)
                // Only the main bundle file must exist for the result to count as a success; a
                // missing main bundle yields code 106.
                if (bundleFile.exists()) {
                    RLog.debug(logTag, "parseBundleConfig found bundle %s", bundleFile.absolutePath)
                    return BundleConfig(
                        id = bundleId,
                        bundleVersion = configJson.optString("version", "0.0.0") ?: "0.0.0",
                        name = configJson.optString("name") ?: "",
                        buildNumber = configJson.optString("bnum", "local") ?: "local",
                        components = configJson.optJSONArray("cts").parseStringList(),
                        bundleFileName = bundleFileName,
                        backgroundBundleFile = backgroundBundleFile.absolutePath,
                        bundleFile = bundleFile
                    ).apply {
                        // These fields are set after construction because they are properties
                        // outside the BundleConfig constructor. The behh and bbehh hashes come
                        // back as empty strings when absent.
                        bundlePath = bundleFile.absolutePath
                        this.backgroundBundleFileName = backgroundBundleFileName
                        this.bundleMd5 = configJson.optString("behh")
                        this.bgBundleMd5 = configJson.optString("bbehh")
                    }
                } else {
                    RLog.debug(logTag, "parseBundleConfig bundle not exists %s", bundleFile.absolutePath)
                    return createEmptyConfig().apply {
                        this.downloadErrorCode = 106
                    }
                }
            } catch (th: Throwable) {
                RLog.error(logTag, "parseBundleFromConfig error", th)
                return createEmptyConfig().apply {
                    this.downloadErrorCode = 107
                }
            }
        }

        /**
         * Returns a pair of (config, code). (null, null) means the diff path does not apply: no
         * BizBundle, no diff info, or a bundle file name change. (null, n) with n in 1–10 names
         * the failing step. (config, 0) means success. bundleDir is deleted and rebuilt, and
         * oldBundleDir is only read.
         */
        suspend fun hookDiffParseBundle(
            bundleInfo: RnBundleInfo,
            bundleDir: File,
            bundleDiffDir: File?,
            diffParseInfo: Pair<File, BundleDiffConfig>? = null,
            downloadCallback: YYRnHttpService.IRnDownloadCallback? = null
        ): Pair<BundleConfig?, Int?> {
            val oldBundleDir = diffParseInfo?.first
            val diffConfig = diffParseInfo?.second
            // Diffing needs a BizBundle plus both the old version directory and its diff config.
            // Without them the caller gets (null, null) and can fall back to another path.
            if (bundleInfo !is BizBundle || diffConfig == null || oldBundleDir == null) {
                RLog.debug(logTag, "hookDiffParseBundle return")
                return null to null
            }

            // The suffix depends only on the URL ending. Anything not ending in ".tar.g" is saved
            // as ".zip", and the unpacker later picks its algorithm from this file name.
            var diffSuffix = if (diffConfig.diffPackageUrl?.endsWith(".tar.g") == true) {
                ".tar.g"
            } else {
                ".zip"
            }

            // Checked after the suffix but before any network work, so a missing diff directory
            // fails fast with code 10.
            if (bundleDiffDir == null) {
                RLog.debug(logTag, "created bundleDiffDir failed, (diff) ===>, bundleId: ${bundleInfo.id}, version: ${bundleInfo.version}")
                return null to 10
            }

            RLog.debug(logTag, "download bundle start (diff) ===>, bundleId: ${bundleInfo.id}, version: ${bundleInfo.version}, diffPackageUrl: ${diffConfig.diffPackageUrl}")
            val st = System.currentTimeMillis()
            // The local file name is the MD5 of the URL plus the suffix, so the same diff URL
            // always maps to the same file name in bundleDiffDir.
            val downloadRes = YYRnHttpService.download(diffConfig.diffPackageUrl, bundleDiffDir.absolutePath, MD5Utils.getMD5String(diffConfig.diffPackageUrl) + diffSuffix, false, downloadCallback)
            val costTime = System.currentTimeMillis() - st
            RLog.debug(logTag, "download bundle (diff) success, bundleId: ${bundleInfo.id}, cost: ${costTime}ms")

            // A download with no File in data returns code 7 before anything on disk is touched.
            val downloadDiffFile = downloadRes.data as File? ?: return null to 7
            val downloadDiffSize = FileUtils.getFileSizeKb(downloadDiffFile)
            RLog.info(logTag, "hookDiffParseBundle, downloadDiffBundle = ${downloadDiffFile.absolutePath}, findOldVersionFile =  ${oldBundleDir?.absolutePath}")
            RLog.debug(logTag, "hookDiffParseBundle, bundleId: ${bundleInfo.id}, bundleDiffDir = ${bundleDiffDir.absolutePath}")

            // The diff is unpacked into a subdirectory named after diffVersion. An empty or null
            // diffVersion leaves no target, so unZipDiffResult stays false and the method ends
            // with code 8.
            val unzipBizDiffDir = if (diffConfig.diffVersion.isNullOrEmpty().not()) File(bundleDiffDir, diffConfig.diffVersion!!) else null.apply {
                RLog.debug(logTag, "hookDiffParseBundle, bundleId: ${bundleInfo.id}, unzipBizDiffDir is null, diffVersion: ${diffConfig.diffVersion}")
            }
            RLog.info(logTag, "hookDiffParseBundle, bundleId: ${bundleInfo.id}, unzipBizDiffDir = ${unzipBizDiffDir?.absolutePath}")
            var unZipDiffResult = false
            if (unzipBizDiffDir != null) {
                unzipBizDiffDir.run {
                    // Clears the target first so that files left from an earlier attempt with the
                    // same diffVersion cannot mix into this unpack.
                    FileUtils.deleteFile(this)
                    var unZipDiffStart = System.currentTimeMillis()
                    unZipDiffResult = BundleUnpacker.unpackBundle(downloadDiffFile, this, bundleInfo.id, BundleUnpacker.getPackAlgorithm(downloadDiffFile.absolutePath), false, true, bundleInfo.loadSession, true)
                    val unZipDiffCost = System.currentTimeMillis() - unZipDiffStart
                    RLog.debug(logTag, "unZipDiffResult = $unZipDiffResult, bundleId: ${bundleInfo.id}, cost: $unZipDiffCost")
                }
            }
            // The downloaded archive is deleted whether unpacking succeeded or not; only the
            // unpacked directory is used from here on.
            downloadDiffFile.deleteRecursively()
            // Both the unpack result and the directory's existence must hold. Otherwise the else
            // branch removes whatever was unpacked and returns 8.
            if (unZipDiffResult && unzipBizDiffDir?.exists() == true) {
                // The "bd" and "bbd" names from the new and old configs act as file prefixes. A
                // diff only applies when they match, since the patch for a file named X is applied
                // to the old file named X.
                val bundlePrefixes = readBundlePrefixes(File(unzipBizDiffDir, "config"))
                val bundlePrefix = bundlePrefixes?.first
                val bgBundlePrefix = bundlePrefixes?.second
                val findVersionBundlePrefixes = readBundlePrefixes(File(oldBundleDir, "config"))
                val findVersionBundlePrefix = findVersionBundlePrefixes?.first
                val findVersionBgBundlePrefix = findVersionBundlePrefixes?.second
                RLog.info(logTag, "bundlePrefix: $bundlePrefix, findVersionBundlePrefix: $findVersionBundlePrefix, bgBundlePrefix: $bgBundlePrefix, findVersionBgBundlePrefix: $findVersionBgBundlePrefix")
                // The main name must be non-empty and equal on both sides. For example, new
                // "main.jsbundle" against old "index.bundle" returns (null, null) and leaves
                // bundleDir untouched.
                if (bundlePrefix.isNullOrEmpty() || bundlePrefix != findVersionBundlePrefix) {
                    FileUtils.deleteFile(unzipBizDiffDir)
                    RLog.debug(logTag, "diff failed bundle format change!!")
                    return null to null
                } else if ((bgBundlePrefix.isNullOrEmpty().not() || findVersionBgBundlePrefix.isNullOrEmpty().not()) && (bgBundlePrefix.isNullOrEmpty() || findVersionBgBundlePrefix.isNullOrEmpty() || bgBundlePrefix != findVersionBgBundlePrefix)) {
                    FileUtils.deleteFile(unzipBizDiffDir)
                    RLog.debug(logTag, "diff failed background bundle format change!!")
                    return null to null
                } else {
                    // bundleDir is emptied before the copy so that it ends up as an exact copy of
                    // the old version, with no files from an earlier build.
                    if (bundleDir.exists()) {
                        FileUtils.deleteFile(bundleDir)
                    }
                    var copyCostTime = System.currentTimeMillis()
                    val copyResult = FileUtils.copyDirectory(oldBundleDir, bundleDir)
                    copyCostTime = System.currentTimeMillis() - copyCostTime
                    RLog.debug(logTag, "hookDiffParseBundle, bundleId: ${bundleInfo.id}, copyResult = ${copyResult}, cost = ${copyCostTime}ms")
                    // From this point every failure deletes both bundleDir and the unpacked diff,
                    // so no partly patched bundle stays on disk.
                    if (copyResult.not()) {
                        FileUtils.deleteFile(bundleDir)
                        FileUtils.deleteFile(unzipBizDiffDir)
                        BundleLoadTrace.reportDiffCost(bundleInfo.id, diffConfig.diffVersion, findVersionBundlePrefix, copyCostTime, null, null, null, 1)
                        return null to 1
                    }

                    // diff_info.json lists the add, update and remove entries with the expected
                    // MD5s. Without it nothing can be verified, so the build stops with code 2.
                    val diffAssetsInfoFile = File(unzipBizDiffDir, "diff_info.json")
                    if (!diffAssetsInfoFile.exists()) {
                        FileUtils.deleteFile(bundleDir)
                        FileUtils.deleteFile(unzipBizDiffDir)
                        BundleLoadTrace.reportDiffCost(bundleInfo.id, diffConfig.diffVersion, findVersionBundlePrefix, copyCostTime, null, null, null, 2)
                        return null to 2
                    }

                    val diffAssetsInfoStr = diffAssetsInfoFile.readText()
                    // Null add, update or remove lists from Gson become empty lists below, so a
                    // diff with no entries just keeps the copied old files.
                    val diffAssetsInfo = Gson().fromJson<DiffAssetsInfo>(diffAssetsInfoStr, DiffAssetsInfo::class.java)
                    RLog.info(logTag, "hookDiffParseBundle, diffAssetsInfo = ${Gson().toJson(diffAssetsInfo)}")
                    val updaetAssetsFileList = diffAssetsInfo?.update ?: listOf()

                    // The main bundle is patched in place inside bundleDir, through a temporary
                    // "<prefix>-combine" file. Its expected MD5 is taken from the update list
                    // entry whose fileName equals the prefix.
                    val bundlePatchStartTime = System.currentTimeMillis()
                    // patch 主bundle
                    val patchBundleResult = patchBundle(bundleInfo, bundlePrefix, bundlePrefix + "-combine", bundleDir, unzipBizDiffDir, updaetAssetsFileList)
                    val bundlePatchCostTime = System.currentTimeMillis() - bundlePatchStartTime
                    // A failed patch, a missing output file or an MD5 mismatch all map to code 4.
                    if (patchBundleResult.not()) {
                        FileUtils.deleteFile(unzipBizDiffDir)
                        FileUtils.deleteFile(bundleDir)
                        BundleLoadTrace.reportDiffCost(bundleInfo.id, diffConfig.diffVersion, findVersionBundlePrefix, copyCostTime, null, downloadDiffSize, bundlePatchCostTime, 4)
                        return null to 4
                    }

                    //patch 背景bundle
                    var bgBundlePatchCostTime = 0L
                    // The background bundle is patched only when the new config names one; the
                    // prefix check above already made sure the old config names the same file.
                    if (!bgBundlePrefix.isNullOrEmpty()) {
                        val bgBundlePatchStartTime = System.currentTimeMillis()
                        // Reuses code 4 for the background bundle. The reported patch time adds
                        // the main and background durations.
                        val patchBundleResult = patchBundle(bundleInfo, bgBundlePrefix, bgBundlePrefix + "-combine", bundleDir, unzipBizDiffDir, updaetAssetsFileList)
                        bgBundlePatchCostTime = System.currentTimeMillis() - bgBundlePatchStartTime
                        if (patchBundleResult.not()) {
                            FileUtils.deleteFile(unzipBizDiffDir)
                            FileUtils.deleteFile(bundleDir)
                            BundleLoadTrace.reportDiffCost(bundleInfo.id, diffConfig.diffVersion, findVersionBundlePrefix, copyCostTime, null, downloadDiffSize, bundlePatchCostTime + bgBundlePatchCostTime, 4)
                            return null to 4
                        }
                    }

                    //复制所有新增和修改的assets资源到新的bundleDir目录
                    val combineBundleStartTime = System.currentTimeMillis()

                    // The two flags separate hash failures (code 3) from path or copy failures
                    // (code 5). Both loops stop at the first problem.
                    var updateFileMd5Error = false
                    var updateFileCopyError = false
                    //复制修改文件
                    for (updateFile in updaetAssetsFileList) {
                        // The main bundle, the background bundle and config are skipped because
                        // they are handled elsewhere. Only config's hash is checked here, against
                        // the unpacked copy, before it replaces the old one at the end.
                        if (updateFile?.fileName == bundlePrefix || updateFile?.fileName == bgBundlePrefix || updateFile?.fileName == "config") {
                            if (updateFile?.fileName == "config" && MD5Utils.getFileMd5(File(unzipBizDiffDir, "config")) != updateFile?.newMd5) {
                                RLog.warn(logTag, "config file md5 not valid")
                                updateFileMd5Error = true
                                break
                            }

                            continue
                        }

                        val fileName = updateFile?.fileName ?: ""
                        val srcFile = File(unzipBizDiffDir, fileName)
                        val fileMd5 = MD5Utils.getFileMd5(srcFile)
                        // Each updated asset must match its expected MD5 before it is copied. A
                        // null entry gives an empty name, which resolves to the diff directory
                        // itself.
                        if (fileMd5 != updateFile?.newMd5) {
                            RLog.warn(logTag, "update assets file md5 not valid, fileName = $fileName")
                            updateFileMd5Error = true
                            break
                        }


                        val destFile = File(bundleDir, fileName)
                        // Both ends must resolve strictly inside their base directories. A name
                        // like "../x" fails here and stops the copy with code 5.
                        if (!isInsideDir(unzipBizDiffDir, srcFile) || !isInsideDir(bundleDir, destFile)) {
                            RLog.warn(logTag, "update assets file path not valid, fileName = $fileName")
                            updateFileCopyError = true
                            break
                        }
                        RLog.info(logTag, "hookDiffParseBundle, bundleId: ${bundleInfo.id}, updateFile = $fileName, ${destFile.exists()}, srcFile = ${srcFile.absolutePath}, destFile = ${destFile.absolutePath}")
                        // The old file is removed first. A failed delete or a failed copy both end
                        // the loop with a copy error.
                        if ((destFile.exists() && FileUtils.deleteFile(destFile).not()) || !FileUtils.copyFile(srcFile, destFile)) {
                            updateFileCopyError = true
                            break
                        }
                    }

                    //复制新增文件
                    val addAssetsFileList = diffAssetsInfo?.add ?: listOf()
                    for (addFile in addAssetsFileList) {
                        // Additions are skipped entirely once the update loop has set either flag.
                        if (updateFileMd5Error || updateFileCopyError) {
                            break
                        }

                        val fileName = addFile?.fileName ?: ""
                        val srcFile = File(unzipBizDiffDir, fileName)
                        val fileMd5 = MD5Utils.getFileMd5(srcFile)
                        if (fileMd5 != addFile?.newMd5) {
                            RLog.warn(logTag, "add assets file md5 not valid, fileName = $fileName")
                            updateFileMd5Error = true
                            break
                        }

                        val destFile = File(bundleDir, fileName)
                        if (!isInsideDir(unzipBizDiffDir, srcFile) || !isInsideDir(bundleDir, destFile)) {
                            RLog.warn(logTag, "add assets file path not valid, fileName = $fileName")
                            updateFileCopyError = true
                            break
                        }

                        RLog.info(logTag, "hookDiffParseBundle, bundleId: ${bundleInfo.id}, addFile = $fileName, srcFile = ${srcFile.absolutePath}, destFile = ${destFile.absolutePath}")
                        // Unlike updates, nothing is deleted before the copy, because an added
                        // file is not expected to exist in the old version.
                        if (!FileUtils.copyFile(srcFile, destFile)) {
                            updateFileCopyError = true
                            break
                        }
                    }

                    // At most one flag can be set here, because each loop breaks on its first
                    // error and the add loop does not start after an update error. The same value
                    // goes to both the trace and the returned code.
                    if (updateFileMd5Error || updateFileCopyError) {
                        RLog.warn(logTag, "md5 check: $updateFileMd5Error, res copy: $updateFileCopyError")
                        FileUtils.deleteFile(unzipBizDiffDir)
                        FileUtils.deleteFile(bundleDir)
                        BundleLoadTrace.reportDiffCost(bundleInfo.id, diffConfig.diffVersion, findVersionBundlePrefix, copyCostTime, System.currentTimeMillis() - combineBundleStartTime, downloadDiffSize, bundlePatchCostTime + bgBundlePatchCostTime, if (updateFileMd5Error) 3 else 5)
                        return null to (if (updateFileMd5Error) 3 else 5)
                    }

                    //删除文件
                    val removeFileList = diffAssetsInfo?.remove ?: listOf()
                    // Removal never fails the build. Entries with no name or a path outside
                    // bundleDir are skipped, and files already gone are ignored.
                    for (removeFile in removeFileList) {
                        val fileName = removeFile?.fileName ?: continue
                        val destFile = File(bundleDir, fileName)
                        if (!isInsideDir(bundleDir, destFile)) {
                            RLog.warn(logTag, "remove assets file path not valid, fileName = $fileName")
                            continue
                        }

                        RLog.info(logTag, "hookDiffParseBundle, bundleId: ${bundleInfo.id}, removeFile = $fileName, ${destFile.exists()}, destFile = ${destFile.absolutePath}")
                        if (destFile.exists()) {
                            FileUtils.deleteFile(destFile)
                        }
                    }

                    //复制config文件
                    FileUtils.replaceFile(File(unzipBizDiffDir, "config"), File(bundleDir, "config"))

                    // The config file was moved into bundleDir on the previous step, so the
                    // unpacked diff directory is no longer needed.
                    FileUtils.deleteFile(unzipBizDiffDir)
                    val combineBundleCostTime = System.currentTimeMillis() - combineBundleStartTime
                    RLog.debug(logTag, "hookDiffParseBundle, bundleId: ${bundleInfo.id}, combine cost: ${combineBundleCostTime}ms")


                    val parseConfigStartTime = System.currentTimeMillis()
                    // The merged directory is parsed the same way as a full download.
                    // parseBundleConfig never returns null, so code 0 is returned even when the
                    // config carries a downloadErrorCode, and callers should check it.
                    val bundleConfig = parseBundleConfig(bundleDir)
                    BundleLoadTrace.reportDiffCost(bundleInfo.id, diffConfig.diffVersion, findVersionBundlePrefix, copyCostTime, combineBundleCostTime, downloadDiffSize, bundlePatchCostTime + bgBundlePatchCostTime, 0)
                    // The recorded size is the diff archive's size in KB as measured before it was
                    // deleted, not the size of the rebuilt bundle.
                    bundleConfig?.downFileSize = downloadDiffSize
                    RLog.debug(logTag, "hookDiffParseBundle, bundleId: ${bundleInfo.id}, Diff Bundle handle success")
                    return bundleConfig to 0
                }
            } else {
                RLog.debug(logTag, "unzip diff failed, bundleId: ${bundleInfo.id}, unzipBizDiffDir: ${unzipBizDiffDir?.exists()}")
                FileUtils.deleteFile(unzipBizDiffDir)
                return null to 8
            }
        }

        /**
         * Compares canonical paths, so ".." and symlinks are resolved before the check. With base
         * /a/b, the file /a/b/c passes, while /a/bc and /a/b itself fail because the prefix
         * checked is "/a/b/". Any error while resolving counts as outside.
         */
        private fun isInsideDir(baseDir: File, file: File): Boolean {
            return try {
                val basePath = baseDir.canonicalPath
                val filePath = file.canonicalPath
                filePath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Returns (bd, bbd) from a config file, with empty strings for absent keys, or null when
         * the file cannot be read or parsed. Callers then see null for both prefixes.
         */
        private fun readBundlePrefixes(configFile: File): Pair<String?, String?>? {
            try {
                val configStr = configFile.readText()
                val configJson = JSONObject(configStr)
                val bundlePrefix = configJson.optString("bd")
                val bgBundlePrefix = configJson.optString("bbd")

                return Pair(bundlePrefix, bgBundlePrefix)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Applies the patch file <prefix> from the unpacked diff to bundleDir/<prefix> and writes
         * bundleDir/<prefix>-combine. Once the output's MD5 matches the update entry, the output
         * replaces the original name. Returns false on a patch error code, a missing output or a
         * hash mismatch.
         */
        private fun patchBundle(bundleInfo: RnBundleInfo, bundlePrefix: String, bundlePatchedPrefix: String, bundleDir: File, unzipBizDiffDir: File, updateAssetsFileList: List<DiffItemAssetsInfo?>): Boolean {
            RLog.debug(logTag, "handlePatchBundle, bundleId: ${bundleInfo.id}, bundlePrefix: $bundlePrefix, bundleDir: ${bundleDir.absolutePath}, unzipBizDiffDir: ${unzipBizDiffDir.absolutePath}")
            val oldBundleFile = File(bundleDir, bundlePrefix)
            RLog.info(logTag, "hookDiffParseBundle, oldBundleFile = ${oldBundleFile.absolutePath}")
            val patchFile = File(unzipBizDiffDir, bundlePrefix)
            RLog.info(logTag, "hookDiffParseBundle, patchFile = ${patchFile.absolutePath}")
            val patchedBundleFile = File(bundleDir, bundlePatchedPrefix)
            // A leftover output file from an earlier run is removed, so the existence check below
            // only sees what this patch produced.
            if (patchedBundleFile.exists()) {
                FileUtils.deleteFile(patchedBundleFile)
            }
            val patchStartTime = System.currentTimeMillis()
            try {
                // When either input is missing, no patch runs and only a warning is logged. The
                // method then returns false, because no output file exists.
                if (oldBundleFile.exists() && patchFile.exists()) {
                    val ret = BsDiffTool.patch(oldBundleFile.absolutePath, patchFile.absolutePath, patchedBundleFile.absolutePath)
                    RLog.debug(logTag, "patch $bundlePrefix, bundleId: ${bundleInfo.id}, file result = $ret !!")
                    // Only a zero result from BsDiffTool.patch is treated as success; any other
                    // value stops here.
                    if (ret != 0) {
                        return false
                    }
                } else {
                    RLog.warn(logTag, "patch file no exists !!")
                }
            } catch (e: Exception) {
                RLog.error(logTag, "hookDiffParseBundle, Bs patchFast error: ", e)
            } catch (e: OutOfMemoryError) {
                RLog.error(logTag, "hookDiffParseBundle, Bs patchFast oom: ", e)
            }

            val patchCostTime = System.currentTimeMillis() - patchStartTime
            RLog.debug(logTag, "handlePatchBundle, diff $bundlePrefix patch finish, cost: ${patchCostTime}ms")

            if (patchedBundleFile.exists() == false) {
                RLog.debug(logTag, "handlePatchBundle failed file not exist")
                return false
            }

            var bundleMd5Error = false
            val newBundleMd5 = MD5Utils.getFileMd5(patchedBundleFile)
            // The expected hash is the update entry for this prefix. If there is no such entry,
            // the expected hash is null.
            val patchBundleFileTemplate = updateAssetsFileList.find { it?.fileName == bundlePrefix }
            bundleMd5Error = newBundleMd5 != patchBundleFileTemplate?.newMd5
            RLog.debug(logTag, "hookDiffParseBundle, bundleId: ${bundleInfo.id}, diff patch finish, newMd5: $newBundleMd5, configMd5: ${patchBundleFileTemplate?.newMd5}, md5CompareError: $bundleMd5Error")

            if (bundleMd5Error) {
                return false
            }

            // The original is deleted before the rename so the patched file can take its name.
            // Only an exception counts as a failure here; the rename's return value is not
            // checked.
            try {
                FileUtils.deleteFile(oldBundleFile)
                patchedBundleFile.renameTo(File(bundleDir, bundlePrefix))
            } catch (e: Exception) {
                RLog.info(logTag, "rename Exception")
                return false
            }

            RLog.debug(logTag, "handlePatchBundle success, bundlePrefix = $bundlePrefix")
            return true
        }

        /**
         * Returns the "behh" value from bundleDir/config. It returns an empty string when the file
         * is missing, the key is absent or parsing fails, so callers cannot tell these cases
         * apart. The id is read only for the log line.
         */
        fun getBundleConfigHash(bundleDir: File): String {
            val configFile = File(bundleDir, "config")
            if (!configFile.exists()) {
                RLog.debug(logTag, "getBundleConfigHash fail config not exists $configFile")
                return ""
            }

            return try {
                val configInfo = configFile.readText()
                val configJson = JSONObject(configInfo)
                val bundleId = configJson.optInt("id", 0)
                val behh = configJson.optString("behh")
                RLog.debug(logTag, "getBundleConfigHash bundleId: $bundleId hash: $behh")
                behh
            } catch (th: Throwable) {
                RLog.error(logTag, "getBundleConfigHash error", th)
                ""
            }
        }

        /**
         * Works like getBundleConfigHash but reads "bbehh", the background bundle's hash, with the
         * same empty-string result on every failure.
         */
        fun getBackgroundBundleConfigHash(bundleDir: File): String {
            val configFile = File(bundleDir, "config")
            if (!configFile.exists()) {
                RLog.debug(logTag, "getBackgroundBundleConfigHash fail config not exists $configFile")
                return ""
            }

            return try {
                val configInfo = configFile.readText()
                val configJson = JSONObject(configInfo)
                val bundleId = configJson.optInt("id", 0)
                val bbehh = configJson.optString("bbehh")
                RLog.debug(logTag, "getBundleConfigHash bundleId: $bundleId hash: $bbehh")
                bbehh
            } catch (th: Throwable) {
                RLog.error(logTag, "getBackgroundBundleConfigHash error", th)
                ""
            }
        }

    }

}

/**
 * Turns a possibly null JSON array into a list of strings. A null array gives an empty list, and
 * elements for which optString returns null are dropped instead of added.
 */
private fun JSONArray?.parseStringList(): List<String> {
    this ?: return emptyList()
    val list = mutableListOf<String>()
    for (i in 0 until length()) {
        optString(i, null)?.let(list::add)
    }
    return list
}
