/*
 * Extension helpers that download and unpack ServerEffect resources into a directory chosen by
 * cache type, find effects in an EffectGroup, and read flags from an effect's expandJson string.
 * downloadEffect checks two caches, a per-type one and a legacy one keyed only by id. It downloads
 * and unzips when forced or when both miss, returns the existing path on a per-type hit, and on a
 * legacy-only hit copies the files into the per-type location, deletes the legacy directory and
 * calls itself again. The JSON readers give false or null for null or unparsable JSON and do not
 * throw.
 */
package tv.athena.live.beauty.utils

import app.log.LogHelper
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tv.athena.live.beauty.core.api.IDownLoadCallback
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.api.bean.BeautyDownLoadInfo
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.effect.SpecialEffectsPackType
import tv.athena.live.beauty.core.effect.buildEffectZipName
import tv.athena.live.beauty.core.effect.getEffectDir
import tv.athena.live.beauty.core.effect.getEffectFilePath
import tv.athena.live.beauty.core.effect.getEffectZipPathByType
import tv.athena.live.beauty.core.effect.getLegacyEffectDir
import tv.athena.live.beauty.core.effect.getLegacyEffectFilePath
import tv.athena.live.beauty.core.effect.isEffectCached
import tv.athena.live.beauty.core.effect.isEffectCachedByType
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect

private const val TAG = "ServerEffectExt"

/**
 * 下载美颜资源
 */
suspend fun ServerEffect.downloadEffect(
    effectCacheType: EffectCacheType, fileDownloadProvider: IFileDownloadProvider, forceDownLoad: Boolean = false
): String? {
    // The numeric id as a string is the key passed to every path and cache helper below.
    val realEffectId = this.id.toString()
    val hasDownLoadWithType =
        isEffectCachedByType(effectCacheType, realEffectId,  name, md5)
    val hasDownLoadNoType =
        isEffectCached(realEffectId, name, md5)

    LogHelper.appendBooleanValue(
        StringBuilder("[downloadEffect] ").append("effect:").append(this).append(
            ", effectCacheType:"
        ).append(effectCacheType).append(", forceDownLoad:").append(
            forceDownLoad
        ).append(", hasDownLoadWithType:").append(hasDownLoadWithType).append(", hasDownLoadNoType:"),hasDownLoadNoType,
        TAG
    )

    // A forced download skips both hit branches, even when files already exist in either cache.
    if (forceDownLoad || (!hasDownLoadWithType && !hasDownLoadNoType)) {
        // Suspends until a callback resumes the continuation. True comes only from onMessage, and
        // false from onStart or onError. onProgress and onComplete leave it suspended.
        val isDownloaded = suspendCancellableCoroutine<Boolean> { ctn ->
            fileDownloadProvider.downloadFile(
                BeautyDownLoadInfo(
                    buildEffectZipName(realEffectId, name, md5), getEffectDir(
                        effectCacheType, realEffectId
                    ), false, 0, url
                ), object : IDownLoadCallback() {
                    override fun onStart() {
                        LogWrapper.info(TAG, "[downloadEffect] [ServerEffect download onCanceled] ")
                        ctn.resume(false)
                    }

                    override fun onProgress(progress: Int) {
                    }

                    override fun onComplete() {
                    }

                    override fun onMessage(msg: String?) {
                        LogHelper.logConcatError("[downloadEffect] [ServerEffect download onComplete] msg:", msg,
                            TAG
                        )
                        ctn.resume(true)
                    }

                    override fun onError(errorCode: Int, errorInfo: String?) {
                        LogWrapper.error(
                            TAG,
                            "[downloadEffect] [ServerEffect download onFailure] errorCode:$errorCode, errorInfo:$errorInfo, effect:${this@downloadEffect}"
                        )
                        ctn.resume(false)
                    }
                }
            )
        }
        // A failed download returns null without touching the cache directories.
        if (!isDownloaded) {
            return null
        }
        // Unzipping and deleting are blocking file work, so they run on the IO dispatcher rather
        // than the caller's thread.
        return withContext(Dispatchers.IO) {
            try {
                val zipPath = getEffectZipPathByType(effectCacheType, 
                    realEffectId, name, md5
                )
                unZipFolder(
                    zipPath, getEffectFilePath(effectCacheType, 
                        realEffectId, name, md5
                    )
                )
                // Deletion has its own catch, so a failed delete leaves the unpacked files usable
                // and is not treated as an unzip failure.
                try {
                    deleteFile(File(zipPath))
                } catch (e: Exception) {
                    LogWrapper.logException(TAG, "[downloadEffect] after unzip, delete zip error", e)
                }
            } catch (e: Exception) {
                // Unzip errors are only logged; the cache check below decides the result.
                LogWrapper.warn(TAG, "unZipFolder error: $e")
            }
            LogWrapper.info(
                TAG, "[downloadEffect] effectId:$realEffectId, name:$name, finish!"
            )
            // The result rests on a fresh cache check, not on whether unzip threw. A path is
            // returned only if the per-type cache now holds the effect; otherwise the result is
            // null.
            if (isEffectCachedByType(effectCacheType, realEffectId, name, md5)) {
                getEffectFilePath(effectCacheType, 
                    realEffectId, name, md5
                )
            } else {
                null
            }
        }
    } else if (hasDownLoadWithType) {
        // On a per-type hit, the existing path is returned without any network or file work.
        val path =
            getEffectFilePath(effectCacheType, realEffectId, name, md5)
        LogHelper.logConcatError("[downloadEffect] is exists path:",path,
            TAG
        )

        return path
    } else if (hasDownLoadNoType) {
        // 旧目录已有资源：拷贝到按类型区分的新目录，删除旧目录后重新走一次下载流程
        LogWrapper.info(
            TAG,
            "[downloadEffect] hasDownLoadNoType, do copy ${
                getLegacyEffectFilePath(
                    realEffectId, name, md5
                )
            } to new dir ${getEffectFilePath(effectCacheType, realEffectId, name, md5)} and delete origin"
        )
        copyDirectoryByPath(
            getLegacyEffectFilePath(
                realEffectId, name, md5
            ), getEffectFilePath(effectCacheType, realEffectId, name, md5)
        )
        // Removes the whole legacy directory for this id, not just the effect's file path that was
        // copied.
        deleteFile(File(getLegacyEffectDir(realEffectId)))
        LogWrapper.info(
            TAG,
            "[downloadEffect] after effectId:$realEffectId in new dir, do downloadEffect again"
        )


        // Calls itself with the same arguments, so the cache checks run again against the new
        // layout and the result comes from the same branches a first call would use.
        return downloadEffect(effectCacheType, fileDownloadProvider, forceDownLoad)
    }


    return null
}

