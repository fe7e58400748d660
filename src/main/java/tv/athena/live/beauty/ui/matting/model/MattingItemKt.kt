/*
 * Extension helpers on ServerEffect for id validity, reading the face value and checking
 * downloads. Both update functions overwrite hasDownload with a fresh disk check, so it can turn
 * false.
 */
@file:JvmName("MattingItemKt")

package tv.athena.live.beauty.ui.matting.model

import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.effect.getEffectFilePath
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.VirBgResFileUtils

/**
 * Any id of zero or below counts as invalid, so both 0 and -1 return true.
 */
fun ServerEffect.isInvalidId(): Boolean = id <= 0

fun ServerEffect.updateBgDownload(effectCacheType: EffectCacheType) {
    var effectId: String = id.toString()
    hasDownload = VirBgResFileUtils.isEffectResourceReady(
        effectCacheType,
        effectId,
        name,
        md5
    )
}

fun ServerEffect.updateEffectDownload(effectCacheType: EffectCacheType) {
    val filePath = getEffectFilePath(effectCacheType, id.toString(), name, md5)
    val effectIsReady = EffectUtils.isResDirValid(filePath)
    hasDownload = effectIsReady
}

/**
 * Falls back to 0f when faceDelValue is null and when the converted value is NaN. Only the NaN
 * case is logged, with the effect id.
 */
fun ServerEffect.getSafeFaceDelValue(): Float =
    faceDelValue?.toFloat()?.let {
        if (it.isNaN()) {
            LogWrapper.info("getSafeFaceDelValue", "isNaN=$id")
            0f
        } else {
            it
        }
    } ?: 0f
