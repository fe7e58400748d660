/*
 * Manages the image and text stickers a streamer places on the video: it applies new stickers from
 * server effects, restores the last-used set from history when living starts, and writes the
 * current set back to history after each change. A new sticker goes through applyEffect to one of
 * the apply* methods. Each checks the shared count limit, loads the effect files, audits any text
 * through contentAuditRepo, asks mStickerRender to draw it, then appends the result to
 * textStickers or imageStickers and saves history. Text stickers whose isOfMode is false also
 * upload their on-screen position through contentAuditRepo.submitTextV2Info. Drag updates for them
 * are debounced by a main-looper Handler keyed by effectId. The init block starts collectors on
 * scope for live-repository, live-stage, sticker-config, text-legality and hold-on flows, so the
 * instance reacts to those flows for as long as scope is active.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.bean.StickerPosition
import tv.athena.live.beauty.bean.VideoSizeAndStickerPositions
import tv.athena.live.beauty.component.common.BeautyComponentContext
import com.yy.dorlania.R
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.component.sticker.statistics.StickerStatisticsReport
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.data.ScreenTextUtil
import tv.athena.live.beauty.core.effect.getEffectFilePath
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.bridge.getScreenOrientationService
import tv.athena.live.beauty.ui.bridge.getToastService
import tv.athena.live.beauty.ui.business.effect.safeGet
import tv.athena.live.beauty.ui.business.effect.data.MultiTextItem
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.business.effect.data.TextProperty
import tv.athena.live.beauty.ui.business.effect.render.StickerEffectRender
import tv.athena.live.beauty.ui.business.effect.repo.StickerContentAuditRepo
import tv.athena.live.beauty.ui.business.effect.repo.StickerEditInfo
import tv.athena.live.beauty.ui.business.effect.repo.TextLegalStatus
import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenHeight
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenWidth
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textpreview.AudienceStickerInfo
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textpreview.PreviewTextSticker
import tv.athena.live.beauty.ui.newui.effect.sticker.statelist.StickerStateList
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.downloadEffect
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.beauty.component.common.isInitialized
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.common.mutableDataReadyFlow
import tv.athena.live.beauty.component.common.screenTextApi
import tv.athena.live.beauty.component.common.videoEffectService
import tv.athena.live.beauty.component.common.stickerPosition

/**
 * @Description 贴纸定制化中Repo仓库层的接口
 */