suspend fun ServerEffect.downloadVirBgFileRes(
    effectCacheType: EffectCacheType, fileDownloadProvider: IFileDownloadProvider
): String? {
    // Delegates loading to VirBgResFileUtils and yields its bgFilePath, or null when the loader
    // returns null.
    return VirBgResFileUtils.loadVirBgResFile(
        effectCacheType,
        id.toString(),
        name,
        url,
        md5,
        fileDownloadProvider
    )?.bgFilePath
}

/**
 * 根据effectId 获取 effect 数据
 */
fun EffectGroup.findEffectById(targetEffectId: Int?): ServerEffect? {
    // The first element with a matching id wins. A null target never matches, so it returns null.
    emoticonsList.forEach {
        val id = it.id
        if (targetEffectId != null && id == targetEffectId) {
            return it
        }
    }
    return null
}

/**
 * 判断分组bid是否为 body811 / body811300
 */
fun EffectGroup.isBody811Group(): Boolean {
    // A null bid gives false; otherwise the match is an exact, case-sensitive string comparison
    // against the two bids.
    val curGroupBid = bid ?: return false

    return curGroupBid == "body811" || curGroupBid == "body811300"
}

/**
 * 判断所属分组bid是否为 body811 / body811300
 */
fun ServerEffect.isBody811GroupBid(): Boolean {
    val curGroupBid = groupBid ?: return false

    return curGroupBid == "body811" || curGroupBid == "body811300"
}




/**
 * 判断 expandJson 中 isWholeBody 是否为 1
 */
fun ServerEffect.isWholeBody(): Boolean {
    // Null or empty JSON returns false before parsing. optInt yields 0 when the key is absent and
    // also accepts a numeric string such as "1".
    val jsonStr = expandJson?.takeIf { it.isNotEmpty() } ?: return false

    return try {
        JSONObject(jsonStr).optInt("isWholeBody", 0) == 1
    } catch (e: Exception) {
        false
    }
}

fun ServerEffect.isMattingBgVideoRes(): Boolean {
    // Only null is checked here. An empty or malformed string makes JSONObject throw, which is
    // logged and gives false.
    if (expandJson == null) {
        return false
    }
    return try {
        JSONObject(expandJson).optBoolean("isVideo", false)
    } catch (e: Exception) {
        LogWrapper.logException(
            TAG,
            "[isMattingBgVideoRes] $name parse expandJson:$expandJson error",
            e
        )
        false
    }
}

fun List<ServerEffect>.isPlaceholderList(): Boolean {
    // An empty list counts as a placeholder. Otherwise only the first element's id is checked: for
    // example, ids [-10086, 5] give true and [5, -10086] give false.
    return isEmpty() || (getOrNull(0) ?.let { it.id == -10086 } == true)
}

fun ServerEffect.parseSpecialEffectsPackType(): SpecialEffectsPackType? {
    try {
        val jsonStr = expandJson?.takeIf { it.isNotEmpty() } ?: return null
        // optString returns an empty string when the key is missing, so toInt throws and the catch
        // leads to null. For example, {"specialEffectsPackType":3} becomes "3" and then 3.
        val pack = JSONObject(jsonStr).run {
            optString("specialEffectsPackType").toInt()
        }
        // The number is compared with each listed enum's value; any other number gives null.
        return when (pack) {
            SpecialEffectsPackType.background_replacement_video.value -> SpecialEffectsPackType.background_replacement_video
            SpecialEffectsPackType.background_replacement_image.value -> SpecialEffectsPackType.background_replacement_image
            SpecialEffectsPackType.segment_keying.value -> SpecialEffectsPackType.segment_keying
            SpecialEffectsPackType.green_bg_replacement.value -> SpecialEffectsPackType.green_bg_replacement
            SpecialEffectsPackType.green_segment_keying.value -> SpecialEffectsPackType.green_segment_keying
            else -> null
        }
    } catch (e: Exception) {
        LogWrapper.error("parseSupportEffectPackType", "parse face delvalue json error")
    }
    return null
}

fun ServerEffect.parseUseBgEffectType(): SpecialEffectsPackType? {
    // The result is never null despite the nullable type. It is the video type when
    // isMattingBgVideoRes is true, and the image type otherwise, including when the JSON is
    // missing or bad.
    val useBgEffectType = if (isMattingBgVideoRes()) SpecialEffectsPackType.background_replacement_video else SpecialEffectsPackType.background_replacement_image
    LogWrapper.info(TAG, "parseUseBgEffectType useBgEffectType=$useBgEffectType")
    return useBgEffectType
}

fun ServerEffect.describeEffect(): String {
    // Gives a short id, name and expandJson summary for log lines.
    return "SE(id=$id, name=$name, extend=$expandJson)"
}
