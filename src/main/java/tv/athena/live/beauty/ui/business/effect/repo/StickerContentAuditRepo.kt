/*
 * Audits text stickers before they are shown: it draws the sticker into a bitmap, uploads it,
 * converts its place and size into fractions of the edit container, and submits the text plus a
 * JSON placement for content review. submitStickerInfo drives the chain through
 * createImageSticker, buildStickerInfo (stroke or image snapshot), the upload callback,
 * toAudienceStickerInfo and submitTextV2Info, while submitText sends plain text with no image or
 * JSON. Every submission first runs the limit check and may stop there with Forbidden; otherwise
 * the immediate audit answer becomes Legal, Checking or machine-Illegal. The outcome is published
 * on legalStatus. While the SDK lifecycle reports living, a collector updates that status from
 * later audit broadcasts, and the status resets to null when the live repository becomes null.
 */
package tv.athena.live.beauty.ui.business.effect.repo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import java.util.UUID

import kotlin.coroutines.resume
import kotlin.math.min

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import com.yy.dorlania.R
import tv.athena.live.beauty.core.api.IUploadCallback
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.tempdata.sticker.StickerAudioResult
import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.business.effect.kind.StickerRenderRepository
import tv.athena.live.beauty.ui.business.effect.repo.history.impl.TextStickerItem
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.textpreview.StrokeStickerTextView
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenHeight
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenWidth
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textpreview.AudienceStickerInfo
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.safeContextWrapper

/**
 * Holds a single current status shared by all stickers rather than one per sticker, so each
 * submission and each matching audit broadcast overwrites the previous value.
 */
class StickerContentAuditRepo(private val renderRepo: StickerRenderRepository) {
    companion object {
        private const val TAG = "StickerContentAuditRepo"
        /**
         * Material type sent with every limit check and audit request made by this class.
         */
        private const val TEXT_MATERIAL_TYPE = 4 //文字
    }

    /**
     * Latest audit outcome; null until the first submission, and null again whenever the live
     * repository flow emits null.
     */
    private val mutableLegalStatus = MutableStateFlow<TextLegalStatus?>(null)
    val legalStatus: StateFlow<TextLegalStatus?> = mutableLegalStatus

    /**
     * Both init collectors and the broadcast job run in the render repository's scope, so they
     * stop only when that scope or broadcastJob is cancelled.
     */
    private val scope = renderRepo.scope

    /**
     * May be null; createImageSticker then resumes with Failure code -1 before any upload is
     * tried.
     */
    private val imageUploadProvider = renderRepo.beautyContext.config.imageUploadProvider
    private val lifecycleService = renderRepo.beautyContext.commonService.getSDKLifecycleService()

    /**
     * Success yields the server's result unchanged; a failed request is replaced by a fixed
     * fallback StickerAudioResult instead of being thrown, so callers always get a value.
     */
    private suspend fun checkTextStickerLimitStatus(materialType: Int): StickerAudioResult {
        val result = requestStickerLimit(materialType)
        return when (result) {
            is Result.Success -> {
                result.value
            }
            is Result.Failure -> StickerAudioResult(false, -1, "")
        }
    }

    /**
     * Plain-text path with no bitmap or JSON; a fresh random id is made on each call, so
     * resubmitting the same text is audited as new material.
     */
    suspend fun submitText(input: String): TextLegalStatus {
        val tempId = UUID.randomUUID().toString()
        LogWrapper.info(TAG, "submit text : $input, id: $tempId")
        val requestResult = checkTextStickerLimitStatus(TEXT_MATERIAL_TYPE)
        // When the limit check reports isSuccess the text is not audited at all; the status
        // becomes Forbidden carrying the check's message.
        if (requestResult.isSuccess) {
            return TextLegalStatus.Forbidden(tempId, requestResult.msg).also { mutableLegalStatus.value = it }
        }

        val result = checkTextLegalStatus(input, tempId)
        LogWrapper.info(TAG, "checkTextLegalStatus result : $result")
        // checkResult 1 means legal and 2 means still under review; every other value is treated
        // as rejected by machine with the server's message.
        val status = when (result.checkResult) {
            1 -> TextLegalStatus.Permitted.Legal(tempId)
            2 -> TextLegalStatus.Permitted.Checking(tempId)
            else -> TextLegalStatus.Permitted.Illegal.CheckByMachine(tempId, result.msg)
        }
        mutableLegalStatus.value = status
        return status
    }

