/*
 * Runs the promotions shown in the beauty preview: it tracks a shown entry promotion and a list of
 * dialog promotions already done, and turns notice groups into dialog or entry promotions. Call
 * initUserPromotionData first, because it creates the coroutine scope and loads the done list;
 * parsePromotionData then collects notice groups on that scope through NoticeGroupCollector. For a
 * dialog notice, handleDialogTypePromotion picks the first undone item, checkPop gates it and
 * finds its effect, and downloadVirBgRes fetches the matting files before
 * updateDialogPromotionState starts it. Entry promotions prune stored shown-entry keys in
 * SharedPreferences, then collect the live stage. reset cancels the scope and every job, then
 * clears the entry state.
 */
package tv.athena.live.beauty.component.common.promotion

import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull

import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.ICommonService
import tv.athena.live.beauty.component.common.promotion.statistics.PromotionStatisticsReport
import tv.athena.live.beauty.component.common.router.CMD_2000
import tv.athena.live.beauty.component.common.router.CMD_3000
import tv.athena.live.beauty.component.common.router.EventRouter
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.api.bean.EntryInfo
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.effect.SpecialEffectsPackType
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.NoticeGroup
import tv.athena.live.beauty.core.tempdata.NoticeResource
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.preview.PreviewLayoutHandler
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.defaultSharedPreferences
import tv.athena.live.beauty.utils.downloadEffect
import tv.athena.live.beauty.utils.downloadVirBgFileRes
import tv.athena.live.beauty.utils.mapStateFlow
import tv.athena.live.beauty.utils.parseSpecialEffectsPackType
import tv.athena.live.beauty.utils.parseUseBgEffectType
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.common.loginService
import tv.athena.live.beauty.component.common.promotionStateService

/**
 * Holds the preview-wide promotion state: the current entry notice and info, the done-dialog list,
 * and the jobs that cancelPopDialog, hideEntryPromotion and reset cancel.
 */
