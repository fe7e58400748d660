/*
 * Holds the beauty UI's current emoji effect in a StateFlow, and loads, applies, clears, saves and
 * follows effects. Applying goes applyEffect, then applyEmojiEffect, then buildEffect, then
 * updateEmojiEffect. applyEffect first resolves conflicts with matting and style-up. buildEffect
 * downloads config files, updateEmojiEffect emits the effect and reports statistics, and
 * saveEmojiToLocal writes it as JSON to a cache file named after the uid. The init block starts
 * two coroutines in mScope that restore that cached effect: one each time effect groups arrive,
 * one when a force-recover event is true. Follow state is split between the followEffectIds set
 * and followEffectListFlow, and changeFollowEffect updates the two together.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import android.text.TextUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.log.LogHelper
import org.json.JSONObject
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.component.effect.statistics.EffectStatisticsReport
import tv.athena.live.beauty.component.effect.statistics.reportApply
import tv.athena.live.beauty.component.effect.statistics.reportCancel
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.matting.api.inner.IInnerMattingComponentApi
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.effect.getEffectFilePath
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.core.tempdata.isMakeupEffectGroup
import tv.athena.live.beauty.core.tempdata.isMoodEffectGroup
import tv.athena.live.beauty.ui.bridge.getToastService
import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect
import tv.athena.live.beauty.ui.business.effect.data.isIdInvalid
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.utils.GsonUtil
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.getSafeContextWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.videoeffect.api.IVideoEffectService

/**
 * 特效ui层repository
 */