    /**
     * Sends only the text through setScreenText, unlike the V2 path, which also carries placement
     * JSON.
     */
    private suspend fun checkTextLegalStatus(materialContent: String, materialId: String) = when (val result = auditMaterial(TEXT_MATERIAL_TYPE, materialContent, materialId)) {
        is Result.Success -> result.value
        is Result.Failure -> StickerAudioResult(false, -1, "")
    }

    private suspend fun auditMaterial(materialType: Int, materialContent: String, materialId: String): Result<StickerAudioResult> {
        LogWrapper.info(TAG, "[auditMaterialReq] materialContent=$materialContent , materialId=$materialId")
        return renderRepo.screenTextUtil.setScreenText(materialType, materialContent, materialId)
    }

    /**
     * json is the placement string from AudienceStickerInfo.toJson on the submitStickerInfo path
     * and may be null.
     */
    private suspend fun auditMaterialV2(materialType: Int, materialContent: String, materialId: String, json: String? = null): Result<StickerAudioResult> {
        LogWrapper.info(TAG, "[auditMaterialReqV2] materialContent=$materialContent , materialId=$materialId, json=${json}")
        return renderRepo.screenTextUtil.setScreenTextV2(materialType, materialContent, materialId, json)
    }

    private suspend fun requestStickerLimit(materialType: Int): Result<StickerAudioResult> {
        return renderRepo.screenTextUtil.checkAvailable(materialType)
    }

    private suspend fun checkTextLegalStatusV2(materialContent: String, materialId: String, json: String? = null) = when (val result = auditMaterialV2(TEXT_MATERIAL_TYPE, materialContent, materialId, json)) {
        is Result.Success -> result.value
        is Result.Failure -> StickerAudioResult(false, -1, "")
    }

    /**
     * 提交文字贴纸V2
     */
    suspend fun submitTextV2Info(existId: String?, input: String, json: String?): TextLegalStatus {
        // Reusing the sticker's existing id keeps the audit id that the broadcast collector later
        // matches against each sticker's auditId.
        val tempId = existId ?: UUID.randomUUID().toString()
        LogWrapper.info(TAG, "submitTextV2Info : $input, id: $tempId, existId=$existId, json=${json}")

        val requestResult = checkTextStickerLimitStatus(TEXT_MATERIAL_TYPE)
        if (requestResult.isSuccess) {
            return TextLegalStatus.Forbidden(tempId, requestResult.msg).also { mutableLegalStatus.value = it }
        }

        //request text material audit
        val result = checkTextLegalStatusV2(input, tempId, json)
        LogWrapper.info(TAG, "checkTextLegalStatus result : $result")
        // Same mapping as submitText, but a rejection first asks screenTextUtil to remove any
        // screen text under this id and then reports it.
        val status = when (result.checkResult) {
            1 -> TextLegalStatus.Permitted.Legal(tempId)
            2 -> TextLegalStatus.Permitted.Checking(tempId)
            else -> {
                renderRepo.screenTextUtil.ensureScreenTextRemoved(tempId)
                TextLegalStatus.Permitted.Illegal.CheckByMachine(tempId, result.msg)
            }
        }
        mutableLegalStatus.value = status
        return status
    }

    /**
     * Falls back to the screen width when the video service has no capture size; captureHeight
     * falls back to the screen height in the same way.
     */
    private val captureWidth: Float
        get() {
            val captureSize = renderRepo.videoEffectService.getCaptureSize()
            return captureSize?.width?.toFloat() ?: getScreenWidth().toFloat()
        }

    private val captureHeight: Float
        get() = renderRepo.videoEffectService.getCaptureSize()?.height?.toFloat() ?: getScreenHeight().toFloat()

