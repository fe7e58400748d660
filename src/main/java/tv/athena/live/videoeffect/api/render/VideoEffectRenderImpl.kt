/*
 * Wraps one effect of a BaseVideoEffectEngine as a renderer that callers can create, destroy,
 * pause and tune. Most entry points check the released flag on the calling thread and then queue a
 * keyed Runnable on the engine's GL handler, where the matching private task reads the current
 * effectInfo and calls into the engine. Each parameter write goes to the engine first and is then
 * mirrored into the EffectInfo tree, and float and V2 writes are also recorded in
 * RenderParamHolder under the effect id. Draw results, frame data and effect messages come back
 * through drawListener and messageListener and are re-posted to the engine's main handler for the
 * AbsRenderEventHandler. As an IOfLifecycleListener it snapshots changed parameters when the
 * engine context is destroyed, and when RenderParams.saveInstanceState is set it recreates the
 * effect and replays that snapshot when a context is created.
 */
package tv.athena.live.videoeffect.api.render

import android.graphics.Color
import android.util.Log
import com.cydaria.OrangeFilter
import java.util.concurrent.atomic.AtomicLong
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.FrameDataWrapper
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.callback.AbsRenderEventHandler
import tv.athena.live.videoeffect.api.callback.IDrawEffectListener
import tv.athena.live.videoeffect.api.callback.OnEffectLoadCallback
import tv.athena.live.videoeffect.api.callback.OnHandleCallback
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.api.util.ParamSnapshot
import tv.athena.live.videoeffect.api.util.RenderParamHolder
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine
import tv.athena.live.videoeffect.engine.base.IOfLifecycleListener
import tv.athena.live.videoeffect.engine.gl.OfUtil

/**
 * 效果渲染器，用于控制单个特效渲染及参数
 */
