package tv.athena.live.beauty.ui.business.utils

import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.IVideoEffectService

/**
 * Loads the effect file of a face (shape) effect: face effects are cached under
 * [EffectCacheType.Shape] and keyed by their id, as the intelligent-shape and face-adjust panels
 * load theirs. Null when the download or the parse fails.
 */
suspend fun ServerEffect.loadFaceEffectFile(
    videoEffectApi: IVideoEffectService,
    effectDataApi: ICoreEffectDataApi,
    beautyMode: BeautyMode,
    fileDownloadProvider: IFileDownloadProvider
): EffectFile? = LoadEffectUtils.loadEffectFile(
    EffectCacheType.Shape, id.toString(), name, url, md5, videoEffectApi, fileDownloadProvider
)

/**
 * Loads a face effect: its file, and its mixed value from the server's default and range, as the
 * face-adjust panel builds one. [isUseSelf] is the caller's self-face choice; the repository
 * applies it after loading.
 */
suspend fun ServerEffect.loadFaceEffect(
    videoEffectApi: IVideoEffectService,
    effectDataApi: ICoreEffectDataApi,
    beautyMode: BeautyMode,
    fileDownloadProvider: IFileDownloadProvider,
    isUseSelf: Boolean
): FaceEffect? {
    val effectFile = loadFaceEffectFile(videoEffectApi, effectDataApi, beautyMode, fileDownloadProvider) ?: return null
    return FaceEffect(id, id, name, effectFile).apply {
        initMixedValue(faceDelValue, minValue, maxValue)
    }
}