class EmojiEffectRepository(
    private val mScope: CoroutineScope,
    private val componentContext: BeautyComponentContext,
    private val effectStatisticsReport: EffectStatisticsReport?
) {
    private companion object {
        const val TAG = "EmojiEffectRepository"
    }

    /**
     * Only stored by setSelectedEffectIndex and returned by getSelectedEffectIndex; nothing in
     * this class uses it to decide anything.
     */
    private var selectedEffectIndex: Int? = null
    /**
     * False until setInitEffectItemHeight changes it; isInitEffectItemHeightValue reads it back.
     */
    private var isInitEffectItemHeight: Boolean = false
    internal var promotionDialogEffectBid: String? = null

    /**
     * A getter, so the login service is fetched again on every access; when it is null, the uid
     * part of the prefs key in applyEmojiEffect becomes the text "null".
     */
    private val mLoginService: ILoginService?
        get() = componentContext.getCommonService().getLoginService()

    private val mLoadEffectUtils: LoadEffectUtils
        get() = LoadEffectUtils
    /**
     * Read from the live beauty config on each access rather than captured at construction.
     */
    private val mFileDownloadProvider: IFileDownloadProvider
        get() = componentContext.getLiveBeautyConfig().fileDownloadProvider

    private val mVideoEffectService: IVideoEffectService
        get() = componentContext.getCommonService().getVideoEffectService()

    /**
     * Computed once at construction from the uid at that moment. Every cache file this instance
     * reads, writes or deletes uses that name, even if the login changes later.
     */
    private val effectCacheKey: String =
        "emoji_effect_key_${componentContext.getCommonService().getLoginService().getUid()}"

    /**
     * The current effect; null means no effect is applied. updateEmojiEffect writes it, and
     * reset() sets it directly.
     */
    internal val curEmojiEffectFlow = MutableStateFlow<EmojiEffect?>(null)

    //已关注的特效id
    internal var followEffectIds: MutableSet<String> = LinkedHashSet()

    //已关注的特效列表
    private val followEffectListFlow = MutableStateFlow<List<ServerEffect>?>(null)

    init {
        // Each collector below ends up in recoverLastEmojiFromLocal, so the cached effect can be
        // restored more than once per instance.
        LogWrapper.info(TAG, "new EmojiEffectRepository:$this")
        mScope.launch {
            // Runs on every non-null group list, so each refresh of the groups clears the current
            // effect and reapplies the cached one.
            componentContext.coreEffectDataApi.observeAllEffectGroups().filterNotNull().collect { list ->
                //本地恢复当前特效
                LogWrapper.info(TAG, "[emojiListDataFlow] core list.size:${list.size}")
                recoverLastEmojiFromLocal(list)
            }
        }
        mScope.launch {
            // Only a true event triggers recovery; false or null values are just logged.
            componentContext.getCommonService().getMutableEventFlow().collect {
                LogWrapper.info(TAG, "[forceRecoverLocalConfig] isForceRecover=$it")
                if (it == true) {
                    // Suspends this collector until a non-empty group list appears, so later
                    // events are not handled in the meantime.
                    val list = componentContext.coreEffectDataApi.observeAllEffectGroups().filterNotNull()
                        .first { groups ->
                            groups.isNotEmpty()
                        }
                    LogWrapper.info(TAG, "[forceRecoverLocalConfig] 获取到有效的 emojiList，size=${list.size}")
                    recoverLastEmojiFromLocal(list)
                }
            }
        }
    }

    /**
     * Tells the matting component whether the effect has emotion type 6 (true) or any other type
     * (false). Returns true when the matting API exists, and false for a null effect or a missing
     * API. applyEffect ignores the result.
     */
    private fun handleCoverEffectMutexWithMatting(effect: ServerEffect?): Boolean {
        if (effect != null) {
            var holdOnMatting = false
            val emotionType = EffectUtils.getExpandJsonEmotionType(effect.expandJson)
            LogHelper.logIntValue(emotionType, "handleCoverEffectMutexWithMatting emotionType=", TAG)
            // Both branches call handleCurMattingWithCoverEffect; they differ only in the flag and
            // in whether holdOnMatting is set for the log.
            val result = when (emotionType) {
                6 -> {
                    val mattingApi = getMattingComponentApi()
                    if (mattingApi != null) {
                        mattingApi.handleCurMattingWithCoverEffect(true)
                        holdOnMatting = true
                        true
                    } else {
                        LogWrapper.info(TAG, "handleCoverEffectMutexWithMatting1 error mattingApi null")
                        false
                    }
                }
                else -> {
                    val mattingApi = getMattingComponentApi()
                    if (mattingApi != null) {
                        mattingApi.handleCurMattingWithCoverEffect(false)
                        true
                    } else {
                        LogWrapper.info(TAG, "handleCoverEffectMutexWithMatting2 error mattingApi null")
                        false
                    }
                }
            }
            LogWrapper.info(TAG, "handleCoverEffectMutexWithMatting result=$result holdOnMatting=$holdOnMatting effect=$effect")
            return result
        }
        LogWrapper.info(TAG, "handleCoverEffectMutexWithMatting result=false holdOnMatting=false effect=null")
        return false
    }

    /**
     * Holds style-up rendering when a style-up effect is active and the new effect is both makeup
     * type and level-locked; otherwise it releases the hold. Returns true whenever the beauty API
     * exists, so the result says nothing about which branch ran.
     */
    private fun handleLockedEffectMutexWithStyleUp(emojiEffect: ServerEffect?): Boolean {
        if (emojiEffect != null) {
            var holdOnStyleUp = false
            val result = if (isStyleUpEffectActive() && emojiEffect.isMakeUpType && emojiEffect.isLevelLockedType) {
                val beautyApi = getBeautyComponentApi()
                if (beautyApi != null) {
                    beautyApi.holdOnStyleUpEffectRender(true)
                    holdOnStyleUp = true
                    true
                } else {
                    LogWrapper.info(TAG, "handleLockedEffectMutexWithStyleUp1 error beautyComponentApi null")
                    false
                }
            } else {
                val beautyApi = getBeautyComponentApi()
                if (beautyApi != null) {
                    beautyApi.holdOnStyleUpEffectRender(false)
                    true
                } else {
                    LogWrapper.info(TAG, "handleLockedEffectMutexWithStyleUp2 error beautyComponentApi null")
                    false
                }
            }
            LogWrapper.info(TAG, "handleLockedEffectMutexWithStyleUp result=$result holdOnStyleUp=$holdOnStyleUp emojiEffect=$emojiEffect")
            return result
        }
        LogWrapper.info(TAG, "handleLockedEffectMutexWithStyleUp result=false holdOnStyleUp=false emojiEffect=$emojiEffect")
        return false
    }

    /**
     * Matches by the string form of the id, the same form changeFollowEffect stores.
     */
    private fun isEffectFollowed(effectId: String): Boolean {
        return followEffectIds.contains(effectId)
    }

    /**
     * 从本地缓存文件读取特效信息
     */
    private fun readEmojiFromCache(): ServerEffect? {
        // Returns null when there is no context, no file or empty content. A read or Gson parse
        // failure is logged and also ends in null.
        try {
            val context = getSafeContextWrapper().getContext() ?: return null
            val cacheFile = File(context.cacheDir, effectCacheKey)
            if (cacheFile.exists()) {
                val jsonString = cacheFile.readText()
                return if (jsonString.isNotEmpty()) {
                    val serverEffect = GsonUtil.fromJson(jsonString, ServerEffect::class.java)
                    LogWrapper.info(TAG, "[readEmojiFromCache] 成功从缓存文件读取特效: $serverEffect")
                    serverEffect
                } else {
                    LogWrapper.info(TAG, "[readEmojiFromCache] 特效缓存文件内容为空")
                    null
                }
            } else {
                LogWrapper.info(TAG, "[readEmojiFromCache] 特效缓存文件不存在")
                return null
            }
        } catch (e: Exception) {
            LogWrapper.error(TAG, "[readEmojiFromCache] 从缓存文件读取特效失败: ${e.message}", e)
        }
        return null
    }

    /**
     * 本地恢复当前特效（从文件读取）
     */
    private fun recoverLastEmojiFromLocal(list: List<EffectGroup>) {
        // A missing or unreadable cache clears the current effect, because readEmojiFromCache
        // folds all failures into null.
        val fromCacheFile = readEmojiFromCache()
        LogWrapper.info(TAG, "recoverLastEmojiFromLocal 从缓存文件读取: $fromCacheFile")
        if (fromCacheFile != null) {
            // Each group is searched by id; if the cached id appears in several groups, one
            // coroutine is launched per group that contains it.
            list.forEach { group ->
                val emoji = group.emoticonsList.find { fromCacheFile.id == it.id }
                if (emoji != null) {
                    // Clearing first means applyEmojiEffect's same-id check cannot skip, so the
                    // effect is rebuilt and re-reported even if it matches the one now shown.
                    mScope.launch {
                        updateEmojiEffect(null)
                        applyEmojiEffect(emoji, "emoji")
                    }
                }
            }
        } else {
            // No cached effect, so any current effect is cleared; the cancel statistic is reported
            // for it.
            mScope.launch {
                updateEmojiEffect(null)
            }
        }
    }

    /**
     * 将特效保存到本地文件缓存（序列化 ServerEffect 相关字段）
     */
    fun saveEmojiToLocal(serverEffect: ServerEffect?) {
        // A non-null effect is written as JSON. Null deletes the file, so the next recovery clears
        // the effect instead of restoring one.
        if (serverEffect != null) {
            val jsonServerEffect = GsonUtil.toJson(serverEffect)
            LogHelper.logConcatError("[saveEmojiToLocal] 保存特效到缓存文件, jsonServerEffect:", jsonServerEffect, TAG)
            try {
                // Without a context the save is skipped silently, and any older cache file stays
                // in place.
                val context = getSafeContextWrapper().getContext() ?: return
                val cacheFile =
                    File(context.cacheDir, effectCacheKey)

                // GsonUtil.toJson may yield null; null and empty text both skip the write and keep
                // the previous file.
                if (jsonServerEffect?.isNotEmpty() == true) {
                    cacheFile.writeText(jsonServerEffect)
                    LogWrapper.info(TAG, "[saveEmojiToLocal] 成功保存特效到文件: ${cacheFile.absolutePath}")
                } else {
                    LogWrapper.info(TAG, "[saveEmojiToLocal] 序列化的JSON为空，跳过写入")
                }
            } catch (e: Exception) {
                LogWrapper.error(TAG, "[saveEmojiToLocal] 保存特效到文件失败: ${e.message}", e)
            }
        } else {
            LogWrapper.info(TAG, "[saveEmojiToLocal] resetEmoji")
            try {
                val context = getSafeContextWrapper().getContext()
                if (context != null) {
                    val cacheFile = File(context.cacheDir, effectCacheKey)
                    if (cacheFile.exists()) {
                        cacheFile.delete()
                        LogWrapper.info(TAG, "[saveEmojiToLocal] 成功删除特效文件: ${cacheFile.absolutePath}")
                    }
                }
            } catch (e: Exception) {
                LogWrapper.error(TAG, "[saveEmojiToLocal] 删除特效文件失败: ${e.message}", e)
            }
        }
    }

    fun isInitEffectItemHeightValue() = isInitEffectItemHeight

    /**
     * 特效列表初始化完成
     */
    fun setInitEffectItemHeight(value: Boolean) {
        // Logged through LogHelper with the new value.
        this.isInitEffectItemHeight = value
        LogHelper.logBooleanValue("set isInitEffectItemHeight=", TAG, isInitEffectItemHeight)
    }

    fun setSelectedEffectIndex(pos: Int?) {
        this.selectedEffectIndex = pos
    }

    fun setPromotionDialogEffectBid(value: String?) {
        this.promotionDialogEffectBid = value
        LogHelper.logConcatError("set promotionDialogEffectBid=", promotionDialogEffectBid, TAG)
    }

    /**
     * Clears the flow without caching use time or reporting a cancel, unlike
     * updateEmojiEffect(null).
     */
    fun reset() {
        LogWrapper.info(TAG, "[reset]")
        curEmojiEffectFlow.value = null
    }

    /**
     * 更新当前特效
     * [effect] 要应用的特效, null reset
     */
    suspend fun updateEmojiEffect(effect: EmojiEffect?): Result<Unit> {
        // Order: cache the old effect's use time, set the new effect's follow flag, report cancel
        // for the old one, report apply for the new one, emit, then cache the new one's use time.
        // Passing null clears the effect.
        if (curEmojiEffectFlow.value != null) {
            //缓存之前的特效使用时间
            LogWrapper.info(TAG, "[updateEmojiEffect] cacheEffectUseTime, mCurEmojiEffect:${curEmojiEffectFlow.value}")
            LiveBeautyCacheHelper.cacheEffectUseTime(curEmojiEffectFlow.value!!.effectIdValue)
        }

        effect?.apply {
            // The follow flag is set before the emit, so collectors see the right follow state on
            // the new effect.
            updateFollow(isEffectFollowed(effectIdValue.toString()))
        }
        curEmojiEffectFlow.value?.apply {
            //上个特效使用结束
            reportCancel(effectStatisticsReport, false, effect != null)
        }
        // The cancel above gets effect != null, which tells it whether the old effect is being
        // replaced or just cleared.
        effect?.apply {
            //新特效开始使用
            reportApply(effectStatisticsReport)
        }
        LogWrapper.info(TAG, "[updateEmojiEffect] effect=$effect，curEmojiEffect:${getCurEmojiEffectFlow().value}, repo:${this.hashCode()}")

        //更新当前特效
        curEmojiEffectFlow.emit(effect)

        //缓存特效使用时间
        if (effect != null) {
            // With a new effect, cacheEffectUseTime runs for both the old and the new id in one
            // call.
            LogWrapper.info(TAG, "[updateEmojiEffect] cacheEffectUseTime, effect:${effect}")
            LiveBeautyCacheHelper.cacheEffectUseTime(effect.effectIdValue)
        }
        return Result.Success(Unit)
    }

    /**
     * Stores a copy of the list, so later changes to the caller's list do not reach this flow.
     */
    suspend fun updateFollowEffect(effects: List<ServerEffect>) {
        LogWrapper.info(TAG, "[updateFollowEffect] effects:${effects}")
        //更新关注的特效
        followEffectListFlow.emit(effects.toMutableList())
    }

    /**
     * Keeps the caller's set by reference; changeFollowEffect later changes that same set in
     * place.
     */
    fun updateFollowEffectIds(ids: MutableSet<String>) {
        LogWrapper.info(TAG, "[updateFollowEffectIds] ids=$ids")
        followEffectIds = ids
    }

    /**
     * 应用特效
     * @param effectGroup 当前特效分组
     * @param effect 要应用的特效
     */
    suspend fun applyEffect(effectGroup: EffectGroup, effect: ServerEffect): Result<Unit> {
        // Always returns Result; Failure with a toast only for the 3D/matting conflict, otherwise
        // whatever applyEmojiEffect returns.
        LogWrapper.info(TAG, "[applyEffect] group bid:${effectGroup.bid}, effect:$effect")
        // The matting cover call runs before the 3D check, so it takes effect even when the apply
        // is refused below.
        handleCoverEffectMutexWithMatting(effect)
        // True only when matting background resources are active and the effect's expandJson marks
        // it as a 3D effect.
        if (checkIfThreeDimenEffectMutexWithMatting(effect)) {
            getToastService().showToast(
                getSafeContextWrapper()?.getString(tv.athena.live.beauty.component.effect.R.string.string_h0)
            )
            return Result.Failure(errorMessage = "抠图背景无法与该特效共用,如需使用,请先取消抠图背景!")
        }
        // The style-up hold is set only after the 3D check passes, so refused effects never change
        // it.
        handleLockedEffectMutexWithStyleUp(effect)

        // 判断是否是美妆分组
        val result = if (effectGroup.isMakeupEffectGroup()) {
            applyEmojiEffect(effect, "makeUp")
        } else if (effectGroup.isMoodEffectGroup()) {
            applyEmojiEffect(effect, "atmosphere")
        } else {
            applyEmojiEffect(effect, "emoji")
        }

        LogWrapper.info(TAG, "[applyEffect] result:${result}")
        return result
    }

    //是否能使用特效item
    fun canApplyEffect(serverEffect: ServerEffect): Boolean {
        // In landscape, an effect that does not support landscape is refused with a toast. This
        // method shows toasts itself, so callers need not.
        if (componentContext.getCommonService().liveStatusService.isLandscapeFlow.value == true
            && !EffectUtils.isSupportLandscape(componentContext.coreEffectDataApi, serverEffect.id)
        ) {
            getToastService().showToast(getSafeContextWrapper().getString(tv.athena.live.beauty.component.effect.R.string.string_Z))
            return false
        }
        // Makeup is refused while live, outside BDGASSIST mode, with a style-up effect active.
        // Otherwise ensureCanNotUseMakeUp may clear the style-up filter before returning true.
        if (serverEffect.isMakeUpType) {
            //直播中且非BDGASSIST模式时，正在使用变形特效不允许打开美妆
            if (componentContext.currentLiveRepository() != null && componentContext.getLiveBeautyConfig().beautyMode != BeautyMode.BDGASSIST && isStyleUpEffectActive()) {
                getToastService().showToast(getSafeContextWrapper().getString(tv.athena.live.beauty.component.effect.R.string.string_f0))
                return false
            }
            ensureCanNotUseMakeUp(serverEffect)
        }
        return true
    }

    /**
     * 申请应用表情
     * @param effect 网络特效
     * @param effectType 特效类型
     */
    suspend fun applyEmojiEffect(effect: ServerEffect, effectType: String, isExternalApply: Boolean = false): Result<Unit> {
        // Returns Success for a same-id repeat and for an invalid id (which clears the effect);
        // Failure only when buildEffect gives null.
        LogWrapper.info(TAG, "[applyEmojiEffect] effect=$effect, isExternalApply=$isExternalApply")
        // The last-applied id goes to preferences before the same-effect check, so even a no-op
        // apply records it.
        getDefaultSharedPreferences().edit()
            .putString("sp_key_last_emoji_id_${mLoginService?.getUid()}", effect.id.toString())
            .apply()
        // Compares the server id with the current effectIdValue; a match returns at once with no
        // download, statistics or cache write.
        if (getCurEmojiEffectFlow().value != null && effect.id == getCurEmojiEffectFlow().value?.effectIdValue) {
            LogWrapper.info(TAG, "[applyEmojiEffect][applyEffect] same effect return")
            return Result.Success(Unit)
        }

        // An invalid id is handled as a request to clear the current effect, not as an error.
        if (!effect.isIdInvalid()) {
            val emojiEffect = buildEffect(effect, effectType, isExternalApply)
            // On load failure the current effect and cache file stay as they were, and the caller
            // receives Failure with a message.
            return if (emojiEffect != null) {
                updateEmojiEffect(emojiEffect)
                //保存到本地
                saveEmojiToLocal(effect)
                Result.Success(Unit)
            } else {
                Result.Failure(errorMessage = "资源加载出错~")
            }
        } else {
            LogWrapper.info(TAG, "[applyEmojiEffect][applyEffect] empty effect return")
            updateEmojiEffect(null)
            return Result.Success(Unit)
        }
    }

    /**
     * Returns null when the main config file cannot be loaded. A landscape load that fails gives a
     * null landscape file and an empty landscape dir, and the effect is still built.
     */
    suspend fun buildEffect(
        effect: ServerEffect,
        effectType: String,
        isExternalApply: Boolean = false
    ): EmojiEffect? {
        val effectFile = mLoadEffectUtils.loadMultipleEffectConfigFile(
            EffectCacheType.SpecialEffect,
            effect.id.toString(),
            effect.name,
            effect.url,
            effect.md5,
            mVideoEffectService,
            mFileDownloadProvider
        )
        if (effectFile == null) {
            return null
        }
        val effectDir = getEffectFilePath(
            EffectCacheType.SpecialEffect,
            effect.id.toString(),
            effect.name,
            effect.md5
        )
        // The landscape variant is loaded only when the server effect supports landscape and url2
        // is non-empty; a null md52 becomes an empty string.
        val landscapeEffectFile = if (EffectUtils.isServerEffectSupportLandscape(effect)
            && !TextUtils.isEmpty(effect.url2)) {
            LogWrapper.info(TAG, "[applyEmojiEffect] landscape load id:${effect.id}, url2:${effect.url2}")
            val landscapeFile = mLoadEffectUtils.loadMultipleEffectConfigFile(
                EffectCacheType.SpecialEffect,
                effect.id.toString(),
                effect.name + "_landscape",
                effect.url2 ?: "",
                effect.md52 ?: "",
                mVideoEffectService,
                mFileDownloadProvider
            )
            LogHelper.appendIntegerValue(
                StringBuilder("[applyEmojiEffect] landscape id:").apply {
                    append(effect.id)
                    append(" effectFile.size:")
                },
                landscapeFile?.size,
                TAG
            )
            landscapeFile
        } else {
            null
        }
        // The dir must use the same suffixed name and md52 as the load above so it points at the
        // same files.
        val landscapeEffectDir = if (landscapeEffectFile != null) {
            getEffectFilePath(
                EffectCacheType.SpecialEffect,
                effect.id.toString(),
                effect.name + "_landscape",
                effect.md52 ?: ""
            )
        } else {
            ""
        }
        val emojiEffect = EmojiEffect(
            effect.id,
            effect.name,
            effect.thumb ?: "",
            effect.url,
            effect.md5,
            effectFile,
            effectDir,
            effectType,
            effect.isMakeUpType,
            landscapeEffectFile,
            landscapeEffectDir,
            effect.expandJson,
            effect
        )

        // Server fields copied as they stand: clickTip to tag, supportClick to isSelected,
        // emotionType to position, and the isExternalApply argument to isReady.
        emojiEffect.tag = effect.clickTip
        emojiEffect.isSelected = effect.supportClick
        emojiEffect.position = effect.emotionType
        emojiEffect.isReady = isExternalApply
        LogWrapper.info(TAG, "[applyEmojiEffect] prepare update emojiEffect:${emojiEffect.effectIdValue}")
        return emojiEffect
    }

    /**
     * Does nothing when no effect is current; otherwise flips its follow state. The list flow is
     * updated first, then the id set, then the effect's own flag and the report.
     */
    suspend fun changeFollowEffect() {
        val curEffect = curEmojiEffectFlow.value ?: return
        val isFollow = !(curEffect.getFollowState().value)
        changeFollowEffectList(curEffect, isFollow)

        if (isFollow) {
            // Puts the followed id first and keeps the rest in order; with ids {"7","3"},
            // following "5" gives {"5","7","3"}, and following "3" gives {"3","7"} because the set
            // drops the repeat.
            val list = LinkedHashSet<String>()
            list.add(curEffect.effectIdValue.toString())
            list.addAll(followEffectIds)
            // Changed in place, so any holder of the set from updateFollowEffectIds or
            // getFollowEffectIds sees the new order.
            followEffectIds.clear()
            followEffectIds.addAll(list)
        } else {
            followEffectIds.remove(curEffect.effectIdValue.toString())
        }

        LogWrapper.info(TAG, "[changeFollowEffect] isFollow=$isFollow , mFollowEffectIds=$followEffectIds")
        curEffect.updateFollow(isFollow)
        effectStatisticsReport?.reportFollowClick(curEffect, isFollow)
    }

    suspend fun clearEmojiEffect() {
        LogWrapper.info(TAG, "[clearEmojiEffect] ")
        updateEmojiEffect(null)
    }

    fun getCurEmojiEffectFlow(): StateFlow<EmojiEffect?> {
        return curEmojiEffectFlow
    }

    fun getCurEmojiHasFollowFlow(): StateFlow<Boolean?> {
        // Derives, through memberFlowAsStateFlow in mScope, the current effect's getFollowState()
        // as a StateFlow.
        return getCurEmojiEffectFlow().memberFlowAsStateFlow(mScope) {
            getFollowState()
        }
    }

    /**
     * Returns the live mutable set behind a read-only type, so callers see later follow changes.
     */
    fun getFollowEffectIds(): Set<String> {
        return followEffectIds
    }

    fun getFollowEffectListFlow(): StateFlow<List<ServerEffect>?> {
        return followEffectListFlow
    }

    private fun ensureCanNotUseMakeUp(serverEffect: ServerEffect) {
        // A level-locked makeup effect while not live leaves style-up alone; any other call clears
        // the filter effect when style-up is active.
        if (serverEffect.isMakeUpType && serverEffect.isLevelLockedType && componentContext.currentLiveRepository() == null) {
            LogWrapper.info(TAG, "ensureCanNotUseMakeUp ignore serverEffect:$serverEffect")
            return
        }
        val isStyleUp = isStyleUpEffectActive()
        LogHelper.logBooleanValue("ensureCanNotUseMakeUp isStyleUp:", TAG, isStyleUp)
        if (isStyleUp) {
            getBeautyComponentApi()?.clearFilterEffect(true)
        }
    }

    fun getSelectedEffectIndex() = selectedEffectIndex

    fun getPromotionDialogEffectBid() = promotionDialogEffectBid

    /**
     * 修改关注的特效列表
     */
    private suspend fun changeFollowEffectList(curEffect: EmojiEffect, isFollow: Boolean) {
        // If the follow list has never been set (null), the list is left as it is, though
        // changeFollowEffect still updates the id set.
        val newList = followEffectListFlow.value?.toMutableList() ?: return
        //已经关注的特效
        val curFollowEffect =
            newList.find {
                it.id == curEffect.effectIdValue
            }

        // Matched by id: following adds the effect at the front only if absent, and unfollowing
        // removes it only if present, so repeated toggles create no duplicates.
        if (isFollow && curFollowEffect == null) {
            newList.add(0, curEffect.toServerEffect())
        } else if (!isFollow && curFollowEffect != null) {
            newList.remove(curFollowEffect)
        }

        LogWrapper.info(TAG, "[changeFollowEffectList] curEffect:${curEffect}, follow:${isFollow}")
        updateFollowEffect(newList)
    }

    /**
     * Returns false unless the matting API exists, matting background resources are working, the
     * effect is non-null and its expandJson has is3Deffect true. Malformed JSON is logged and
     * gives false.
     */
    private fun checkIfThreeDimenEffectMutexWithMatting(emojiEffect: ServerEffect?): Boolean {
        LogWrapper.info(TAG, "checkIfThreeDimenEffectMutexWithMatting: emojiEffect=$emojiEffect")
        var is3Deffect = false
        val mattingApi = getMattingComponentApi()
        if (mattingApi != null) {
            val isCurMattingWorking = mattingApi.isCurMattingBgResWorking
            if (isCurMattingWorking && emojiEffect != null) {
                emojiEffect.expandJson?.let {
                    try {
                        if (it.isNotEmpty()) {
                            is3Deffect =
                                JSONObject(it).optBoolean("is3Deffect")
                        }
                    } catch (e: Exception) {
                        LogWrapper.error("checkIfThreeDimenEffectMutexWithMatting", "parse expandJson json error")
                    }
                }
            }
        } else {
            LogWrapper.info(TAG, "checkIfThreeDimenEffectMutexWithMatting error mattingApi null")
        }
        LogWrapper.info(TAG, "checkIfThreeDimenEffectMutexWithMatting is3Deffect=$is3Deffect emojiEffect=$emojiEffect")
        return is3Deffect
    }

    // --- 公共工具方法、成员 ---
    private fun getBeautyComponentApi(): IInnerBeautyComponentApi? {
        return componentContext.componentManager.getInnerComponentApi(IInnerBeautyComponentApi::class.java)
    }

    private fun isStyleUpEffectActive(): Boolean {
        // False when the beauty component API is not registered.
        return getBeautyComponentApi()?.hasStyleUpEffect() == true
    }

    private fun getMattingComponentApi(): IInnerMattingComponentApi? {
        val mComponentManager = componentContext.componentManager
        // The component manager is null-checked here, so a missing manager gives a null matting
        // API, which callers log.
        return mComponentManager?.getInnerComponentApi(IInnerMattingComponentApi::class.java)
    }

    /**
     * Gives back the ServerEffect wrapped in the EmojiEffect; changeFollowEffectList inserts it
     * into the follow list.
     */
    private fun EmojiEffect.toServerEffect() = serverEffect
}
