/*
 * Builds filter effect models from server effect records by fetching their resource files through
 * LoadEffectUtils and wrapping the results. Common effects use a single file from the Filter
 * cache. Style effects use the StyleUp cache and are split by filterType: filter-up effects need
 * two files, and make-up effects need a non-empty list of config files. A null result from any
 * required load makes the loader return null. All loaders are suspend functions, so they must run
 * inside a coroutine.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.videoeffect.api.IVideoEffectService

/**
 * extension function for [FilterEffect.StyleUpEffect]
 * get property is or not is [FilterEffect.StyleUpEffect.FilterUpEffect].
 */
fun FilterEffect.StyleUpEffect.isFilterUpEffect(): Boolean {
    return this is FilterEffect.StyleUpEffect.FilterUpEffect
}

/**
 * extension function for [FilterEffect]
 * get property is or not is [FilterEffect.StyleUpEffect].
 */
fun FilterEffect.isStyleUpEffect(): Boolean {
    return this is FilterEffect.StyleUpEffect
}

/**
 * load a [FilterEffect.CommonEffect] by params.
 */
suspend fun ServerEffect.loadCommonEffect(
    videoEffectApi: IVideoEffectService,
    fileDownloadProvider: IFileDownloadProvider
): FilterEffect.CommonEffect? {
    val effectFile = LoadEffectUtils.loadEffectFile(
        EffectCacheType.Filter,
        id.toString(),
        name,
        url,
        md5,
        videoEffectApi,
        fileDownloadProvider
    )
    // A null from loadEffectFile yields no effect, so callers must handle a null CommonEffect.
    return if (effectFile != null) FilterEffect.CommonEffect(id, name, effectFile) else null
}

/**
 * load a [FilterEffect.StyleUpEffect.FilterUpEffect] by params.
 */
private suspend fun ServerEffect.loadStyleFilterUpEffect(
    videoEffectApi: IVideoEffectService,
    fileDownloadProvider: IFileDownloadProvider
): FilterEffect.StyleUpEffect.FilterUpEffect? {
    // Both loads use the same cache type, id and name, and differ only in the url and md5 pair.
    // The second load still runs when this one returns null.
    val effectFile = LoadEffectUtils.loadEffectFile(
        EffectCacheType.StyleUp,
        id.toString(),
        name,
        url,
        md5,
        videoEffectApi,
        fileDownloadProvider
    )
    // These are copied into locals so the null checks below smart-cast them to non-null. If either
    // url2 or md52 is null, no second file is loaded and the whole result is null.
    val url2 = this.url2
    val md52 = this.md52
    val makeUpEffectFile = if (url2 != null && md52 != null) {
        LoadEffectUtils.loadEffectFile(
            EffectCacheType.StyleUp,
            id.toString(),
            name,
            url2,
            md52,
            videoEffectApi,
            fileDownloadProvider
        )
    } else null

    // both effect files are required
    return if (effectFile != null && makeUpEffectFile != null) {
        FilterEffect.StyleUpEffect.FilterUpEffect(id, name, effectFile, makeUpEffectFile)
    } else {
        null
    }
}

/**
 * load a [FilterEffect.StyleUpEffect.MakeUpEffect] by params.
 */
private suspend fun ServerEffect.loadStyleMakeUpEffect(
    videoEffectApi: IVideoEffectService,
    fileDownloadProvider: IFileDownloadProvider
): FilterEffect.StyleUpEffect.MakeUpEffect? {
    val effectFiles = LoadEffectUtils.loadMultipleEffectConfigFile(
        EffectCacheType.StyleUp,
        id.toString(),
        name,
        url,
        md5,
        videoEffectApi,
        fileDownloadProvider
    )
    // A null list and an empty list are treated the same way, and both return null.
    return if (!effectFiles.isNullOrEmpty()) {
        FilterEffect.StyleUpEffect.MakeUpEffect(id, name, effectFiles)
    } else null
}

/**
 * load a [FilterEffect.StyleUpEffect] by params.
 */
suspend fun ServerEffect.loadStyleEffect(
    videoEffectApi: IVideoEffectService,
    fileDownloadProvider: IFileDownloadProvider
): FilterEffect.StyleUpEffect? {
    // 滤镜="1"，其他是风格化妆
    return if (filterType == "1") {
        // Only the exact string "1" selects the two-file filter-up path. Any other value,
        // including null, goes to the make-up path.
        loadStyleFilterUpEffect(videoEffectApi, fileDownloadProvider)
    } else {
        loadStyleMakeUpEffect(videoEffectApi, fileDownloadProvider)
    }
}