    private fun registerStickerBroadcast() {
        LogWrapper.info(TAG, "registerStickerBroadcast")
        // Cancelling the previous job first keeps a single collector when livingState emits true
        // more than once.
        broadcastJob?.cancel()
        broadcastJob = scope.launch {
            renderRepo.screenTextUtil.getAuditResults().collect { result ->
                val curList = renderRepo.textStickers.publicState.value
                LogWrapper.info(TAG, "current status:${mutableLegalStatus.value}, receive=$result, curList:$curList")
                // Results whose materialId matches no current text sticker's auditId are ignored,
                // so audits of stickers that are gone never change the status.
                if (curList.any { it.auditId == result.materialId }) {
                    // Status 0 only logs; 1 sets Legal; 2 sets an Illegal status attributed to
                    // human review with an empty message; any other value is ignored.
                    when (result.status) {
                        0 -> {
                            LogWrapper.info(TAG, "${result.materialId}-->Checking")
                        }
                        1 -> {
                            mutableLegalStatus.value = TextLegalStatus.Permitted.Legal(result.materialId)
                            LogWrapper.info(TAG, "${result.materialId}-->legal")
                        }
                        2 -> {
                            mutableLegalStatus.value = TextLegalStatus.Permitted.Illegal.CheckByHuman(result.materialId, "")
                            LogWrapper.info(TAG, "${result.materialId}-->Illegal")
                        }
                    }
                }
            }
        }
    }

    private var broadcastJob: Job? = null

    /**
     * The job reference is kept after cancelling, and the next registration cancels it again
     * before replacing it.
     */
    private fun unRegisterStickerBroadcast() {
        LogWrapper.info(TAG, "unRegisterStickerBroadcast")
        broadcastJob?.cancel()
    }

    private fun isBiggerThan16and9(width: Int, height: Int, isVertical: Boolean): Boolean {
        return if (isVertical) height.toFloat() / width >= 16f / 9 else width.toFloat() / height >= 16f / 9
    }

    private fun getUIWidth(ofSize: Float, uiWidth: Int, uiHeight: Int, isVertical: Boolean, needRatio: Boolean): Float {
        // 判断推流的宽高是 16:9还是 9:16
        val biggerThan16and9: Boolean = isBiggerThan16and9(uiWidth, uiHeight, isVertical)
        val videoWidth = if (isVertical) {
            if (biggerThan16and9) {
                (uiHeight * 9f / 16).toInt()
            } else {
                uiWidth
            }
        } else {
            if (biggerThan16and9) {
                if (needRatio) (uiWidth.toFloat() * 0.5f).toInt() else uiWidth
            } else {
                if (needRatio) ((uiHeight * (16 / 9f)) * 0.5f).toInt() else (uiHeight * (16 / 9f)).toInt()
            }
        }

        val uiSize = videoWidth * ofSize
        LogWrapper.info(TAG, "getUIWidth: biggerThan16and9:$biggerThan16and9, uiWidth:${uiWidth}, uiHeight:${uiHeight}, videoWidth:${videoWidth}, , uiSize:$uiSize")
        return uiSize
    }

    /**
     * Returns Invalid with an empty id and a localized failure message when the bitmap cannot be
     * built or uploaded; the Result's own failure code and message are dropped here.
     */
    suspend fun submitStickerInfo(stickerEditInfo: StickerEditInfo): TextLegalStatus {
        LogWrapper.info(TAG, "try to submitTextV2Info: $stickerEditInfo")
        val handleRenderInfoAndResult = handleRenderInfoAndTransToJson(stickerEditInfo)
        LogWrapper.info(TAG, "handleRenderInfoAndTransToJson: $handleRenderInfoAndResult")
        if (handleRenderInfoAndResult == null) {
            return TextLegalStatus.Invalid("", safeContextWrapper.getString(R.string.sticker_submit_failed))
        } else {
            val existId = stickerEditInfo.textStickerId
            return submitTextV2Info(
                existId = existId, input = handleRenderInfoAndResult.text, json = handleRenderInfoAndResult.json
            )
        }
    }

