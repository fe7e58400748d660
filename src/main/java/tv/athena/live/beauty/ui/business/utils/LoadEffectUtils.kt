/*
 * Loads video-effect configuration for an effect id and returns the parsed effect files, or null
 * on failure. loadMultipleEffectConfigFile first tries parseLocalEffectConfig, which reads the
 * current cache layout or migrates a legacy copy into it. If nothing is cached,
 * downAndLoadEffectFile downloads the zip, unpacks it, deletes the zip and parses it through the
 * same local parser. If both steps give null, the effect's current and legacy directories are
 * deleted, so a later call downloads from scratch. loadEffectFile wraps this and keeps only the
 * first parsed file.
 */
package tv.athena.live.beauty.ui.business.utils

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
import tv.athena.live.beauty.core.effect.getLegacyEffectFilePath
import tv.athena.live.beauty.core.effect.isEffectCached
import tv.athena.live.beauty.core.effect.isEffectCachedByType
import tv.athena.live.beauty.utils.ContinuationHolder
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.copyDirectoryByPath
import tv.athena.live.beauty.utils.deleteFile
import tv.athena.live.beauty.utils.unZipFolder
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.IVideoEffectService

/**
 *
 * @Description: Effect配置文件加载工具类型
 */
object LoadEffectUtils {

    /**
     * 下载特效包，解压后解析配置文件
     *
     * @param effectId 当前需要下载特效的id
     * @param name 本次下载资源的显示名称
     * @param url 特效文件下载url（zip）
     * @param md5 当前下载的资源文件md5
     * @param videoEffectApi 当前下载的配置文件加载器
     * @param fileDownloadProvider 当前下载文件执行器
     *
     */
    private suspend fun downAndLoadEffectFile(
        effectCacheType: EffectCacheType, effectId: String,
        name: String, url: String, md5: String,
        videoEffectApi: IVideoEffectService, fileDownloadProvider: IFileDownloadProvider
    ): List<EffectFile>? {
        // Only called after the local parse found nothing. Returns null on a failed download,
        // unzip or parse, which makes the caller clear the effect's directories.
        LogWrapper.info(
            TAG,
            "[downAndLoadEffectFile] start download effectId:$effectId, name:$name, url:$url"
        )
        // 需要重新下载的逻辑
        val downSuccess = suspendCancellableCoroutine<Boolean> { continuation ->
            val ref = ContinuationHolder(continuation)
            // The zip name is built from effectId, name and md5, inside the directory for this
            // cache type. The coroutine suspends until one of the callbacks below resumes it with
            // the outcome.
            fileDownloadProvider.downloadFile(
                BeautyDownLoadInfo(
                    buildEffectZipName(effectId, name, md5),
                    getEffectDir(effectCacheType, effectId),
                    false,
                    0,
                    url
                ),
                object : IDownLoadCallback() {
                    // A download error resumes with false, so the method returns null without
                    // trying to unzip.
                    override fun onError(errorCode: Int, errorInfo: String?) {
                        LogWrapper.i(
                            TAG,
                            "[downloadEffect] fail, id=$effectId, name=$name, errorCode:$errorCode, errorInfo:$errorInfo"
                        )
                        ref.continuation?.resume(false)
                    }

                    // The download provider reports a cancelled download through onStart.
                    override fun onStart() {
                        ref.continuation?.resume(false)
                    }

                    // Completion does not resume the coroutine; success is signalled only through
                    // onMessage.
                    override fun onComplete() {
                    }

                    // Here onMessage is treated as the success signal, and resuming with true
                    // moves on to unzipping.
                    override fun onMessage(msg: String?) {
                        LogWrapper.info(
                            TAG,
                            "[downloadEffect] success , id=$effectId, name=$name , msg=$msg, effectCacheType:$effectCacheType"
                        )
                        ref.continuation?.resume(true)
                    }

                    // Progress is ignored; the coroutine waits only for a final outcome.
                    override fun onProgress(progress: Int) {
                    }
                }
            )
        }

        // Reached for an error or a start callback; nothing was unpacked, so there is nothing to
        // parse.
        if (!downSuccess) return null

        // Unzipping and parsing do disk I/O, so they run on the IO dispatcher even when the caller
        // is elsewhere.
        return withContext(Dispatchers.IO) {
            // 对文件进行解压和解析
            try {
                // Unpacks the downloaded zip into the cache-type-specific effect file path, where
                // parseLocalEffectConfig will look for it.
                unZipFolder(
                    getEffectZipPathByType(effectCacheType, effectId, name, md5),
                    getEffectFilePath(
                        effectCacheType,
                        effectId,
                        name, md5
                    )
                )
                // A failure to delete the zip is only logged and does not stop parsing, because
                // the unpacked files are already in place.
                try {
                    deleteFile(File(getEffectZipPathByType(effectCacheType, effectId, name, md5)))
                } catch (e: java.lang.Exception) {
                    LogWrapper.errorWithThrowable(TAG, "[downloadEffect] after unzip, delete zip error", e)
                }
                // The first branch of parseLocalEffectConfig is reached only if
                // isEffectCachedByType accepts the unpacked files; otherwise this also returns
                // null.
                return@withContext parseLocalEffectConfig(
                    effectCacheType,
                    effectId,
                    name,
                    md5,
                    videoEffectApi
                ).also {
                    LogWrapper.info(
                        TAG,
                        "[downAndLoadEffectFile] effectId:$effectId, name:$name, finish!"
                    )
                }
            } catch (e: Exception) {
                // Any exception from unzipping or parsing is swallowed and logged, so the method
                // returns null instead of throwing.
                LogWrapper.error(
                    TAG,
                    "[downloadEffect] unZipFolder error, e:" + e.message
                )
            }
            return@withContext null
        }
    }

