/*
 * Resolves an effect's virtual-background resource files to a list of VirBgResFile, one per file
 * whose name starts with "background". loadMultipleVirBgResFile first looks for a finished
 * extraction on disk. If there is none, it downloads the zip through IFileDownloadProvider, checks
 * it against the expected md5, unzips it, deletes the zip and scans the result directory again. A
 * directory counts as ready only when it holds at least one background file and the zip is gone. A
 * leftover zip is read as an unfinished extraction. When both the cache and the download fail, the
 * effect's directories are wiped so the next call starts again.
 */
package tv.athena.live.beauty.utils

import android.text.TextUtils
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.core.api.IDownLoadCallback
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.api.bean.BeautyDownLoadInfo
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.effect.buildEffectZipName
import tv.athena.live.beauty.core.effect.getEffectDir
import tv.athena.live.beauty.core.effect.getEffectFilePath
import tv.athena.live.beauty.core.effect.getEffectZipPathByType
import tv.athena.live.beauty.core.effect.getLegacyEffectDir
import tv.athena.live.beauty.core.tempdata.VirBgResFile

/**
 * @description 资源文件工具类
 */
object VirBgResFileUtils {
    private const val TAG = "VirBgResFileUtils"

    /**
     * Returns the first entry of the list from loadMultipleVirBgResFile, or null when that list is
     * null. Which file comes first follows the order of File.listFiles in parseResFile, and Java
     * does not guarantee that order.
     */
    suspend fun loadVirBgResFile(
        effectCacheType: EffectCacheType,
        effectId: String,
        name: String,
        url: String,
        md5: String,
        fileDownloadProvider: IFileDownloadProvider
    ): VirBgResFile? {
        val virBgResFileList =
            loadMultipleVirBgResFile(effectCacheType, effectId, name, url, md5, fileDownloadProvider)
        return virBgResFileList?.get(0)
    }

    /**
     * Treats url as a local path. It wraps the path in a one-element list with no download, md5
     * check or directory scan, and returns null only when nothing exists at that path.
     */
    suspend fun loadMineMultipleVirBgResFile(url: String): MutableList<VirBgResFile>? {
        if (!File(url).exists()) {
            LogWrapper.error(TAG, "loadMineMultipleVirBgResFile: error, local file not exist: $url")
            return null
        }
        val virBgResFileList = mutableListOf<VirBgResFile>()
        val virBgResFile = VirBgResFile(url)
        virBgResFileList.add(virBgResFile)
        return virBgResFileList
    }

    suspend fun loadMultipleVirBgResFile(
        effectCacheType: EffectCacheType,
        effectId: String,
        name: String,
        url: String,
        md5: String,
        fileDownloadProvider: IFileDownloadProvider
    ): List<VirBgResFile>? {
        LogWrapper.info(TAG, "[loadMultipleVirBgResFile] start load effectId:$effectId, name:$name, url:$url")
        // The cache lookup, the download and the cleanup all run on the IO dispatcher, because
        // each of them touches the file system.
        val resultList = withContext(Dispatchers.IO) {
            var virBgResFileList = loadCachedVirBgResFile(effectCacheType, effectId, name, md5)
            if (virBgResFileList == null) {
                virBgResFileList = downAndLoadVirBgResFile(
                    effectCacheType,
                    effectId,
                    name,
                    url,
                    md5,
                    fileDownloadProvider
                )
            }
            // Reached only when the cached lookup and the download both gave null. Both the typed
            // and the legacy directory are removed for the whole effectId, so any other names
            // stored under the same effectId are lost too.
            if (virBgResFileList == null) {
                LogWrapper.error(
                    TAG,
                    "[loadMultipleVirBgResFile] has error, clear the dir, effectId=$effectId, name=$name, url=$url, md5=$md5"
                )
                // 需要根据 name 进行删除吗
                try {
                    deleteFile(File(getEffectDir(effectCacheType, effectId)))
                    deleteFile(File(getLegacyEffectDir(effectId)))
                } catch (e: Exception) {
                    LogWrapper.error(TAG,"[loadMultipleVirBgResFile] deleteFile, effectId:$effectId, name:$name, error", e)
                }
            }
            virBgResFileList
        }
        LogWrapper.info(TAG, "[loadMultipleVirBgResFile] effectFileSize=${resultList?.size}")
        return resultList
    }