    private suspend fun handleRenderInfoAndTransToJson(stickerEditInfo: StickerEditInfo): StickerTextReqInfo? {
        // Any Failure from the upload step collapses to null, which submitStickerInfo turns into
        // Invalid.
        return createImageSticker(stickerEditInfo).getOrNull()
    }

    /**
     * Centres the bitmap in the container; for example, a container 1080 wide and a bitmap 300
     * wide give posX 540 - 150 = 390. containerW / 2 is integer division before the float
     * subtraction, and a null bitmap gives zero sizes and a centred position.
     */
    private fun createColorStickerInfo(text: String, textColorInfo: StickerTextColor, containerW: Int, containerH: Int): Info {
        val colorInfo = Info()
        val stickerBitmap = generateStrokeStickerBitmap(text, textColorInfo)
        colorInfo.bitmap = stickerBitmap
        val width = colorInfo.bitmap?.width?.toFloat() ?: 0f
        val height = colorInfo.bitmap?.height?.toFloat() ?: 0f
        colorInfo.posX = clampX(x = containerW / 2 - width / 2, width = width, screenW = containerW.toFloat())
        colorInfo.posY = clampY(y = containerH / 2 - height / 2, height = height, screenH = containerH.toFloat())

        // The width is capped at the container width, but the height is not capped.
        colorInfo.sizeW = (colorInfo.bitmap?.width ?: 0).coerceAtMost(containerW)
        colorInfo.sizeH = colorInfo.bitmap?.height ?: 0
        colorInfo.isStrokeSticker = true
        colorInfo.textColor = textColorInfo.textColor
        colorInfo.outlineColor = textColorInfo.outline

        LogWrapper.info(TAG, "createColorStickerInfoSnapshot: $colorInfo")
        return colorInfo
    }

    private fun buildStickerInfo(stickerEditInfo: StickerEditInfo): Info {
        val containerW = getContainerSize().first
        val containerH = getContainerSize().second
        // 带描边颜色的文字贴纸，否则按图片贴纸生成
        return stickerEditInfo.textColorInfo?.let {
            createColorStickerInfo(stickerEditInfo.textContent, it, containerW, containerH)
        } ?: createImageStickerSnapshot(stickerEditInfo, containerW, containerH)
    }