class PromotionManage(
    componentContext: BeautyComponentContext,
    internal val previewLayoutHandler: PreviewLayoutHandler,
    internal val eventRouter: EventRouter
) {

    companion object {
        private const val TAG = "PromotionManage"
        /**
         * One fixed key, so the done list is loaded from and saved to the same cache slot.
         */
        private const val DEFAULT_CACHE_KEY = "default"
    }

    /**
     * Stays null until initUserPromotionData runs and again after reset; every launch goes through
     * scope?.launch, so calls made then start nothing and leave their job fields null.
     */
    private var scope: CoroutineScope? = null
    internal val commonService: ICommonService
        get() = context.commonService
    internal val fileDownloadProvider: IFileDownloadProvider
        get() = context.liveBeautyConfig.fileDownloadProvider
    /**
     * Must stay declared above statisticsReport and cache, whose initializers read it during
     * construction; moved below them, it would still be null when they run.
     */
    private val context = componentContext

    // 当前显示的入口
    private val noticeResourceFlow = MutableStateFlow<NoticeResource?>(null)
    /**
     * Written only by updateEntryPromotion and initUserPromotionData; non-null only when both a
     * notice and an entry type were given.
     */
    private val promotionInfoFlow = MutableStateFlow<PromotionInfo?>(null)
    /**
     * Follows noticeResourceFlow, so clearing the notice also clears the exposed entryInfo.
     */
    private val entryInfoFlow: StateFlow<EntryInfo?> = noticeResourceFlow.mapStateFlow { it?.entryInfo }
    internal var entryJob: Job? = null
    internal var popJob: Job? = null
    private var dialogJob: Job? = null
    internal var statisticsReport: PromotionStatisticsReport =
        PromotionStatisticsReport(context)

    //展示过的下dialog type promotion,如果再pop时已经存在于list中则不再show,稍后会合并到cache中
    private val cache = PromotionCache(commonService.loginService)
    /**
     * Null means "not loaded yet"; handleDialogTypePromotion suspends until
     * fetchPromotionListFromFile replaces it with the stored list or an empty one.
     */
    internal val hasDonePromotionListFlow: MutableStateFlow<MutableList<PromotionCacheModel>?> =
        MutableStateFlow(null)

    /**
     * Installed in the scope built by initUserPromotionData, so uncaught failures in launched
     * coroutines are only logged.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        LogWrapper.error(TAG, "[exceptionHandler] $throwable")
    }

    /**
     * Cancels both halves of a dialog promotion started by handleDialogTypePromotion: the pop
     * check and download, and the dialog body.
     */
    private fun cancelPopDialog() {
        LogWrapper.warn(TAG, "[cancelPopDialog]")
        popJob?.cancel()
        popJob = null
        dialogJob?.cancel()
        dialogJob = null
    }

    /**
     * Returns null at the first failing gate, in this order: a dialog already shown, a live
     * repository present, no FragmentManager, fewer than two entry previews, or a cache id already
     * in the done list. Only after those does it search for the effect. With entryPreviewCount at
     * 1 it always returns null; from 2 on the search runs.
     */
    internal fun checkPop(
        noticeResource: NoticeResource
    ): PromotionServerEffect? {
        if (alreadyShowPromotionDialog) {
            LogWrapper.warn(TAG, "[checkPop] isAlreadyShowPromotionDialog=true, ignore!")
            return null
        }

        if (context.currentLiveRepository() != null) {
            LogWrapper.warn(TAG, "[checkPop] is living, ignore!")
            return null
        }

        if (previewLayoutHandler.fragmentManager == null) {
            LogWrapper.warn(TAG, "[checkPop] no fragmentManager, ignore!")
            return null
        }

        if (entryPreviewCount < 2) {
            LogWrapper.warn(TAG, "[checkPop] entryPreviewCount:$entryPreviewCount, ignore!")
            return null
        }
        // resid is the effect id searched in the groups; dialogPromotionCacheId is the key matched
        // against the done list.
        val emojiTypeId = noticeResource.resid
        val bgTypeId = noticeResource.dialogPromotionCacheId
        LogWrapper.info(
            TAG,
            "[checkPop]  curEffect:$bgTypeId"
        )

        val list = hasDonePromotionListFlow.value

        // A null list, one not yet loaded, counts as nothing done.
        val curEffect = list?.firstOrNull {
            it.cacheId == bgTypeId
        }
        if (curEffect != null) {
            LogWrapper.warn(TAG, "[checkPop] effect:$bgTypeId already pop, ignore!")
            return null
        }
        var promotionServerEffect: PromotionServerEffect? = null
        // Effect groups are searched first; the first group holding an effect with the same id
        // wins and makes an EFFECT promotion.
        val emojiListData = context.coreEffectDataApi.observeAllEffectGroups()
        for (grp in emojiListData.value.orEmpty()) {
            val effect = findServerEffect(grp, emojiTypeId) ?: continue
            promotionServerEffect = PromotionServerEffect(PromotionDialogType.EFFECT, grp.bid, effect)
            break
        }
        LogWrapper.info(
            TAG,
            "[checkPop] find emojiListDataFlow eventParam:$promotionServerEffect"
        )

        if (promotionServerEffect == null) {
            val beautyOption = context.coreEffectDataApi.observeBeautyGroups()
            // Only reached when no effect group matched; the "backgroundeffect" group is skipped
            // and a hit becomes a MATTING promotion.
            for (grp in beautyOption.value.orEmpty().filter { it.bid != "backgroundeffect" }) {
                val effect = findServerEffect(grp, emojiTypeId) ?: continue
                promotionServerEffect =
                    PromotionServerEffect(PromotionDialogType.MATTING, grp.bid, effect)
                break
            }
            LogWrapper.info(
                TAG,
                "[checkPop] find mattingEffectDataFlow isMattingInBlackList:${isMattingInBlackList()} eventParam:$promotionServerEffect"
            )
            // The blacklist can drop only a matting result, because this block never runs once an
            // effect result was found.
            if (isMattingInBlackList()) {
                promotionServerEffect = null
            }
        }

        if (promotionServerEffect == null) {
            LogWrapper.warn(TAG, "[checkPop] cannot find:$noticeResource, ignore!")
            return null
        } else {
            return promotionServerEffect
        }
    }

    /**
     * Needs three downloads in sequence: the background resource, the pack effect matching its
     * background type, and the segment_keying effect. It returns the resource path only when all
     * three succeed and null at the first missing group, effect or path. A null serverEffect
     * yields a null group and returns at once.
     */
    internal suspend fun downloadVirBgRes(serverEffect: ServerEffect?): String? {
        //下载虚拟背景
        var effectGroup = if (serverEffect != null) {
            context.coreEffectDataApi.observeBeautyGroups().value?.firstOrNull {
                it.bid == "special_effects_pack"
            }
        } else {
            null
        }

        LogWrapper.info(TAG, "[downloadVirBgRes] effectGroup:$effectGroup serverEffect:$serverEffect")

        if(effectGroup == null) return null

        val bgResFilePath = if (serverEffect == null) {
            null
        } else {
            serverEffect.downloadVirBgFileRes(EffectCacheType.VirBgResCache, fileDownloadProvider)
        }

        LogWrapper.info(
            TAG,
            "[downloadVirBgRes] bgResFilePath:$bgResFilePath serverEffect:$serverEffect"
        )

        if(bgResFilePath == null) return null

        // The serverEffect's background type picks which effect of the special_effects_pack group
        // to download.
        val effectPackType = serverEffect?.parseUseBgEffectType()
        val bgEffect = effectGroup.emoticonsList.firstOrNull {
            it.parseSpecialEffectsPackType() == effectPackType
        }

        val bgEffectPath = if (bgEffect == null) {
            null
        } else {
            bgEffect.downloadEffect(EffectCacheType.VirBgEffectCache, fileDownloadProvider)
        }
        LogWrapper.info(
            TAG,
            "[downloadVirBgRes] bgEffectPath:$bgEffectPath bgEffect:$bgEffect " +
                    "effectPackType:$effectPackType"
        )

        if(bgEffectPath == null) return null

        // The keying effect is required in addition to the background effect; without it the whole
        // download is treated as failed.
        val segmentEffect = effectGroup.emoticonsList.firstOrNull {
            it.parseSpecialEffectsPackType() == SpecialEffectsPackType.segment_keying
        }

        val segmentEffectPath = if (segmentEffect == null) {
            null
        } else {
            segmentEffect.downloadEffect(EffectCacheType.VirBgEffectCache, fileDownloadProvider)
        }

        LogWrapper.info(
            TAG,
            "[downloadVirBgRes] segmentEffectPath:$segmentEffectPath segmentEffect:$segmentEffect"
        )

        if(segmentEffectPath == null) return null

        // Only the resource path is returned; the two effect downloads just have to succeed into
        // VirBgEffectCache.
        return bgResFilePath
    }

    /**
     * A missing stored list becomes an empty list, so waiters on hasDonePromotionListFlow are
     * released either way.
     */
    private suspend fun fetchPromotionListFromFile() {
        val list = cache.load(DEFAULT_CACHE_KEY)
        LogWrapper.info(TAG, "[fetchPromotionListFromFile] list:$list")
        if (list != null) {
            hasDonePromotionListFlow.value = list
        } else {
            hasDonePromotionListFlow.value = ArrayList()
        }
    }

    /**
     * Keeps only notices whose noticeType is "1" (null entries drop out too) and returns the first
     * whose cache id is not in the done list. Example: A with cache id x and B with cache id y,
     * done list [x], gives B; a null done list gives A.
     */
    private fun findCurPromotionItem(
        noticeResources: List<NoticeResource?>?,
        hasDonePromotionList: List<PromotionCacheModel>?
    ): NoticeResource? {
        if (noticeResources == null) {
            LogWrapper.info(TAG, "[findCurPromotionItem] list null")
            return null
        }
        var result: NoticeResource? = null
        val bgPermission = noticeResources.filter {
            it?.noticeType == "1"
        }
        // The labelled run block lets return@loop leave forEach at the first match instead of
        // scanning on.
        run loop@{
            bgPermission.forEach {
                val bgTypeId = it?.dialogPromotionCacheId
                val curEffect = hasDonePromotionList?.firstOrNull { it.cacheId == bgTypeId }
                if (curEffect == null) {
                    result = it
                    return@loop
                }
            }
        }
        return result
    }

    /**
     * Linear scan returning the first effect whose id equals resId; a null resId never matches, so
     * it returns null.
     */
    internal fun findServerEffect(
        group: EffectGroup,
        resId: Int?
    ): ServerEffect? {
        group.emoticonsList.forEach eList@{
            val id = it.id
            if (resId != null && id == resId) {
                return it
            }
        }
        return null
    }

    internal suspend fun handleDialogTypePromotion(noticeGroup: NoticeGroup) {
        LogWrapper.info(TAG, "[handleDialogTypePromotion] firstOrNull mHasDonePromotionList start")
        // 等待已展示列表从文件加载完成
        hasDonePromotionListFlow.firstOrNull { it != null }
        LogWrapper.info(
            TAG,
            "[handleDialogTypePromotion] firstOrNull mHasDonePromotionList end mHasDonePromotionList:${hasDonePromotionListFlow.value}"
        )

        // Reads the list only after the wait above, so the done check never sees the not-loaded
        // null.
        val curDialogPromotion =
            findCurPromotionItem(noticeGroup.noticeResources,hasDonePromotionListFlow.value)
        LogWrapper.info(
            TAG,
            "[handleDialogTypePromotion] isAlreadyShowPromotionDialog:${alreadyShowPromotionDialog} curDialogPromotion:$curDialogPromotion"
        )
        // Two coroutines start side by side: dialogJob runs the dialog body, and popJob gates and
        // prepares the effect; cancelPopDialog cancels both.
        if (curDialogPromotion != null && !alreadyShowPromotionDialog) {
            dialogJob = scope?.launch {
                handleDialogTypePromotionBody(this) { curDialogPromotion }
            }
            popJob = scope?.launch {
                val promotionServerEffect = checkPop(curDialogPromotion)
                if (promotionServerEffect != null) {
                    LogWrapper.info(
                        TAG,
                        "[handleDialogTypePromotion] entryPreviewCount:$entryPreviewCount"
                    )

                    var bgResFilePath: String? = null
                    // Only MATTING promotions download, so the promotion state below starts only
                    // once the matting background path has been obtained.
                    if (promotionServerEffect.typeValue == PromotionDialogType.MATTING) {
                        bgResFilePath = downloadVirBgRes(promotionServerEffect.serverEffectValue)
                    }

                    if (bgResFilePath != null) {
                        LogWrapper.info(
                            TAG,
                            "promotionServerEffect $promotionServerEffect curDialogPromotion:$curDialogPromotion"
                        )
                        updateDialogPromotionState(promotionServerEffect)
                    }
                }
            }
        }
    }

    /**
     * Shows [notice]'s promotion dialog for [promotionServerEffect] after [delayShow] ms; a tap on it routes the
     * promoted effect (2000) or matting background (3000) to the component that applies it.
     */
    internal suspend fun showDialogPromotion(
        notice: NoticeResource,
        promotionServerEffect: PromotionServerEffect,
        fragmentManager: FragmentManager,
        delayShow: Int
    ) = coroutineScope {
        // delayShow is in milliseconds.
        delay(delayShow.toLong())
        // MATTING routes through CMD_3000; every other type routes through CMD_2000.
        val routerCmd = if (promotionServerEffect.typeValue == PromotionDialogType.MATTING) CMD_3000 else CMD_2000
        // Run inside coroutineScope, so this call returns only after the work the shower launches
        // on this scope has finished.
        HandleDialogTypePromotionShower(notice, this@PromotionManage, routerCmd, promotionServerEffect, fragmentManager)(this)
    }

    internal suspend fun handleEntryTypePromotion(noticeGroup: NoticeGroup) {
        if (noticeGroup.hasEntryType()) {
            entryJob = scope?.launch {
                // The stored value is a run of "[resid_confUpdateTime]" tokens for entries already
                // shown to this uid.
                val alreadyShowEntry = defaultSharedPreferences.getString(entryPanelPreKey, null)
                LogWrapper.info(
                    TAG,
                    "[handleEntryTypePromotion] alreadyShowEntry:$alreadyShowEntry"
                )
                if (alreadyShowEntry != null) {
                    var afterClearOldShowEntry: String
                    val afterClearOldShowEntryBuilder = StringBuilder()
                    // 只保留当前配置中仍存在的已展示入口
                    noticeGroup.entryTypeResources?.forEach {
                        // Example: stored "[12_5][7_3]" with only resid 12 at confUpdateTime 5
                        // still configured is rewritten as "[12_5]". The match is a substring
                        // test, and null fields form "[null_null]".
                        val currentResId = StringBuilder("[${it?.resid}_${it?.confUpdateTime}]")
                            .toString()
                        if (alreadyShowEntry.contains(currentResId)) {
                            afterClearOldShowEntryBuilder.append(currentResId)
                        }
                    }
                    afterClearOldShowEntry = afterClearOldShowEntryBuilder.toString()
                    LogWrapper.info(
                        TAG,
                        "[handleEntryTypePromotion] afterClearOldShowEntry:$afterClearOldShowEntry"
                    )
                    // commit writes synchronously; this coroutine runs on the IO dispatcher.
                    defaultSharedPreferences.edit().putString(entryPanelPreKey, afterClearOldShowEntry)
                        .commit()
                }
                // Collecting keeps entryJob alive until it is cancelled by hideEntryPromotion or
                // by cancelling the scope.
                context.commonService.liveStatusService.liveStageFlow
                    .collect(EntryTypePromotionCollector(noticeGroup, this, this@PromotionManage))
            }
        }
    }

    /**
     * True only when the effect type name list contains "matting"; a null list gives false.
     */
    internal fun isMattingInBlackList(): Boolean {
        val blackList = context.coreEffectDataApi.observeEffectTypeNames().value
        LogWrapper.info(TAG, "isMattingInBlackList blackList:$blackList")
        return blackList?.contains("matting") ?: false
    }

    /**
     * A null serverEffect is logged and not recorded.
     */
    internal fun promotionEntryStartShow(serverEffect: ServerEffect?)   {
        LogWrapper.info(TAG, "promotionEntryStartShow serverEffect:$serverEffect")
        if(serverEffect != null)  {
            statisticsReport.recordEntryStart(serverEffect, "1")
        } else {
            LogWrapper.error(TAG, "promotionEntryStartShow report error serverEffect null")
        }
    }

    /**
     * Reports the resid of the entry currently held; with no entry shown, nothing is reported.
     */
    internal fun reportPromotionEntry() {
        val noticeResource = noticeResourceFlow.value
        if (noticeResource != null) {
            statisticsReport.reportPromotionEntry(noticeResource.resid)
            LogWrapper.info(TAG, "reportPromotionEntry noticeResource:$noticeResource")
        } else {
            LogWrapper.info(TAG, "reportPromotionEntry ignore value null")
        }
    }

    /**
     * Hands the effect and the numeric type id, as a string, to the promotion state service; a
     * null effect or a null service only logs.
     */
    internal fun updateDialogPromotionState(promotionServerEffect: PromotionServerEffect?) {
        if (promotionServerEffect != null) {
            val promotionStateService = commonService.promotionStateService
            if (promotionStateService != null) {
                promotionStateService.startDialogPromotion(
                    promotionServerEffect.serverEffectValue,
                    promotionServerEffect.typeValue.typeId.toString()
                )
            } else {
                LogWrapper.warn(TAG, "updateDialogPromotionStateService error promotionStateService null")
            }
        } else {
            LogWrapper.warn(TAG, "updateDialogPromotionStateService error promotionServerEffect null")
        }
    }

    /**
     * The notice is stored as given, but promotionInfoFlow becomes null whenever the notice or the
     * type is null; groupBid and serverEffect may be null in a non-null info.
     */
    internal fun updateEntryPromotion(
        noticeResource: NoticeResource?,
        groupBid: String?,
        type: PromotionEntryType?,
        serverEffect: ServerEffect?
    ) {
        LogWrapper.info(
            TAG,
            "[updateNoticeResource] noticeResource:$noticeResource, groupBid:$groupBid " +
                    "type:$type serverEffect:$serverEffect"
        )
        noticeResourceFlow.value = noticeResource

        promotionInfoFlow.value = when {
            noticeResource == null -> null
            type == null -> null
            else -> PromotionInfo(
                groupBid = groupBid,
                effectId = noticeResource.resid,
                type = type,
                serverEffect = serverEffect
            )
        }
    }

    /**
     * A list that was never loaded stays null and is not saved, so the stored file is not
     * overwritten by an empty list.
     */
    internal suspend fun cachePromotionListToFile() {
        LogWrapper.info(TAG, "[cachePromotionListToFile] list:${hasDonePromotionListFlow.value}")
        hasDonePromotionListFlow.value?.let {
            cache.save(DEFAULT_CACHE_KEY, it)
        }
    }

    /**
     * The report reads noticeResourceFlow.value, so it must run before updateEntryPromotion clears
     * it.
     */
    internal fun hideEntryPromotion() {
        // Cancelling entryJob first stops the live-stage collection before the entry state is
        // reported and cleared.
        LogWrapper.warn(TAG, "[cancelLoop]")
        entryJob?.cancel()
        entryJob = null

        reportPromotionEntry()
        updateEntryPromotion(null, null, null, null)
    }

    /**
     * The getter always reads SharedPreferences, so the backing field is only written, never read
     * back. Example: a stored 1 becomes 2 after the increment in init, and checkPop's gate then
     * passes.
     */
    var entryPreviewCount = 0L
        get() = defaultSharedPreferences.getLong("sp_key_entry_preview_count", 0L)
        set(value) {
            field = value
            LogWrapper.info(TAG, "set entryPreviewCount=$value")
            defaultSharedPreferences.edit().putLong("sp_key_entry_preview_count", field).apply()
        }

    init {
        // each promotion manager is one preview of the beauty entry
        entryPreviewCount++
    }

    /**
     * Per-uid key, so each logged-in user has their own record of shown entries.
     */
    internal val entryPanelPreKey: String
        get() = "sp_key_promotion_panel_entry_pre_key_" + commonService.loginService.uid

    val entryInfo: StateFlow<EntryInfo?>
        get() = entryInfoFlow

    fun getPromotionInfoFlow(): StateFlow<PromotionInfo?> {
        return promotionInfoFlow
    }

    /**
     * Replaces any earlier scope with one on the IO dispatcher whose SupervisorJob keeps one
     * failing child from cancelling the others. It clears the entry state, then clears the local
     * effect cache and loads the done list in two concurrent launches.
     */
    fun initUserPromotionData() {
        LogWrapper.info(TAG, "[initUserPromotionData]")
        scope?.cancel()
        scope = CoroutineScope(
            context.scope.coroutineContext + Dispatchers.IO + SupervisorJob() + exceptionHandler
        )
        noticeResourceFlow.value = null
        promotionInfoFlow.value = null

        scope?.launch {
            context.coreEffectDataApi.clearLocalEffectCache()
        }

        scope?.launch {
            fetchPromotionListFromFile()
        }
    }

    /**
     * Does nothing unless initUserPromotionData has created the scope; the collection runs until
     * that scope is cancelled.
     */
    fun parsePromotionData() {
        LogWrapper.info(TAG, "[parsePromotionData] start")
        scope?.launch {
            context.coreEffectDataApi.observeNoticeGroup().collect(NoticeGroupCollector(this@PromotionManage))
        }
    }

    /**
     * Cancels the scope before hiding the entry so no collector restores the state.
     * hideEntryPromotion still reports the shown entry before clearing it, and the next
     * parsePromotionData does nothing until initUserPromotionData runs again.
     */
    fun reset() {
        LogWrapper.info(TAG, "[reset]")
        scope?.cancel()
        scope = null
        hideEntryPromotion()
        cancelPopDialog()
    }
}