    /**
     * Downloads the zip into getEffectDir under a name built from effectId, name and md5. Once the
     * download is reported done, it validates, extracts and rescans, and returns null on any
     * failure along the way.
     */
    private suspend fun downAndLoadVirBgResFile(
        effectCacheType: EffectCacheType,
        effectId: String,
        name: String,
        url: String,
        md5: String,
        fileDownloadProvider: IFileDownloadProvider
    ): List<VirBgResFile>? {
        LogWrapper.info(TAG, "[downAndLoadVirBgResFile] start download effectId:$effectId, name:$name, url:$url")

        // Turns the callback API into a suspending Boolean. onError resumes with false and
        // onMessage resumes with true, which is the signal used here for a finished download.
        val downSuc = suspendCancellableCoroutine<Boolean> {
            val continuation = ContinuationHolder(it)
            fileDownloadProvider.downloadFile(
                BeautyDownLoadInfo(
                    mFileName = buildEffectZipName(effectId, name, md5),
                    mFilePath = getEffectDir(effectCacheType, effectId),
                    mIsContinuing = false,
                    mPriority = 0,
                    mUrl = url
                ),
                object : IDownLoadCallback() {
                    override fun onStart() {
                        continuation.continuation?.resume(false)
                    }

                    override fun onProgress(progress: Int) {
                    }

                    override fun onError(errorCode: Int, errorInfo: String?) {
                        LogWrapper.error(TAG, "[downloadEffect] fail, id=$effectId, name=$name, errorCode:$errorCode, errorInfo:$errorInfo")
                        continuation.continuation?.resume(false)
                    }

                    override fun onMessage(msg: String?) {
                        LogWrapper.info(TAG, "[downloadEffect] success , id=$effectId, name=$name , msg=$msg, effectCacheType:$effectCacheType")
                        continuation.continuation?.resume(true)
                    }

                    override fun onComplete() {
                    }
                }
            )
        }

        if (!downSuc) {
            LogWrapper.error(TAG, "[downloadEffect] not downSuc ")
            return null
        }

        return withContext(Dispatchers.IO) {
            try {
                val zipFile = getEffectZipPathByType(effectCacheType, effectId, name, md5)
                // On an md5 mismatch the zip is not extracted, but the code still goes on to
                // delete the zip and rescan. In that case the result depends only on whatever the
                // result directory already held.
                val zipFileMd5 = md5File(File(zipFile))
                LogWrapper.info(TAG, "[loadMultipleVirBgResFile] md5=$md5 zipFileMd5=$zipFileMd5")
                if (md5 == zipFileMd5) {
                    val zipPath = getEffectZipPathByType(effectCacheType, effectId, name, md5)
                    val resultPath = getEffectFilePath(effectCacheType, effectId, name, md5)
                    unZipFolder(zipPath, resultPath)
                } else {
                    LogWrapper.error(TAG, "[downloadEffect] unzip failed md5 not right")
                }

                // The zip is deleted whether or not extraction happened. loadCachedVirBgResFile
                // rejects any directory whose zip still exists, so a zip left behind would make
                // every later cache lookup fail.
                try {
                    deleteFile(File(getEffectZipPathByType(effectCacheType, effectId, name, md5)))
                } catch (e: Exception) {
                    LogWrapper.error(TAG, "[downloadEffect] after unzip, delete zip error", e)
                }
                val selectedVirBgResFileList = loadCachedVirBgResFile(
                    effectCacheType,
                    effectId,
                    name,
                    md5
                )
                LogWrapper.info(TAG, "[downAndLoadVirBgResFile] effectId:$effectId, name:$name, finish!")
                selectedVirBgResFileList
            } catch (e: Exception) {
                LogWrapper.error(TAG, "[downloadEffect] unZipFolder error, e:${e.message}")
                null
            }
        }
    }