    /**
     * Suspends until the upload finishes and resumes once on every path: Failure -1 for a missing
     * bitmap or uploader, Failure -2 for an upload error, or Success with the edit text and
     * placement JSON.
     */
    private suspend fun createImageSticker(stickerEditInfo: StickerEditInfo) = suspendCancellableCoroutine<Result<StickerTextReqInfo>> { continuation ->
        val stickerEffect = TextStickerItem(
            0, stickerEditInfo.imageUrl
        )
        stickerEffect.text = stickerEditInfo.textContent
        stickerEffect.textColor = stickerEditInfo.textColorInfo?.textColor
        stickerEffect.outlineColor = stickerEditInfo.textColorInfo?.outline
        // Stored on the caller's StickerEditInfo before the upload, so the item the caller sees is
        // the one the success callback fills in below.
        stickerEditInfo.editResult = stickerEffect
        val curSticker = buildStickerInfo(stickerEditInfo)

        val bitmap = curSticker.bitmap
        if (bitmap != null) {
            imageUploadProvider.let { service ->
                if (service == null) {
                    LogWrapper.error(TAG, "createImageSticker: ignore, bitmapUploadService null")
                    continuation.resume(Result.Failure(-1, "bitmapUploadService null"))
                } else {
                    service.uploadBitmap(bitmap, object : IUploadCallback() {
                        override fun onUploadSuccess(url: String) {
                            LogWrapper.info(TAG, "upload success url=$url")
                            stickerEffect.imgServerUrl = url

                            // Stroke stickers use sizeW, already capped at the container width,
                            // while image stickers use the raw bitmap size.
                            if (curSticker.isStrokeSticker) {
                                stickerEffect.also {
                                    it.viewWidth = curSticker.sizeW
                                    it.viewHeight = curSticker.sizeH
                                    it.viewX = curSticker.posX.toInt()
                                    it.viewY = curSticker.posY.toInt()
                                }
                            } else {
                                stickerEffect.also {
                                    it.viewWidth = curSticker.bitmap?.width ?: 0
                                    it.viewHeight = curSticker.bitmap?.height ?: 0
                                    it.viewX = curSticker.posX.toInt()
                                    it.viewY = curSticker.posY.toInt()
                                }
                            }
                            // The item's normalized size and capture fields come from the audience
                            // info, and a history location overrides x and y here as well as
                            // inside toAudienceStickerInfo.
                            val audienceInfo = toAudienceStickerInfo(stickerEffect, stickerEditInfo.historyLocation)
                            stickerEffect.apply {
                                this.width = audienceInfo.w
                                this.height = audienceInfo.h
                                x = stickerEditInfo.historyLocation?.x?.toFloat() ?: audienceInfo.x
                                y = stickerEditInfo.historyLocation?.y?.toFloat() ?: audienceInfo.y
                                captureW = audienceInfo.capture_w
                                captureH = audienceInfo.capture_h
                            }
                            continuation.resume(Result.Success(StickerTextReqInfo(stickerEditInfo.textContent, audienceInfo.toJson())))
                        }

                        override fun onUploadError(errorCode: Int, errorInfo: String?) {
                            LogWrapper.error(TAG, "createImageSticker: ignore, BS2上传失败")
                            continuation.resume(Result.Failure(-2, safeContextWrapper.getString(R.string.sticker_upload_failed)))
                        }
                    })
                }
            }
        } else {
            LogWrapper.error(TAG, "createImageSticker: ignore, bitmap null")
            continuation.resume(Result.Failure(-1, "bitmap null"))
        }
    }

    /**
     * Converts pixel geometry into fractions of the edit container; for example, a 1080x1920
     * container and a 540x270 view with no history give w = 0.5, h ≈ 0.14, x = (540 - 270) / 1080
     * = 0.25 and y = (960 - 135) / 1920 ≈ 0.43, with viewWidth / 2 using integer division.
     */
    private fun toAudienceStickerInfo(
        sticker: TextStickerItem, historyLocation: StickerLocation? = null //历史位置信息，优先使用该信息，来做换算
    ): AudienceStickerInfo {
        val curSticker = AudienceStickerInfo()
        // Capture dimensions are swapped for stickers that are not vertical, so capture_w then
        // holds the capture height.
        curSticker.capture_h = if (sticker.isVertical) captureHeight else captureWidth
        curSticker.capture_w = if (sticker.isVertical) captureWidth else captureHeight
        curSticker.url = sticker.imgServerUrl
        val containerSize = getContainerSize()
        val containerW = containerSize.first
        val containerH = containerSize.second
        curSticker.w = sticker.viewWidth * 1f / containerW.toFloat()
        curSticker.h = sticker.viewHeight * 1f / containerH.toFloat()
        curSticker.x = historyLocation?.x?.toFloat() ?: ((containerW.toFloat() / 2 - sticker.viewWidth / 2) / containerW.toFloat())
        curSticker.y = historyLocation?.y?.toFloat() ?: ((containerH.toFloat() / 2 - sticker.viewHeight / 2) / containerH.toFloat())
        // Only the bottom edge is clamped: y is raised so that y + h does not exceed 1, while x
        // and any history values are otherwise left as they are.
        if (curSticker.y + curSticker.h > 1) curSticker.y = 1 - curSticker.h
        LogWrapper.info(
            TAG,
            "tranCurStickerInfoToJson: $curSticker, containerW=$containerW, containerH=$containerH, viewW=${sticker.viewWidth}, viewH=${sticker.viewHeight}"
        )
        return curSticker
    }

    private fun getContainerSize(): Pair<Int, Int> {
        // Reads the current edit display size each time, so the container size used for snapshots
        // and fractions is whatever the display size holds at that moment.
        val editWidth = renderRepo.effectEditDisplaySize.value.first
        val editHeight = renderRepo.effectEditDisplaySize.value.second
        return Pair(editWidth, editHeight)
    }