open class VideoEffectRenderImpl(
    renderName: String,
    internal val engine: BaseVideoEffectEngine,
) : IVideoEffectRender, IOfLifecycleListener {
    companion object {
        const val TAG = "VideoEffectRenderImpl"
    }

    /**
     * Kept fixed for the life of the renderer, while renderName may be replaced later.
     */
    internal val initialRenderName: String = renderName

    /**
     * Starts from the open getInitialRenderName() and can be replaced through setRenderName or
     * updateRenderName; getLogTag embeds it, so the log tag changes along with it.
     */
    internal var renderName: String = getInitialRenderName()

    private var eventHandler: AbsRenderEventHandler? = null

    /**
     * The file of the last successful create; kept across context loss for tryRestoreInstanceState
     * and cleared only by release().
     */
    private var curFile: EffectFile? = null
    /**
     * The loaded effect, or null before a create completes and after destroyEffect; nearly every
     * task re-reads it when it runs rather than when it was queued.
     */
    internal var effectInfo: EffectInfo? = null

    /**
     * Set by release() or setReleased; while true, the guarded public operations below return
     * without queuing anything.
     */
    private var released: Boolean = false
    /**
     * Mirrors the last hold request that reached holdOnTask while an effect existed;
     * createEffectTask reads it to decide whether to start drawing.
     */
    private var holdOn: Boolean = false

    /**
     * 渲染参数
     */
    private var renderParams: RenderParams? = RenderParams(0)

    /**
     * 保存的参数状态
     */
    private var savedParams: MutableList<ParamSnapshot>? = null

    /**
     * 当前EffectInfo数据
     */
    fun getEffectInfo(): EffectInfo? {
        return effectInfo
    }

    /**
     * Writes the field directly on the calling thread, bypassing the GL handler queue that the
     * task methods use.
     */
    fun setEffectInfo(effectInfo: EffectInfo?) {
        this.effectInfo = effectInfo
    }

    /**
     * 获取Render事件回调
     */
    fun getEventHandler(): AbsRenderEventHandler? {
        return eventHandler
    }

    /**
     * 设置Render事件回调
     */
    fun setRenderEventHandler(eventHandler: AbsRenderEventHandler?) {
        // Replaces the handler immediately on the calling thread, whereas setEventHandler queues
        // the same write on the GL handler behind earlier operations.
        this.eventHandler = eventHandler
    }

    /**
     * 渲染对象的hash串
     */
    internal val renderHash = Integer.toHexString(hashCode())

    /**
     * Runs after renderHash and renderName are initialized because it sits below their
     * declarations; getLogTag reads both.
     */
    init {
        LogWrapper.info(getLogTag(), "render new instance")
    }

    fun getRenderHash() = renderHash

    /**
     * 效果渲染器被销毁，不可在使用
     */
    fun isReleased() = released

    /**
     * Setting this back to false lets the guarded operations queue work again, but release()
     * already destroyed the effect, so nothing draws until createEffect runs.
     */
    fun setReleased(released: Boolean) {
        this.released = released
    }

    fun getRenderName() = renderName

    fun setRenderName(renderName: String) {
        this.renderName = renderName
    }

    fun getRenderParams() = renderParams

    open fun getEngine() = engine

    /**
     * 设置渲染参数
     */
    fun setRenderOptions(renderOptions: RenderParams?) {
        // Assigns directly, unlike setRenderParams, which queues the write on the GL handler; a
        // null here makes getRenderIndex report -1 and turns off the save and restore path.
        this.renderParams = renderOptions
    }

    /**
     * 初始的渲染名称
     */
    open fun getInitialRenderName() = initialRenderName

    /**
     * 日志Tag，可用于日志过滤，格式：
     *
     * VideoEffectRenderImpl@{renderHashCode}[{renderName}]
     */
    open fun getLogTag(): String {
        // For example, a renderer named beauty whose renderHash is 1a2b3c logs as
        // VideoEffectRenderImpl@1a2b3c[beauty].
        return "$TAG@$renderHash[$renderName]"
    }

    val logTag: String
        /**
         * The JvmName keeps this property's getter from clashing on the JVM with the explicit
         * getLogTag() method, which would otherwise have the same signature.
         */
        @JvmName("logTagValue") get() = getLogTag()

    override fun createEffect(file: EffectFile, callback: OnEffectLoadCallback?) {
        // The create itself runs later on the GL handler; the key includes the file md5, so
        // requests for different files get different keys.
        if (released) return

        postOperation(
            buildOpKey("createEffect", file.md5),
            Runnable { createEffectTask(file, callback) }
        )
    }

    override fun destroyEffect() {
        if (released) return

        // State that callers can observe is torn down here on the calling thread: the message
        // listener is detached, the recorded parameters for the effect id are dropped and
        // effectInfo is cleared, so isEffectCreated() turns false before any engine work runs.
        val effect = effectInfo

        if (effect == null) {
            LogWrapper.warn(getLogTag(), "destroyEffect: ignore, effectInfo is null")
            return
        }

        cleanReceiveCallback(effect)
        RenderParamHolder.remove(effect.effectId)
        effectInfo = null
        LogWrapper.info(getLogTag(), "destroyEffect removeContextLifecycleListener ")
        // Only the engine calls are deferred; the captured effect is passed in because effectInfo
        // is already null by the time the task runs.
        postOperation(
            buildOpKey("destroy", effect.effectId),
            Runnable { destroyEffectTask(effect) }
        )
    }

    override fun updateRenderName(renderName: String) {
        LogWrapper.info(getLogTag(), "updateRenderName: $renderName")
        // Unlike the other setters, this ignores the released flag and runs on the caller's
        // thread.
        this.renderName = renderName
    }

    override fun holdOn(hold: Boolean) {
        if (released) return

        // The hold is applied by holdOnTask; if no effect exists when the task runs, the request
        // is dropped and holdOn keeps its old value.
        postOperation(buildOpKey("holdOn", hold), Runnable { holdOnTask(hold) })
    }

    override fun setEventHandler(eventHandler: AbsRenderEventHandler?) {
        if (released) return
        postOperation(
            buildOpKey("setEventHandler"),
            Runnable { setEventHandlerTask(eventHandler) }
        )
    }

    override fun setRenderParams(params: RenderParams) {
        if (released) return
        // The task stores a copy, so getRenderParams keeps returning the previous object until the
        // GL handler has run it.
        postOperation(
            buildOpKey("setRenderParams", params),
            Runnable { updateRenderParamsTask(params) }
        )
    }

    override val curEffectFile: EffectFile?
        get() = curFile

    override val curEffectInfo: EffectInfo?
        get() = effectInfo

    /**
     * True from the end of a successful createEffectTask until destroyEffect clears the field on
     * the caller's thread.
     */
    override fun isEffectCreated(): Boolean {
        return effectInfo != null
    }

    override fun setFilterParam(
        filterIndex: Int,
        paramName: String,
        value: Float,
        callback: OnHandleCallback?,
    ) {
        if (released) return

        // The effect is captured now rather than inside the task, so a float write queued before a
        // switch to another file still targets the old EffectInfo when it runs.
        val curEffectInfo = effectInfo

        if (curEffectInfo != null) {
            postOperation(
                buildOpKey("setFilterParam", filterIndex, paramName, value),
                Runnable {
                    setFilterFloatParamTask(
                        curEffectInfo,
                        filterIndex,
                        paramName,
                        value,
                        callback
                    )
                }
            )
        } else {
            LogWrapper.warn(getLogTag(), "setFilterParam: ignore, effectInfo is null")
            // Without an effect, the callback gets false at once, on the caller's thread.
            callback?.onResult(false)
        }
    }

    override fun setFilterParamsV2(
        filterIndex: Int,
        paramName: String,
        paramType: Int,
        value: Any,
        callback: OnHandleCallback?,
    ) {
        if (released) return

        // Dispatches on paramType: 1 goes to the int path, 2 to the boolean path and 4 to the
        // color path; any other value, including 3, is rejected with false.
        if (paramType == 1) {
            setFilterIntParamV2(filterIndex, paramName, paramType, value, callback)
        } else if (paramType == 2) {
            setFilterBoolParamV2(filterIndex, paramName, paramType, value, callback)
        } else if (paramType == 4) {
            setFilterColorParamV2(filterIndex, paramName, value, callback)
        } else {
            LogWrapper.warn(getLogTag(), "setFilterParamsV2: ignore,not support paramType=$paramType")
            callback?.onResult(false)
        }
    }

    private fun setFilterBoolParamV2(
        filterIndex: Int,
        paramName: String,
        paramType: Int,
        value: Any,
        callback: OnHandleCallback?,
    ) {
        if (released) return

        postOperation(
            buildOpKey("setFilterBoolParamV2", filterIndex, paramName, value),
            Runnable {
                setFilterBoolParamV2Task(
                    value,
                    callback,
                    filterIndex,
                    paramName,
                    paramType
                )
            }
        )
    }

    private fun setFilterIntParamV2(
        filterIndex: Int,
        paramName: String,
        paramType: Int,
        value: Any,
        callback: OnHandleCallback?,
    ) {
        if (released) return

        postOperation(
            buildOpKey("setFilterIntParamV2", filterIndex, paramName, value),
            Runnable {
                setFilterIntParamV2Task(
                    value,
                    callback,
                    filterIndex,
                    paramName,
                    paramType
                )
            }
        )
    }

    private fun setFilterColorParamV2(
        filterIndex: Int,
        paramName: String,
        value: Any,
        callback: OnHandleCallback?,
    ) {
        if (released) return

        postOperation(
            buildOpKey("setFilterColorParamV2", filterIndex, paramName, value),
            Runnable {
                setFilterColorParamV2Task(
                    value,
                    filterIndex,
                    paramName,
                    callback
                )
            }
        )
    }

    override fun getFilterParam(filterIndex: Int, paramName: String): EffectInfo.ParamInfo? {
        if (released) return null

        val curEffectInfo = effectInfo

        // Runs on the caller's thread and reads the EffectInfo tree as the tasks last left it; it
        // returns null when nothing matches or no effect is loaded.
        curEffectInfo?.filterList?.forEach { filterInfo ->
            if (filterInfo.filterIndex == filterIndex) {
                // The non-local return leaves getFilterParam from inside forEach, so the first
                // filter with a matching index that holds the named parameter wins.
                filterInfo.filterParams?.find {
                    it.paramName == paramName
                }?.let { return it }
            }
        }
        return null
    }

    override fun setFilterColorParam(
        filterIndex: Int,
        paramName: String,
        value: String,
        callback: OnHandleCallback?,
    ) {
        if (released) return

        // Validation of the color string is left to setFilterColorParamTask, so a malformed value
        // is reported only when the task runs.
        postOperation(
            buildOpKey("setFilterColorParam", filterIndex, paramName, value),
            Runnable {
                setFilterColorParamTask(
                    value,
                    filterIndex,
                    paramName,
                    callback
                )
            }
        )
    }

    override fun setFilterStringParam(
        filterIndex: Int,
        paramName: String,
        value: String,
        callback: OnHandleCallback?,
    ) {
        if (released) return

        postOperation(
            buildOpKey("setFilterStringParam", filterIndex, paramName, value),
            Runnable { setFilterStringParamTask(filterIndex, paramName, value, callback) }
        )
    }

    override fun setFilterBoolParam(
        filterIndex: Int,
        paramName: String,
        value: Boolean,
        callback: OnHandleCallback?,
    ) {
        if (released) return

        postOperation(
            buildOpKey("setFilterBoolParam", filterIndex, paramName, value),
            Runnable { setFilterBoolParamTask(filterIndex, paramName, value, callback) }
        )
    }

    override fun setMixedParam(mixedValue: Float, callback: OnHandleCallback?) {
        if (released) return
        // Applies the value against the mixedConfig stored in the current EffectInfo, with the
        // scaling in setMixedParamTask; the overload below takes an explicit config and maps
        // linearly instead.
        postOperation(
            buildOpKey("setMixedParam", mixedValue),
            Runnable { setMixedParamTask(callback, mixedValue) }
        )
    }

    override fun setMixedParam(
        mixedConfig: EffectInfo.MixedConfig,
        mixedValue: Float,
        callback: OnHandleCallback?,
    ) {
        if (released) return
        postOperation(
            buildOpKey("setMixedParam", mixedConfig.effectId, mixedValue),
            Runnable { setMixedConfigParamTask(mixedConfig, callback, mixedValue) }
        )
    }

    override fun restartEffect() {
        if (released) return

        postOperation(
            buildOpKey("restartEffect"),
            Runnable { restartEffectTask() }
        )
    }

    override fun release() {
        LogWrapper.info(getLogTag(), "release")
        // destroyEffect must run before released is set, because it returns early once released is
        // true.
        destroyEffect()
        // Clearing curFile also stops tryRestoreInstanceState from recreating the effect on a
        // later context create.
        curFile = null
        released = true
    }

    /**
     * Hook called from drawListener when the engine reports a new draw size; it does nothing here.
     */
    open fun onDrawSizeChanged(width: Int, height: Int) {

    }

    override fun getTextureSize(): IntArray = getEngine().getTextureSize()

    override fun setEffectCompatParameter(jsonParameter: String) {
        if (released) return

        postOperation(
            buildOpKey("setEffectCompatParameter"),
            Runnable { setEffectCompatParamTask(jsonParameter) }
        )
    }

    override fun setEffectCompatParameterV2(jsonParameter: String) {
        if (released) return

        // The counter gives every V2 call a distinct key, while setEffectCompatParameter builds
        // the same key for every call whatever the JSON.
        postOperation(
            buildOpKey("setEffectCompatParameter_${opCounter.getAndIncrement()}"),
            Runnable { setEffectCompatParamV2Task(jsonParameter) }
        )
    }

    override fun getRenderId(): String {
        // The decimal form of the same hashCode that renderHash shows in hex; createEffectTask
        // stamps it onto the effect tree.
        return hashCode().toString()
    }

    private fun createEffectTask(effectFile: EffectFile, callback: OnEffectLoadCallback?) {
        if (released) return

        // Switching to a file with a different md5 tears down the previous effect first;
        // destroyEffect clears effectInfo right away and queues its engine teardown behind this
        // task.
        val lastEffectInfo = effectInfo

        if (lastEffectInfo != null && lastEffectInfo.effectId != effectFile.md5) {
            LogWrapper.warn(getLogTag(), "createEffect: try destroy last effect: $lastEffectInfo")
            destroyEffect()
            effectInfo = null
        }

        // At this point effectInfo is either null or has an effectId equal to this file's md5; it
        // is reused only while OfUtil still returns an effect for that id, and otherwise the file
        // is loaded again.
        val duplicateEffectInfo = effectInfo?.takeIf {
            OfUtil.getEffect(it.effectId) != null
        }.apply {
            if (this != null) {
                LogWrapper.warn(
                    TAG,
                    "createEffect: has load the same effect" + ", " +
                        "but effect has bean release by other..."
                )
            }
        }

        val newEffectInfo = if (duplicateEffectInfo != null) {
            LogWrapper.info(getLogTag(), "createEffect: has load the same effect, ignore of create")
            duplicateEffectInfo
        } else {
            // A failed load reports null to the callback and returns before curFile or effectInfo
            // change; when switching files, the old effect is already gone, so the renderer is
            // left with none.
            getEngine().loadEffect(effectFile) ?: run {
                LogWrapper.error(getLogTag(), "createEffect: fail")
                callback?.onResult(null)
                return
            }
        }

        refreshRenderIds(newEffectInfo, getRenderId())
        LogWrapper.info(getLogTag(), "createEffect: result=$newEffectInfo")

        curFile = effectFile
        // effectInfo must be set before applyPresetParams, because the mixed preset it may queue
        // reads effectInfo when its task runs.
        effectInfo = newEffectInfo
        getEngine().setMessageListener(newEffectInfo, messageListener)
        // Registering here is what makes onOfContextDestroy and onOfContextCreate reach this
        // renderer.
        getEngine().addContextLifecycleListener(this)
        applyPresetParams(newEffectInfo, callback)
        // A hold requested earlier keeps the new effect loaded but not drawing until
        // holdOn(false).
        if (!holdOn) {
            getEngine().startDrawEffect(newEffectInfo, drawListener)
        }
        onEffectCreated(newEffectInfo)
        // onEffectCreated and the callback both run on the GL handler thread, after any preload
        // float params were applied but possibly before a queued mixed preset has run.
        callback?.onResult(newEffectInfo)
    }

    private fun holdOnTask(hold: Boolean) {
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            LogWrapper.warn(getLogTag(), "holdOn: ignore, effectInfo is null")
            return
        }

        // Repeated calls with the same value call the engine again; nothing checks holdOn first.
        if (hold) {
            getEngine().stopDrawEffect(curEffectInfo)
        } else {
            getEngine().startDrawEffect(curEffectInfo, drawListener)
        }
        holdOn = hold
    }

    private fun destroyEffectTask(effectInfo: EffectInfo) {
        getEngine().stopDrawEffect(effectInfo)
        getEngine().destroyEffect(effectInfo)
        // If a new effect was created between destroyEffect and this task, effectInfo is non-null
        // again and the lifecycle listener stays registered for it.
        if (this.effectInfo == null) {
            getEngine().removeContextLifecycleListener(this)
        }
    }

    private fun refreshRenderIds(effectInfo: EffectInfo, renderId: String) {
        LogWrapper.info(
            getLogTag(),
            "refreshRenderId: effect=${effectInfo.effectId} -> renderId=$renderId"
        )
        // The effect, every filter, every filter parameter and the mixed config all get the same
        // id.
        effectInfo.renderId = renderId
        effectInfo.filterList?.forEach { filterInfo ->
            filterInfo.renderId = renderId
            filterInfo.filterParams?.forEach { paramInfo ->
                paramInfo.renderId = renderId
            }
        }
        effectInfo.mixedConfig?.renderId = renderId
    }

    /**
     * Created once per renderer and handed to the engine on every startDrawEffect; its event
     * callbacks move to the main handler before touching eventHandler.
     */
    private val drawListener = object : IDrawEffectListener {
        override fun onDrawDirectionChanged(width: Int, height: Int) {
            onDrawSizeChanged(width, height)
        }

        override fun onDrawResult(result: Int) {
            // The handler is captured when the result arrives, but effectInfo is read only when
            // the posted runnable runs on the main thread.
            eventHandler?.let { handler ->
                getEngine().getMainHandler().post { handler.onEffectResult(effectInfo, result) }
            }
        }

        override fun getRenderIndex(): Int {
            // -1 when renderParams is null; otherwise the renderIndex last stored, 0 for the
            // initial RenderParams(0).
            return renderParams?.renderIndex ?: -1
        }

        override fun onOfpFrameData(frameData: OrangeFilter.OFP_FrameData) {
            eventHandler?.let { handler ->
                getEngine().getMainHandler().post { handler.onFrameData(FrameDataWrapper(frameData)) }
            }
        }

        override fun getRenderName(): String {
            // Gives the engine this renderer's log tag in place of its plain render name.
            return getLogTag()
        }
    }

    /**
     * Engine messages are dropped after release or once destroyEffect has cleared effectInfo; a
     * null message is also ignored.
     */
    private val messageListener = OrangeFilter.OFPMessageListener { playerId, id, message ->
        if (released || effectInfo == null) {
            LogWrapper.warn(getLogTag(), "onReceiveOfMessage: ignore")
            return@OFPMessageListener
        }

        message?.let(::onMessageReceived)
    }

    /**
     * Open for subclasses; by default it logs the whole message and forwards it to eventHandler
     * through the main handler.
     */
    open fun onMessageReceived(message: String) {
        LogWrapper.info(getLogTag(), "onReceiveOfMessage lenth = ${message.length} ; message = $message")
        getEngine().getMainHandler().post { notifyMessageTask(message) }
    }

    private fun notifyMessageTask(message: String) {
        // Every effect message reaches the handler as onEffectError with code 0.
        eventHandler?.onEffectError(0, message)
    }

    private fun cleanReceiveCallback(effectInfo: EffectInfo) {
        LogWrapper.info(getLogTag(), "cleanReceiveMessageCallback")
        // Passing null detaches the listener for that effect; this is done both on destroy and on
        // context loss.
        getEngine().setMessageListener(effectInfo, null)
    }

    private fun restartEffectTask() {
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            LogWrapper.warn(getLogTag(), "restartEffect: ignore, effectInfo is null")
            return
        }

        getEngine().restartEffect(curEffectInfo)
    }

    /**
     * Hook for subclasses, called on the GL handler thread after drawing has started, or been held
     * back, and before the load callback.
     */
    open fun onEffectCreated(effectInfo: EffectInfo) {}

    private fun setEffectCompatParamTask(jsonParameter: String) {
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            LogWrapper.warn(
                getLogTag(),
                "setEffectCompatParameter: ignore, effectInfo is null"
            )
            return
        }

        getEngine().setEffectCompatParameter(curEffectInfo, jsonParameter)
    }

    /**
     * Makes the same engine call as setEffectCompatParamTask; the two differ only in how their
     * operations are keyed.
     */
    private fun setEffectCompatParamV2Task(jsonParameter: String) {
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            LogWrapper.warn(
                getLogTag(),
                "setEffectCompatParameter: ignore, effectInfo is null"
            )
            return
        }

        getEngine().setEffectCompatParameter(curEffectInfo, jsonParameter)
    }

    private fun setEventHandlerTask(eventHandler: AbsRenderEventHandler?) {
        // Checked again because release() may have run after the operation was queued.
        if (released) return
        this.eventHandler = eventHandler
    }

    /**
     * Used only to make setEffectCompatParameterV2 keys unique.
     */
    private val opCounter = AtomicLong()

    /**
     * The GL handler formats the key from this renderer's log tag plus the arguments, so two
     * renderers issuing the same call get different keys.
     */
    fun buildOpKey(vararg args: Any): String {
        return getEngine().getGlHandler().formatArgs(getLogTag(), *args)
    }

    fun postOperation(opKey: String, op: Runnable) {
        // All task methods in this class reach the engine's GL handler through here.
        getEngine().getGlHandler().postOperation(opKey, op)
    }

    private fun setFilterBoolParamTask(
        filterIndex: Int,
        filterParamName: String,
        value: Boolean,
        callback: OnHandleCallback?,
    ) {
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            LogWrapper.warn(getLogTag(), "setFilterBoolParam: ignore, effectInfo is null")
            callback?.onResult(false)
        } else {
            // The engine goes first, then the EffectInfo mirror; only paramValue is updated, and
            // nothing is recorded in RenderParamHolder on this path.
            getEngine().setFilterBoolParam(curEffectInfo, filterIndex, filterParamName, value)
            applyBoolParamToInfo(curEffectInfo, filterIndex, filterParamName, value)
            callback?.onResult(true)
        }
    }

    private fun setFilterStringParamTask(
        filterIndex: Int,
        paramName: String,
        value: String,
        callback: OnHandleCallback?,
    ) {
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            LogWrapper.warn(getLogTag(), "setFilterStringParam: ignore, effectInfo is null")
            callback?.onResult(false)
        } else {
            getEngine().setFilterStringParam(curEffectInfo, filterIndex, paramName, value)
            applyStringParamToInfo(curEffectInfo, filterIndex, paramName, value)
            callback?.onResult(true)
        }
    }

    private fun setFilterColorParamTask(
        color: String,
        filterIndex: Int,
        paramName: String,
        callback: OnHandleCallback?,
    ) {
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            LogWrapper.warn(getLogTag(), "setFilterColorParam: ignore, effectInfo is null")
            callback?.onResult(false)
        } else {
            // The leading # check excludes named colors that Color.parseColor would also accept,
            // such as red; both #RRGGBB and #AARRGGBB pass.
            if (color.isEmpty() || !color.startsWith("#") || !isValidColor(color)) {
                LogWrapper.warn(getLogTag(), "setFilterColorParam: ignore, color is error: $color")
                callback?.onResult(false)
                return
            }

            // The string has already parsed in isValidColor, so colorConvert does not fall back to
            // all zeros here.
            val colorValues = colorConvert(color)
            getEngine().setFilterColorParam(curEffectInfo, filterIndex, paramName, colorValues)
            applyColorParamToInfo(curEffectInfo, filterIndex, paramName, color)
            callback?.onResult(true)
        }
    }

    private fun setFilterColorParamV2Task(
        value: Any,
        filterIndex: Int,
        paramName: String,
        callback: OnHandleCallback?,
    ) {
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            LogWrapper.warn(
                getLogTag(),
                "setFilterColorParamV2: ignore, effectInfo is null"
            )
            callback?.onResult(false)
        } else {
            // A non-String value becomes null and fails the check, reporting false.
            val valueStr = value as? String
            if (valueStr.isNullOrEmpty() || !valueStr.startsWith("#") || !isValidColor(valueStr)) {
                LogWrapper.warn(
                    getLogTag(),
                    "setFilterColorParamV2: ignore, color is error: $value valueStr:$valueStr"
                )
                callback?.onResult(false)
                return
            }

            val colorValues = colorConvert(valueStr)

            getEngine().setFilterColorParam(curEffectInfo, filterIndex, paramName, colorValues)
            // The original value, not the converted floats, is stored in filterListV2 and
            // RenderParamHolder.
            applyObjectParamV2ToInfo(curEffectInfo, filterIndex, paramName, value)

            callback?.onResult(true)
        }
    }

    private fun setFilterBoolParamV2Task(
        value: Any,
        callback: OnHandleCallback?,
        filterIndex: Int,
        paramName: String,
        paramType: Int,
    ) {
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            LogWrapper.warn(
                getLogTag(),
                "setFilterBoolParamV2: ignore, effectInfo is null"
            )
            callback?.onResult(false)
        } else {
            // Only a real Boolean is accepted; a String such as "true" fails the cast and reports
            // false.
            val finalValue = value as? Boolean
            if (finalValue != null) {
                getEngine().setFilterBoolParam(curEffectInfo, filterIndex, paramName, finalValue)
                applyObjectParamV2ToInfo(curEffectInfo, filterIndex, paramName, value)

                callback?.onResult(true)
            } else {
                callback?.onResult(false)
                LogWrapper.warn(
                    getLogTag(),
                    "setFilterBoolParamV2: error," + "not support boolparamName=$paramName paramType=$paramType value=$value finalValue=$finalValue"
                )
            }
        }
    }

    private fun setFilterIntParamV2Task(
        value: Any,
        callback: OnHandleCallback?,
        filterIndex: Int,
        paramName: String,
        paramType: Int,
    ) {
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            LogWrapper.warn(
                getLogTag(),
                "setFilterIntParamV2: ignore, effectInfo is null"
            )
            callback?.onResult(false)
        } else {
            // as? Int accepts only an Int; a Long, Short or Double with the same number is
            // rejected.
            val finalValue = value as? Int
            if (finalValue != null) {
                getEngine().setFilterIntParam(curEffectInfo, filterIndex, paramName, finalValue)
                applyObjectParamV2ToInfo(curEffectInfo, filterIndex, paramName, value)
                callback?.onResult(true)
            } else {
                callback?.onResult(false)
                LogWrapper.warn(
                    getLogTag(),
                    "setFilterIntParamV2: error," + "not support int paramName=$paramName paramType=$paramType value=$value finalValue=$finalValue"
                )
            }
        }
    }

    private fun setFilterFloatParamTask(
        curEffectInfo: EffectInfo,
        filterIndex: Int,
        filterParamName: String,
        value: Float,
        callback: OnHandleCallback?,
    ) {
        // Among the V1 setters, only float writes record into RenderParamHolder, through
        // applyFloatParamToInfo.
        getEngine().setFilterParam(curEffectInfo, filterIndex, filterParamName, value)
        applyFloatParamToInfo(curEffectInfo, filterIndex, filterParamName, value)
        callback?.onResult(true)
    }

    private fun updateRenderParamsTask(renderParams: RenderParams) {
        // Stores renderParams.copy() rather than the caller's instance.
        this.renderParams = renderParams.copy()
    }

    private fun setMixedParamTask(callback: OnHandleCallback?, value: Float) {
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            LogWrapper.warn(getLogTag(), "setMixedParam: ignore, effectInfo is null")
            callback?.onResult(false)
        } else {
            var logMsg = ""
            // Uses the mixedParams of the current EffectInfo: paramValue comes from minValue,
            // defValue and the def field, the slider value scales the span above minValue, and the
            // result is capped at maxValue but not floored at minValue. Example: minValue 0,
            // maxValue 1, paramValue 0.8 and value 1.5 give 1.2, which is capped to 1.
            curEffectInfo.mixedConfig?.mixedParams?.forEach { paramInfo ->
                val paramValue = paramInfo.minValue + (paramInfo.defValue - paramInfo.minValue) / paramInfo.def
                val scaledValue = paramInfo.minValue + (paramValue - paramInfo.minValue) * value
                val finalValue = if (scaledValue > paramInfo.maxValue) paramInfo.maxValue else scaledValue
                getEngine().setFilterParam(curEffectInfo, paramInfo.filterIndex, paramInfo.paramName, finalValue)
                applyFloatParamToInfo(
                    curEffectInfo,
                    paramInfo.filterIndex,
                    paramInfo.paramName,
                    finalValue
                )
                logMsg += ", ${paramInfo.paramName}=${finalValue}"
            }
            LogWrapper.info(getLogTag(), "setMixedParam: [$logMsg]")
            callback?.onResult(true)
        }
    }

    private fun setMixedConfigParamTask(
        mixedConfig: EffectInfo.MixedConfig,
        callback: OnHandleCallback?,
        value: Float,
    ) {
        val curEffectInfo = effectInfo
        if (curEffectInfo == null) {
            LogWrapper.warn(getLogTag(), "setMixedParam: ignore, effectInfo is null")
            callback?.onResult(false)
        } else {
            var logMsg = ""
            // Uses the supplied config's params but writes to the current effect, mapping value
            // linearly with no clamping: minValue 0.2, maxValue 1.0 and value 0.5 give 0.2 + 0.8 ×
            // 0.5 = 0.6, while value 1.5 gives 1.4, which applyFloatParamToInfo only logs.
            mixedConfig.mixedParams?.forEach { paramInfo ->
                val finalValue = paramInfo.minValue + (paramInfo.maxValue - paramInfo.minValue) * value
                getEngine().setFilterParam(curEffectInfo, paramInfo.filterIndex, paramInfo.paramName, finalValue)
                applyFloatParamToInfo(
                    curEffectInfo,
                    paramInfo.filterIndex,
                    paramInfo.paramName,
                    finalValue
                )
                logMsg += ", ${paramInfo.paramName}=${finalValue}"
            }

            LogWrapper.info(getLogTag(), "setMixedParam: [$logMsg]")
            callback?.onResult(true)
        }
    }

    private fun applyPresetParams(
        newEffectInfo: EffectInfo,
        callback: OnEffectLoadCallback?,
    ) {
        // A non-null score from the callback wins: it is applied as a mixed value, and the
        // per-parameter preload list is skipped entirely.
        newEffectInfo.mixedConfig?.let { mixedConfig ->
            val score = callback?.computePreloadScore(newEffectInfo, mixedConfig)
            if (score != null) {
                val scoreValue = score.toFloat()
                LogWrapper.info(getLogTag(), "presetParam: onPresetMixedParamValue-> $scoreValue")
                // This queues a task, so the mixed preset runs after createEffectTask returns
                // rather than inline.
                setMixedParam(mixedConfig, scoreValue)
                return
            }
        }

        // Without a score, each preload param is written to the engine and mirrored at once,
        // inside the current GL task.
        callback?.getPreloadParams(newEffectInfo)?.forEach {
            LogWrapper.info(getLogTag(), "presetParam: onPresetParamValue-> $it")
            getEngine().setFilterParam(newEffectInfo, it.filterIndex, it.paramName, it.value)
            applyFloatParamToInfo(newEffectInfo, it.filterIndex, it.paramName, it.value)
        }
    }

    private fun applyFloatParamToInfo(
        curEffectInfo: EffectInfo,
        filterIndex: Int,
        paramName: String,
        value: Float,
    ) {
        curEffectInfo.filterList?.find {
            it.filterIndex == filterIndex
        }?.filterParams?.find {
            it.paramName == paramName
        }?.let {
            // Out-of-range values are only logged; the value is still stored and recorded.
            if (value > it.maxValue || value < it.minValue) {
                LogWrapper.warn(TAG, "updateParam2EffectInfo: error, setValue out of [min, max], $it")
            }
            it.value = value
            LogWrapper.info(
                TAG,
                "updateParam2EffectInfo: filterIndex=$filterIndex, paramName=$paramName, value=$value"
            )
            // saveParamState later reads back what is recorded here for this effect id.
            RenderParamHolder.addParamInfo(curEffectInfo.effectId, it)
        }
    }

    private fun applyBoolParamToInfo(
        curEffectInfo: EffectInfo,
        filterIndex: Int,
        paramName: String,
        value: Boolean,
    ) {
        // Only the typed paramValue is replaced; the float value field and RenderParamHolder stay
        // as they were, and an unknown filter index or name is skipped without a log.
        curEffectInfo.filterList?.find {
            it.filterIndex == filterIndex
        }?.filterParams?.find {
            it.paramName == paramName
        }?.paramValue = EffectInfo.ParamValue(EffectInfo.ValueType.Bool, value)
    }

    private fun applyStringParamToInfo(
        curEffectInfo: EffectInfo,
        filterIndex: Int,
        paramName: String,
        value: String,
    ) {
        curEffectInfo.filterList?.find {
            it.filterIndex == filterIndex
        }?.filterParams?.find {
            it.paramName == paramName
        }?.paramValue = EffectInfo.ParamValue(EffectInfo.ValueType.String, value)
    }

    private fun applyColorParamToInfo(
        curEffectInfo: EffectInfo,
        filterIndex: Int,
        paramName: String,
        color: String,
    ) {
        curEffectInfo.filterList?.find {
            it.filterIndex == filterIndex
        }?.filterParams?.find {
            it.paramName == paramName
        }?.paramValue = EffectInfo.ParamValue(EffectInfo.ValueType.Color, color)
    }

    private fun applyObjectParamV2ToInfo(
        curEffectInfo: EffectInfo,
        filterIndex: Int,
        paramName: String,
        value: Any,
    ) {
        // V2 updates go to filterListV2, a list separate from filterList, so getFilterParam does
        // not see them.
        curEffectInfo.filterListV2?.find {
            it.filterIndex == filterIndex
        }?.filterParams?.find {
            it.paramName == paramName
        }?.let {
            it.value = value
            LogWrapper.info(
                TAG,
                "updateParamV2ToEffectInfo: filterIndex=$filterIndex, paramName=$paramName, value=$value"
            )
            RenderParamHolder.addParamInfoV2(curEffectInfo.effectId, it)
        }
    }

    /**
     * 将 "#RRGGBB" / "#AARRGGBB" 颜色串转换为 [r, g, b, a]，各分量范围 0~1；解析失败时返回全 0
     */
    private fun colorConvert(colorStr: String): FloatArray {
        // Stays all zeros if parsing throws, so a bad string yields transparent black.
        val colorValues = FloatArray(4)
        try {
            val parseColor = Color.parseColor(colorStr)
            // Each channel is divided by 255: #FF8000 gives about [1.0, 0.502, 0.0, 1.0], with
            // alpha 1 because a six-digit string is fully opaque.
            colorValues[0] = Color.red(parseColor) / 255.0f
            colorValues[1] = Color.green(parseColor) / 255.0f
            colorValues[2] = Color.blue(parseColor) / 255.0f
            colorValues[3] = Color.alpha(parseColor) / 255.0f
        } catch (e: Exception) {
            LogWrapper.info(getLogTag(), "colorConvert: error($colorStr): ${Log.getStackTraceString(e)}")
        }
        return colorValues
    }

    private fun isValidColor(colorStr: String): Boolean {
        // Color.parseColor throws IllegalArgumentException on input it cannot read; any exception
        // here counts as invalid.
        return try {
            Color.parseColor(colorStr)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 保存状态
     */
    open fun saveParamState(): ArrayList<ParamSnapshot>? {
        // Builds snapshots from what RenderParamHolder recorded for the current effect id; the
        // returned list is never null, even though the signature allows it.
        val saved = arrayListOf<ParamSnapshot>()
        var logMsg = "["

        RenderParamHolder.getParamInfoList(effectInfo?.effectId)?.let {
            for (paramInfo in it) {
                // Negative filter indexes are skipped in both lists.
                if (paramInfo.filterIndex < 0) continue

                // Entries whose value equals delValue are left out, so only entries that differ
                // from it are saved.
                if (paramInfo.delValue == paramInfo.value) continue

                logMsg += "$paramInfo, "
                // A String paramValue fills both paramStringValue and paramColorValue, so
                // restoreParamState replays it through both the string and the color setter.
                saved += ParamSnapshot(
                    filterIndex = paramInfo.filterIndex,
                    paramName = paramInfo.paramName,
                    paramValue = paramInfo.value,
                    paramStringValue = paramInfo.paramValue?.value as? String,
                    paramColorValue = paramInfo.paramValue?.value as? String,
                    paramBooleanValue = paramInfo.paramValue?.value as? Boolean
                )
            }
        }

        // V2 entries are not filtered by delValue, and their paramValue is null, so restore never
        // calls the float setter for them; a String again fills both the string and the color
        // slot.
        RenderParamHolder.getParamInfoV2List(effectInfo?.effectId)?.let {
            for (paramInfo in it) {
                if (paramInfo.filterIndex < 0) continue
                logMsg += "$paramInfo, "
                saved += ParamSnapshot(
                    filterIndex = paramInfo.filterIndex,
                    paramName = paramInfo.paramName,
                    paramValue = null,
                    paramStringValue = paramInfo.value as? String,
                    paramColorValue = paramInfo.value as? String,
                    paramBooleanValue = paramInfo.value as? Boolean,
                    paramIntValue = paramInfo.value as? Int
                )
            }
        }

        logMsg += "]"
        LogWrapper.info(getLogTag(), "onSaveParamState: paramSize=${saved.size}, $logMsg")
        return saved
    }

    /**
     * 恢复状态
     */
    open fun restoreParamState(paramList: List<ParamSnapshot>?) {
        // Replays snapshots straight to the engine on the calling thread; neither the EffectInfo
        // tree nor RenderParamHolder is updated, and a null list only logs.
        val curEffectInfo = effectInfo

        if (curEffectInfo == null) {
            LogWrapper.warn(getLogTag(), "onRestoreParamState: ignore, effectInfo is null")
            return
        }

        var logMsg = "["
        paramList?.forEach {
            logMsg += "$it, "
            // One snapshot can trigger several setter calls, one for each of its non-null fields.
            it.paramValue?.let { paramValue ->
                getEngine().setFilterParam(
                    curEffectInfo,
                    it.filterIndex,
                    it.paramName,
                    paramValue
                )
            }

            it.paramStringValue?.let { paramStringValue ->
                getEngine().setFilterStringParam(
                    curEffectInfo,
                    it.filterIndex,
                    it.paramName,
                    paramStringValue
                )
            }

            it.paramColorValue?.let { paramColorValue ->
                getEngine().setFilterColorParam(
                    curEffectInfo,
                    it.filterIndex,
                    it.paramName,
                    colorConvert(paramColorValue)
                )
            }

            it.paramBooleanValue?.let { paramBooleanValue ->
                getEngine().setFilterBoolParam(
                    curEffectInfo,
                    it.filterIndex,
                    it.paramName,
                    paramBooleanValue
                )
            }

            it.paramIntValue?.let { paramIntValue ->
                getEngine().setFilterIntParam(
                    curEffectInfo,
                    it.filterIndex,
                    it.paramName,
                    paramIntValue
                )
            }
        }
        logMsg += "]"
        LogWrapper.info(
            getLogTag(),
            "onRestoreParamState: paramSize=${paramList?.size}, $logMsg"
        )
    }

    /**
     * 尝试恢复数据状态
     */
    private fun tryRestoreInstanceState() {
        // Restore happens only when the current RenderParams asks for it and a file was loaded
        // before; release() clears curFile, so a released renderer never restores.
        val renderParams = renderParams
        if (renderParams == null || !renderParams.saveInstanceState) {
            LogWrapper.info(
                getLogTag(),
                "tryRestoreInstanceState: ignore, saveInstanceState=false"
            )
            return
        }
        val effectFile = curFile
        if (effectFile == null) {
            LogWrapper.info(
                getLogTag(),
                "tryRestoreInstanceState: ignore, effectFile is null"
            )
            return
        }
        LogWrapper.info(getLogTag(), "tryRestoreInstanceState: try to reCreate effect")
        // effectInfo is still set from before the context loss, so createEffectTask reuses it only
        // if OfUtil still has the effect and otherwise reloads the file; the restore is posted
        // after the create, and it returns early if no effect exists when it runs.
        createEffect(effectFile, null)
        postOperation(
            buildOpKey("restoreParamState"),
            Runnable { restoreParamState(savedParams) }
        )
        // onEffectStart is posted now, before the queued create has necessarily run, so it passes
        // whatever effectInfo holds when the main thread runs the post.
        eventHandler?.let { handler ->
            getEngine().getMainHandler().post { handler.onEffectStart(effectInfo) }
        }
    }

    /**
     * 尝试保持数据状态
     */
    private fun trySaveInstanceState() {
        // Snapshots are taken only when saveInstanceState is set; otherwise savedParams keeps
        // whatever an earlier save left.
        val renderOptions = renderParams
        if (renderOptions == null || !renderOptions.saveInstanceState) {
            LogWrapper.info(
                "VideoEffectRenderImpl",
                "trySaveInstanceState: ignore, saveInstanceState=false"
            )
            return
        }
        savedParams = saveParamState()
    }

    override fun onOfContextDestroy(ctxId: Long) {
        // Parameters are captured before the message listener is detached; effectInfo and curFile
        // stay set so the next context create can rebuild from them.
        trySaveInstanceState()
        effectInfo?.let { effectInfo ->
            cleanReceiveCallback(effectInfo)
        }
    }

    override fun onOfContextCreate(ctxId: Long) {
        LogWrapper.info(getLogTag(), " onOfContextCreate")
        tryRestoreInstanceState()
    }

    override fun toString(): String {
        // Returns the log tag, so string templates that include the renderer show its hash and
        // name.
        return getLogTag()
    }
}