    /**
     * A cache hit needs two things: isEffectResourceReady must find background files, and the
     * downloaded zip must no longer exist. If either fails, the caller falls back to downloading.
     */
    private fun loadCachedVirBgResFile(
        effectCacheType: EffectCacheType,
        effectId: String,
        name: String,
        md5: String
    ): List<VirBgResFile>? {
        if (!isEffectResourceReady(effectCacheType, effectId, name, md5)) {
            return null
        }
        val zipFile = File(getEffectZipPathByType(effectCacheType, effectId, name, md5))
        // A zip still in place means deleting it after extraction never ran. Files that look ready
        // may therefore be partial, so null is returned.
        return if (zipFile.exists()) {
            LogWrapper.error(TAG, "[loadMultipleVirBgResFile] zipFile still exist,maybe unzip no complete")
            null
        } else {
            parseResFile(getEffectFilePath(effectCacheType, effectId, name, md5))
        }
    }

    /**
     * Public readiness test that works from the result directory alone. Unlike
     * loadCachedVirBgResFile, it does not check for a leftover zip.
     */
    fun isEffectResourceReady(
        effectCacheType: EffectCacheType,
        effectId: String,
        name: String,
        md5: String,
    ): Boolean {
        return checkEffectResource(getEffectFilePath(effectCacheType, effectId, name, md5))
    }

    /**
     * 检验资源文件
     */
    private fun checkEffectResource(resDir: String?): Boolean {
        if (TextUtils.isEmpty(resDir)) {
            LogWrapper.error(TAG, "checkEffectResource error resDir empty")
            return false
        }
        if (!File(resDir!!).exists()) {
            LogWrapper.info(TAG, "checkEffectResource file not exists")
            return false
        }
        // The directory counts as ready only if parseResFile finds at least one file whose name
        // starts with "background". An existing but empty directory returns false.
        val virBgResFileList = resDir.let { parseResFile(it) }
        LogWrapper.info(TAG, "checkEffectResource virBgResFileList=$virBgResFileList")
        if (virBgResFileList.isNullOrEmpty()) {
            return false
        }
        return true
    }

    /**
     * Collects only the top-level regular files whose names start with "background".
     * Subdirectories are logged and skipped rather than searched. Every failure path returns an
     * empty list, never null.
     */
    private fun parseResFile(filePath: String?): MutableList<VirBgResFile> {
        var directoryPath = filePath
        if (TextUtils.isEmpty(directoryPath)) {
            LogWrapper.error(TAG, "parseResFile error filePath empty")
            return mutableListOf()
        }
        val virBgResFileList = mutableListOf<VirBgResFile>()
        // Strips a single trailing slash, so "/data/effect/x/" becomes "/data/effect/x" before the
        // File is built.
        if (directoryPath?.endsWith("/") == true) {
            directoryPath = directoryPath.substring(0, directoryPath.length - 1)
        }
        val directory = File(directoryPath)
        if (directory.isDirectory) {
            // listFiles returns null when the path cannot be listed, for example after an I/O
            // error. That case is logged, and the still-empty list is returned.
            val files = directory.listFiles()

            if (files != null) {
                for (file in files) {
                    if (file.isDirectory) {
                        LogWrapper.error(TAG, "parseResFile error contain directory $file")
                    } else {
                        // The match is a case-sensitive prefix test on the bare file name.
                        // "background_1.png" is kept, while "Background.png" and "bg.png" are
                        // ignored.
                        if (file.name.startsWith("background")) {
                            val filePathName = file.absolutePath
                            val virBgResFile = VirBgResFile(filePathName)
                            virBgResFileList.add(virBgResFile)
                        }
                    }
                }
            } else {
                LogWrapper.error(TAG, "parseResFile error directory empty")
            }
        } else {
            LogWrapper.error(TAG, "parseResFile error filePath is not directory")
        }
        return virBgResFileList
    }
}