    private fun generateImageStickerBitmap(
        imgUrl: String, text: String, viewWidth: Int, viewHeight: Int
    ): Bitmap? {
        // Renders the image_sticker_snapshot layout off screen at exactly viewWidth by viewHeight,
        // with the text over the decoded local image, and returns null when there is no context.
        val context = safeContextWrapper.getContext() ?: return null
        val contentView = LayoutInflater.from(context).inflate(R.layout.image_sticker_snapshot, null)
        val textView = contentView.findViewById<TextView>(R.id.sticker_text)
        textView.text = text
        val imgView = contentView.findViewById<ImageView>(R.id.sticker_image)
        // decodeFile returns null for an unreadable or empty path, which leaves the image view
        // blank while the text is still drawn.
        val bitmap = BitmapFactory.decodeFile(imgUrl)
        imgView.setImageBitmap(bitmap)

        contentView.measure(
            View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
        )
        val width = contentView.measuredWidth
        val height = contentView.measuredHeight
        contentView.layout(0, 0, width, height)

        var stickerViewBitmap: Bitmap? = null
        try {
            LogWrapper.info(TAG, "generaImageStickerBitmap: bitmap=[$width, $height], inputSize=[$viewWidth, $viewHeight], imgUrl=$imgUrl")
            // createBitmap throws for a zero width or height; the catch then leaves the result
            // null, which createImageSticker reports as a null bitmap failure.
            stickerViewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(stickerViewBitmap)
            canvas.drawColor(Color.TRANSPARENT)
            contentView.draw(canvas)
        } catch (e: Exception) {
            LogWrapper.error(TAG, "genera image Bitmap error：${e.message}")
        }
        return stickerViewBitmap
    }

