/*
 * Prepares the files the beauty effects need and publishes their disk locations through state
 * flows: the buffing effect list, a map from buffing topic to directory, the partial-highlight
 * directory and a state for when bundled face assets have been unpacked. Effect lists come from
 * the IOvoConfigApi body effect group; when that group lacks them and the skin data source is not
 * the server, bundled defaults and asset zips are used instead. prepare runs the skin work and the
 * flat (body and face) work as parallel child coroutines in scope and suspends until all of them
 * finish. Buffing data must be loaded before skin downloads, because the downloads iterate
 * buffingEffectsFlow. Downloaded zips are unpacked into per-effect directories, and their URLs are
 * kept in the default SharedPreferences so an unchanged URL with a valid directory is reused on
 * the next run instead of being downloaded again.
 */
package tv.athena.live.beauty.core.data

import android.content.SharedPreferences
import android.util.Log
import app.log.LogHelper
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import org.json.JSONObject
import tv.athena.live.beauty.core.api.IDownLoadCallback
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyDownLoadInfo
import tv.athena.live.beauty.core.data.inter.IOvoConfigApi
import tv.athena.live.beauty.core.effect.EffectDataSource
import tv.athena.live.beauty.core.effect.LocalEffectState
import tv.athena.live.beauty.core.effect.buildEffectZipName
import tv.athena.live.beauty.core.effect.getBeautySkinFilterPath
import tv.athena.live.beauty.core.effect.getDefaultFacePath
import tv.athena.live.beauty.core.effect.getEffectDirFilePath
import tv.athena.live.beauty.core.effect.getEffectIdDir
import tv.athena.live.beauty.core.effect.getEffectZipPath
import tv.athena.live.beauty.core.effect.getLocalMd5FilePath
import tv.athena.live.beauty.core.effect.getLocalMd5Path
import tv.athena.live.beauty.core.effect.getOldLocalMd5FilePath
import tv.athena.live.beauty.core.effect.getOldLocalMd5Path
import tv.athena.live.beauty.core.effect.getPartiallyHighlightPath
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.core.tempdata.serverEffectsToString
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.deleteFile
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.getSafeContextWrapper
import tv.athena.live.beauty.utils.isWholeBody
import tv.athena.live.beauty.utils.unZipAssetFileSafe
import tv.athena.live.beauty.utils.unZipFolder

/**
 * The topic map can be written by several async blocks started in prepareDownloadSkinEffect, and
 * it is a ConcurrentHashMap, so those concurrent writes go to a thread-safe map.
 */
