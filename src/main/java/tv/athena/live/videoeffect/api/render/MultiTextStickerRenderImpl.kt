/*
 * Drives a multi-text sticker effect by writing text, color, opacity, position and scale values
 * into the effect's CustomLuaFilter. Each update returns early once released. Without effect info,
 * it parks a closure that re-invokes itself in the pending handler; otherwise it posts a keyed
 * operation that finds the Lua filter and sets the parameters. onEffectCreated replays the parked
 * calls and onOfContextCreate discards them.
 */
package tv.athena.live.videoeffect.api.render

import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.api.util.MethodPendingHandler
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine
import tv.athena.live.videoeffect.engine.gl.OfUtil

/**
 * MultiTextStickerRenderImpl
 *
 * 多文本贴纸渲染实现类
 *
 * @see IVideoEffectRender
 *
 */
open class MultiTextStickerRenderImpl(
    curRenderName: String,
    curEngine: BaseVideoEffectEngine
) :
    VideoEffectRenderImpl(curRenderName, curEngine),
    IMultiTextStickerRender {

    override fun getLogTag(): String = "$TAG@${renderHash}[$renderName]"
    /**
     * Holds update calls made before effect info is available; the update methods fill it,
     * onEffectCreated runs it and onOfContextCreate empties it.
     */
    private val pendingHandler = MethodPendingHandler()


    companion object {
        const val TAG = "MultiTextStickerRenderImpl"
    }

    /**
     * Replays every parked update now that effect info exists; each replay re-enters its method
     * and passes the released and effectInfo checks again.
     */
    override fun onEffectCreated(effectInfo: EffectInfo) {
        pendingHandler.runPending()
    }

    /**
     * Parked calls are discarded after the base context setup runs, so none issued before this
     * context are replayed into it.
     */
    override fun onOfContextCreate(ctxId: Long) {
        super.onOfContextCreate(ctxId)
        pendingHandler.clearPending()
    }

    override fun updateAlpha(alpha: Float) {
        if (isReleased()) return
        // With no effect info yet, the call is stored under its method name together with its
        // arguments, and the method returns without posting anything.
        val info = effectInfo ?: run {
            pendingHandler.addPending("updateAlpha") {
                updateAlpha(alpha)
            }
            return
        }
        // The posted block uses the effectInfo captured above and skips the write with a warning
        // when the effect has no CustomLuaFilter.
        postOperation(buildOpKey("updateAlpha", alpha)) {
            val luaFilterId = findCustomFilterId(info)
            if (luaFilterId != null) {
                // luaFilterId 即 filterIndexAlias 的值
                setFilterParam(luaFilterId, "Opacity", alpha)
            } else {
                LogWrapper.logWarn(logTag, "updateAlpha: ignore, not found custom filter")
            }
        }
    }

    /**
     * 更新多文本贴纸
     *
     * @param stickerTexts 贴纸文字数组
     * @param textColors 贴纸文字颜色数组，与文字数组对应
     * @param outlineColors 贴纸文字描边颜色数组，与文字数组对应
     */
    override fun updateMultiTextSticker(
        stickerTexts: Array<String>,
        textColors: Array<String>,
        outlineColors: Array<String>
    ) {
        if (isReleased()) return
        val info = effectInfo ?: run {
            pendingHandler.addPending("updateMultiTextSticker") {
                updateMultiTextSticker(stickerTexts, textColors, outlineColors)
            }
            return
        }
        // Unlike the other updates, the op key carries only the method name, not the arrays.
        postOperation(buildOpKey("updateMultiTextSticker")) {
            val luaFilterId = findCustomFilterId(info)
            if (luaFilterId != null) {
                // 只有一个文本时，参数名不带数字后缀，即 "Text"；多个文本时，参数名为 "Text1"、"Text2" 等
                val luaFilterIndex = luaFilterId
                // Example: one text Hi sets Text, Color and OutlineColor; two texts set Text1 and
                // Text2 with Color1 and Color2 and so on, using a 1-based suffix. An empty array
                // sets nothing.
                val noIndex = stickerTexts.size == 1
                stickerTexts.forEachIndexed { index, text ->
                    val paramIndex = index + 1
                    val textPrefix = if (!noIndex) "Text$paramIndex" else "Text"
                    setFilterStringParam(
                        luaFilterIndex,
                        textPrefix,
                        text
                    )
                    // Shorter color arrays are tolerated: a missing entry at that index only skips
                    // that color parameter.
                    val textColor = textColors.getOrNull(index)
                    if (textColor != null) {
                        val textColorParam = if (!noIndex) "Color$paramIndex" else "Color"
                        setFilterColorParam(luaFilterIndex, textColorParam, textColor)
                    }
                    val outlineColor = outlineColors.getOrNull(index)
                    if (outlineColor != null) {
                        val outlineColorParam =
                            if (!noIndex) "OutlineColor$paramIndex" else "OutlineColor"
                        setFilterColorParam(luaFilterIndex, outlineColorParam, outlineColor)
                    }
                }
            } else {
                LogWrapper.logWarn(logTag, "updateMultiTextSticker: ignore, not found custom filter")
            }
        }
    }

    override fun updateTextStickerPosition(x: Float, y: Float) {
        if (isReleased()) return
        val info = effectInfo ?: run {
            pendingHandler.addPending("updateTextStickerPosition") {
                updateTextStickerPosition(x, y)
            }
            return
        }
        postOperation(buildOpKey("updateTextStickerPosition", x, y)) {
            val luaFilterId = findCustomFilterId(info)
            if (luaFilterId != null) {
                setFilterParam(luaFilterId, "TranslateX", x)
                setFilterParam(luaFilterId, "TranslateY", y)
            } else {
                LogWrapper.logWarn(logTag, "updateTextStickerPosition: ignore, not found custom filter")
            }
        }
    }

    override fun updateTextStickerScaleRatio(scaleRatio: Float) {
        if (isReleased()) return
        val info = effectInfo ?: run {
            pendingHandler.addPending("updateTextStickerScaleRatio") {
                updateTextStickerScaleRatio(scaleRatio)
            }
            return
        }
        postOperation(buildOpKey("updateTextStickerScaleRatio", scaleRatio)) {
            val luaFilterId = findCustomFilterId(info)
            if (luaFilterId != null) {
                setFilterParam(luaFilterId, "Scale", scaleRatio)
            } else {
                LogWrapper.logWarn(logTag, "updateTextStickerScaleRatio: ignore, not found custom filter")
            }
        }
    }

    /**
     * 寻找子类型为 CustomLuaFilter 的滤镜，返回其 filterIndexAlias
     */
    private fun findCustomFilterId(effectInfo: EffectInfo): Int? {
        // An unresolved effect id or a null filter list yields null, which every caller treats as
        // no custom filter and logs a warning.
        val luaFilterId = OfUtil.getEffect(effectInfo.effectIdAlias) ?: return null
        val filterList = effectInfo.filterListAlias
        if (filterList != null) {
            for (item in filterList) {
                // Returns the first filter in list order whose subtype is CustomLuaFilter; later
                // matches are ignored.
                if (OrangeFilter.getFilterSubType(
                        luaFilterId,
                        item.filterIndexAlias
                    ) == "CustomLuaFilter"
                ) {
                    return item.filterIndexAlias
                }
            }
        }
        return null
    }


}
