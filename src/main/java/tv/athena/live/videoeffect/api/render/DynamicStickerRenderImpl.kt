/*
 * Places a frame-stamp sticker inside a loaded effect by writing the XOffset, YOffset and
 * Transparent parameters of the filter whose OrangeFilter subtype is "FrameStampFilter". Sticker
 * size and location mode come from JSON effect messages, preview size from setPreviewSize, and
 * texture size from the engine at the moment an operation runs. updateStickerOffset and
 * updateStickerPosition queue themselves in pendingHandler while no effect info exists;
 * onEffectCreated replays that queue and a new OF context clears it. Otherwise they post
 * layoutSticker through postOperation. createEffect can start the sticker at alpha 0, and
 * layoutSticker and restoreParamState set it back to 1.
 */
package tv.athena.live.videoeffect.api.render

import android.text.TextUtils
import android.util.Log
import com.cydaria.OrangeFilter
import org.json.JSONObject
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.callback.OnEffectLoadCallback
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.api.util.MethodPendingHandler
import tv.athena.live.videoeffect.api.util.ParamSnapshot
import tv.athena.live.videoeffect.compat.OldYYDynamicStickerRenderImpl
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine
import tv.athena.live.videoeffect.engine.gl.OfUtil
import kotlin.math.min

class DynamicStickerRenderImpl(curRenderName: String, curEngine: BaseVideoEffectEngine) :
    OldYYDynamicStickerRenderImpl(curRenderName, curEngine), IDynamicStickerRender {

    companion object {
        const val TAG = "DynamicStickerRenderImpl"
    }

    // metric location x
    var drawPosX: Float = 0f

    // metric location y
    var drawPosY: Float = 0f

    // sticker size reported by the effect message
    private var effectWidth: Float = 0f
    private var effectHeight: Float = 0f

    private var locationMode = 0

    // sticker size calculation defined listener
    private var stickerSizeCallback: IDynamicStickerRender.IStickerSizeCallback? = null

    // when false, the sticker stays transparent until it is positioned
    private var displayStickerDefaultLocation = false

    // preview size used to map sticker coordinates
    private var previewWidth: Int = 0
    private var previewHeight: Int = 0

    /**
     * Final draw positions are rescaled per axis from texture pixels into a 0..500 space (drawPos
     * * 500 / textureSize).
     */
    private val referenceSize = 500

    private val pendingHandler = MethodPendingHandler()

    /**
     * Turns a preview-pixel offset into the filter's reference-space position of the sticker's
     * top-left corner, so that the offset marks the sticker's centre. It does nothing when the
     * effect has no frame-stamp filter.
     */
    private fun layoutSticker(curEffectInfo: EffectInfo?, textureW: Float, textureH: Float,
        screenW: Float, screenH: Float, stickerOffsetX: Float, stickerOffsetY: Float,
        ) {
        // 获取FrameStampFilter的filter index
        val filterIndex = findFrameStampFilterIndex()

        if (filterIndex == -1) {
            LogWrapper.logWarn(getLogTag(), "updateStickerPosition: ignore, filterIndex is error")
            return
        }

        // With texture 720x1280 and preview 1080x2400, scale = min(0.667, 0.533) = 0.533,
        // cropEdgeX = (576 - 720) / 2 = -72 and cropEdgeY = 0. The tighter axis always gets a zero
        // crop edge.
        val scale = min(textureW / screenW, textureH / screenH)
        val cropEdgeX = (screenW * scale - textureW) / 2f
        val cropEdgeY = (screenH * scale - textureH) / 2f
        // The mode picks the edges the offsets are measured from: 0 means right and bottom, 1
        // right and top, 2 left and bottom, 3 left and top. Any other mode puts the sticker at
        // 0,0.
        when (locationMode) {
            0 -> {
                drawPosX = (screenW - stickerOffsetX) * scale - cropEdgeX - effectWidth / 2
                drawPosY = (screenH - stickerOffsetY) * scale - cropEdgeY - effectHeight / 2
            }
            1 -> {
                drawPosX = (screenW - stickerOffsetX) * scale - cropEdgeX - effectWidth / 2
                drawPosY = stickerOffsetY * scale - cropEdgeY - effectHeight / 2
            }
            2 -> {
                drawPosX = stickerOffsetX * scale - cropEdgeX - effectWidth / 2
                drawPosY = (screenH - stickerOffsetY) * scale - cropEdgeY - effectHeight / 2
            }
            3 -> {
                drawPosX = stickerOffsetX * scale - cropEdgeX - effectWidth / 2
                drawPosY = stickerOffsetY * scale - cropEdgeY - effectHeight / 2
            }
            else -> {
                LogWrapper.logWarn(
                    getLogTag(),
                    "not support locationMode: $locationMode"
                )
                drawPosX = 0f
                drawPosY = 0f
            }
        }
        // Continuing the example in mode 3 with offset (540, 1200) and a 100x100 sticker: x = 288
        // + 72 - 50 = 310, then 310 * 500 / 720 ≈ 215.3. y = 640 - 50 = 590, then 590 * 500 / 1280
        // ≈ 230.5.
        drawPosX = drawPosX * referenceSize / textureW
        drawPosY = drawPosY * referenceSize / textureH
        LogWrapper.logInfo(
            getLogTag(),
            ("mEffectLocationMode = " + locationMode + " , " + "textureSize=(" + textureW + ", " + textureH + "), previewSize=(" + screenW + ", " + screenH + ") " + "scale=" + scale + ", cropEdge(" + cropEdgeX + ", " + cropEdgeY + "), offset[" + stickerOffsetX + ", " + stickerOffsetY + "], "
                    + "drawPos[" + drawPosX + ", " + drawPosY + "], filterIndex=" + filterIndex))
        setFilterParam(filterIndex, "XOffset", drawPosX)
        setFilterParam(filterIndex, "YOffset", drawPosY)
        // Makes the sticker visible once it has a position, undoing the alpha 0 that createEffect
        // may set at preload.
        setFilterAlpha(curEffectInfo, filterIndex, 1f)
    }

    /**
     * Runs only when a callback is registered. It converts the message-reported size from texture
     * pixels to preview pixels by dividing by the same min scale, so 100 at scale 0.533 gives 187.
     * The result is truncated and delivered on the main handler. While the preview size is still 0
     * (with a positive texture size), both ratios are infinite and the reported size is 0.
     */
    private fun calculateStickerSize() {
        stickerSizeCallback?.let { callback ->
            try {
                val arrayOfInt = engine.getTextureSize()
                val scale =
                    min(arrayOfInt[0].toFloat() / previewWidth, arrayOfInt[1].toFloat() / previewHeight)
                val realStickerWidth = effectWidth / scale
                val realStickerHeight = effectHeight / scale
                LogWrapper.logInfo(
                    getLogTag(),
                    "realStickerWidth=$realStickerWidth, realStickerHeight=$realStickerHeight"
                )
                engine.getMainHandler().post {
                    callback.onStickerSize(realStickerWidth.toInt(), realStickerHeight.toInt())
                }
            } catch (e: Exception) {
                LogWrapper.logError(getLogTag(), "onStickerSize: error=${Log.getStackTraceString(e)}")
            }
        }
    }

    /**
     * Scans the current effect's filter list on every call and returns the filterIndexAlias of the
     * first filter with subtype "FrameStampFilter". It returns -1 when there is no effect info, no
     * filter list or no match.
     */
    private fun findFrameStampFilterIndex(): Int {
        val curEffectInfo = getEffectInfo()
        if (curEffectInfo != null) {
            val effectId = curEffectInfo.effectIdAlias
            val effect = OfUtil.getEffect(effectId)
            val filters = curEffectInfo.filterListAlias
            if (filters != null) {
                for (filter in filters) {
                    if ("FrameStampFilter" == OrangeFilter.getFilterSubType(
                            effect,
                            filter.filterIndexAlias
                        )
                    ) {
                        return filter.filterIndexAlias
                    }
                }
            }
        }
        return -1
    }

    /**
     * The "Transparent" parameter holds the alpha: 0 hides the sticker and 1 shows it.
     */
    private fun setFilterAlpha(curEffectInfo: EffectInfo?, filterIndex: Int, alpha: Float) {
        LogWrapper.logInfo(getLogTag(), "setAlpha: $alpha")
        setFilterParam(filterIndex, "Transparent", alpha)
    }

    override fun getLogTag():String {
        return "${TAG}@${getRenderHash()}[${getRenderName()}]"
    }

    /**
     * Replays the offset or position updates that arrived before effect info existed.
     */
    override fun onEffectCreated(effectInfo: EffectInfo) {
        pendingHandler.runPending()
    }

    /**
     * Queued updates are dropped, not replayed, once a new OF context is created.
     */
    override fun onOfContextCreate(ctxId: Long) {
        super.onOfContextCreate(ctxId)
        pendingHandler.clearPending()
    }

    /**
     * Reads {"framestamp":{"width","height","locationMode"}}, and any missing key keeps its
     * previous value. Parse errors are only logged, and calculateStickerSize still runs for every
     * non-empty message, including ones without a framestamp.
     */
    override fun onMessageReceived(message: String) {
        super.onMessageReceived(message)
        message.takeIf { !TextUtils.isEmpty(it) }?.let {
            try {
                val json = JSONObject(it)
                if (json.has("framestamp")) {
                    val framestamp = json.getJSONObject("framestamp")
                    if (framestamp.has("width")) {
                        effectWidth = framestamp.getInt("width").toFloat()
                    }
                    if (framestamp.has("height")) {
                        effectHeight = framestamp.getInt("height").toFloat()
                    }
                    if (framestamp.has("locationMode")) {
                        locationMode = framestamp.getInt("locationMode")
                    }
                }
                LogWrapper.logInfo(
                    getLogTag(),
                    "onReceiveOFMessage: mEffectWidth=$effectWidth, mEffectHeight=$effectHeight, locationMode=$locationMode"
                )
            } catch (e: Exception) {
                LogWrapper.logError(getLogTag(), "onReceiveOFMessage: error=${Log.getStackTraceString(e)}")
            }
            calculateStickerSize()
        }
    }


    override fun restoreParamState(params: List<ParamSnapshot>?) {
        super.restoreParamState(params)

        // 将framestamp的alpha强制更新成1，保证显示出来
        getEffectInfo()?.let { effectInfo ->
            val filterIndex = findFrameStampFilterIndex()
            if (filterIndex >= 0) {
                setFilterAlpha(effectInfo, filterIndex, 1f)
            }
        }
    }

    /**
     * Wraps the caller's callback. When default-location display is off, the proxy hides the
     * frame-stamp filter before delegating, so the sticker stays invisible until layoutSticker
     * runs. The filter index is looked up through getEffectInfo(), not through preloadEffectInfo.
     */
    override fun createEffect(file: EffectFile, callback: OnEffectLoadCallback?) {
        val callbackProxy = object: OnEffectLoadCallback()  {
            override fun getPreloadParams(preloadEffectInfo: EffectInfo): List<EffectInfo.ParamInfo>? {
                if (!displayStickerDefaultLocation) {
                    findFrameStampFilterIndex().takeIf { it >= 0 }?.let {
                        setFilterAlpha(preloadEffectInfo, it, 0f)
                    }
                }
                // Falls back to the base preload params when there is no callback or it returns
                // null.
                return callback?.getPreloadParams(preloadEffectInfo) ?: super.getPreloadParams(preloadEffectInfo)
            }

            override fun onResult(t: EffectInfo?) {
                callback?.onResult(t)
            }
        }
        super.createEffect(file, callbackProxy)
    }


    /**
     * Texture-pixel size from the last message; it is 0,0 until a message has reported it.
     */
    override fun getOriginEffectSize(): Pair<Float, Float> {
        return Pair(effectWidth, effectHeight)
    }

    /**
     * Maps a normalized position in [-1, 1] (+1 y is the top) to the sticker's texture-pixel
     * top-left, without the 0..500 rescale. locationMode appears here only in the log. Example:
     * (0, 0) with a 1080x2400 preview and screen, a 720x1280 texture and a 100x100 sticker gives
     * posX 540 and posY 1200. The offset is then 288 - 72 - 50 = 166 and 640 - 50 = 590.
     */
    override fun getOriginOffset(
        stickerOffsetX: Float,
        stickerOffsetY: Float,
        screenW: Float,
        screenH: Float
    ): Pair<Float, Float> {
        val arrayOfInt = engine.getTextureSize()

        val textureW = arrayOfInt[0]
        val textureH = arrayOfInt[1]
        // map the normalized position [-1, 1] to preview coordinates
        val posX = previewWidth * ((stickerOffsetX + 1) / 2f)
        val posY = previewHeight - previewHeight * ((stickerOffsetY + 1) / 2f)
        val scale = min(textureW.toFloat() / screenW, textureH.toFloat() / screenH)
        val cropEdgeX = (screenW * scale - textureW) / 2f
        val cropEdgeY = (screenH * scale - textureH) / 2f
        val offset = Pair(
            posX * scale + cropEdgeX - effectWidth / 2,
            posY * scale + cropEdgeY - effectHeight / 2
        )
        LogWrapper.logInfo(
            getLogTag(),
            ("getOriginOffset "
                    + "mEffectLocationMode = " + locationMode + " , "
                    + "textureSize=(" + textureW + ", " + textureH + "), previewSize=(" + screenW + ", " + screenH + ") "
                    + "scale=" + scale + " cropEdge(" + cropEdgeX + ", " + cropEdgeY + ") offset = (" + offset.first + ", " + offset.second + " )")
        )
        return offset
    }

    // do not adjust the location of display sticker
    override fun setDisplayStickerDefaultLocation(display: Boolean) {
        displayStickerDefaultLocation = display
    }

    override fun setForceLocationMode(mode: Int) {
        locationMode = mode
    }

    override fun setOnStickerSizeCallback(cb: IDynamicStickerRender.IStickerSizeCallback?) {
        stickerSizeCallback = cb
        // If the size is not known yet, the next effect message triggers the calculation instead.
        if (effectWidth > 0 && effectHeight > 0) {
            postOperation("calculateStickerSize") { calculateStickerSize() }
        }
    }

    // setting preview size for calculation location of display sticker
    override fun setPreviewSize(previewWidth: Int, previewHeight: Int) {
        LogWrapper.logInfo(getLogTag(), "setPreviewSize [$previewWidth, $previewHeight]")
        this.previewWidth = previewWidth
        this.previewHeight = previewHeight
    }

    // update sticker offset
    override fun updateStickerOffset(xOffset: Float, yOffset: Float) {
        LogWrapper.logInfo(getLogTag(), "updateStickerOffset: offset=[$xOffset, $yOffset]")
        // Offsets are preview pixels and must lie within 0..preview size. With the preview size
        // still 0, every positive offset is rejected.
        if (xOffset < 0 || yOffset < 0) {
            LogWrapper.logWarn(getLogTag(), "updateStickerOffset: ignore, invalid position")
            return
        }

        if (previewWidth < 0 || previewHeight < 0 || xOffset > previewWidth || yOffset > previewHeight) {
            LogWrapper.logWarn(getLogTag(), "updateStickerOffset: ignore,  invalid preview size")
            return
        }

        val curEffectInfo = getEffectInfo()
        if (curEffectInfo == null) {
            // Re-enters this same method once onEffectCreated replays the queue.
            pendingHandler.addPending("updateStickerOffset") { updateStickerOffset(xOffset, yOffset) }
            return
        }

        // The effect info is captured now, while the texture size is read only when the posted
        // operation runs.
        postOperation(buildOpKey("updateStickerOffset")) {
            val size = engine.getTextureSize()
            layoutSticker(curEffectInfo, size[0].toFloat(), size[1].toFloat(), previewWidth.toFloat(), previewHeight.toFloat(), xOffset, yOffset)
        }
    }

    override fun updateStickerPosition(xPos: Float, yPos: Float) {
        // x and y must both lie in [-1, 1].
        if (xPos < -1 || yPos < -1 || xPos > 1 || yPos > 1) {
            LogWrapper.logWarn(getLogTag(), "updateStickerPosition: ignore, invalid position")
            return
        }

        if (previewWidth < 0 || previewHeight < 0) {
            LogWrapper.logWarn(getLogTag(), "updateStickerPosition: ignore,  invalid preview size")
            return
        }

        val curEffectInfo = getEffectInfo()
        if (curEffectInfo == null) {
            pendingHandler.addPending("updateStickerPosition") { updateStickerPosition(xPos, yPos) }
            return
        }
        postOperation(buildOpKey("updateStickerPosition")) {
            val size = engine.getTextureSize()
            // Converts to preview pixels measured from the left and top, so (0.5, 0.5) on
            // 1080x2400 gives (810, 600). layoutSticker still applies locationMode to these
            // values.
            layoutSticker(curEffectInfo, size[0].toFloat(), size[1].toFloat(), previewWidth.toFloat(), previewHeight.toFloat(), (previewWidth * ((xPos + 1) / 2)), (previewHeight - previewHeight * ((yPos + 1) / 2)))
        }
    }
}