class DefaultConfigManager(
    private val scope: CoroutineScope,
    private val ovoConfigManager: IOvoConfigApi,
    private val liveBeautyConfig: ILiveBeautyConfig,
    private val defaultData: BeautyLocalDefaultData
) {
    companion object {
        private const val TAG = "DefaultConfigManager"

        //上一次的部分高亮url 缓存key
        private const val SP_KEY_PL_URL = "PLUrl"
    }

    //面部特效压缩包数据
    val faceEffectPathFlow = MutableStateFlow<String?>(null)

    //全身特效压缩包数据
    val bodyEffectPathFlow = MutableStateFlow<String?>(null)

    //局部高亮路径
    val partLightPathFlow = MutableStateFlow<String?>(null)

    //是否解压缩 付值表示 初始化时，默认资源解压缩
    val localEffectStateFlow = MutableStateFlow<LocalEffectState>(LocalEffectState.NoUnzipState)

    //磨皮特效数据
    val buffingEffectsFlow = MutableStateFlow<List<ServerEffect>?>(null)

    //部分高亮项
    val partLightEffectFlow = MutableStateFlow<ServerEffect?>(null)

    //磨皮分类和路径对应表
    private val topicPathMap = ConcurrentHashMap<String, String>()
    /**
     * Each change to topicPathMap is published as a fresh copy. StateFlow drops a value equal to
     * its current one, so re-emitting the same mutated instance would not notify collectors. The
     * copy also keeps collectors from seeing later writes.
     */
    val topicPathMapFlow = MutableStateFlow(ConcurrentHashMap<String, String>())

    /**
     * Bundled asset zip to unpack per buffing topic when no download and no existing directory is
     * available. Only Opacity has an entry, so the containsKey check in prepareLocalSkinEffect
     * passes for every topic that reaches it.
     */
    private val defaultPaths = HashMap<String, String>().apply {
        put("Opacity", "effect/beauty_skin_filter.zip")
    }

    /**
     * Runs only the skin side, one step after another in the caller's coroutine: the buffing list
     * first, because prepareDownloadSkinEffect iterates it, then the per-topic files, then the
     * partial highlight. Body and face resources are left alone.
     */
    suspend fun prepareRemoteEffect() {
        if (!requiresSkinData()) {
            LogWrapper.warn(TAG, "prepareRemoteEffect: ignore, requireSkinDataByComponent=false")
            return
        }
        LogWrapper.info(TAG, "prepareRemoteEffect: prepareBuffingDatas --> prepareDownloadSkinEffect --> preparePartLightEffect")
        prepareBuffingDatas()
        prepareDownloadSkinEffect()
        preparePartLightEffect()
    }

    /**
     * 重置底层数据
     */
    fun reset() {
        // Clears only the three path flows. The buffing list, the topic map, the part-light item
        // and the local unzip state keep their values. tryEmit on a MutableStateFlow always
        // succeeds.
        faceEffectPathFlow.tryEmit(null)
        bodyEffectPathFlow.tryEmit(null)
        partLightPathFlow.tryEmit(null)
    }

    suspend fun prepare() {
        val requireSkinData: Boolean = requiresSkinData()
        val requireFlatData: Boolean = requiresFlatData()
        LogWrapper.info(TAG, "prepare: start, requireSkinData=$requireSkinData, requireFlatData=$requireFlatData")
        // Both requirements are read once before launching, so a change to effect types during
        // preparation does not affect this run. Each async is a child of this launch, join keeps
        // prepare suspended until every branch ends, and awaitAll rethrows the first failure.
        scope.launch {
            val list: MutableList<Deferred<*>> = mutableListOf()
            if (requireSkinData) {
                // Kept in one block because the skin downloads read the list that
                // prepareBuffingDatas emits.
                list.add(async {
                    prepareBuffingDatas()
                    prepareDownloadSkinEffect()
                })

                // Independent of the buffing list: it reads the body effect group flow directly,
                // so it can run alongside.
                list.add(async {
                    preparePartLightEffect()
                })
            } else {
                LogWrapper.warn(TAG, "prepare: ignore [buffing、partLight]")
            }

            if (requireFlatData) {
                list.add(async {
                    prepareDownloadBodyEffect()
                })
                // Bundled face assets are unpacked in parallel with the body downloads; this
                // branch ends by emitting UnzipFinishState.
                list.add(async {
                    // 本地资源准备
                    prepareLocalFaceEffect()
                })
            } else {
                LogWrapper.warn(TAG, "prepare: ignore[body、face]")
            }
            list.awaitAll()
        }.join()

        LogWrapper.info(TAG, "prepare: finish")

    }

    /**
     * Picks the first item in the brighten group whose expandJson has isHighlightItem equal to 1.
     * It reuses, downloads or unpacks that item's files and sets partLightPathFlow to the
     * directory in use, or to null when the skin source is the server and no item exists.
     */
    private suspend fun preparePartLightEffect() {
        // 高亮分组中标记为 isHighlightItem 的项
        val effectFromSkins: ServerEffect? = ovoConfigManager.getBodyEffectGroupFlow().value
            ?.firstOrNull { it.bid == "brighten" }
            ?.emoticonsList
            ?.firstOrNull {
                // An expandJson that fails to parse counts as not a highlight item, so one bad
                // entry does not abort the search.
                try {
                    JSONObject(it.expandJson).optInt("isHighlightItem") == 1
                } catch (e: Exception) {
                    false
                }
            }

        val sourceServer: Boolean = ovoConfigManager.getDataSource("skin") == EffectDataSource.SourceServer
        val partLightLocalPath: String? = getPartiallyHighlightPath()
        LogWrapper.info(TAG, "preparePartLightEffect: find partLight item=${effectFromSkins?.toSimpleString()}, isSourceServer=$sourceServer")
        // The item, or null, is published before any download, so subscribers see it even while
        // its files are not ready.
        partLightEffectFlow.tryEmit(effectFromSkins)
        // With no usable remote item, a server-only skin source leaves no highlight. Otherwise an
        // existing highlight directory is reused, and only when there is none is the bundled zip
        // unpacked into the directory of the local default effect.
        if (effectFromSkins == null || effectFromSkins.url.isEmpty()) {
            if (sourceServer) {
                partLightPathFlow.value = null
            } else {
                val partLightServerEffect: ServerEffect = defaultData.localPartLightServerEffect
                if (!partLightLocalPath.isNullOrEmpty()) {
                    partLightPathFlow.value = partLightLocalPath
                } else {
                    unZipAssetFileSafe(getSafeContextWrapper(), "effect/partially_highlight.zip",
                            getEffectDirFilePath(partLightServerEffect.id.toString(), partLightServerEffect.name, partLightServerEffect.md5))
                    updatePartLightPath(partLightServerEffect)
                }
            }
            LogHelper.appendStringValue(StringBuilder("preparePartLightEffect: final path="), partLightPathFlow.value, TAG)
            return
        }

        val partLightPath: String = getEffectDirFilePath(effectFromSkins.id.toString(), effectFromSkins.name, effectFromSkins.md5)
        // The directory is reused only when the item URL equals the one stored after the last
        // successful download and the directory passes isResDirValid. On a first run the stored
        // URL is null, so a download is forced.
        val useLocal: Boolean = effectFromSkins.url == getLastPartLightUrl() && EffectUtils.isResDirValid(partLightPath)
        if (!useLocal) {
            // Besides unpacking, downLoadSkinPartLightEffect records the directory in topicPathMap
            // when the item has a topicName.
            if (downLoadSkinPartLightEffect(effectFromSkins)) {
                saveLastPartLightUrl(effectFromSkins.url)
            } else {// 下载失败，使用默认高亮
                // With no local highlight directory, the bundled zip is unpacked into the server
                // item's own directory, which is the path updatePartLightPath sets below.
                if (partLightLocalPath.isNullOrEmpty()) { // 解压本地资源
                    unZipAssetFileSafe(getSafeContextWrapper(), "effect/partially_highlight.zip",
                            getEffectDirFilePath(effectFromSkins.id.toString(), effectFromSkins.name, effectFromSkins.md5))
                } else {// 直接使用磨皮、部分高亮目录
                    partLightPathFlow.value = partLightLocalPath
                    LogHelper.appendStringValue(StringBuilder("preparePartLightEffect: final path="), partLightPathFlow.value, TAG)
                    return
                }

            }
        }
        updatePartLightPath(effectFromSkins)
        LogHelper.appendStringValue(StringBuilder("preparePartLightEffect: final path="), partLightPathFlow.value, TAG)
    }

    /**
     * The directory is derived from id, name and md5, so a new md5 for the same id gives a
     * different directory.
     */
    private fun updatePartLightPath(partLightServerEffect: ServerEffect) {
        partLightPathFlow.value = getEffectDirFilePath(partLightServerEffect.id.toString(),
                partLightServerEffect.name, partLightServerEffect.md5)
    }

    /**
     * Each buffing effect gets its own async block, so files for different topics are prepared
     * concurrently, and join waits for all of them. A null list launches nothing.
     */
    private suspend fun prepareDownloadSkinEffect() {
        scope.launch {
            val list: MutableList<Deferred<*>> = mutableListOf()
            val skins: List<ServerEffect>? = buffingEffectsFlow.value
            LogHelper.logListValue("prepareDownloadSkinEffect: skin list:", skins, TAG)
            skins?.forEach { skin ->
                list.add(async {
                    // An effect without a URL can only use bundled files, and
                    // prepareLocalSkinEffect handles just the Opacity topic.
                    if (skin.url.isEmpty()) {
                        // 本地资源准备
                        LogWrapper.info(TAG, "prepareDownloadSkinEffect: url empty, ${skin.toSimpleString()}")
                        prepareLocalSkinEffect(skin)
                    } else {
                        prepareUseSkinEffect(skin)
                    }
                })
            }
            list.awaitAll()
        }.join()
    }

    /**
     * Skin data is wanted only when the config's effect types include "skin".
     */
    private fun requiresSkinData(): Boolean {
        return ovoConfigManager.getEffectTypes().contains("skin")
    }


    /**
     * Reuses, downloads or falls back for one buffing effect and records the chosen directory
     * under its topic name.
     */
    private suspend fun prepareUseSkinEffect(skin: ServerEffect) {
        if (checkResourceAvailable(skin)) {
            // A null topicName is stored under the empty-string key.
            val topicName: String = skin.topicName ?: ""
            val path: String = getEffectDirFilePath(skin.id.toString(), skin.name, skin.md5)
            LogWrapper.info(TAG, "prepareUseSkinEffect: ${skin.toSimpleString()}, use path=$path")
            topicPathMap[topicName] = path
            topicPathMapFlow.tryEmit(ConcurrentHashMap(topicPathMap))
            return
        }

        // On success, downLoadSkinPartLightEffect has already updated the map and stored the URL.
        // On failure only Opacity gets a fallback: the existing skin filter directory, or else the
        // bundled asset unpacked into this effect's directory. Other topics keep whatever path
        // they had before.
        if (!downLoadSkinPartLightEffect(skin)) { //失败时优先使用磨皮路径
            if (skin.topicName == "Opacity") {
                val beautySkinFilterPath: String? = getBeautySkinFilterPath()
                if (!beautySkinFilterPath.isNullOrEmpty()) {
                    topicPathMap[skin.topicName] = beautySkinFilterPath
                    topicPathMapFlow.tryEmit(ConcurrentHashMap(topicPathMap))
                } else {
                    // defaultPaths has an Opacity entry, so this resolves to the bundled
                    // beauty_skin_filter.zip.
                    val unzipPath: String = defaultPaths[skin.topicName] ?: ""
                    unZipAssetFileSafe(getSafeContextWrapper(), unzipPath, getEffectDirFilePath(skin.id.toString(),
                            skin.name, skin.md5))
                    topicPathMap[skin.topicName] = getEffectDirFilePath(skin.id.toString(),
                            skin.name, skin.md5)
                    topicPathMapFlow.tryEmit(ConcurrentHashMap(topicPathMap))
                }
                LogHelper.appendStringValue(StringBuilder("prepareUseSkinEffect: ${skin.toSimpleString()}, use path="), topicPathMap[skin.topicName], TAG)
            }
        }
    }

    /**
     * Fixed local list in the order soft opacity, clear, skin; used when the skin source is not
     * the server.
     */
    private fun setDefaultBuffingData() {
        val list: MutableList<ServerEffect> = ArrayList()
        list.add(defaultData.localSoftOpacityTopic)
        list.add(defaultData.localClearTopic)
        list.add(defaultData.localSkinTopic)
        buffingEffectsFlow.tryEmit(list)
        LogHelper.appendStringValue(StringBuilder("setDefaultBuffingDatas: "),
                buffingEffectsFlow.value?.let { it.serverEffectsToString() }, TAG)
    }

    /**
     * Only Opacity has a bundled asset. Like the download fallback, it prefers an existing skin
     * filter directory and unpacks the zip only when there is none.
     */
    private fun prepareLocalSkinEffect(skin: ServerEffect) {
        val topicName: String = skin.topicName ?: ""
        if (topicName != "Opacity") {
            LogWrapper.info(TAG, "prepareLocalSkinEffect: ignore, not match[$topicName]")
            return
        }
        if (defaultPaths.containsKey(topicName)) {
            val beautySkinFilterPath: String? = getBeautySkinFilterPath()
            if (!beautySkinFilterPath.isNullOrEmpty()) {
                topicPathMap[topicName] = beautySkinFilterPath
                topicPathMapFlow.tryEmit(ConcurrentHashMap(topicPathMap))
            } else {
                val unzipPath: String = defaultPaths[skin.topicName] ?: ""
                unZipAssetFileSafe(getSafeContextWrapper(), unzipPath,
                        getEffectDirFilePath(skin.id.toString(), skin.name, skin.md5))
                topicPathMap[topicName] = getEffectDirFilePath(skin.id.toString(), skin.name, skin.md5)
                topicPathMapFlow.tryEmit(ConcurrentHashMap(topicPathMap))
            }

            LogHelper.appendStringValue(StringBuilder("prepareLocalSkinEffect: ${skin.toSimpleString()}, use="), topicPathMap[skin.topicName], TAG)
        }
    }

    private fun prepareBuffingDatas() {
        val skinEffectGroup: List<EffectGroup>? = ovoConfigManager.getBodyEffectGroupFlow().value
        if (skinEffectGroup != null) {
            // Every entry is marked isBeauty before publishing. This changes the same objects the
            // group flow's list holds, since the list itself is emitted.
            skinEffectGroup.firstOrNull { it.bid == "buffing" }
                    //从列表中 过滤出 bid 为 buffing 的group
                    ?.emoticonsList //获取该 分组的 emoticonsList
                    ?.let { emoticonsList ->
                        emoticonsList.forEach { it.isBeauty = true }
                        buffingEffectsFlow.tryEmit(emoticonsList)
                        LogWrapper.info(TAG, "prepareBuffingDatas: buffingList=${emoticonsList.serverEffectsToString()}")
                    } ?: run {
                // Reached when there is no buffing group or its list is null. Bundled defaults are
                // used unless the skin source is the server; then null is published and
                // prepareDownloadSkinEffect does nothing.
                val isSourceServer: Boolean = ovoConfigManager.getDataSource("skin") == EffectDataSource.SourceServer
                LogWrapper.warn(TAG, "prepareBuffingDatas: not found bid [buffing], isSourceServer=$isSourceServer")
                //使用本地数据
                if (!isSourceServer) {
                    setDefaultBuffingData()
                } else {
                    buffingEffectsFlow.tryEmit(null)
                }
            }
        } else {
            val isSourceServer: Boolean = ovoConfigManager.getDataSource("skin") == EffectDataSource.SourceServer
            // 使用本地数据
            LogWrapper.warn(TAG, "prepareBuffingDatas: not ovo skinEffectGroup data, isSourceServer=$isSourceServer")
            if (!isSourceServer) {
                setDefaultBuffingData()
            } else {
                buffingEffectsFlow.tryEmit(null)
            }
        }
    }

    /**
     * Returns true only when download returns non-null and the zip unpacks. If unpacking throws,
     * it returns false before the zip is deleted. The topic map and the stored URL are updated
     * only for effects that have a topicName.
     */
    private suspend fun downLoadSkinPartLightEffect(effect: ServerEffect): Boolean {
        LogWrapper.info(TAG, "downLoadSkinPartLightEffect: ${effect.toSimpleString()}")
        val join: String? = download(effect)
        if (join != null) {
            try {
                unZipFolder(getEffectZipPath(effect.id.toString(), effect.name, effect.md5),
                        getEffectDirFilePath(effect.id.toString(), effect.name, effect.md5))
                //解压完删除文件
                deleteFile(File(getEffectZipPath(effect.id.toString(), effect.name, effect.md5)))
            } catch (e: Exception) {
                LogWrapper.error(TAG, "downLoadSkinPartLightEffect: unzip error=${Log.getStackTraceString(e)}")
                return false
            }

            val topicName: String? = effect.topicName
            if (topicName != null) {
                topicPathMap[topicName] = getEffectDirFilePath(effect.id.toString(), effect.name, effect.md5)
                topicPathMapFlow.tryEmit(ConcurrentHashMap(topicPathMap))
                // Storing the URL lets checkResourceAvailable reuse this directory next time as
                // long as the server URL is unchanged.
                saveEffectUrl(topicName, effect)
            }
            return true
        }
        LogWrapper.warn(TAG, "downLoadSkinPartLightEffect: failed")
        return false
    }

    /**
     * The key is the topic name itself, so each topic keeps one URL and a new download overwrites
     * it. apply writes to disk asynchronously.
     */
    private fun saveEffectUrl(topicName: String, effect: ServerEffect) {
        val sp: SharedPreferences = getDefaultSharedPreferences()
        val edit: SharedPreferences.Editor = sp.edit()
        edit.putString(topicName, effect.url)
        edit.apply()
    }

    /**
     * Turns the provider's callback into a suspend call. An effect with an empty URL or md5
     * returns null without contacting the provider. Otherwise the result is the message passed to
     * onMessage, while onError gives null, and callers treat any non-null value as success.
     */
    private suspend fun download(effect: ServerEffect): String? {
        if (effect.url.isEmpty() || effect.md5.isEmpty()) {
            LogWrapper.warn(TAG, "download: ignore, url/md5 is null, ${effect.toSimpleString()}")
            return null
        }
        // No cancellation handler is registered, so cancelling the waiting coroutine does not stop
        // the provider's download.
        return suspendCancellableCoroutine { continuation ->
            liveBeautyConfig.fileDownloadProvider.downloadFile(BeautyDownLoadInfo(buildEffectZipName(effect.id.toString(), effect.name, effect.md5),
                    getEffectIdDir(effect.id.toString()),
                    false,
                    0,
                    effect.url), object : IDownLoadCallback() {
                override fun onStart() {
                    LogWrapper.info(TAG, "download: onCanceled, ${effect.toSimpleString()}")
                    continuation.resume(null)
                }

                override fun onProgress(progress: Int) {}

                // The message may itself be null, which callers then treat as a failed download.
                override fun onMessage(msg: String?) {
                    LogWrapper.info(TAG, "download: onComplete, ${effect.toSimpleString()}, msg=$msg")
                    continuation.resume(msg)
                }

                override fun onComplete() {}

                override fun onError(errorCode: Int, errorInfo: String?) {
                    LogWrapper.error(TAG, "download: onFailure, ${effect.toSimpleString()}, error=$errorCode-$errorInfo")
                    continuation.resume(null)
                }
            })
        }
    }

    /**
     * Checks the flat requirement itself because it is public and can be called outside prepare.
     */
    suspend fun prepareDownloadBodyEffect() {
        if (!requiresFlatData()) {
            LogWrapper.warn(TAG, "prepareDownloadBodyEffect: ignore")
            return
        }

        LogWrapper.info(TAG, "prepareDownloadBodyEffect")

        // Two concurrent lookups take the first whole-body effect from the downloaded list and
        // from the selected list, and each one found is passed to downloadServerEffect. An effect
        // present in both lists is therefore requested twice.
        scope.launch {
            val defaultBodyJob: Deferred<Unit> = async {
                val bodySimpleFace: ServerEffect? = ovoConfigManager.getDownloadedEffectFlow().value?.firstOrNull { it.isWholeBody() }
                if (bodySimpleFace != null) {
                    LogWrapper.info(TAG, "prepareDownloadBodyEffect: default bodySimpleFace:$bodySimpleFace")
                    ovoConfigManager.downloadServerEffect(bodySimpleFace)
                }
            }

            val newBodyJob: Deferred<Unit> = async {
                val bodySimpleFace: ServerEffect? = ovoConfigManager.getSelectedEffectFlow().value?.firstOrNull { it.isWholeBody() }
                if (bodySimpleFace != null) {
                    LogWrapper.info(TAG, "prepareDownloadBodyEffect: new bodySimpleFace:$bodySimpleFace")
                    ovoConfigManager.downloadServerEffect(bodySimpleFace)
                }
            }

            defaultBodyJob.await()
            newBodyJob.await()
        }.join()
    }

    private fun requiresFlatData(): Boolean {
        return ovoConfigManager.getEffectTypes().contains("flat")
    }

    /**
     * Unpacks the bundled default face zip into getLocalMd5Path unless some earlier copy is
     * detected.
     */
    private suspend fun prepareFaceLocalEffect() {
        val outSentinelPath: String? = getDefaultFacePath()
        // 本地美妆是否被解压
        val checkLocalWithType: Boolean = EffectUtils.isResDirValid(getLocalMd5Path())
        val checkLocalNoType: Boolean = EffectUtils.isResDirValid(getLocalMd5FilePath())


        LogHelper.appendBooleanValue(StringBuilder("prepareFaceLocalEffect: outSentinelPath=")
            .append(outSentinelPath)
            .append(", checkLocalWithType=")
            .append(checkLocalWithType).append(", checkLocalNoType="), checkLocalNoType, TAG)
        // Unpacks only when there is no default face path and neither md5 location passes
        // isResDirValid. On a fresh install all three checks fail, so the zip is unpacked; on
        // later runs checkLocalWithType is true if that directory now passes isResDirValid.
        if (!outSentinelPath.isNullOrEmpty() || checkLocalWithType || checkLocalNoType) { //资源只解压一次
            LogWrapper.info(TAG, "prepareFaceLocalEffect: use local")
        } else {
            val faceZipName = "effect/deafault_face.zip"
            unZipAssetFileSafe(getSafeContextWrapper(), faceZipName, getLocalMd5Path())
            LogWrapper.info(TAG, "prepareFaceLocalEffect: asset= $faceZipName, path=${getLocalMd5Path()}")
        }
    }

    /**
     * Runs the normal face unpack and then the white face unpack, then emits UnzipFinishState. It
     * always returns true, and the state is emitted without checking what unZipAssetFileSafe
     * produced.
     */
    private suspend fun prepareLocalFaceEffect(): Boolean {
        prepareFaceLocalEffect()
        prepareWhileLocalEffect()
        localEffectStateFlow.tryEmit(LocalEffectState.UnzipFinishState)
        return true
    }

    /**
     * Same rule as prepareFaceLocalEffect, but it checks the old md5 locations and unpacks the
     * white face zip into getOldLocalMd5Path. It shares the default-face-path check, so an
     * existing default face path skips both unpacks.
     */
    private suspend fun prepareWhileLocalEffect() {
        val outSentinelPath: String? = getDefaultFacePath()
        //资源只解压一次
        val checkLocalWithType: Boolean = EffectUtils.isResDirValid(getOldLocalMd5Path())
        // 本地美妆是否被解压
        val checkLocalNoType: Boolean = EffectUtils.isResDirValid(getOldLocalMd5FilePath())

        LogHelper.appendBooleanValue(StringBuilder("prepareWhileLocalEffect: outSentinelPath:")
            .append(outSentinelPath).append(", checkLocalWithType=")
            .append(checkLocalWithType).append(", checkLocalNoType="), checkLocalNoType, TAG)
        if (!outSentinelPath.isNullOrEmpty() || checkLocalWithType || checkLocalNoType) { //资源只解压一次
            LogWrapper.info(TAG, "prepareWhileLocalEffect: use local")
        } else {
            val whiteFaceZipName = "effect/deafault_face_white.zip"
            unZipAssetFileSafe(getSafeContextWrapper(), whiteFaceZipName, getOldLocalMd5Path())
            LogWrapper.info(TAG, "prepareWhileLocalEffect: asset=$whiteFaceZipName, path=${getOldLocalMd5Path()}")
        }
    }

    /**
     * Called only after a successful highlight download, so the stored URL always refers to files
     * that were unpacked.
     */
    private fun saveLastPartLightUrl(value: String) {
        val sp: SharedPreferences = getDefaultSharedPreferences()
        val edit: SharedPreferences.Editor = sp.edit()
        edit.putString(SP_KEY_PL_URL, value)
        LogWrapper.info(TAG, "mLastPartLightEffectUrl: set=$value")
        edit.apply()
    }

    /**
     * Returns null when nothing was ever saved, which never equals a real item URL.
     */
    private fun getLastPartLightUrl(): String? {
        val sp: SharedPreferences = getDefaultSharedPreferences()
        val last: String? = sp.getString(SP_KEY_PL_URL, null)
        LogHelper.logConcatError("mLastPartLightEffectUrl: get=", last, TAG)
        return last
    }

    /**
     * A missing key reads as an empty string, so a topic never downloaded before fails the URL
     * check whenever its server URL is non-empty.
     */
    private fun checkResourceAvailable(skin: ServerEffect): Boolean {
        val url: String? = getDefaultSharedPreferences().getString(skin.topicName, "")
        //缓存后的url是否一致
        if (url != skin.url) {
            LogWrapper.info(TAG, "checkResourceAvailable: false, diff cacheUrl, id=${skin.id}")
            return false
        }
        // A matching URL is not enough: the unpacked directory must still pass isResDirValid, so
        // deleted or partial files trigger a new download.
        val path: String? = getEffectDirFilePath(skin.id.toString(), skin.name, skin.md5)
        //目录文件是否存在
        if (!EffectUtils.isResDirValid(path)) {
            LogWrapper.info(TAG, "checkResourceAvailable: false, empty effect config, id=${skin.id}")
            return false
        }
        return true
    }
}