class StickerRenderRepository(
    private val userId: Long,
    val beautyContext: BeautyComponentContext,
    private val componentViewModel: StickerComponentViewModel,
    val scope: CoroutineScope
) {

    /**
     * Created on first use and shares this repository's scope and videoEffectService; every
     * render, position change and removal below goes through this one instance.
     */
    internal val mStickerRender by lazy { StickerEffectRender(componentViewModel, videoEffectService, scope) }

    /**
     * History is stored per userId; the apply paths write to it through saveStickerHistory, and
     * initLastStickersWhenStartLiving reads it back.
     */
    internal val historyRepository = StickerHistoryRepository(userId, beautyContext)

    val liveRepositoryFlow = beautyContext.commonService.getSDKLifecycleService().liveRepositoryState

    val screenTextUtil by lazy {
        ScreenTextUtil(beautyContext.commonService.screenTextApi)
    }

    /**
     * 文字贴纸
     */
    val textStickers = StickerStateList<StickerEffect.TextSticker>()
    /**
     * Replay of 1 means a collector that subscribes late still receives the last added or updated
     * text sticker, and tryEmit is used from non-suspending callers.
     */
    val textStickerAddedFlow = MutableSharedFlow<StickerEffect.TextSticker>(1)
    /**
     * Emitted by applyEffect when the same effect id is applied again, so the UI can open the
     * existing text sticker instead of adding a duplicate.
     */
    val textStickerUpdatedFlow = MutableSharedFlow<StickerEffect.TextSticker>(1)
    /**
     * 图片贴纸
     */
    val imageStickers = StickerStateList<StickerEffect.ImageSticker>()

    /**
     * No replay and no buffer: emit suspends until current collectors take the value, and the
     * preview is dropped if nobody is collecting.
     */
    val previewTextStickerFlow =
        MutableSharedFlow<PreviewTextSticker>()

    /**
     * Same delivery rules as previewTextStickerFlow; it fires only after the multi-text sticker
     * has been rendered, appended and saved.
     */
    val multiTextStickerFlow = MutableSharedFlow<StickerEffect.TextSticker>() // 设置默认文字后添加多文字贴纸
    internal val coreEffectDataApi get() = beautyContext.coreEffectDataApi

    internal val videoEffectService get() = beautyContext.commonService.videoEffectService

    private val fileDownloadProvider get() = beautyContext.liveBeautyConfig.fileDownloadProvider

    /**
     * Width and height pair, starting at 0 to 0 until a size is published.
     */
    val effectEditDisplaySize by lazy { MutableStateFlow(value = 0 to 0) }

    private val stickerStatisticsReport: StickerStatisticsReport? get() = componentViewModel.statisticsReport

    /**
     * Read as commonService.isInitialized; when false, initLastStickersWhenStartLiving clears the
     * offline history data before reloading.
     */
    private val isBeautyDataOfflineMode get() = beautyContext.commonService.isInitialized

    companion object {
        private const val TAG = "StickerRenderRepository"

        /**
         * Returned as the failure code by the apply* methods when the combined sticker count has
         * reached maxStickerCount.
         */
        const val ERROR_CODE_LIMIT = 1001
    }

    /**
     * One limit covers text and image stickers together: with 3 text and 2 image stickers and a
     * limit of 5, the next apply returns ERROR_CODE_LIMIT.
     */
    internal var maxStickerCount = 5

    val effectGroupsFlow: StateFlow<List<EffectGroup>?> get() = coreEffectDataApi.observeEffectGroupList()

    /**
     * Runs on the main looper. Each message uses the sticker's effectId as its what value and
     * carries the sticker as obj, so removeMessages(effectId) cancels only the pending upload for
     * that one sticker.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A message whose obj is not a TextSticker is ignored.
            val textSticker = msg.obj as? StickerEffect.TextSticker
            textSticker?.let {
                delayChangeStickerPos(it)
            }
        }
    }

    private val liveStatusService = beautyContext.commonService.liveStatusService

    /**
     * Receives this repository so it can call back into it; its legalStatus flow is collected in
     * init.
     */
    val contentAuditRepo = StickerContentAuditRepo(this)

    /**
     * Each collector runs in its own coroutine on scope, so one blocking collect does not hold
     * back the others.
     */
    init {
        scope.launch {
            liveRepositoryFlow.collect(StickerRenderRepository_listenLiveRepositoryCollector(this@StickerRenderRepository))
        }

        val stageFlow = beautyContext.commonService.liveStatusService.liveStageFlow
        scope.launch {
            stageFlow.collect(StickerRenderRepository_listenLiveStageCollector(this@StickerRenderRepository))
        }

        scope.launch {
            coreEffectDataApi.getStickerConfigFlow().collect(StickerConfigCollector(this@StickerRenderRepository))
        }

        val legalStatusFlow = contentAuditRepo.legalStatus
        scope.launch {
            legalStatusFlow.collect(StickerRenderRepository_observeTextLegalStatusCollector(this@StickerRenderRepository))
        }

        // Both registrations run in order inside one coroutine, away from construction.
        scope.launch {
            screenTextUtil.registerAuditUnicast()
            screenTextUtil.registerAudienceBroadcast()
        }
        // The hold-on flow feeds updateEffectHoldOn through its collector, which pauses or resumes
        // all renders together.
        listenerEffectHoldOn()
    }

    private fun listenerEffectHoldOn() {
        scope.launch {
            liveStatusService.effectHoldOnFlow.collect(StickerRenderRepository_listenEffectHoldOnCollector(this@StickerRenderRepository))
        }
    }

    /**
     * 开播时恢复上次使用的贴纸
     */
    internal suspend fun initLastStickersWhenStartLiving() {
        // Restores in several steps: it optionally clears offline data, reloads history, reads the
        // living stickers on the IO dispatcher, wipes the current stickers and renders, then
        // re-renders each valid history entry in a separate coroutine.
        LogWrapper.info(TAG, "[initLastStickersWhenStartLiving] isBeautyDataOfflineMode:$isBeautyDataOfflineMode")
        if (!isBeautyDataOfflineMode) {
            historyRepository.clearOfflineData()
        }
        // Reload must finish before getLivingHistoryStickers runs, otherwise the read would see
        // the previous user's or session's data.
        historyRepository.reloadHistory(userId, true)
        val history = withContext(Dispatchers.IO) {
            historyRepository.getLivingHistoryStickers()
        }
        LogWrapper.info(TAG, "[initLastStickers] imageStickers=${history.lastImageListStickers}" +
                " , textStickers=${history.lastTextSListStickers}" +
                " , multiTextStickers=${history.lastMultiTextListStickers}")
        // Current stickers and renders are cleared before restoring, so history entries are not
        // added on top of stickers already on screen.
        clearAllEffect()
        val historyStickers = ArrayList<Any>()
        LogWrapper.info(TAG, "[initLastStickers], old data: $historyStickers")
        history.lastImageListStickers?.forEach { historyStickers.add(it) }
        history.lastMultiTextListStickers?.forEach { historyStickers.add(it) }
        history.lastTextSListStickers?.forEach { historyStickers.add(it) }
        if (historyStickers.isNotEmpty()) {
            // All three kinds are merged and sorted by effectId ascending, so restore order does
            // not depend on kind. For example, image 12 and text 7 restore as text 7 first, then
            // image 12.
            historyStickers.sortBy { sticker ->
                when (sticker) {
                    is StickerHistoryRepository.HistoryImageSticker -> sticker.effectId
                    is StickerHistoryRepository.HistoryMultiTextSticker -> sticker.effectId
                    is StickerHistoryRepository.HistoryTextSticker -> sticker.effectId
                    else -> 0
                }
            }
        }
        LogWrapper.info(TAG, "[initLastStickers] $historyStickers")
        if (historyStickers.isEmpty()) {
            return
        }
        // Restoring runs in a new coroutine, so this function returns before any sticker is back
        // on screen. invokeOnCompletion logs a null cause on normal completion and the exception
        // on failure or cancellation.
        scope.launch {
            // Takes the effect group list as it stands at this moment; if it is still null, every
            // checkEffectIdValid call returns null and nothing is restored.
            val effectGroups = coreEffectDataApi.observeEffectGroupList().value
            historyStickers.forEach { sticker ->
                when (sticker) {
                    is StickerHistoryRepository.HistoryImageSticker ->
                        checkEffectIdValid(sticker.effectId, effectGroups)?.let { restoreImageSticker(sticker, it) }
                    is StickerHistoryRepository.HistoryMultiTextSticker ->
                        checkEffectIdValid(sticker.effectId, effectGroups)?.let { restoreMultiTextSticker(sticker, it) }
                    is StickerHistoryRepository.HistoryTextSticker ->
                        checkEffectIdValid(sticker.effectId, effectGroups)?.let { restoreTextSticker(sticker, it) }
                }
            }
        }.invokeOnCompletion {
            LogWrapper.info(TAG, "[initLastStickers] restore finished, cause=$it")
        }
    }

    internal fun appendImageStickerEffect(
        stickerEffect: StickerEffect.ImageSticker
    ) {
        LogWrapper.info(TAG, "[appendImageStickerEffect] effect=$stickerEffect")
        imageStickers.addItem(stickerEffect)
    }

    internal fun appendTextStickerEffect(
        stickerEffect: StickerEffect.TextSticker
    ) {
        LogWrapper.info(TAG, "[appendTextStickerEffect] effect=$stickerEffect")
        textStickers.addItem(stickerEffect)
    }

    private suspend fun notifyApplyMultiTextSticker(
        stickerEffect: StickerEffect.TextSticker
    ) {
        LogWrapper.info(TAG, "[notifyApplyMultiTextSticker] effect=$stickerEffect")
        multiTextStickerFlow.emit(stickerEffect)
    }

    private suspend fun notifyReadyAddTextSticker(
        stickerEffect: PreviewTextSticker
    ) {
        LogWrapper.info(TAG, "[notifyReadyAddTextSticker] effect=$stickerEffect")
        previewTextStickerFlow.emit(stickerEffect)
    }

    /**
     * 加载完图片贴纸立即设置到画板上
     */
    private suspend fun applyImageSticker(
        effect: ServerEffect
    ): Result<Unit> {
        LogWrapper.info(TAG, "applyImageSticker curImageSize:${imageStickers.size}" +
                ", textSize=${textStickers.size}" +
                ", max=$maxStickerCount")

        // The limit check comes before any download, so a full board costs no network or disk
        // work.
        if (textStickers.size + imageStickers.size >= maxStickerCount) {
            return Result.Failure(ERROR_CODE_LIMIT)
        }

        // loadEffectFile returns null when loading fails; that ends the apply with a failure
        // before a local path is built.
        loadEffectFile(effect, EffectCacheType.ImageSticker) ?: return Result.Failure(
            errorMessage = "load effect error"
        )
        val localDir = getEffectFilePath(
            effectCacheType = EffectCacheType.ImageSticker,
            effectId = effect.id.toString(),
            name = effect.name,
            md5 = effect.md5
        )

        // Resets the shared sticker position for this effect id to the origin with zero size,
        // before the new sticker is drawn.
        recordLastStickerPosition(effect.id.toString(), "applyImageSticker")

        val renderer = mStickerRender.renderImageSticker(
            effectId = effect.id,
            effectName = effect.name,
            localDir = localDir,
            selfLocation = StickerLocation(),
            isBgSegment = effect.supportBgSegment,
        )

        // Only a rendered sticker is appended and saved. Otherwise the renderer's error message is
        // forwarded, which becomes the text "null" when the result is not a Result.Failure or
        // carries no message.
        renderer.getOrNull()?.let {
            appendImageStickerEffect(it)
            saveStickerHistory("addImageSticker")
            return Result.Success(Unit)
        }

        return Result.Failure(errorMessage = (renderer as? Result.Failure)?.errorMessage.toString())
    }

    private suspend fun applyMultiTextSticker(
        effect: ServerEffect
    ): Result<Unit> {
        LogWrapper.info(TAG, "applyMultiTextSticker curImageSize:${imageStickers.size}" +
                ", curTextSize=${textStickers.size}" +
                ", max=$maxStickerCount"
        )

        if (textStickers.size + imageStickers.size >= maxStickerCount) {
            return Result.Failure(ERROR_CODE_LIMIT)
        }

        loadEffectFile(effect, EffectCacheType.TextSticker) ?: return Result.Failure(
            errorMessage = "load effect error"
        )
        val localDir = getEffectFilePath(
            effectCacheType = EffectCacheType.TextSticker,
            effectId = effect.id.toString(),
            name = effect.name,
            md5 = effect.md5
        )
        // A null defaultMultiText list or a null result from safeGet gives empty text for that
        // slot. Index 0 is the first line and index 1 the second.
        val first = MultiTextItem(effect.defaultMultiText?.safeGet(0) ?: "", 0)
        val second = MultiTextItem(effect.defaultMultiText?.safeGet(1) ?: "", 1)

        // Both lines go to audit as one string, for example "Hi" and "There" become "Hi There". A
        // failure on either line rejects the whole sticker.
        val content = first.stickerText + " " + second.stickerText
        val check = auditContent(content)
        when (check) {
            is Result.Success -> {
                // check.value is the audit text id returned by auditContent; it is passed to the
                // renderer as auditIdString.
                recordLastStickerPosition(effect.id.toString(), "applyMultiTextSticker")
                val renderer = mStickerRender.renderMultiTextSticker(
                    effectId = effect.id,
                    effectName = effect.name,
                    localDir = localDir,
                    auditIdString = check.value,
                    textItemFirst = first,
                    textItemSecond = second,
                    selfLocation = StickerLocation(),
                    isBgSegment = effect.supportBgSegment
                )
                renderer.getOrNull()?.let {
                    appendTextStickerEffect(it)
                    saveStickerHistory("addMultiTextSticker")
                    // Listeners are told only after the sticker is in textStickers and history, so
                    // any reaction to the flow sees the updated list.
                    notifyApplyMultiTextSticker(it)
                    return Result.Success(Unit)
                }
                return Result.Failure(errorMessage = (renderer as? Result.Failure)?.errorMessage.toString())
            }

            is Result.Failure -> {
                val finalErrorTip = check.errorMessage
                // A toast appears only for a non-empty audit message, but the failure is returned
                // either way.
                if (finalErrorTip?.isNotEmpty() == true) {
                    getToastService().showToast(finalErrorTip)
                }
                return Result.Failure(errorMessage = "audit sticker text is error : $content")
            }
        }
    }

    /**
     * Nothing is rendered here. It prepares a PreviewTextSticker and emits it on
     * previewTextStickerFlow so the UI can edit it. The sticker reaches the board later through
     * applyTextSticker.
     */
    private suspend fun applyPreviewTextSticker(
        effect: ServerEffect
    ): Result<Unit> {
        LogWrapper.info(TAG, "applyPreviewTextSticker curImageSize:${imageStickers.size}" +
                ", curTextSize=${textStickers.size}" +
                ", max=$maxStickerCount"
        )

        if (textStickers.size + imageStickers.size >= maxStickerCount) {
            return Result.Failure(ERROR_CODE_LIMIT)
        }

        loadEffectFile(effect, EffectCacheType.TextSticker) ?: return Result.Failure(
            errorMessage = "load effect error"
        )
        val localDir = getEffectFilePath(
            effectCacheType = EffectCacheType.TextSticker,
            effectId = effect.id.toString(),
            name = effect.name,
            md5 = effect.md5
        )
        val displayText = effect.thumb ?: ""
        // Text saved in history for this effect id wins; an empty history text falls back to the
        // effect's own content string.
        val stickerText = historyRepository.getHistoryText(effect.id.toString()).takeIf {
            it.isNotEmpty()
        } ?: effect.getStickerContentString(beautyContext.liveBeautyConfig.isDebuggable)

        val stickerItem = PreviewTextSticker(
            effectId = effect.id,
            localDir = localDir,
            thumb = displayText,
            stickerText = stickerText
        ).apply {
            // name and modified are set before the two parse calls run on the new preview item.
            name = effect.name
            modified = effect.supportBgSegment
            parseUnionConfig()
            parseOfConfig()
        }
        notifyReadyAddTextSticker(stickerItem)

        return Result.Success(Unit)
    }

    private fun recordLastStickerPosition(
        name: String,
        from: String
    ) {
        LogWrapper.info(TAG, "recordLastStickerPosition from = $from , name = $name")
        // Name is the effect id, and position and size are all zero.
        val stickerPosition = StickerPosition(name, 0f, 0f, 0, 0)
        beautyContext.commonService.setStickerPosition(stickerPosition)
    }

    private fun removeStickerV2(stickerEffect: StickerEffect) {
        // Only text stickers are removed on this path. The pending debounced position upload is
        // cancelled first, so a stale upload cannot fire after the sticker is gone.
        stickerStatisticsReport?.reportEffectCancel(stickerEffect.effectId, stickerEffect.name)
        if (stickerEffect is StickerEffect.TextSticker) {
            mHandler.removeMessages(stickerEffect.effectId)
            textStickers.removeItem(stickerEffect)
            // The render removal is launched on scope, so it may finish after removeStickerV2 has
            // returned.
            scope.launch {
                removeStickerFromRender(stickerEffect)
            }
        }
    }

    internal suspend fun restoreImageSticker(
        sticker: StickerHistoryRepository.HistoryImageSticker,
        targetServerEffect: ServerEffect
    ) {
        LogWrapper.info(TAG, "[restoreImageSticker] addImage start id:${sticker.effectId}")
        // Makes sure the effect files are downloaded before the local path is recomputed and
        // rendered.
        ensureEffectDownBeforeRestore(targetServerEffect, EffectCacheType.ImageSticker)
        // History may hold an outdated directory; it is replaced by the path the current server
        // effect maps to.
        sticker.localDir =
            adjustStickerRenderPath(sticker.localDir, targetServerEffect, EffectCacheType.ImageSticker)

        val renderer = mStickerRender.renderImageSticker(
            effectId = sticker.effectId,
            effectName = sticker.name,
            localDir = sticker.localDir,
            selfLocation = sticker.getHistoryLocation(),
            isBgSegment = targetServerEffect.supportBgSegment,
        )
        // A failed render is not appended and not logged here; the history entry is simply left
        // out of the board.
        renderer.getOrNull()?.let {
            LogWrapper.info(TAG, "[restoreImageSticker] addImage end id:${sticker.effectId}")
            // 普通图片贴纸显示
            appendImageStickerEffect(it)
        }
    }

    /**
     * Stores the text in history, renders with the given location or a default one, and appends
     * and saves only when rendering succeeds.
     */
    private fun applyTextStickerV1(previewTextSticker: PreviewTextSticker, lastLocation: StickerLocation? = null) {
        LogWrapper.info(TAG, "applyTextStickerV1: $previewTextSticker")
        historyRepository.updateHistoryText(
            previewTextSticker.effectId.toString(),
            previewTextSticker.stickerText
        )

        val renderer = mStickerRender.renderTextSticker(
            effect = previewTextSticker,
            location = lastLocation ?: StickerLocation()
        )

        renderer.getOrNull()?.let {
            appendTextStickerEffect(it)
            // 添加到预览图层上
            saveStickerHistory("addTextSticker")
        } ?: run {
            LogWrapper.info(TAG, "[applyTextSticker] fail, previewTextSticker=$previewTextSticker")
        }
    }

    /**
     * Builds the sticker object itself instead of asking the renderer. History text is updated
     * only for a new placement (lastLocation null), so a restore does not overwrite stored text.
     * ignoreUpdateCache set to true skips writing history, which the restore path uses.
     */
    internal fun applyTextStickerV2(
        previewTextSticker: PreviewTextSticker,
        lastLocation: StickerLocation? = null,
        ignoreUpdateCache: Boolean = false
    ) {
        LogWrapper.info(TAG, "applyTextStickerV2: $previewTextSticker")
        if (lastLocation == null) {
            historyRepository.updateHistoryText(
                previewTextSticker.effectId.toString(),
                previewTextSticker.stickerText
            )
        }

        // A new placement starts at locationX 0 and locationY 0; a restored one keeps its saved
        // location.
        val stickerLocation =
            lastLocation
                ?: StickerLocation().apply {
                    locationX = 0f
                    locationY = 0f
                }

        // A preview with text colors becomes a ColorTextSticker carrying its color list, chosen
        // color and audit id. Otherwise a CommonTextSticker is built with a default TextProperty.
        val stickerEffect = if (previewTextSticker.hasTextColors()) {
            StickerEffect.TextSticker.ColorTextSticker(
                effectId = previewTextSticker.effectId,
                name = previewTextSticker.name,
                localDir = previewTextSticker.localDir
            ).apply {
                textDir = previewTextSticker.resPathName
                location = stickerLocation
                textStickerItem = previewTextSticker.editResult
                colorList = previewTextSticker.textColors
                auditId = previewTextSticker.auditId
                stickerText = previewTextSticker.stickerText
                limit = previewTextSticker.textLimit
                textColor = previewTextSticker.chooseTextColor

                TextProperty(
                    effectId = previewTextSticker.effectId,
                    aspect = previewTextSticker.aspect,
                    effectWidth = previewTextSticker.effectWidth
                ).also {
                    LogWrapper.info(TAG, "applyTextStickerV2: $it")
                    updateProperty(it)
                }
            }
        } else {
            StickerEffect.TextSticker.CommonTextSticker(
                effectId = previewTextSticker.effectId,
                name = previewTextSticker.name,
                localDir = previewTextSticker.localDir,
                defaultProperty = TextProperty(
                    effectId = previewTextSticker.effectId,
                    aspect = previewTextSticker.aspect,
                    effectWidth = previewTextSticker.effectWidth
                )
            ).apply {
                location = stickerLocation
                fileName = previewTextSticker.resPathName
                textStickerItem = previewTextSticker.editResult
                stickerText = previewTextSticker.stickerText
                limit = previewTextSticker.textLimit
            }
        }
        // isOfMode false sends this sticker down the position-upload paths in removeSticker,
        // updateHierarchy, scheduleStickerPositionUpdate and notifyFigurationChanged.
        stickerEffect.isOfMode = false
        LogWrapper.info(TAG, "applyTextStickerV2: $stickerEffect")
        // 添加到预览图层上
        appendTextStickerEffect(stickerEffect)
        if (!ignoreUpdateCache) {
            saveStickerHistory("applyTextStickerV2")
        }
        // Click statistics and the use time are recorded on every call, including calls from
        // restore.
        stickerStatisticsReport?.reportEffectClick(stickerEffect.effectId, stickerEffect.name)
        LiveBeautyCacheHelper.cacheEffectUseTime(stickerEffect.effectId)
    }

    internal suspend fun restoreMultiTextSticker(
        sticker: StickerHistoryRepository.HistoryMultiTextSticker,
        targetServerEffect: ServerEffect
    ) {
        LogWrapper.info(TAG, "[restoreMultiTextSticker] addMultiText start id:${sticker.effectId}")
        ensureEffectDownBeforeRestore(targetServerEffect, EffectCacheType.TextSticker)

        sticker.localDir = adjustStickerRenderPath(sticker.localDir, targetServerEffect, EffectCacheType.TextSticker)

        // Both lines must exist in history; if either is missing, the sticker is skipped with an
        // error log and nothing is rendered.
        val itemFirst = sticker.items?.safeGet(0)
        val itemSecond = sticker.items?.safeGet(1)

        if (itemFirst == null || itemSecond == null) {
            LogWrapper.error(TAG, "[initLastStickers] multi text error, itemFirst or itemSecond is null")
            return
        }

        val content = "${itemFirst.stickerText} ${itemSecond.stickerText}"
        // An audit failure returns null here, and the sticker is skipped without a toast, unlike
        // applyMultiTextSticker.
        val finalContent = auditContent(content).getOrNull()
        if (finalContent != null) {
            // 文字模式
            val first = MultiTextItem(itemFirst.stickerText, 0)
            val second = MultiTextItem(itemSecond.stickerText, 1)
            val renderer = mStickerRender.renderMultiTextSticker(
                effectId = sticker.effectId,
                effectName = sticker.name,
                localDir = sticker.localDir,
                auditIdString = finalContent,
                textItemFirst = first,
                textItemSecond = second,
                selfLocation = sticker.location ?: StickerLocation(),
                chooseColor = sticker.chooseTextColor,
                isBgSegment = targetServerEffect.supportBgSegment
            )
            renderer.getOrNull()?.let {
                LogWrapper.info(TAG, "[restoreMultiTextSticker] addMultiText end id:${sticker.effectId}")
                appendTextStickerEffect(it)
            }
        }
    }

    internal suspend fun restoreTextSticker(
        sticker: StickerHistoryRepository.HistoryTextSticker,
        targetServerEffect: ServerEffect
    ) {
        LogWrapper.info(TAG, "[restoreTextSticker] addTextSticker start id:${sticker.effectId}")
        ensureEffectDownBeforeRestore(targetServerEffect, EffectCacheType.TextSticker)
        sticker.localDir = adjustStickerRenderPath(sticker.localDir, targetServerEffect, EffectCacheType.TextSticker)
        // The mode that routes to applyTextStickerV2 in applyTextSticker also restores through the
        // audience path here; every other mode goes through restoreTextStickerByOF.
        if (beautyContext.liveBeautyConfig.beautyMode == BeautyMode.YY) {
            restoreTextStickerByAudience(sticker)
        } else {
            restoreTextStickerByOF(
                sticker = sticker,
                isBgSegment = targetServerEffect.supportBgSegment
            )
        }
    }

    private suspend fun restoreTextStickerByAudience(sticker: StickerHistoryRepository.HistoryTextSticker) {
        // The image url is the local directory and resource name joined by the platform separator,
        // for example "dir" and "a.png" become "dir/a.png" on Android.
        val info = StickerEditInfo(
            textStickerId = sticker.auditId,
            textContent = sticker.stickerText,
            textColorInfo = sticker.chooseTextColor,
            imageUrl = sticker.localDir + File.separator + sticker.resPathName,
            textProperty = TextProperty(sticker.effectId, sticker.aspect, sticker.effectWidth),
            historyLocation = sticker.getHistoryLocation()
        )
        // The whole snapshot is audited, not only the text; success yields the audit text id used
        // as auditId below.
        val check = auditContentSnapshot(info)

        check.getOrNull()?.let {
            val stickerItem = PreviewTextSticker(
                effectId = sticker.effectId,
                localDir = sticker.localDir,
                thumb = "",
                stickerText = sticker.stickerText
            ).apply {
                auditId = it
                name = sticker.name
                resPathName = sticker.resPathName
                aspect = sticker.aspect
                effectWidth = sticker.effectWidth
                textLimit = sticker.textLimit
                chooseTextColor = sticker.chooseTextColor
                textColors = sticker.textColors?.toMutableList() ?: mutableListOf()
                // editResult is read from info after the submit call, not from history.
                editResult = info.editResult
            }
            LogWrapper.info(TAG, "[restoreTextStickerByAudience] addTextSticker end id:${sticker.effectId}, $sticker")
            // Passes the history location so history text is not rewritten, and true so history is
            // not saved again for each restored sticker.
            applyTextStickerV2(stickerItem, sticker.getHistoryLocation(), true)
        }
    }

    private suspend fun restoreTextStickerByOF(
        sticker: StickerHistoryRepository.HistoryTextSticker,
        isBgSegment: Boolean = false
    ) {
        // Only the text itself is sent for audit on this path.
        val content = sticker.stickerText
        // 触发审核,content是具体的参数
        val check = auditContent(content)
        check.getOrNull()?.let {
            val stickerItem = PreviewTextSticker(
                effectId = sticker.effectId,
                localDir = sticker.localDir,
                thumb = "",
                stickerText = sticker.stickerText
            ).apply {
                auditId = it
                resPathName = sticker.resPathName
                aspect = sticker.aspect
                effectWidth = sticker.effectWidth
                textLimit = sticker.textLimit
                chooseTextColor = sticker.chooseTextColor
                textColors = sticker.textColors?.toMutableList() ?: mutableListOf()
                modified = isBgSegment
            }

            // A saved effectWidth of 0 or less is treated as missing, so the union config is
            // parsed again to obtain it.
            if (sticker.effectWidth <= 0f) {
                stickerItem.parseUnionConfig()
            }
            LogWrapper.info(TAG, "[restoreTextStickerByOF] addTextSticker end id:${sticker.effectId}, $sticker")
            // Goes through applyTextSticker, which picks V1 or V2 again from beautyMode.
            applyTextSticker(stickerItem, sticker.getHistoryLocation())
        }
    }

    // 触发添加文本审核操作
    private suspend fun auditContent(text: String): Result<String> =
        when (val status = contentAuditRepo.submitText(text)) {
            is TextLegalStatus.Permitted.Legal, is TextLegalStatus.Permitted.Checking -> Result.Success(status.textId)
            is TextLegalStatus.Invalid ->
                Result.Failure(errorMessage = safeContextWrapper.getString(R.string.sticker_text_invalid_tip))
            is TextLegalStatus.Permitted.Illegal.CheckByHuman -> {
                LogWrapper.error(TAG, "[auditContent] text legal status is Illegal.CheckByHuman, msg=${status.msg}" +
                        " , not append text sticker = $text")
                Result.Failure(errorMessage = status.msg)
            }
            is TextLegalStatus.Permitted.Illegal.CheckByMachine -> {
                LogWrapper.error(TAG, "[auditContent] text legal status is Illegal.CheckByMachine, msg=${status.msg}" +
                        " , not append text sticker = $text")
                Result.Failure(errorMessage = status.msg)
            }
            is TextLegalStatus.Forbidden -> {
                LogWrapper.error(TAG, "[auditContent] text legal status is Forbidden, msg=${status.msg}" +
                        " , not append text sticker = $text")
                Result.Failure(
                    errorMessage = status.msg.nonEmptyOr(
                        safeContextWrapper.getString(R.string.sticker_text_forbidden_tip)
                    )
                )
            }
        }

    /**
     * Same status mapping as auditContent, but the whole StickerEditInfo is submitted through
     * submitStickerInfo instead of plain text.
     */
    private suspend fun auditContentSnapshot(info: StickerEditInfo): Result<String> =
        when (val status = contentAuditRepo.submitStickerInfo(info)) {
            is TextLegalStatus.Permitted.Legal, is TextLegalStatus.Permitted.Checking -> Result.Success(status.textId)
            is TextLegalStatus.Invalid ->
                Result.Failure(errorMessage = safeContextWrapper.getString(R.string.sticker_text_invalid_tip))
            is TextLegalStatus.Permitted.Illegal.CheckByHuman -> {
                LogWrapper.error(TAG, "[auditContent] text legal status is Illegal.CheckByHuman, msg=${status.msg}" +
                        " , not append text sticker = $info")
                Result.Failure(errorMessage = status.msg)
            }
            is TextLegalStatus.Permitted.Illegal.CheckByMachine -> {
                LogWrapper.error(TAG, "[auditContent] text legal status is Illegal.CheckByMachine, msg=${status.msg}" +
                        " , not append text sticker = $info")
                Result.Failure(errorMessage = status.msg)
            }
            is TextLegalStatus.Forbidden -> {
                LogWrapper.error(TAG, "[auditContent] text legal status is Forbidden, msg=${status.msg}" +
                        " , not append text sticker = $info")
                Result.Failure(
                    errorMessage = status.msg.nonEmptyOr(
                        safeContextWrapper.getString(R.string.sticker_text_forbidden_tip)
                    )
                )
            }
        }

    /**
     * Scans every group without stopping early, so if an id appears in several groups the match
     * from the last group wins. A null list or no match gives null, and that history sticker is
     * then skipped.
     */
    private fun checkEffectIdValid(effectId: Int, ovoList: List<EffectGroup>?): ServerEffect? {
        var tempEffect: ServerEffect? = null
        if (ovoList != null) {
            ovoList.forEach { group ->
                group.emoticonsList.firstOrNull { effect -> effect.id == effectId }
                    ?.let {
                        LogWrapper.info(TAG, "checkEffectIdValid: [$effectId] pass sticker, exist on ovo list")
                        tempEffect = it
                    }
            }
        } else {
            LogWrapper.warn(TAG, "checkEffectIdValid:  [$effectId]  ovo sticker list is null")
        }
        return tempEffect
    }

    /**
     * A null list and an empty list both count as having no default multi-text.
     */
    private fun hasDefaultMultiText(effect: ServerEffect): Boolean =
        effect.defaultMultiText?.isNotEmpty() == true

    /**
     * Duplicate detection is by effect id across both lists, so the same effect cannot sit on the
     * board twice.
     */
    private fun isEffectAlreadyAdded(effect: ServerEffect): Boolean {
        if (textStickers.containsEffectId(effect.id)) {
            return true
        }
        if (imageStickers.containsEffectId(effect.id)) {
            return true
        }
        return false
    }

    /**
     * Runs on the main thread when the debounce message fires. It copies the sticker's location
     * into its textStickerItem, stamps the current capture size and orientation, and uploads the
     * position as JSON in a coroutine.
     */
    private fun delayChangeStickerPos(stickerEffect: StickerEffect.TextSticker?) {
        LogWrapper.info(TAG, "delayChangeStickerPos: $stickerEffect")
        stickerEffect ?: return
        // Without a textStickerItem there is nothing to upload, so the call only logs a warning.
        val item = stickerEffect.textStickerItem ?: run {
            LogWrapper.warn(TAG, "delayChangeStickerPos: ignore, textStickerItem is null")
            return
        }
        // A null location coordinate keeps the item's previous value instead of resetting it.
        item.x = stickerEffect.location.x ?: item.x
        item.y = stickerEffect.location.y ?: item.y
        item.captureW = captureWidth
        item.captureH = captureHeight
        item.isVertical = !getScreenOrientationService().isLandscape()
        val id = stickerEffect.auditId
        val text = stickerEffect.stickerText
        val data = AudienceStickerInfo().apply {
            x = item.x
            y = item.y
            // Width and height prefer the sticker's occupied view size and fall back to the item's
            // own size when that is null.
            w = stickerEffect.location.viewWidthOccupy ?: item.width
            h = stickerEffect.location.viewHeightOccupy ?: item.height
            url = item.imgServerUrl
            capture_w = item.captureW
            capture_h = item.captureH
        }
        val json = data.toJson()
        // The orientation is copied into a local first so the log inside the coroutine shows the
        // value that was uploaded.
        val isVertical = item.isVertical
        scope.launch {
            val ret = contentAuditRepo.submitTextV2Info(id, text, json)
            LogWrapper.info(TAG, "delayChangeStickerPos: delayChangeStickerPos: isVertical=$isVertical, json=$json, ret=$ret")
        }
    }

    // 从渲染器移除
    private fun removeStickerFromRender(stickerEffect: StickerEffect) {
        mStickerRender.removeRender(stickerEffect)
    }

    // 恢复贴纸前确保文件预下载完成
    private suspend fun ensureEffectDownBeforeRestore(
        serverEffect: ServerEffect,
        effectCacheType: EffectCacheType
    ) {
        // Checks, downloads, then checks again. The two hasDownload logs show whether the download
        // step changed the state; the result itself is not used to stop the restore.
        LogWrapper.info(TAG, "[ensureEffectDownBeforeRestore] effectCacheType:$effectCacheType," +
                " prepare restore:$serverEffect")
        serverEffect.checkHasDownLoad(effectCacheType)
        LogWrapper.info(TAG, "[ensureEffectDownBeforeRestore]: id:${serverEffect.id}" +
                " history sticker hasDownload=${serverEffect.hasDownload}")
        serverEffect.downloadEffect(
            effectCacheType,
            fileDownloadProvider
        )
        serverEffect.checkHasDownLoad(effectCacheType)
        LogWrapper.info(TAG, "[ensureEffectDownBeforeRestore]: id:${serverEffect.id}" +
                " check again history sticker hasDownload=${serverEffect.hasDownload}")
    }

    /**
     * Recomputes the path from the current server effect and returns it whenever it differs from
     * the stored one, so a changed name or md5 points the render at the new files.
     */
    private fun adjustStickerRenderPath(
        oldPath: String,
        targetServerEffect: ServerEffect,
        effectCacheType: EffectCacheType
    ): String {
        val categoryPath = getEffectFilePath(
            effectCacheType = effectCacheType,
            effectId = targetServerEffect.id.toString(),
            name = targetServerEffect.name,
            md5 = targetServerEffect.md5
        )
        return if (oldPath == categoryPath) {
            oldPath
        } else {
            LogWrapper.info(TAG, "[adjustStickerRenderPath] oldPath:$oldPath adjust to categoryPath:$categoryPath")
            categoryPath
        }
    }

    /**
     * 内部使用，加载贴纸资源
     */
    private suspend fun loadEffectFile(
        effect: ServerEffect,
        effectType: EffectCacheType
    ) = LoadEffectUtils.loadEffectFile(
        effectCacheType = effectType,
        effectId = effect.id.toString(),
        name = effect.name,
        url = effect.url,
        md5 = effect.md5,
        videoEffectApi = videoEffectService,
        fileDownloadProvider = fileDownloadProvider,
    )

    // 使用过程中"页面"有所更改，需要重新上传文字贴纸新位置
    //（插件跟随页面变动）
    fun notifyFigurationChanged() {
        LogWrapper.info(TAG, "notifyFigurationChanged")
        if (beautyContext.liveBeautyConfig.beautyMode != BeautyMode.YY)
            return
        for (stickerItem in textStickers.publicState.value) {
            if (stickerItem.isOfMode) {
                continue
            }
            // Stickers without a textStickerItem are skipped, and the loop continues with the
            // rest.
            val item = stickerItem.textStickerItem ?: continue
            item.x = stickerItem.location.x ?: item.x
            item.y = stickerItem.location.y ?: item.y
            val id = stickerItem.auditId
            val text = stickerItem.stickerText
            val isLandscape = getScreenOrientationService().isLandscape()
            val data = AudienceStickerInfo().apply {
                x = item.x
                y = item.y
                w = item.width
                h = item.height
                url = item.imgServerUrl
                capture_w = if (!isLandscape) captureWidth else captureHeight
                capture_h = if (!isLandscape) captureHeight else captureWidth
            }
            val json = data.toJson()
            // Each sticker's upload runs in its own coroutine, so they are sent concurrently and
            // their order is not fixed.
            scope.launch {
                val ret = contentAuditRepo.submitTextV2Info(id, text, json)
                LogWrapper.info(TAG, "notifyFigurationChanged: ret=$ret")
            }
        }
    }

    /**
     * 贴纸应用到视频帧
     * @param effect 贴纸
     * @param isImage 是否是图片类型贴纸
     */
    suspend fun applyEffect(effect: ServerEffect, isImage: Boolean): Result<Unit> {
        // Re-applying an effect already on the board adds nothing and reports success. For a text
        // sticker it also emits the existing sticker on textStickerUpdatedFlow.
        if (isEffectAlreadyAdded(effect)) {
            // 已经添加过 ，更新内容
            LogWrapper.info(TAG, "[applyEffect] same effect return")
            textStickers.findByEffectId(effect.id)?.let {
                textStickerUpdatedFlow.tryEmit(it)
            }
            return Result.Success(Unit)
        }

        // Dispatch order matters: isImage is checked first, then default multi-text, and any other
        // text effect goes to the preview flow.
        if (isImage) {
            return applyImageSticker(effect)
        } else if(hasDefaultMultiText(effect)) {
            return applyMultiTextSticker(effect)
        } else {
            return applyPreviewTextSticker(effect)
        }
    }

    /**
     * Text stickers with isOfMode false use the V2 path, which also cancels the pending position
     * upload and refreshes the local position list. Other stickers are removed from their list and
     * from the renderer directly. Both paths save history.
     */
    fun removeSticker(stickerEffect: StickerEffect) {
        LogWrapper.info(TAG, "removeSticker: $stickerEffect")
        LiveBeautyCacheHelper.cacheEffectUseTime(stickerEffect.effectId)
        if (!stickerEffect.isOfMode && stickerEffect is StickerEffect.TextSticker) {
            removeStickerV2(stickerEffect)
            saveStickerHistory("removeSticker")
            historyRepository.removeHistoryText(stickerEffect.effectId.toString())
            updateLocalStickerPositionList()
            return
        }
        if (stickerEffect is StickerEffect.ImageSticker) {
           imageStickers.removeItem(stickerEffect)
            removeStickerFromRender(stickerEffect)
        } else if (stickerEffect is StickerEffect.TextSticker) {
            textStickers.removeItem(stickerEffect)
            historyRepository.removeHistoryText(stickerEffect.effectId.toString())
            removeStickerFromRender(stickerEffect)
        }
        saveStickerHistory("removeSticker")
    }

    /**
     * 设置默认文字后添加到画板上
     */
    fun applyTextSticker(previewTextSticker: PreviewTextSticker, lastLocation: StickerLocation? = null) {
        if (beautyContext.liveBeautyConfig.beautyMode == BeautyMode.YY) {
            applyTextStickerV2(previewTextSticker, lastLocation)
        } else {
            applyTextStickerV1(previewTextSticker, lastLocation)
        }
    }

    /**
     * Writes the current public state of both lists, so it must run after any add or remove has
     * updated them.
     */
    fun saveStickerHistory(where: String) {
        historyRepository.updateLivingHistoryStickers(
            imageStickers.publicState.value,
            textStickers.publicState.value,
            where)
    }

    fun releaseRender() {
        mStickerRender.clearAllRender()
    }

    /**
     * Text is stored in history first. For isOfMode false it only emits on textStickerAddedFlow
     * and saves. Otherwise the renderer is updated only when this sticker has the latest start
     * time, and an older sticker is re-positioned through updateHierarchy instead.
     */
    fun updateColorStickerText(colorText: StickerEffect.TextSticker.ColorTextSticker) {
        historyRepository.updateHistoryText(colorText.effectId.toString(), colorText.stickerText)
        if (!colorText.isOfMode) {
            textStickerAddedFlow.tryEmit(colorText)
            saveStickerHistory("updateColorStickerText")
        } else {
            if (isLatestStartTime(colorText)) {
                mStickerRender.updateColorTextSticker(colorText)
                saveStickerHistory("updateColorStickerText")
            } else {
                updateHierarchy(colorText)
            }
        }
    }

    fun updateRenderSize(width: Int, height: Int) {
        mStickerRender.changePreviewSize(width, height)
    }

    /**
     * Stickers with isOfMode false get a debounced position upload and a history save. Other
     * stickers have the render position changed in a coroutine, without saving history here.
     */
    fun updateHierarchy(stickerEffect: StickerEffect) {
        if (!stickerEffect.isOfMode) {
            LogWrapper.info(TAG, "updateHierarchy: try to refresh sticker pos")
            scheduleStickerPositionUpdate(stickerEffect)
            saveStickerHistory("changePos")
        } else {
            scope.launch {
                mStickerRender.changeStickerPosition(stickerEffect)
            }
        }
    }

    /**
     * A text sticker with isOfMode false has any pending message for its id cancelled and a new
     * one sent 200 ms later. So drag events every 50 ms upload only the final position, 200 ms
     * after the last move. Other stickers have the render position changed immediately.
     */
    fun scheduleStickerPositionUpdate(stickerEffect: StickerEffect) {
        if (!stickerEffect.isOfMode && stickerEffect is StickerEffect.TextSticker) {
            mHandler.removeMessages(stickerEffect.effectId)
            mHandler.sendMessageDelayed(
                Message.obtain(mHandler, stickerEffect.effectId, stickerEffect),
                200
            )
        } else {
            mStickerRender.changeStickerPosition(stickerEffect)
        }
    }

    /**
     * The same flag is written to screenLandscapeFlow and emitted on mutableDataReadyFlow; tryEmit
     * does not suspend.
     */
    fun setStickerEditing(isEdit: Boolean) {
        LogWrapper.info(TAG, "updateIsSticker: isEdit=$isEdit")
        componentViewModel.screenLandscapeFlow.value = isEdit
        beautyContext.commonService.mutableDataReadyFlow.tryEmit(isEdit)
    }

    /**
     * Builds on-screen rectangles for all text stickers and publishes them with the capture size,
     * or 0 by 0 when no capture size is known. Width and height are screen size times the occupied
     * fraction, for example 1080 times 0.25 gives 270, and a null fraction gives 0.
     */
    fun updateLocalStickerPositionList() {
        val positionList = ArrayList<StickerPosition>()
        val captureTextSize = videoEffectService.getCaptureSize()
        LogWrapper.info(TAG, "updateLocalStickerPositionList captureTextSize = $captureTextSize")
        val videoAndStickerPosition = VideoSizeAndStickerPositions(
            captureTextSize?.width ?: 0,
            captureTextSize?.height ?: 0,
            positionList
        )
        textStickers.publicState.value.forEach {
            LogWrapper.info(TAG, "updateLocalStickerPositionList location = ${it.location}")
            val stickerPosition = StickerPosition(
                name = it.effectId.toString(),
                x = it.location.locationOnScreenLeft?.toFloat() ?: 0f,
                y = it.location.locationOnScreenTop?.toFloat() ?: 0f,
                width = (getScreenWidth() * (it.location.viewWidthOccupy?.toFloat() ?: 0f)).toInt(),
                height = (getScreenHeight() * (it.location.viewHeightOccupy?.toFloat() ?: 0f)).toInt()
            )
            positionList.add(stickerPosition)
        }
        LogWrapper.info(TAG, "updateLocalStickerPositionList positions = $videoAndStickerPosition")
        componentViewModel.updateLocalStickerPosition(videoAndStickerPosition)
    }

    /**
     * Same latest-start-time rule as updateColorStickerText: only the newest sticker is
     * re-rendered, and an older one is re-positioned instead.
     */
    fun updateMultiTextSticker(colorText: StickerEffect.TextSticker.MultiTextSticker) {
        if (isLatestStartTime(colorText)) {
            mStickerRender.updateMultiTextSticker(colorText)
            saveStickerHistory("updateMultiTextSticker")
        } else {
            updateHierarchy(colorText)
        }
    }

    fun resetStickerRender() {
        mStickerRender.updateStickerPositionList()
    }

    /**
     * Clears both lists before the renderer, so list observers see an empty board even if clearing
     * the renders takes longer.
     */
    fun clearAllEffect() {
        LogWrapper.info(TAG, "clearAllEffect")
        textStickers.clear()
        imageStickers.clear()
        mStickerRender.clearAllRender()
    }

    /**
     * Text is stored in history. For isOfMode false it also emits on textStickerAddedFlow, and in
     * every case it then updates the render or falls back to updateHierarchy using the
     * latest-start-time rule.
     */
    fun updateStickerText(stickerEffect: StickerEffect.TextSticker.CommonTextSticker) {
        historyRepository.updateHistoryText(stickerEffect.effectId.toString(), stickerEffect.stickerText)
        if (!stickerEffect.isOfMode) {
            textStickerAddedFlow.tryEmit(stickerEffect)
            saveStickerHistory("updateStickerText")
        }

        if (isLatestStartTime(stickerEffect)) {
            mStickerRender.updateStickerText(stickerEffect)
            saveStickerHistory("updateStickerText")
        } else {
            updateHierarchy(stickerEffect)
        }
    }

    /**
     * History is saved before clearing, so the next start of living can restore these stickers.
     */
    fun stopLiving() {
        saveStickerHistory("stopLiving")
        clearAllEffect()
    }

    fun destroy() {
        LogWrapper.info(TAG, "[destroy]")
        clearAllEffect()
        screenTextUtil.clear()
    }

    /**
     * 处理被判定违规的文字贴纸：提示并移除对应贴纸
     */
    fun handleForbiddenSticker(auditId: String, tip: String) {
        LogWrapper.info(TAG, "handleForbiddenSticker , auditId=$auditId , curTextStickers=$textStickers")
        if (tip.isNotEmpty()) {
            getToastService().showToast(tip)
        } else {
            getToastService().showToast(safeContextWrapper.getString(R.string.sticker_text_forbidden_tip))
        }
        stickerStatisticsReport?.reportForbiddenToast()
        // The matches are copied into a new list first, because removeSticker changes textStickers
        // while the loop runs.
        val forbiddenStickers = textStickers.publicState.value.filter { it.auditId == auditId }
        for (effect in forbiddenStickers) {
            LogWrapper.info(TAG, "handleForbiddenSticker: destroy effect: ${effect.effectId}")
            removeStickerFromRender(effect)
            removeSticker(effect)
        }
        saveStickerHistory("handleForbiddenSticker")
    }

    fun updateEffectHoldOn(holdOn: Boolean) {
        mStickerRender.holdOnAll(holdOn)
    }

    /**
     * Uses the component's capture width when available and falls back to the screen width;
     * captureHeight follows the same rule with heights.
     */
    private val captureWidth: Float
        get() = (componentViewModel.getComponent()?.componentContext?.commonService?.videoEffectService
            ?.getCaptureSize()?.width ?: getScreenWidth()).toFloat()

    private val captureHeight: Float
        get() = (componentViewModel.getComponent()?.componentContext?.commonService?.videoEffectService
            ?.getCaptureSize()?.height ?: getScreenHeight()).toFloat()

    /**
     * Start times are strings parsed as Long. The result is true when no image or text sticker
     * started later, and a tie counts as latest. For example, with start times 100 and 200, the
     * sticker at 200 is latest and the one at 100 is not.
     */
    private fun isLatestStartTime(stickerEffect: StickerEffect): Boolean {
        val startTimeStr = stickerEffect.startTime
        val startTime = startTimeStr.toLong()
        imageStickers.publicState.value.forEach {
            if (startTime < it.startTime.toLong()) {
                return false
            }
        }
        textStickers.publicState.value.forEach {
            if (startTime < it.startTime.toLong()) {
                return false
            }
        }
        return true
    }
}