    /**
     * Both measure specs are UNSPECIFIED, so the view and its bitmap take exactly the size that
     * the 16sp text with its outline needs.
     */
    private fun generateStrokeStickerBitmap(text: String, textColorInfo: StickerTextColor): Bitmap? {
        val context = safeContextWrapper.getContext() ?: return null
        val contentView = StrokeStickerTextView(context)
        contentView.apply {
            if (layoutParams == null) {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }

        contentView.setText(text, null)
        contentView.drawStroke = true
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        contentView.setTextColor(Color.parseColor(textColorInfo.textColor))
        contentView.setStrokeColor(Color.parseColor(textColorInfo.outline))
        contentView.gravity = Gravity.CENTER

        // The inner stroke layer gets the same gravity, text size, measure specs and bounds as the
        // outer view, so the outline lines up with the fill when both are drawn.
        contentView.strokeTextView?.gravity = Gravity.CENTER
        contentView.strokeTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        contentView.measure(widthMeasureSpec, heightMeasureSpec)
        contentView.strokeTextView?.measure(widthMeasureSpec, heightMeasureSpec)
        val width = contentView.measuredWidth
        val height = contentView.measuredHeight
        contentView.layout(0, 0, width, height)
        contentView.strokeTextView?.layout(0, 0, width, height)

        var stickerViewBitmap: Bitmap? = null
        try {
            LogWrapper.info(TAG, "generaStrokeStickerBitmap: bitmap=[$width, $height], text=$text")
            stickerViewBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(stickerViewBitmap)
            canvas.drawColor(Color.TRANSPARENT)
            contentView.draw(canvas)
        } catch (e: Exception) {
            LogWrapper.error(TAG, "genera stroke Bitmap error：${e.message}")
        }
        return stickerViewBitmap
    }

    /**
     * The width is effectWidth times the container's shorter side and the height follows from
     * aspect; for example, a 1080x1920 container with effectWidth 0.5 and aspect 2 gives 540x270,
     * placed at posX 270 and posY 825.
     */
    private fun createImageStickerSnapshot(stickerEditInfo: StickerEditInfo, editW: Int, editH: Int): Info {
        val textProperty = stickerEditInfo.textProperty
        val containerW = editW
        val containerH = editH
        val imgStickerInfo = Info()
        val screenToEditViewRatio = min(containerW, containerH).toFloat()
        val containerWidthR = (textProperty.effectWidth * screenToEditViewRatio)
        val containerHeightR = containerWidthR / textProperty.aspect
        imgStickerInfo.posX = clampX(
            x = (containerW / 2 - containerWidthR / 2), width = containerWidthR, screenW = containerW.toFloat()
        )
        imgStickerInfo.posY = clampY(
            y = (containerH / 2 - containerHeightR / 2), height = containerHeightR, screenH = containerH.toFloat()
        )

        val bitmap = generateImageStickerBitmap(
            imgUrl = stickerEditInfo.imageUrl.orEmpty(),
            text = stickerEditInfo.textContent,
            viewWidth = containerWidthR.toInt(),
            viewHeight = containerHeightR.toInt()
        )

        imgStickerInfo.bitmap = bitmap
        // Sizes come from the bitmap that was actually produced and are zero when it is null.
        imgStickerInfo.sizeW = bitmap?.width ?: 0
        imgStickerInfo.sizeH = bitmap?.height ?: 0
        imgStickerInfo.isStrokeSticker = false

        LogWrapper.info(
            TAG,
            "createImageStickerSnapshot: $imgStickerInfo, $textProperty, containerW=$containerW, containerH=$containerH, viewWidth=$containerWidthR, viewHeight=${containerHeightR}"
        )
        return imgStickerInfo
    }

    /**
     * Starts two collectors at construction; both run for as long as the render repository's scope
     * does.
     */
    init {
        LogWrapper.info(TAG, "StickerContentAuditRepo is inited, regisger on MaterialAuditResultUnicast")
        scope.launch {
            renderRepo.liveRepositoryFlow.collect {
                // Only null resets the status; a new non-null repository leaves the last status in
                // place.
                if (it == null) mutableLegalStatus.value = null
            }
        }
        scope.launch {
            // Audit broadcasts are collected only while livingState is true, so results that
            // arrive while the SDK is not living never change the status.
            lifecycleService.livingState.collect { isOnLive ->
                if (isOnLive) {
                    registerStickerBroadcast()
                } else unRegisterStickerBroadcast()
            }
        }
    }

    /**
     * Keeps a box of the given width inside screenW: a box wider than the screen is pinned to 0,
     * one that fits from x keeps x, and otherwise it is moved left to end at the edge. For
     * example, screenW 1080, width 300 and x 900 give 780, and a negative x is kept as it is.
     */
    private fun clampX(x: Float, width: Float, screenW: Float): Float {
        return when {
            width > screenW -> 0f
            screenW - x > width -> x
            else -> 1 * screenW - width
        }
    }

    /**
     * Applies the same rule as clampX on the vertical axis, using height and screenH.
     */
    private fun clampY(y: Float, height: Float, screenH: Float): Float {
        return when {
            height > screenH -> 0f
            screenH - y > height -> y
            else -> 1 * screenH - height
        }
    }
}

/**
 * A text sticker's snapshot before its upload: the bitmap drawn from it, its place and size in the edit container, and
 * for a stroke (coloured) sticker its colours.
 */
private class Info(
    var bitmap: Bitmap? = null,
    var posX: Float = 0f,
    var posY: Float = 0f,
    var sizeW: Int = 0,
    var sizeH: Int = 0,
    var isStrokeSticker: Boolean = false,
    var textColor: String? = null,
    var outlineColor: String? = null
) {
    /**
     * Prints only the bitmap's dimensions, which read as nullxnull when there is no bitmap, for
     * the log lines that include this snapshot.
     */
    override fun toString(): String =
        "Info(bitmap=${bitmap?.width}x${bitmap?.height}, posX=$posX, posY=$posY, sizeW=$sizeW, sizeH=$sizeH, " +
            "isStrokeSticker=$isStrokeSticker, textColor=$textColor, outlineColor=$outlineColor)"
}