    private const val TAG = "LoadEffectUtils"

    /**
     * 动效文件加载
     *
     **/
    private fun parseLocalEffectConfig(
        effectCacheType: EffectCacheType,
        effectId: String,
        name: String, md5: String,
        videoEffectApi: IVideoEffectService
    ): List<EffectFile>? {
        //如果存在，则直接加载
        if (isEffectCachedByType(effectCacheType, effectId, name, md5)) {
            // The current layout for this cache type is present, so the config is parsed straight
            // from its file path with no download.
            return videoEffectApi.parseEffectConfig(
                getEffectFilePath(
                    effectCacheType,
                    effectId,
                    name, md5
                ), effectId
            )
                .also {
                    LogWrapper.info(
                        TAG,
                        "[loadEffectConfigFile] in effectCacheType:$effectCacheType success, file=$it"
                    )
                }
        }
        // 兼容老版本特效文件逻辑
        // 老版本存在多余文件夹，需删除
        else if (isEffectCached(effectId, name, md5)) {
            // No current-layout copy exists, but a legacy copy does; it is moved into the new
            // layout before it is parsed.
            LogWrapper.info(
                TAG,
                "[loadEffectConfigFile] do copy ${getLegacyEffectFilePath(
                    effectId,
                    name,
                    md5
                )} to new dir ${getEffectFilePath(effectCacheType, effectId, name, md5)} and delete origin"
            )
            // Copies the legacy effect files into the new cache-type path, then deletes the legacy
            // directory so the migration is done only once.
            copyDirectoryByPath(
                getLegacyEffectFilePath(effectId, name, md5),
                getEffectFilePath(effectCacheType, effectId, name, md5)
            )
            deleteFile(File(getLegacyEffectDir(effectId)))
            LogWrapper.info(
                TAG,
                "[loadEffectConfigFile] after effectId:$effectId in new dir, do loadEffectPackConfig again"
            )
            // The recursive call parses the copied files through the first branch, giving the same
            // result as an effect that was already cached.
            return parseLocalEffectConfig(effectCacheType, effectId, name, md5, videoEffectApi)
        }
        // Neither layout is cached; the null tells loadMultipleEffectConfigFile to fall back to
        // downloading.
        return null
    }


    /**
     * 加载特效文件
     *
     * @param effectCacheType 特效缓存类型
     * @param effectId 特效文件id
     * @param name 特效文件名称
     * @param url 特效文件下载链接
     * @param md5 特效文件md5值
     * @param videoEffectApi 特效api
     * @param fileDownloadProvider 文件下载器
     * @return 特效文件，可能为空，外部需判空
     */
    suspend fun loadEffectFile(
        effectCacheType: EffectCacheType,
        effectId: String,
        name: String, url: String,
        md5: String,
        videoEffectApi: IVideoEffectService, fileDownloadProvider: IFileDownloadProvider
    ): EffectFile? {
        // Delegates the whole cache, download and cleanup flow, then takes only the first parsed
        // file.
        loadMultipleEffectConfigFile(
            effectCacheType,
            effectId,
            name,
            url,
            md5,
            videoEffectApi,
            fileDownloadProvider
        )?.let {
            // An empty parsed list also gives null here, because firstOrNull finds no element.
            return it.firstOrNull()
        }
        return null
    }


    /**
     * 加载多个特效文件
     *
     * @param effectCacheType 特效缓存类型
     * @param effectId 特效文件id
     * @param name 特效文件名称
     * @param url 特效文件下载链接
     * @param md5 特效文件md5值
     * @param videoEffectApi 特效api
     * @param fileDownloadProvider 文件下载器
     * @return list 可能为空，外部需判空
     */
    suspend fun loadMultipleEffectConfigFile(
        effectCacheType: EffectCacheType,
        effectId: String,
        name: String, url: String,
        md5: String,
        videoEffectApi: IVideoEffectService, fileDownloadProvider: IFileDownloadProvider
    ): List<EffectFile>? {
        // The URL is logged before it is known whether a download will be needed.
        LogWrapper.info(
            TAG,
            "[loadMultipleEffectConfigFile] start load effectId:$effectId, name:$name, url:$url"
        )

        // The elvis chain sets the order: local parse first, download only if that returns null,
        // and cleanup only if both return null.
        val result = withContext(Dispatchers.IO) {
            return@withContext (parseLocalEffectConfig(
                effectCacheType,
                effectId,
                name,
                md5,
                videoEffectApi
            )
                ?: downAndLoadEffectFile(
                    effectCacheType,
                    effectId,
                    name,
                    url,
                    md5,
                    videoEffectApi,
                    fileDownloadProvider
                ))
                ?: run {
                    // Both results were null, so the cache on disk for this effect is treated as
                    // unusable.
                    LogWrapper.error(
                        TAG,
                        "[loadMultipleEffectConfigFile] has error, clear the dir, effectId=$effectId, name=$name, url=$url, md5=$md5"
                    )
                    // Removes both the new and the legacy directory, so the next call cannot reuse
                    // a partial or corrupt copy. A deletion error is logged and does not replace
                    // the null result.
                    try {
                        deleteFile(File(getEffectDir(effectCacheType, effectId)))
                        deleteFile(File(getLegacyEffectDir(effectId)))
                    } catch (e: Exception) {
                        LogWrapper.errorWithThrowable(
                            TAG,
                            "[loadMultipleEffectConfigFile] deleteFile, effectId:$effectId, name:$name, error",
                            e
                        )
                    }
                    // Returning null here keeps the failure visible to callers, who must check for
                    // null.
                    return@withContext null
                }
        }


        // Logs null as the size when loading failed, and 0 when parsing gave an empty list.
        LogWrapper.info(
            TAG,
            "[loadMultipleEffectConfigFile] effectFileSize=${result?.size}"
        )
        return result
    }
}
