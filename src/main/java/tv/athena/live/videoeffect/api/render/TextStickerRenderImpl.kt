/*
 * Drives a text-sticker effect by routing text, color, position and scale changes to the effect's
 * first "TrackTextFilter" filter and to a shared 4x4 transform matrix, which the engine receives
 * as the camera matrix. Each update runs inside postOperation under a key built from the method
 * name and its arguments. Calls made while effectInfo is null are queued in pendingHandler and
 * replayed by onEffectCreated; recreating the effect or the OF context empties that queue first.
 * The last applied text and colors are kept as ParamSnapshot values so saveParamState can append
 * them. restoreParamState reapplies the matrix after the base class restores the rest.
 */
package tv.athena.live.videoeffect.api.render

import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.callback.OnEffectLoadCallback
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.api.util.MethodPendingHandler
import tv.athena.live.videoeffect.api.util.ParamSnapshot
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine
import tv.athena.live.videoeffect.engine.gl.OfUtil

/**
 * textSticker的渲染实例
 *
 */
class TextStickerRenderImpl(curRenderName: String, curEngine: BaseVideoEffectEngine) :
    VideoEffectRenderImpl(curRenderName, curEngine), ITextStickerRender {

    companion object {
        const val LOG_TAG = "TextStickerRenderImpl"
    }

    override fun getLogTag(): String {
        // Adds renderHash and renderName to the constant tag so log lines from several renders can
        // be told apart.
        return "$LOG_TAG@$renderHash[$renderName]"
    }

    //pendingHandler增加了一层对pending操作的拦截
    private val pendingHandler = MethodPendingHandler()

    /**
     * Replays the updates queued while effectInfo was null, then turns tracking on for the new
     * effect.
     */
    override fun onEffectCreated(effectInfo: EffectInfo) {
        pendingHandler.runPending()
        getEngine().setTrackOn(effectInfo, true)
    }


    private var textParams: ParamSnapshot? = null
    private var colorParams: ParamSnapshot? = null
    private var outlineColorParams: ParamSnapshot? = null
    /**
     * This matrix is shared state: position updates write only slots 12 and 13, and scale updates
     * write only slots 0 and 5, so each kind of update keeps the other's values; for example,
     * scale 2 followed by position (0.3, -0.1) leaves [0]=[5]=2, [12]=0.3 and [13]=-0.1, while
     * [10] and [15] stay 1.
     */
    private val transformMatrix = FloatArray(16).apply {
        // Initialize the transform matrix to an identity matrix
        this[0] = 1f
        this[5] = 1f
        this[12] = 0f
        this[13] = 0f
        this[10] = 1f
        this[15] = 1f
    }

    /**
     * Returns without touching the engine when there is no current effect.
     */
    override fun restoreParamState(params: List<ParamSnapshot>?) {
        super.restoreParamState(params)
        val curEffectInfo = this.curEffectInfo ?: return
        getEngine().setCameraMatrix(curEffectInfo, transformMatrix)
    }

    /**
     * Snapshots are appended only to a non-null list from the base class, so a null result there
     * means the text and colors are not saved either.
     */
    override fun saveParamState(): ArrayList<ParamSnapshot>? {
        return super.saveParamState()?.apply {
            LogWrapper.logInfo(LOG_TAG, "onSaveParamState: mText=$textParams, mColor=$colorParams, mOutlineColor=$outlineColorParams")
            textParams?.let { this.add(it) }
            colorParams?.let { this.add(it) }
            outlineColorParams?.let { this.add(it) }
        }
    }

    override fun onOfContextCreate(ctxId: Long) {
        super.onOfContextCreate(ctxId)
        //重新创建Context时，直接清空pending
        pendingHandler.clearPending()
    }

    override fun createEffect(file: EffectFile, callback: OnEffectLoadCallback?) {
        //重新创建效果时，直接清空pending
        pendingHandler.clearPending()
        super.createEffect(file, callback)
    }

    /**
     * Only the snapshots are cleared, so a later save does not carry the old text; the transform
     * matrix keeps its position and scale.
     */
    override fun destroyEffect() {
        super.destroyEffect()
        textParams = null
        colorParams = null
        outlineColorParams = null
    }

    /**
     * 更新文字贴纸
     *
     * @param stickerText 文字内容
     * @param textColor 文字颜色
     * @param outlineColor 描边颜色
     */
    override fun updateTextSticker(stickerText: String, textColor: String, outlineColor: String) {
        // A released render drops the update entirely, without queuing it.
        if (isReleased()) return
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            // The queued closure calls this method again, so the released and effectInfo checks
            // run once more when it is replayed.
            pendingHandler.addPending("updateTextSticker") {
                updateTextSticker(stickerText, textColor, outlineColor)
            }
            return
        }
        postOperation(
            buildOpKey("updateTextSticker", stickerText, textColor, outlineColor)
        ) {
            // With no matching filter, nothing is applied and no snapshot changes.
            val filterIndex = findTrackTextFilter(curEffectInfo)
            if (filterIndex != null) {
                // The current matrix is pushed before the text, so position and scale are applied
                // with every text update.
                getEngine().setCameraMatrix(curEffectInfo, transformMatrix)
                setFilterStringParam(filterIndex, "Text", stickerText)
                // Records the applied text so saveParamState can return it.
                textParams = ParamSnapshot(filterIndex, "Text", paramStringValue = stickerText)
                // 只有以#开头的颜色值才生效
                if (textColor.startsWith("#")) {
                    setFilterColorParam(filterIndex, "Color", textColor)
                    colorParams = ParamSnapshot(filterIndex, "Color", paramColorValue = textColor)
                }
                // Same rule as the text color: a value such as "red" leaves the earlier outline
                // color and its snapshot untouched.
                if (outlineColor.startsWith("#")) {
                    setFilterColorParam(filterIndex, "OutlineColor", outlineColor)
                    outlineColorParams = ParamSnapshot(filterIndex, "OutlineColor", paramColorValue = outlineColor)
                }
            } else {
                LogWrapper.logWarn(getLogTag(), "updateTextSticker: ignore, not found custom filter")
            }
        }
    }

    /**
     * 更新文字贴纸的位置
     * @param x x轴位置
     * @param y y轴位置
     */
    override fun updateTextStickerPosition(x: Float, y: Float) {
        if (isReleased()) return
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            pendingHandler.addPending("updateTextStickerPosition") {
                updateTextStickerPosition(x, y)
            }
            return
        }
        postOperation(
            buildOpKey("updateTextStickerPosition", x, y)
        ) {
            // Writes x and y into the translation slots; the scale in slots 0 and 5 is kept.
            transformMatrix[12] = x
            transformMatrix[13] = y
            getEngine().setCameraMatrix(curEffectInfo, transformMatrix)
        }
    }

    /**
     *
     * 更新文字贴纸缩放比例
     *
     * @param scaleRatio 缩放比例
     */
    override fun updateTextStickerScaleRatio(scaleRatio: Float) {
        if (isReleased()) return
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            pendingHandler.addPending("updateTextStickerScaleRatio") {
                updateTextStickerScaleRatio(scaleRatio)
            }
            return
        }
        postOperation(
            buildOpKey("updateTextStickerScaleRatio", scaleRatio)
        ) {
            // Applies the same ratio to both axes; slot 10 stays 1.
            transformMatrix[0] = scaleRatio
            transformMatrix[5] = scaleRatio
            getEngine().setCameraMatrix(curEffectInfo, transformMatrix)
        }
    }

    /**
     * Returns the filterIndexAlias of the first filter whose subtype is "TrackTextFilter"; returns
     * null when the effect id cannot be resolved, when the filter list is null or when no filter
     * matches.
     */
    private fun findTrackTextFilter(effectInfo: EffectInfo): Int? {
        val effectId = OfUtil.getEffect(effectInfo.effectIdAlias) ?: return null
        effectInfo.filterListAlias?.firstOrNull { filterInfo ->
            OrangeFilter.getFilterSubType(effectId, filterInfo.filterIndexAlias) == "TrackTextFilter"
        }?.also {
            return it.filterIndexAlias
        }
        return null
    }

}
