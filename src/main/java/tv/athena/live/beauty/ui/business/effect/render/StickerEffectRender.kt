/*
 * Keeps the set of live sticker renders for image, text, colored text and two-item multi-text
 * stickers, and turns sticker edits into calls on the video-effect renders. The render methods
 * create or reuse a render, load the first config file parsed from the effect directory, push
 * text, color and location, and register a StickerRender in renderStateList. A collector started
 * in init watches that list, reports added and removed effects, releases the renders of removed
 * entries and stores the snapshot in lastRenderList. updateStickerPositionList then turns that
 * snapshot into pixel rectangles in texture space and publishes them to the view model, so entries
 * must be added and removed through renderStateList for their renders to be released.
 */
package tv.athena.live.beauty.ui.business.effect.render

import kotlin.coroutines.resume
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import tv.athena.live.beauty.bean.StickerPosition
import tv.athena.live.beauty.bean.StickerPositionType
import tv.athena.live.beauty.bean.VideoSizeAndStickerPositions
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.ui.business.effect.data.ImageProperty
import tv.athena.live.beauty.ui.business.effect.data.MultiTextItem
import tv.athena.live.beauty.ui.business.effect.data.MultiTextProperty
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.business.effect.data.TextProperty
import tv.athena.live.beauty.ui.business.effect.data.isImageSticker
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.ui.newui.effect.sticker.parseTextColors
import tv.athena.live.beauty.ui.newui.effect.sticker.parseTextLimit
import tv.athena.live.beauty.ui.newui.effect.sticker.parseUnionConfig
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getRealScreenSize
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textpreview.PreviewTextSticker
import tv.athena.live.beauty.ui.newui.effect.sticker.statelist.StickerRenderStateList
import tv.athena.live.beauty.ui.newui.effect.sticker.statelist.diffLists
import tv.athena.live.beauty.ui.newui.utils.getDisplayMetrics
import tv.athena.live.beauty.utils.ContinuationHolder
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.callback.AbsRenderEventHandler
import tv.athena.live.videoeffect.api.render.IDynamicStickerRender
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRenderV2
import tv.athena.live.videoeffect.api.render.ITextStickerRender
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

/**
 * Takes the view model that receives statistics and sticker positions, the service that creates
 * renders and parses effect configs, and the scope that runs the state collector and every
 * position rebuild.
 */
class StickerEffectRender(
    private val componentViewModel: StickerComponentViewModel,
    private val videoEffectApi: IVideoEffectService,
    private val mScope: CoroutineScope
) {

    private companion object {
        const val TAG = "StickerEffectRender"
    }

    /**
     * Pairs a sticker's data with the render that draws it. startTime is copied from the sticker
     * when the entry is registered. Together with effectId it identifies the entry for lookups and
     * settles duplicates in position lists, and it must parse as a Long for
     * updateStickerPositionList.
     */
    data class StickerRender(
        val stickerEffect: StickerEffect,
        val render: IVideoEffectRender,
        val startTime: String
    )

    /**
     * Holds the active renders. The render methods add items, and removeRender and clearAllRender
     * take them away. The bulk operations read its publicState value directly, while the collector
     * in init turns each change into reports and releases.
     */
    private val renderStateList = StickerRenderStateList()

    /**
     * Snapshot of the state list as the collector last handled it, and empty until the first
     * emission. Position rebuilds and changeStickerPosition read this copy rather than
     * publicState, so they see a list only after its added and removed entries have been
     * processed.
     */
    private var lastRenderList = listOf<StickerRender>()
    init {
        /**
         * Runs for the life of mScope. diffLists gives a pair: first holds entries new since
         * lastRenderList and second holds entries gone from it. Going from [A, B] to [B, C]
         * reports C as applied, and releases A's render and reports it cancelled.
         */
        mScope.launch {
            renderStateList.publicState.collect { newStateList ->
                val diff = diffLists(lastRenderList, newStateList)
                LogWrapper.info(TAG, "[RenderCollect] size = ${newStateList.size}, stateList:${newStateList} , mLastRenderList:$lastRenderList , diff:$diff")
                diff.first.forEach {
                    LogWrapper.info(TAG, "[RenderCollect] stateList: add render=$it")
                    componentViewModel.statisticsReport?.reportEffectApply(it.stickerEffect.effectId, it.stickerEffect.name)
                }
                diff.second.forEach {
                    LogWrapper.info(TAG, "[RenderCollect] stateList: remove render=$it")
                    it.render.release()
                    componentViewModel.statisticsReport?.reportEffectCancel(it.stickerEffect.effectId, it.stickerEffect.name)
                }
                // The snapshot is replaced before positions are rebuilt, so
                // updateStickerPositionList sees the new list.
                lastRenderList = newStateList
                updateStickerPositionList()
            }
        }
    }


    /**
     * Matches on both effectId and startTime, so two stickers of the same effect with different
     * start times map to different renders. Returns null when no entry matches.
     */
    private fun findEffectRender(stickerEffect: StickerEffect): IVideoEffectRender? {
        return renderStateList.findRenderByEffectId(
            stickerEffect.effectId,
            stickerEffect.startTime
        )?.render
    }

    /**
     * Parses the JSON the text render reports and stores it as the sticker's TextProperty. A
     * missing or non-numeric aspect or width gives NaN from optDouble and is stored as 0f.
     * Malformed JSON throws inside the try, is logged, and leaves the property as it was. For
     * example {"aspect":2.5,"width":0.3} becomes aspect 2.5 and width 0.3.
     */
    private fun applyColorTextConfig(sticker: StickerEffect.TextSticker.ColorTextSticker, json: String) {
        try {
            LogWrapper.info(TAG, "[parseAspectConfig] json=$json")
            sticker.updateProperty(TextProperty(
                sticker.effectId,
                JSONObject(json).optDouble("aspect").toFloat().let { if (it.isNaN()) 0f else it },
                JSONObject(json).optDouble("width").toFloat().let { if (it.isNaN()) 0f else it },
            ))
        } catch (e: Exception) {
            LogWrapper.error(TAG, "[parseUnionConfig] fail", e)
        }
    }

    /**
     * Same parsing as applyColorTextConfig, for the common text sticker; the two differ only in
     * the sticker type they update.
     */
    private fun applyCommonTextConfig(sticker: StickerEffect.TextSticker.CommonTextSticker, json: String) {
        try {
            LogWrapper.info(TAG, "[parseAspectConfig] json=$json")
            sticker.updateProperty(TextProperty(
                sticker.effectId,
                JSONObject(json).optDouble("aspect").toFloat().let { if (it.isNaN()) 0f else it },
                JSONObject(json).optDouble("width").toFloat().let { if (it.isNaN()) 0f else it },
            ))
        } catch (e: Exception) {
            LogWrapper.error(TAG, "[parseUnionConfig] fail", e)
        }
    }

    /**
     * Builds a colored text sticker from the preview. A registered text render of
     * lastStickerEffect is reused, and otherwise a new one is created. A previous render of
     * another type fails the cast and is not reused. Returns Failure when no render can be created
     * or the effect directory yields no config file.
     */
    private fun renderColorTextSticker(
        lastStickerEffect: StickerEffect? = null,
        effect: PreviewTextSticker,
        selfLocation: StickerLocation
    ): Result<StickerEffect.TextSticker> {
        LogWrapper.info(TAG, "[renderColorTextSticker] cacheEffectUseTime effect:$effect")
        LiveBeautyCacheHelper.cacheEffectUseTime(effect.effectId)
        val reUseApi = lastStickerEffect?.let { findEffectRender(it) } as? ITextStickerRender
        if (lastStickerEffect != null) {
            LogWrapper.info(TAG, "[renderColorTextSticker] effect=$effect, reUseApi=$reUseApi")
        }
        val api: ITextStickerRender? = reUseApi ?: videoEffectApi.createTextEffectRender("文本贴纸")
        if (api != null) {
            LogWrapper.info(TAG, "[renderColorTextSticker] stickerText=${effect.stickerText}, location=$selfLocation, api=$api")
            // Clears whatever effect a reused render was drawing before the new one is created; a
            // fresh render gets the same call.
            api.destroyEffect()
            val effectFiles = videoEffectApi.parseEffectConfig(effect.localDir, "${effect.effectId}")
            val effectFile = effectFiles?.getOrNull(0)
            // Only a render created here is released on this failure. A reused render still
            // belongs to its state list entry, and the collector releases it when that entry is
            // removed.
            if (effectFile == null) {
                LogWrapper.warn(TAG, "renderColorTextSticker: ignore, effectFile is null")
                if (reUseApi == null) api.release()
                return Result.Failure(errorMessage = "effectFile is null")
            }


            // The RenderParams value depends only on modified; renderCommonTextSticker uses the
            // same pair of values.
            val factor = if (effect.modified) {
                1000
            } else {
                1400
            }
            api.setRenderParams(RenderParams(factor))


            // The sticker carries the preview fields that later edits read back, such as the
            // chosen color, color list, text and limit; updateColorTextSticker, for one, sends
            // stickerText and textColor from here.
            val textSticker = StickerEffect.TextSticker.ColorTextSticker(
                effectId = effect.effectId,
                name = effect.name,
                localDir = effect.localDir
            )
            textSticker.auditId = effect.auditId
            textSticker.location = selfLocation
            textSticker.textDir = effect.resPathName
            textSticker.textColor = effect.chooseTextColor
            textSticker.colorList = effect.textColors
            textSticker.stickerText = effect.stickerText
            textSticker.limit = effect.textLimit
            textSticker.modified = effect.modified
            // The render reports the laid-out text through onEffectError, and this code treats its
            // message as the JSON with aspect and width. After the values are stored, the position
            // list is rebuilt so the text rectangle follows the rendered size.
            api.setEventHandler(object : AbsRenderEventHandler() {

                override fun onEffectError(type: Int, message: String) {
                    LogWrapper.info(TAG, "onTextStickerChange json=$message ")
                    applyColorTextConfig(textSticker, message)
                    updateStickerPositionList()
                }
            })
            // The effect is created first, then the text is sent without colors, placed at the
            // location, and sent again with the chosen color and outline. A missing color sends
            // empty strings.
            api.createEffect(effectFile)
            api.updateTextSticker(effect.stickerText, "", "")
            api.updateTextStickerPosition(selfLocation.locationX, selfLocation.locationY)
            api.updateTextSticker(effect.stickerText, effect.chooseTextColor?.textColor
                ?: "", effect.chooseTextColor?.outline ?: "")

            // Registering the entry emits a new state. The init collector reports it as applied
            // and then rebuilds the positions.
            renderStateList.addItem(
                StickerRender(
                    textSticker,
                    api,
                    textSticker.startTime
                )
            )
            return Result.Success(textSticker)
        }
        return Result.Failure(errorMessage = "create text render is fail")
    }

    /**
     * Same flow as renderColorTextSticker for a text sticker without color options. The text is
     * sent only with empty color and outline. The sticker starts with the preview's aspect and
     * effect width as its default property.
     */
    private fun renderCommonTextSticker(
        lastStickerEffect: StickerEffect? = null,
        effect: PreviewTextSticker,
        selfLocation: StickerLocation
    ): Result<StickerEffect.TextSticker> {
        LogWrapper.info(TAG, "[renderCommonTextSticker] cacheEffectUseTime effect:$effect")
        LiveBeautyCacheHelper.cacheEffectUseTime(effect.effectId)
        val reUseApi = lastStickerEffect?.let { findEffectRender(it) } as? ITextStickerRender
        if (lastStickerEffect != null) {
            LogWrapper.info(TAG, "[renderCommonTextSticker] effect=$effect, reUseApi=$reUseApi")
        }
        val api: ITextStickerRender? = reUseApi ?: videoEffectApi.createTextEffectRender("文本贴纸")
        if (api != null) {
            LogWrapper.info(TAG, "[renderCommonTextSticker] stickerText=${effect.stickerText}, location=$selfLocation, api=$api")
            api.destroyEffect()
            val effectFiles = videoEffectApi.parseEffectConfig(effect.localDir, "${effect.effectId}")
            val effectFile = effectFiles?.getOrNull(0)
            if (effectFile == null) {
                LogWrapper.warn(TAG, "renderCommonTextSticker: ignore, effectFile is null")
                if (reUseApi == null) api.release()
                return Result.Failure(errorMessage = "effectFile is null")
            }
            val factor = if (effect.modified) 1000 else 1400
            api.setRenderParams(RenderParams(factor))

            val textSticker = StickerEffect.TextSticker.CommonTextSticker(
                effectId = effect.effectId,
                name = effect.name,
                localDir = effect.localDir,
                defaultProperty = TextProperty(
                    effect.effectId,effect.aspect, effect.effectWidth
                )
            )
            textSticker.location = selfLocation
            textSticker.auditId = effect.auditId
            textSticker.fileName = effect.resPathName
            textSticker.stickerText = effect.stickerText
            textSticker.limit = effect.textLimit
            textSticker.modified = effect.modified

           // Same JSON handling as the colored variant, feeding applyCommonTextConfig and then
           // rebuilding positions.
           api.setEventHandler(object : AbsRenderEventHandler() {
                override fun onEffectError(type: Int, message: String) {
                    LogWrapper.info(TAG, "onTextStickerChange json=$message ")
                   applyCommonTextConfig(textSticker, message)
                   updateStickerPositionList()
                }
            })
            // Unlike the colored variant, the text is sent once with empty colors after
            // createEffect and then placed; no colored update follows.
            api.createEffect(effectFile)
            api.updateTextSticker(effect.stickerText, "", "")
            api.updateTextStickerPosition(selfLocation.locationX, selfLocation.locationY)

            renderStateList.addItem(
                StickerRender(
                    textSticker,
                    api,
                    textSticker.startTime
                )
            )
            return Result.Success(textSticker)
        }
        return Result.Failure(errorMessage = "create text render is fail")
    }

    /**
     * Re-sends the edited text and color to the registered render and does nothing when the
     * sticker has none. A null color sends empty color and outline strings.
     */
    fun updateColorTextSticker(colorText: StickerEffect.TextSticker.ColorTextSticker) {
        val api = findEffectRender(colorText) as? ITextStickerRender
        if (api != null) {
            LogWrapper.info(TAG,
                "[updateColorTextSticker] " +
                        ", text=${colorText.stickerText}" +
                        " , color=${colorText.textColor}"
            )
            api.updateTextSticker(
                colorText.stickerText,
                colorText.textColor?.textColor ?: "",
                colorText.textColor?.outline ?: ""
            )
        }
    }

    /**
     * Sends both item texts to the multi-text render. The one chosen color goes to both items, so
     * the color and outline arrays each hold the same value twice. With no color, both arrays are
     * empty.
     */
    fun updateMultiTextSticker(multiText: StickerEffect.TextSticker.MultiTextSticker) {
        val api = findEffectRender(multiText) as? IMultiTextStickerRenderV2
        if (api != null) {
            LogWrapper.info(TAG,
                "[updateMultiTextSticker] " +
                        ", textItemFirst=${multiText.textItemFirst}" +
                        " , textItemSecond=${multiText.textItemSecond}"
            )
            val chooseColor = multiText.textColor
            if (chooseColor != null) {
                api.updateMultiTextSticker(
                    arrayOf(multiText.textItemFirst.stickerText, multiText.textItemSecond.stickerText),
                    arrayOf(chooseColor.textColor, chooseColor.textColor),
                    arrayOf(chooseColor.outline, chooseColor.outline)
                )
            } else {
                api.updateMultiTextSticker(
                    arrayOf(multiText.textItemFirst.stickerText, multiText.textItemSecond.stickerText),
                    arrayOf(),
                    arrayOf()
                )
            }
        }
    }

    /**
     * Rebuilds every sticker's rectangle in texture pixels on Dispatchers.Default and publishes
     * it, with the texture size, through the view model. All positions use the texture size of the
     * first render in lastRenderList. With no renders, the previous video size is republished with
     * an empty list so old rectangles are cleared. If no state was ever published, nothing is
     * sent.
     */
    fun updateStickerPositionList() {
        mScope.launch(Dispatchers.Default) {
            val lastStickerRender = lastRenderList.firstOrNull()
            if (lastStickerRender != null) {
                val textureSize = lastStickerRender.render.getTextureSize()
                val textureWidth = textureSize[0]
                val textureHeight = textureSize[1]
                val positionList = ArrayList<StickerPosition>()
                val videoSizeAndStickerPositions =
                    VideoSizeAndStickerPositions(textureWidth, textureHeight, positionList)
                LogWrapper.info(TAG, "updateStickerPositionList mLastRenderList size = ${lastRenderList.size} - $lastRenderList")
                // positionList holds one entry per effectId name, or up to two for multi-text.
                // When a later render shares an effectId, the larger startTime wins. For
                // startTimes 100 then 200, the 100 entry is removed and replaced; for 200 then
                // 100, the second render is skipped. Only the first matching entry is compared and
                // removed.
                lastRenderList.forEach {
                    LogWrapper.info(TAG, "updateStickerPositionList renderEffectId = ${it.stickerEffect.effectId} , list = $positionList, ")
                    val existingPosition = positionList.firstOrNull { position ->
                        position.name == "${it.stickerEffect.effectId}"
                    }
                    val effect = it.stickerEffect
                    if (existingPosition != null) {
                        if (existingPosition.startTime > it.startTime.toLong()) {
                            return@forEach
                        } else {
                            positionList.remove(existingPosition)
                        }
                    }
                    // Image stickers take their size and top-left offset from the dynamic render,
                    // which maps the normalized location through the real screen size. centerX and
                    // centerY are only logged here. A render of another type leaves the rectangle
                    // at 0,0 with zero size.
                    if (effect is StickerEffect.ImageSticker) {
                        val centerX = textureWidth / 2
                        val centerY = textureHeight / 2
                        val locationX = it.stickerEffect.location.locationX
                        val locationY = it.stickerEffect.location.locationY

                        var realX = 0f
                        var realY = 0f

                        var imageWidth = 0f
                        var imageHeight = 0f
                        val render = it.render
                        val imageRender = render as? IDynamicStickerRender
                        if (imageRender != null) {
                            val originEffectSize = imageRender.getOriginEffectSize()
                            imageWidth = originEffectSize.first.toFloat()
                            imageHeight = originEffectSize.second.toFloat()
                            val originOffset = imageRender.getOriginOffset(locationX, locationY, getRealScreenSize()[0].toFloat(), getRealScreenSize()[1].toFloat())
                            LogWrapper.info(TAG, "${it.stickerEffect.name} - x = ${originOffset.first.toFloat()}, y = ${originOffset.second.toFloat()}")
                            realX = originOffset.first.toFloat()
                            realY = originOffset.second.toFloat()
                        }
                        LogWrapper.info(TAG, "updateStickerPositionList ImageSticker width = $textureWidth, height = $textureHeight, centerX =$centerX, centerY = $centerY, locationX = $locationX, locationY = $locationY, imageWidth = $imageWidth, imageHeight = $imageHeight ")
                        val imagePosition = StickerPosition(
                            "${it.stickerEffect.effectId}",
                            realX,
                            realY,
                            imageWidth.toInt(),
                            imageHeight.toInt()
                        )
                        // startTime feeds the duplicate check above. lastX and lastY carry the
                        // location's last left and top values next to the computed rectangle.
                        imagePosition.startTime = it.startTime.toLong()
                        imagePosition.lastX = it.stickerEffect.location.lastLeftX
                        imagePosition.lastY = it.stickerEffect.location.lastTopY
                        imagePosition.stickerPositionType = StickerPositionType.CommonStickerEffect

                        positionList.add(imagePosition)
                    } else if (effect is StickerEffect.TextSticker.CommonTextSticker ||  effect is StickerEffect.TextSticker.ColorTextSticker) {
                        val centerX = textureWidth / 2
                        val centerY = textureHeight / 2
                        val locationX = it.stickerEffect.location.locationX
                        val locationY = it.stickerEffect.location.locationY
                        // The width fraction and aspect come from the sticker's propertyFlow.
                        // Width is effectWidth times textureWidth. Height divides that width by
                        // aspect, and is 0 when there is no property or the aspect is not
                        // positive, which is what a missing aspect in the reported JSON yields.
                        val stateFlowValue = (it.stickerEffect as? StickerEffect.TextSticker.CommonTextSticker)?.propertyFlow?.value ?: (it.stickerEffect as? StickerEffect.TextSticker.ColorTextSticker)?.propertyFlow?.value
                        val sdkWidth =  if(stateFlowValue != null) stateFlowValue.effectWidth * textureWidth else 0f
                        val sdkHeight = if(stateFlowValue != null) {
                            if (stateFlowValue.aspect > 0f) {
                                (stateFlowValue.effectWidth * textureWidth) / stateFlowValue.aspect
                            } else {0f}
                        } else { 0f }

                        // location is relative to the texture center; the result is the text's top-left corner
                        val targetX = if(locationX < 0f) {
                            centerX - centerX * abs(locationX) - sdkWidth / 2
                        } else {
                            centerX + centerX * locationX - sdkWidth / 2
                        }
                        // Positive locationX moves the text right, while positive locationY moves
                        // it up, toward smaller Y. Example with a 1080x1920 texture, locationX
                        // 0.5, locationY 0.25, effectWidth 0.4 and aspect 2: width 432, height
                        // 216, targetX = 540 + 270 - 216 = 594, targetY = 960 - 240 - 108 = 612.
                        val targetY = if(locationY > 0f) {
                            centerY - centerY * abs(locationY) - sdkHeight / 2
                        } else {
                            centerY + centerY * abs(locationY) - sdkHeight / 2
                        }
                        LogWrapper.info(TAG, "updateStickerPositionList TextSticker width = $textureWidth, height = $textureHeight, centerX =$centerX, centerY = $centerY, locationX = $locationX, locationY = $locationY, textWidth = $sdkWidth, textHeight = $sdkHeight")

                        val textPosition = StickerPosition(
                            "${it.stickerEffect.effectId}",
                            targetX,
                            targetY,
                            sdkWidth.toInt(),
                            sdkHeight.toInt()
                        )
                        textPosition.startTime = it.startTime.toLong()
                        textPosition.lastX = it.stickerEffect.location.lastLeftX
                        textPosition.lastY = it.stickerEffect.location.lastTopY
                        textPosition.stickerPositionType = StickerPositionType.CommonStickerEffect
                        positionList.add(textPosition)
                    } else if (effect is StickerEffect.TextSticker.MultiTextSticker) {
                        // Each multi-text item gets its own rectangle under the same effectId
                        // name. Its size is the item's state w and h times the texture size, and
                        // its corner is xPercent and yPercent of the texture; xPercent 0.25 on a
                        // 1080-wide texture gives x 270. A null state value gives zero size.
                        val textItemFirst = (it.stickerEffect as StickerEffect.TextSticker.MultiTextSticker).textItemFirst
                        val stateFlowValueFirst = textItemFirst.textStateFlow.value
                        val sdkWidth =  if(stateFlowValueFirst != null) stateFlowValueFirst.w * textureWidth else 0f
                        val sdkHeight = if(stateFlowValueFirst != null) stateFlowValueFirst.h * textureHeight else 0f
                        val targetX = textureWidth * textItemFirst.xPercent
                        val targetY = textureHeight * textItemFirst.yPercent
                        LogWrapper.info(TAG, "updateStickerPositionList MultiTextSticker firsttargetX = $targetX, pro.x = ${textItemFirst.xPercent}, targetY = $targetY, pro.y = ${textItemFirst.yPercent}" +
                                "sdkWidth = $sdkWidth, sdkHeight = $sdkHeight")
                        if (targetX != 0f || targetY != 0f) {
                            val textPositionFirst = StickerPosition(
                                "${it.stickerEffect.effectId}",
                                targetX,
                                targetY,
                                sdkWidth.toInt(),
                                sdkHeight.toInt()
                            )
                            textPositionFirst.startTime = it.startTime.toLong()
                            textPositionFirst.stickerPositionType = StickerPositionType.CommonStickerEffect
                            textPositionFirst.lastX = it.stickerEffect.location.lastLeftX
                            textPositionFirst.lastY = it.stickerEffect.location.lastTopY
                            positionList.add(textPositionFirst)
                        }

                        // The second item follows the same rules as the first, with its own state
                        // value and percents, and is listed only when its corner is not exactly
                        // 0,0.
                        val textItemSecond = (it.stickerEffect as StickerEffect.TextSticker.MultiTextSticker).textItemSecond
                        val stateFlowValueSecond = textItemSecond.textStateFlow.value
                        val sdkWidthSecond =  if(stateFlowValueSecond != null) stateFlowValueSecond.w * textureWidth else 0f
                        val sdkHeightSecond = if(stateFlowValueSecond != null) stateFlowValueSecond.h * textureHeight else 0f
                        val targetXSecond = textureWidth * textItemSecond.xPercent
                        val targetYSecond = textureHeight * textItemSecond.yPercent
                        LogWrapper.info(TAG, "updateStickerPositionList MultiTextSticker secondtargetX = $targetXSecond, pro.x = ${textItemSecond.xPercent}, targetY = $targetYSecond, pro.y = ${textItemSecond.yPercent}" +
                                "sdkWidth = $sdkWidthSecond, sdkHeight = $sdkHeightSecond")
                        if (targetXSecond != 0f || targetYSecond != 0f) {
                            val textPositionSecond = StickerPosition(
                                "${it.stickerEffect.effectId}",
                                targetXSecond,
                                targetYSecond,
                                sdkWidthSecond.toInt(),
                                sdkHeightSecond.toInt()
                            )
                            textPositionSecond.startTime = it.startTime.toLong()
                            textPositionSecond.lastX = it.stickerEffect.location.lastLeftX
                            textPositionSecond.lastY = it.stickerEffect.location.lastTopY
                            textPositionSecond.stickerPositionType = StickerPositionType.CommonStickerEffect
                            positionList.add(textPositionSecond)
                        }
                    }
                }
                LogWrapper.info(TAG, "updateStickerPositionList videoSizeAndStickerPositions = $videoSizeAndStickerPositions")
                // Publishing happens even when positionList ends up empty, for example when every
                // render is a multi-text sticker whose items are still at 0,0.
                componentViewModel.updateStickerPosition(videoSizeAndStickerPositions)
            } else {
                LogWrapper.info(TAG, "updateStickerPositionList but mLastRenderList isEmpty ${componentViewModel.getStickerPositionsState().value}")
                val stickerPositionsState = componentViewModel.getStickerPositionsState().value
                if (stickerPositionsState != null) {
                    val positionList = ArrayList<StickerPosition>()
                    val lastVideoSizeAndStickerPositions =
                        VideoSizeAndStickerPositions(stickerPositionsState.videoWidth, stickerPositionsState.videoHeight, positionList)
                    componentViewModel.updateStickerPosition(lastVideoSizeAndStickerPositions)
                }
            }
        }
    }

    /**
     * Sends only the new text to a common text render, with empty color and outline. Stickers
     * without a registered render are ignored.
     */
    fun updateStickerText(stickerEffect: StickerEffect.TextSticker.CommonTextSticker) {
        val api = findEffectRender(stickerEffect) as? ITextStickerRender
        if (api != null) {
            LogWrapper.info(TAG, "[updateStickerText] , text=${stickerEffect.stickerText}")
            api.updateTextSticker(stickerEffect.stickerText, "", "")
        }
    }

    /**
     * Calls callbackMsg on every multi-text render in the current state and skips the other render
     * types.
     */
    fun callbackAllMultiText() {
        renderStateList.publicState.value.forEach {
            val api = it.render as? IMultiTextStickerRenderV2
            if (api != null) {
                api.callbackMsg()
            }
        }
    }

    /**
     * Forwards the new preview size only to dynamic (image) renders; the other render types are
     * not touched.
     */
    fun changePreviewSize(width: Int, height: Int) {
        LogWrapper.info(TAG, "changePreviewSize: w=$width, h=$height")
        renderStateList.publicState.value.forEach {
            val api = it.render as? IDynamicStickerRender
            if (api != null) {
                api.setPreviewSize(width, height)
            }
        }
    }

    /**
     * Moves a sticker to stickerEffect.location. The stored sticker in lastRenderList, matched by
     * effectId alone, gets the new coordinates so the next position rebuild uses them. The render
     * itself is looked up by effectId and startTime. Multi-text renders are also asked to call
     * back after the move. The position list is not rebuilt here.
     */
    fun changeStickerPosition(stickerEffect: StickerEffect) {
        val location = stickerEffect.location
        LogWrapper.debug(TAG, "[changeStickerPos] , x=${location.locationX} , y=${location.locationY}")
        // When several snapshot entries share the effectId, only the first one is updated.
        val targetRender = lastRenderList.firstOrNull {
            it.stickerEffect.effectId == stickerEffect.effectId
        }
        if (targetRender != null) {
            targetRender.stickerEffect.location.locationX = location.locationX
            targetRender.stickerEffect.location.locationY = location.locationY
            LogWrapper.info(TAG, "[changeStickerPos] find target and update location ${targetRender.stickerEffect.location}")
        }
        if (stickerEffect.isImageSticker()) {
            (findEffectRender(stickerEffect) as? IDynamicStickerRender)?.apply {
                updateStickerPosition(location.locationX, location.locationY)

            }
        } else {
            when (val render = findEffectRender(stickerEffect)) {
                is ITextStickerRender -> {
                    render.updateTextStickerPosition(location.locationX, location.locationY)
                }
                is IMultiTextStickerRenderV2 -> {
                    render.updateTextStickerPosition(location.locationX, location.locationY)
                    callbackAllMultiText()
                }
            }
        }
    }

    /**
     * Records a use time for every active effect and then empties the state list. The collector
     * then releases each render and reports each effect cancelled.
     */
    fun clearAllRender() {
        LogWrapper.info(TAG, "[clearAllRender]")
        renderStateList.publicState.value.forEach {
            LogWrapper.info(TAG, "[clearAllRender] cacheEffectUseTime stickerEffect:${it.stickerEffect}")
            LiveBeautyCacheHelper.cacheEffectUseTime(it.stickerEffect.effectId)
        }
        renderStateList.clear()
    }

    /**
     * Removes the entry that matches both effectId and startTime, and the collector then releases
     * its render. A sticker with no matching entry is ignored.
     */
    fun removeRender(stickerEffect: StickerEffect) {
        LogWrapper.info(TAG, "[removeRender] render=$stickerEffect")
        renderStateList.findRenderByEffectId(
            stickerEffect.effectId, stickerEffect.startTime
        )?.let {
            LogWrapper.info(TAG, "[clearStickerRender] cacheEffectUseTime stickerEffect:${it.stickerEffect}")
            LiveBeautyCacheHelper.cacheEffectUseTime(it.stickerEffect.effectId)
            renderStateList.removeItem(it)
        }
    }

    /**
     * Passes hold to every registered render, whatever its type.
     */
    fun holdOnAll(hold: Boolean) {
        LogWrapper.info(TAG, "holdOnAll: $hold")
        renderStateList.publicState.value.forEach {
            it.render.holdOn(hold)
        }
    }

    /**
     * Suspends until the dynamic render reports the sticker's size, because the ImageSticker is
     * built from that size. The first size callback that arrives while the caller still waits
     * registers the render and resumes with Success. Failure returns at once when no render can be
     * created or no config file is found.
     */
    suspend fun renderImageSticker(
        lastStickerEffect: StickerEffect? = null,
        effectId: Int,
        effectName: String,
        localDir: String,
        selfLocation: StickerLocation,
        isBgSegment: Boolean = false,
        stickerSizeChange: ((StickerEffect.ImageSticker) -> Unit)? = null
    ): Result<StickerEffect.ImageSticker> {
        LogWrapper.info(TAG, "[applySticker] cacheEffectUseTime renderImageSticker effectName:$effectName")
        LiveBeautyCacheHelper.cacheEffectUseTime(effectId)

        return suspendCancellableCoroutine { coroutine ->
            //中间可能会有多次回调
            val holder= ContinuationHolder(coroutine)
            // A reused render is renamed for the new effect, and a new render is created under the
            // same name.
            val reUseApi = lastStickerEffect?.let { findEffectRender(it) } as? IDynamicStickerRender

            if (lastStickerEffect != null) {
                LogWrapper.info(TAG, "[renderImageSticker] id=$effectId, name=$effectName, reUseApi=$reUseApi")
                reUseApi?.updateRenderName("图案贴纸-$effectName")
            }

            val api =
                reUseApi ?: videoEffectApi.createDynamicStickerRender("图案贴纸-$effectName")
            if (api != null) {
                LogWrapper.info(TAG, "[renderImageSticker] id=$effectId, name=$effectName, $selfLocation, localDir=$localDir, isBgSegment=$isBgSegment, api=$api")
                api.destroyEffect()
                val effectFiles = videoEffectApi.parseEffectConfig(localDir, "$effectId")
                val effectFile = effectFiles?.getOrNull(0)
                if (effectFile == null) {
                    LogWrapper.warn(TAG, "renderImageSticker: ignore, effectFile is null")
                    if (reUseApi == null) api.release()
                    holder.continuation?.resume(Result.Failure(errorMessage = "effectFile is null"))
                    return@suspendCancellableCoroutine
                }
                // The RenderParams value depends on isBgSegment. The non-segment value here
                // differs from the one the text stickers use.
                val factor = if (isBgSegment) {
                    1000
                } else {
                    1300
                }
                api.setRenderParams(RenderParams(factor))
                // The preview size comes from the real screen size, the same size getOriginOffset
                // uses when positions are rebuilt.
                val (previewWidth, previewHeight) = getRealScreenSize()
                api.setPreviewSize(previewWidth, previewHeight)
                api.createEffect(effectFile)
                // Registered after createEffect. Each call builds a fresh ImageSticker from the
                // reported size and moves the render to selfLocation again.
                api.setOnStickerSizeCallback(object : IDynamicStickerRender.IStickerSizeCallback {
                    // Set once this callback has added the render to the state list. After that
                    // the render is not added again and is never released from here.
                    private var registered = false
                    override fun onStickerSize(width: Int, height: Int) {
                        val holderIsActive = holder.continuation?.isActive == true
                        LogWrapper.info(TAG, "onStickerSize: w=$width, h=$height, holderIsActive=$holderIsActive")
                        val sticker = StickerEffect.ImageSticker(
                            effectId = effectId,
                            name = effectName,
                            localDir = localDir,
                            property = ImageProperty(width, height),
                            isBgSegment = isBgSegment
                        )
                        sticker.location = selfLocation
                        LogWrapper.info(TAG, "updateStickerPosition: [${selfLocation.locationX}, ${selfLocation.locationY}]")
                        api.updateStickerPosition(selfLocation.locationX, selfLocation.locationY)

                        // Later size callbacks are not registered again. They go to
                        // stickerSizeChange with a freshly built sticker. A new render whose caller
                        // was cancelled before its first size is released instead.
                        if (holderIsActive) {
                            registered = true
                            renderStateList.addItem(
                                StickerRender(
                                    sticker,
                                    api,
                                    sticker.startTime
                                )
                            )
                            // Resuming completes the continuation, so it is no longer active and
                            // the next size callback takes one of the other branches.
                            holder.continuation?.resume(Result.Success(sticker))
                            updateStickerPositionList()
                        } else if (!registered && reUseApi == null) {
                            api.release()
                        } else {
                            stickerSizeChange?.invoke(sticker)
                        }
                    }
                })
            } else {
                holder.continuation?.resume(Result.Failure(errorMessage = "create image render is fail"))
            }
        }

    }

    /**
     * Builds a two-item multi-text sticker synchronously, creating or reusing a multi-text render
     * like the other render methods. Text limit, color list and default color come from the union
     * config in localDir. The colors sent to the render prefer chooseColor over that default. The
     * listener set at the end keeps each item's reported geometry current.
     */
    fun renderMultiTextSticker(
        lastStickerEffect: StickerEffect? = null,
        effectId: Int,
        effectName: String,
        localDir: String,
        auditIdString: String,
        textItemFirst: MultiTextItem,
        textItemSecond: MultiTextItem,
        selfLocation: StickerLocation,
        chooseColor: StickerTextColor? = null,
        isBgSegment: Boolean = false
    ): Result<StickerEffect.TextSticker.MultiTextSticker> {

        LogWrapper.info(TAG, "[renderCommonTextSticker] cacheEffectUseTime effectName:$effectName")
        LiveBeautyCacheHelper.cacheEffectUseTime(effectId)
        val reUseApi = lastStickerEffect?.let { findEffectRender(it) } as? IMultiTextStickerRenderV2

        if (lastStickerEffect != null) {
            LogWrapper.info(TAG, "[renderMultiTextSticker] effectId=$effectId, reUseApi=$reUseApi")
            reUseApi?.updateRenderName("MTextV2-$effectName")
        }

        val api =
            reUseApi ?: videoEffectApi.createMultiTextEffectRenderV2("MTextV2-$effectName")
        if (api != null) {
            LogWrapper.info(TAG, "[renderMultiTextSticker] effectId=$effectId , effectName=$effectName , localDir=$localDir , textItemFirst=$textItemFirst, textItemSecond=$textItemSecond , location=$selfLocation , chooseColor=$chooseColor")

            val factor = if (isBgSegment) {
                1000
            } else {
                1400
            }
            api.setRenderParams(RenderParams(factor))
            // Unlike image stickers, this render gets the display metrics' width and height as its
            // preview size.
            getDisplayMetrics().also {
                api.setPreviewSize(it.widthPixels, it.heightPixels)
            }
            val textSticker = StickerEffect.TextSticker.MultiTextSticker(
                effectId = effectId,
                name = effectName,
                localDir = localDir,
                textItemFirst = textItemFirst,
                textItemSecond = textItemSecond
            )
            textSticker.auditId = auditIdString
            textSticker.location = selfLocation
            textSticker.textColor = chooseColor
            // For this sticker type, modified takes the isBgSegment flag.
            textSticker.modified = isBgSegment
            // When the block runs, textSticker.textColor becomes the config's default color even
            // if chooseColor was given.
            localDir.parseUnionConfig {
                textSticker.limit = it.parseTextLimit()
                textSticker.colorList = it.parseTextColors()
                textSticker.textColor = it.parseTextColors()?.first { it.isDefault }
            }
            val effectFiles = videoEffectApi.parseEffectConfig(localDir, "$effectId")
            val effectFile = effectFiles?.getOrNull(0)
            if (effectFile == null) {
                LogWrapper.warn(TAG, "renderColorTextSticker: ignore, effectFile is null")
                if (reUseApi == null) api.release()
                return Result.Failure(errorMessage = "effectFile is null")
            }
            api.createEffect(effectFile)
            val textItems = arrayOf(
                textItemFirst.stickerText,
                textItemSecond.stickerText
            )
            // A chosen color wins over the config default. Both items get the same color and
            // outline, and with neither color the arrays are empty.
            val color = chooseColor ?: textSticker.textColor
            if (color != null) {
                api.updateMultiTextSticker(
                    textItems,
                    arrayOf(color.textColor, color.textColor),
                    arrayOf(color.outline, color.outline)
                )
            } else {
                api.updateMultiTextSticker(textItems, arrayOf(), arrayOf())
            }

            api.updateTextStickerPosition(selfLocation.locationX, selfLocation.locationY)

            // Registering emits a new state: the collector reports the effect as applied and
            // rebuilds positions, which leaves out items still at 0,0.
            renderStateList.addItem(
                StickerRender(
                    textSticker,
                    api,
                    textSticker.startTime
                )
            )

            api.setOnTextItemChangeListener(object: IMultiTextStickerRenderV2.OfMultiItemChangeListener {
                override fun onItemChanged(item: IMultiTextStickerRenderV2.MultiTextItem?) {
                    LogWrapper.info(TAG, "onMultiTextStickerChange item=$item ")
                    item?.apply {
                        // The code maps two filter indices to each item, so filterIndex / 2 gives
                        // the item index: filterIndex 2 or 3 maps to item 1. A change whose index
                        // matches neither item is ignored.
                        val itemIndex = filterIndex / 2
                        when (itemIndex) {
                            textSticker.textItemFirst.index -> {
                                LogWrapper.info(TAG, "update first text item type = $type")
                                // The reported type, filter index, size and position are stored on
                                // the matching item, with a null type stored as an empty string.
                                textSticker.textItemFirst.updateItemChange(
                                    MultiTextProperty(
                                        textSticker.effectId,
                                        type ?: "",
                                        filterIndex,
                                        w.toFloat(),
                                        h.toFloat(),
                                        x.toFloat(),
                                        y.toFloat()
                                    )
                                )
                            }

                            textSticker.textItemSecond.index -> {
                                LogWrapper.info(TAG, "update second text item type = $type")
                                textSticker.textItemSecond.updateItemChange(
                                    MultiTextProperty(
                                        textSticker.effectId,
                                        type ?: "",
                                        filterIndex,
                                        w.toFloat(),
                                        h.toFloat(),
                                        x.toFloat(),
                                        y.toFloat()
                                    )
                                )
                            }

                        }
                    }

                }
            })

            return Result.Success(textSticker)
        }
        return Result.Failure(errorMessage = "create multi text render is fail")
    }

    /**
     * Entry point for plain and colored text. A preview with text colors becomes a
     * ColorTextSticker and any other becomes a CommonTextSticker. Both branches return the Result
     * of the method they call unchanged.
     */
    fun renderTextSticker(
        lastStickerEffect: StickerEffect? = null,
        effect: PreviewTextSticker,
        location: StickerLocation,
    ): Result<StickerEffect.TextSticker> {
        LogWrapper.info(TAG, "[renderTextSticker] name=${effect.stickerText} ")
        LogWrapper.info(TAG, "[renderTextSticker] cacheEffectUseTime effect:$effect")
        LiveBeautyCacheHelper.cacheEffectUseTime(effect.effectId)
        if (effect.hasTextColors()) {
            return renderColorTextSticker(lastStickerEffect, effect, location)
        }
        return renderCommonTextSticker(lastStickerEffect, effect, location)
    }
}
