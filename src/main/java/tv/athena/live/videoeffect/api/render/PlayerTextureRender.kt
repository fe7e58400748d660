/*
 * Drives one render channel of an effect engine, loading a single effect at a time and replacing
 * any earlier one. Every public setter checks isReleased, builds an operation key and queues the
 * real work through postOperation onto the engine's GL handler; the private *Task methods then
 * read curEffectInfo there, call the engine and record the new value back into the EffectInfo and
 * RenderParamHolder. Draw results, frame data and engine messages come back through two listeners
 * and are posted to engine.handler for the AbsRenderEventHandler. When the engine context is
 * destroyed, user-set parameters are snapshotted and curEffectInfo is cleared. When the context is
 * created again, the effect is rebuilt from curEffectFile and the snapshot is replayed.
 */
package tv.athena.live.videoeffect.api.render

import android.graphics.Color
import android.util.Log
import com.cydaria.OrangeFilter
import java.util.ArrayList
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
import tv.athena.live.videoeffect.engine.OfpPlayerEffectEngine
import tv.athena.live.videoeffect.engine.base.IOfLifecycleListener
import tv.athena.live.videoeffect.engine.gl.OfUtil

/**
 * Desc: 一个绘制通道, 创建特效资源的时候会覆盖之前的资源
 */
class PlayerTextureRender(override val initRenderName: String, override val engine: OfpPlayerEffectEngine) : IPlayerTextureRender, IOfLifecycleListener {

    companion object {
        const val TAG = "PlayerTextureRender"
    }

    /**
     * Read by the logTag getter, which is recomputed on every access, so after updateRenderName
     * every later log line carries the new name.
     */
    var currentRenderName: String = initRenderName
    override var curEffectInfo: EffectInfo? = null
    override var curEffectFile: EffectFile? = null
        private set
    /**
     * Starts as RenderParams(0) and is replaced only by a copy made in applyRenderParams; its
     * renderIndex feeds the draw listener and its saveInstanceState flag gates both
     * trySaveInstanceState and restoreInstanceStateTask.
     */
    private var renderParams: RenderParams? = RenderParams(0)
    /**
     * Set to true only in release. After that, every public entry point returns early, and
     * createEffectTask checks it again so that an operation queued before the release does nothing
     * when it runs.
     */
    var isReleased = false

    /** 是否处于 holdOn 状态（为 true 时特效不挂载到 glDraw 上） */
    private var effectAttached = false

    /** 缓存特效参数状态（用于保存和恢复） */
    private var savedParams: List<ParamSnapshot>? = null

    override val logTag: String get() = "PlayerTextureRender@$hexId[$currentRenderName]"
    /**
     * Hex form of the same hashCode that getRenderId returns in decimal; for example, a hash of
     * 255 shows as "ff" in log tags but is stamped as renderId "255".
     */
    val hexId: String = Integer.toHexString(this.hashCode())

    var renderEventHandler: AbsRenderEventHandler? = null
    /**
     * Used only to make each setEffectCompatParameterV2 operation key distinct.
     */
    private val callbackCounter = AtomicLong()

    /**
     * Combines logTag with the arguments, so keys differ both per render instance and per argument
     * values.
     */
    fun buildOpKey(vararg args: Any): String = engine.glHandler.formatArgs(logTag, *args)

    /**
     * Handed to engine.attachEffect in createEffectTask and holdOnTask; it lets the engine
     * identify this channel and report results back.
     */
    private val mDrawEffectListener = object : IDrawEffectListener {
        override fun getRenderName(): String = logTag
        override fun getRenderIndex(): Int {
            // Returns -1 while renderParams is null; otherwise the index from the last applied
            // RenderParams, or the one given to the initial RenderParams(0).
            return renderParams?.renderIndex ?: -1
        }

        // The handler is captured when the result arrives, but curEffectInfo is read only when the
        // posted runnable runs, so it reflects the state at that later time.
        override fun onDrawResult(result: Int) {
            // 渲染结果切到主线程回调给 handler
            renderEventHandler?.let { handler ->
                engine.handler.post {
                    handler.onEffectResult(curEffectInfo, result)
                }
            }
        }

        override fun onDrawDirectionChanged(width: Int, height: Int) {
            // 方向变化：当前不回调
        }

        // Wraps each native frame in a new FrameDataWrapper and posts it; when no handler is set,
        // frames are dropped without allocating.
        override fun onOfpFrameData(frameData: OrangeFilter.OFP_FrameData) {
            // 帧数据回调：封装为 FrameDataWrapper 后派发到 renderEventHandler
            renderEventHandler?.let { handler ->
                engine.handler.post {
                    handler.onFrameData(FrameDataWrapper(frameData))
                }
            }
        }
    }

    /**
     * Registered per effect in createEffectTask and unregistered by passing null in
     * cleanReceiveMessageCallback; messages that arrive after release or while no effect is loaded
     * are logged and dropped, and null messages are skipped.
     */
    private val ofpMessageListener = OrangeFilter.OFPMessageListener { ctxId, handle, message ->
        if (isReleased || curEffectInfo == null) {
            LogWrapper.logWarn(logTag, "onReceiveOfMessage: ignore")
            return@OFPMessageListener
        }
        message?.let { onReceiveOfMessage(it) }
    }

    /**
     * Forwards every engine message as onEffectError with code 0 and the raw message text, posted
     * to engine.handler; the handler is read when the runnable runs, not when the message arrives.
     */
    override fun onReceiveOfMessage(message: String) {
        LogWrapper.logInfo(logTag, "onReceiveOfMessage: $message")
        // 切到主线程回调给 handler
        engine.handler.post {
            renderEventHandler?.onEffectError(0, message)
        }
    }

    /**
     * Called from createEffectTask after the effect is created. A mixed config with a non-null
     * score from the callback takes precedence and returns early; only otherwise are the
     * callback's individual preload parameters applied.
     */
    @Suppress("DEPRECATION")
    private fun preloadParams(effectInfo: EffectInfo, callback: OnEffectLoadCallback?) {
        // 直接通过回调预加载参数
        effectInfo.mixedConfigAlias?.let { mixConfig ->
            if (callback != null) {
                // A null score, or a null callback, makes the code fall through to the
                // per-parameter preload path below.
                val floatParam1 = callback.computePreloadScore(effectInfo, mixConfig)
                if (floatParam1 != null) {
                    // 优先使用结合参数配置预设参数
                    val floatParam = floatParam1.toFloat()
                    LogWrapper.logInfo(logTag, "presetParam: onPresetMixedParamValue-> $floatParam")
                    // This goes through the public setMixedParam, so the values are applied in a
                    // separately queued operation, not inside the current create operation.
                    setMixedParam(mixConfig, floatParam, null)
                    return

                }
            }
        }

        // 没有配置才用单独的
        callback?.getPreloadParams(effectInfo)?.forEach { preload ->
            LogWrapper.logInfo(logTag, "presetParam: onPresetParamValue-> $preload")
            // Unlike the mixed path, each preload is pushed to the engine immediately within the
            // running create operation, and is also recorded so that saveParamState can later see
            // it.
            engine.setFilterFloatParam(effectInfo, preload.filterIndexAlias, preload.paramNameAlias, preload.valueAlias)
            updateParamToEffectInfo(effectInfo, preload.filterIndexAlias, preload.paramNameAlias, preload.valueAlias)
        }
    }

    /**
     * 刷新特效资源的 renderId
     */
    private fun refreshRenderId(effectInfo: EffectInfo, renderId: String) {
        // Stamps the same renderId on the effect, on each filter, on each filter parameter and on
        // the mixed config; setMixedParam(mixedConfig, ...) later includes mixedConfig.renderId in
        // its operation key.
        LogWrapper.logInfo(logTag, "refreshRenderId: effect=${effectInfo.effectIdAlias} -> renderId=$renderId")
        effectInfo.renderId = renderId
        effectInfo.filterListAlias?.forEach {
            it.renderId = renderId
            it.filterParamsAlias?.forEach { param ->
                param.renderId = renderId
            }
        }
        effectInfo.mixedConfigAlias?.let {
            it.renderId = renderId
        }
    }

    /**
     * Runs on the GL handler; it does nothing when no effect is loaded.
     */
    private fun restartEffectTask() {
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "restartEffect: ignore, effectInfo is null")
            return
        }
        // 重启特效动画
        engine.restartEffectAnimation(effectInfo)
    }


    /**
     * Linear interpolation per mixed param: setValue = min + (max - min) * mixedValue. For
     * example, min 0, max 2 and mixedValue 0.5 give 1.0. The result is not clamped, so a
     * mixedValue outside 0..1 yields a value outside min..max, which updateParamToEffectInfo logs
     * as a warning but still stores.
     */
    private fun setMixedConfigParam(
        mixedConfig: EffectInfo.MixedConfig,
        callback: OnHandleCallback?,
        mixedValue: Float
    ) {
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "setMixedParam: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }
        var info = ""
        mixedConfig.mixedParams?.forEach { config ->
            // 计算实际 Value
            val setValue = config.minValue + (config.maxValue - config.minValue) * mixedValue
            engine.setFilterFloatParam(effectInfo, config.filterIndexAlias, config.paramNameAlias, setValue)
            updateParamToEffectInfo(effectInfo, config.filterIndexAlias, config.paramNameAlias, setValue)
            info += ", " + config.paramNameAlias + "=" + setValue
        }
        LogWrapper.logInfo(logTag, "setMixedParam: [$info]")
        callback?.onResult(true)
    }

    /**
     * Uses the current effect's own mixed config. The formula simplifies to min + (defValue - min)
     * / def * mixedValue. For example, min 0, defValue 0.8, def 0.5 and mixedValue 0.5 give 0.8.
     */
    private fun setMixedParamV2(mixedValue: Float, callback: OnHandleCallback?) {
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "setMixedParam: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }
        var info = ""
        effectInfo.mixedConfigAlias?.mixedParams?.forEach { config ->
            val setValue = (((config.defValue - config.minValue) / config.def + config.minValue) - config.minValue) * mixedValue + config.minValue
            // Only the upper bound is enforced; a result below minValue passes through unchanged.
            val finalSetValue = if (setValue > config.maxValue) config.maxValue else setValue
            engine.setFilterFloatParam(effectInfo, config.filterIndexAlias, config.paramNameAlias, finalSetValue)
            updateParamToEffectInfo(effectInfo, config.filterIndexAlias, config.paramNameAlias, finalSetValue)
            info += ", " + config.paramNameAlias + "=" + finalSetValue
        }
        LogWrapper.logInfo(logTag, "setMixedParam: [$info]")
        callback?.onResult(true)
    }

    /** 将兼容参数 Json 透传到特效 */
    private fun setEffectCompatParameterTask(jsonParameter: String) {
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "setEffectCompatParameter: ignore, effectInfo is null")
            return
        }
        engine.sendCompatParameter(effectInfo, jsonParameter)
    }

    /**
     * The work is identical to setEffectCompatParameterTask; the two paths differ only in the
     * operation key their public callers build.
     */
    private fun setEffectCompatParameterV2Task(jsonParameter: String) {
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "setEffectCompatParameterV2: ignore, effectInfo is null")
            return
        }
        engine.sendCompatParameter(effectInfo, jsonParameter)
    }

    /**
     * Runs on the GL handler. It tears down a different previous effect, reuses a matching one
     * that still exists in OfUtil, or else creates a new one. It then stamps the renderId, stores
     * the effect, registers listeners, preloads parameters, attaches unless held, and reports to
     * the callback. A failed creation reports null and leaves curEffectFile unchanged.
     */
    private fun createEffectTask(effectFile: EffectFile, callback: OnEffectLoadCallback?) {
        if (isReleased) {
            // 已释放不执行
            return
        }
        val lastEffectInfo = curEffectInfo
        // Effects are matched by comparing effectIdAlias with the file's md5; a different md5
        // triggers destroyEffect, which clears the callback and queues the native teardown.
        if (lastEffectInfo != null && lastEffectInfo.effectIdAlias != effectFile.md5) {
            // 特效变化时销毁已有的特效资源
            LogWrapper.logWarn(logTag, "createEffect: try destroy last effect: $lastEffectInfo")
            destroyEffect()
            curEffectInfo = null
        }

        // 防止重复创建
        var createResult = curEffectInfo
        // A same-md5 effect is reused only if OfUtil still returns it; otherwise createResult is
        // reset to null and a fresh effect is created.
        if (createResult != null && OfUtil.getEffect(createResult.effectIdAlias) != null) {
            LogWrapper.logWarn("VideoEffectRenderImpl", "createEffect: has load the same effect, but effect has bean release by other...")
        } else {
            createResult = null
        }
        if (createResult != null) {
            LogWrapper.logInfo(logTag, "createEffect: has load the same effect, ignore of create")
        } else {
            // 创建新的 effectInfo
            createResult = engine.createEffect(effectFile)
            if (createResult == null) {
                LogWrapper.logError(logTag, "createEffect: fail")
                @Suppress("DEPRECATION")
                callback?.onResult(null)
                return
            }
        }

        // 在此处刷新 renderId
        refreshRenderId(createResult, getRenderId())

        LogWrapper.logInfo(logTag, "createEffect: result=$createResult")
        // curEffectFile is kept after a context loss so that restoreInstanceStateTask can rebuild
        // the effect from it.
        curEffectFile = effectFile
        curEffectInfo = createResult
        // The lifecycle listener makes onOfContextDestroy and onOfContextCreate drive the save and
        // restore cycle; destroyEffect removes it again.
        engine.setReceiveMessageCallback(createResult, ofpMessageListener)
        engine.addLifecycleListener(this)  // 监听Ofp生命周期回调

        // 直接通过回调预加载参数
        preloadParams(createResult, callback)

        LogWrapper.logInfo(TAG, "createEffect success attachEffect $effectAttached")
        // 仅在未被暂停时才 attach 到 glDraw
        if (!effectAttached) {
            // effectAttached is true after holdOn(true), so an effect created while held stays
            // detached until holdOn(false).
            engine.attachEffect(createResult, mDrawEffectListener)
        }

        @Suppress("DEPRECATION")
        callback?.onResult(createResult)
    }

    /**
     * Receives the effectInfo captured by setFilterParam when the call was made, not the
     * curEffectInfo at run time.
     */
    private fun setFilterFloatParamTask(
        effectInfo: EffectInfo,
        filterIndex: Int,
        paramName: String,
        value: Float,
        callback: OnHandleCallback?
    ) {
        engine.setFilterFloatParam(effectInfo, filterIndex, paramName, value)
        // 保存为最新一次的设置值
        updateParamToEffectInfo(effectInfo, filterIndex, paramName, value)
        callback?.onResult(true)
    }

    /**
     * Queues the int setter. Type checking of value happens later in the task, so a mismatched
     * type is only reported through the callback once the task runs.
     */
    private fun setFilterIntParamV2(
        filterIndex: Int,
        paramName: String,
        paramType: Int,
        value: Any,
        callback: OnHandleCallback?
    ) {
        if (isReleased) {
            return
        }
        postOperation(buildOpKey("setFilterIntParamV2", filterIndex, paramName, value)) {
            setFilterIntParamV2Task(filterIndex, paramName, paramType, value, callback)
        }
    }

    private fun setFilterBoolParamV2(
        filterIndex: Int,
        paramName: String,
        paramType: Int,
        value: Any,
        callback: OnHandleCallback?
    ) {
        if (isReleased) {
            return
        }
        postOperation(buildOpKey("setFilterBoolParamV2", filterIndex, paramName, value)) {
            setFilterBoolParamV2Task(filterIndex, paramName, paramType, value, callback)
        }
    }

    private fun setFilterColorParamV2(
        filterIndex: Int,
        paramName: String,
        value: Any,
        callback: OnHandleCallback?
    ) {
        if (isReleased) {
            return
        }
        postOperation(buildOpKey("setFilterColorParamV2", filterIndex, paramName, value)) {
            setFilterColorParamV2Task(filterIndex, paramName, value, callback)
        }
    }

    private fun setFilterIntParamV2Task(
        filterIndex: Int,
        paramName: String,
        paramType: Int,
        value: Any,
        callback: OnHandleCallback?
    ) {
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "setFilterIntParamV2: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }
        // Only a boxed Int passes this check; a Long, Float or numeric String makes the callback
        // receive false.
        val finalValue = value as? Int
        if (finalValue != null) {
            engine.setFilterIntParam(effectInfo, filterIndex, paramName, finalValue)
            // 转换为 EffectInfo 相关参数记录
            updateParamV2ToEffectInfo(effectInfo, filterIndex, paramName, value)
            callback?.onResult(true)
        } else {
            callback?.onResult(false)
            LogWrapper.logWarn(logTag, "setFilterIntParamV2: error,not support int paramName=$paramName paramType=$paramType value=$value finalValue=$finalValue")
        }
    }

    private fun setFilterBoolParamV2Task(
        filterIndex: Int,
        paramName: String,
        paramType: Int,
        value: Any,
        callback: OnHandleCallback?
    ) {
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "setFilterBoolParamV2: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }
        // Only a Boolean is accepted; any other type fails through the callback.
        val finalValue = if (value is Boolean) value else null
        if (finalValue != null) {
            engine.setFilterBoolParam(effectInfo, filterIndex, paramName, finalValue)
            updateParamV2ToEffectInfo(effectInfo, filterIndex, paramName, value)
            callback?.onResult(true)
        } else {
            callback?.onResult(false)
            LogWrapper.logWarn(logTag, "setFilterBoolParamV2: error,not support boolparamName=$paramName paramType=$paramType value=$value finalValue=$finalValue")
        }
    }

    private fun setFilterColorParamV2Task(
        filterIndex: Int,
        paramName: String,
        value: Any,
        callback: OnHandleCallback?
    ) {
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "setFilterColorParamV2: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }
        val finalValue = if (value is String) value else null
        // The value must be a non-empty, parsable String starting with "#". Otherwise a warning is
        // logged and the callback gets false.
        if (!finalValue.isNullOrEmpty() && finalValue.startsWith("#") && isColorValid(finalValue)) {
            // The raw String value, not the float array, is what gets recorded in the V2 parameter
            // list.
            val colorArray = convertColor(finalValue)
            engine.setFilterColorParam(effectInfo, filterIndex, paramName, colorArray)
            updateParamV2ToEffectInfo(effectInfo, filterIndex, paramName, value)
            callback?.onResult(true)
        } else {
            LogWrapper.logWarn(logTag, "setFilterColorParamV2: ignore, color is error: $value valueStr:$finalValue")
            callback?.onResult(false)
        }
    }

    @Suppress("DEPRECATION")
    private fun setEventHandlerTask(handler: AbsRenderEventHandler?) {
        if (isReleased) {
            return
        }
        // Assigned on the GL handler; the draw and message listeners read renderEventHandler when
        // they fire, so a change applies to callbacks that come after it.
        renderEventHandler = handler
    }

    private fun setFilterBoolParamTask(
        filterIndex: Int,
        paramName: String,
        value: Boolean,
        callback: OnHandleCallback?
    ) {
        // Reads curEffectInfo at run time, so an effect destroyed between the call and the run
        // makes the callback receive false.
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "setFilterBoolParam: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }
        engine.setFilterBoolParam(effectInfo, filterIndex, paramName, value)
        // 保存为最新一次的设置值
        updateParamToEffectInfo(effectInfo, filterIndex, paramName, value)
        callback?.onResult(true)
    }

    private fun setFilterStringParamTask(
        filterIndex: Int,
        paramName: String,
        value: String,
        callback: OnHandleCallback?
    ) {
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "setFilterStringParam: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }
        engine.setFilterStringParam(effectInfo, filterIndex, paramName, value)
        // 保存为最新一次的设置值
        updateParamToEffectInfo(effectInfo, filterIndex, paramName, value)
        callback?.onResult(true)
    }

    /**
     * On success, the hex string is stored with ValueType.Color, while the engine receives the
     * RGBA floats from convertColor.
     */
    private fun setFilterColorParamTask(
        filterIndex: Int,
        paramName: String,
        value: String,
        callback: OnHandleCallback?
    ) {
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "setFilterColorParam: ignore, effectInfo is null")
            callback?.onResult(false)
            return
        }
        // An invalid color returns false to the callback, like the null-effect case above.
        if (value.isEmpty() || !value.startsWith("#") || !isColorValid(value)) {
            LogWrapper.logWarn(logTag, "setFilterColorParam: ignore, color is error: $value")
            callback?.onResult(false)
            return
        }
        val colorArray = convertColor(value)
        engine.setFilterColorParam(effectInfo, filterIndex, paramName, colorArray)
        // 保存为最新一次的设置值
        updateColorParamToEffectInfo(effectInfo, filterIndex, paramName, value)
        callback?.onResult(true)
    }

    /**
     * Rebuilds the effect only when all three hold: saving is enabled, no effect is currently
     * loaded and a previous effect file is known.
     */
    private fun restoreInstanceStateTask() {
        if (renderParams?.saveInstanceState != true) {
            LogWrapper.logInfo(logTag, "tryRestoreInstanceState: ignore, saveInstanceState=false")
            return
        }

        if (curEffectInfo != null) {
            LogWrapper.logInfo(logTag, "tryRestoreInstanceState: ignore, effectInfo is not null")
            return
        }
        val effectFile = this.curEffectFile
        if (effectFile == null) {
            LogWrapper.logInfo(logTag, "tryRestoreInstanceState: ignore, effectFile is null")
            return
        }
        // 开始重建特效
        LogWrapper.logInfo(logTag, "tryRestoreInstanceState: try to reCreate effect")
        // createEffect queues its own operation; the parameter restore is queued after it, and the
        // saved snapshot is read only when that operation runs.
        createEffect(effectFile, null)
        postOperation(buildOpKey("restoreParamState")) {
            restoreParamState(savedParams)
        }
        // 通知业务侧恢复完成
        renderEventHandler?.let { mHandle ->
            engine.handler.post {
                // Posted right away to engine.handler, independent of when the queued create and
                // restore operations complete.
                mHandle.onEffectStart(curEffectInfo)
            }
        }
    }

    /** OF 上下文恢复时尝试重建特效 */
    override fun onOfContextCreate(ctxId: Long) {
        // Paired with onOfContextDestroy, which clears curEffectInfo but keeps curEffectFile, so
        // this call finds the conditions for rebuilding met.
        restoreInstanceStateTask()
    }

    /**
     * hold=true detaches the effect from drawing and hold=false reattaches it; with no effect
     * loaded the flag is not updated.
     */
    private fun holdOnTask(hold: Boolean) {
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "holdOn: ignore, effectInfo is null")
            return
        }
        if (hold) {
            // 从 GL 渲染线程卸载
            engine.detachEffect(effectInfo)
        } else {
            // 挂载到 GL 渲染线程
            engine.attachEffect(effectInfo, mDrawEffectListener)
        }
        // The stored value is checked by createEffectTask to decide whether a newly created effect
        // is attached.
        effectAttached = hold
    }

    /**
     * The snapshot overwrites savedParams each time; with saving disabled, savedParams keeps its
     * previous value.
     */
    private fun trySaveInstanceState() {
        if (renderParams?.saveInstanceState != true) {
            LogWrapper.logInfo("VideoEffectRenderImpl", "trySaveInstanceState: ignore, saveInstanceState=false")
            return
        }
        savedParams = saveParamState()
    }

    /**
     * OF 上下文销毁时保存参数并清理
     */
    override fun onOfContextDestroy(ctxId: Long) {
        // Saving must come before curEffectInfo is nulled, because saveParamState looks up
        // RenderParamHolder by the current effect's id.
        trySaveInstanceState()
        // 清理回调
        curEffectInfo?.let {
            cleanReceiveMessageCallback(it)
        }
        // The engine listener stays registered and curEffectFile is kept, so the later context
        // creation can rebuild the effect.
        curEffectInfo = null
    }

    /**
     * 保存渲染参数副本
     */
    private fun applyRenderParams(params: RenderParams) {
        // Stores a copy so later changes to the caller's RenderParams object do not affect this
        // channel.
        renderParams = params.copy()
    }

    /**
     * 清除 OfMessage 回调
     */
    private fun cleanReceiveMessageCallback(effectInfo: EffectInfo) {
        LogWrapper.logInfo(logTag, "cleanReceiveMessageCallback")
        engine.setReceiveMessageCallback(effectInfo, null)
    }

    /**
     * Detaches from drawing before asking the engine to destroy the effect, so the effect is no
     * longer drawn once it is torn down.
     */
    private fun destroyEffectTask(effectInfo: EffectInfo) {
        // 从 GL 渲染线程卸载
        engine.detachEffect(effectInfo)
        // 统一由引擎销毁
        engine.destroyEffect(effectInfo)
        LogWrapper.logInfo(logTag, "destroyEffect")
    }


    /**
     * 更新参数信息到特效信息中
     */
    private fun updateParamToEffectInfo(
        effectInfo: EffectInfo,
        filterIndex: Int,
        paramName: String,
        setValue: Float
    ) {
        // Finds the first filter with the given index and, within it, the first parameter with the
        // given name; if either is missing, nothing is recorded.
        effectInfo.filterListAlias?.find { filterInfo ->
            filterInfo.filterIndexAlias == filterIndex
        }?.filterParamsAlias?.find { paramInfo ->
            paramInfo.paramNameAlias == paramName
        }?.let { paramInfo ->
            if (setValue > paramInfo.maxValueAlias || setValue < paramInfo.minValueAlias) {
                // An out-of-range value is still stored and registered; the check only logs.
                LogWrapper.logWarn(TAG, "updateParam2EffectInfo: error, setValue out of [min, max], $paramInfo")
            }
            paramInfo.value = setValue
            LogWrapper.logInfo(TAG, "updateParam2EffectInfo: filterIndex=$filterIndex, paramName=$paramName, value=$setValue")
            // These RenderParamHolder entries, keyed by effect id, are what saveParamState later
            // reads to build the snapshot.
            RenderParamHolder.addParamInfo(effectInfo.effectIdAlias, paramInfo)
        }
    }

    private fun updateParamV2ToEffectInfo(
        effectInfo: EffectInfo,
        filterIndex: Int,
        paramName: String,
        setValue: Any
    ) {
        // Searches filterListV2, not filterListAlias, and registers the match under
        // addParamInfoV2, which feeds the second loop of saveParamState.
        effectInfo.filterListV2?.find { filterInfo ->
            filterInfo.filterIndexAlias == filterIndex
        }?.filterParamsAlias?.find { paramInfo ->
            paramInfo.paramNameAlias == paramName
        }?.let { paramInfo ->
            paramInfo.value = setValue
            LogWrapper.logInfo("VideoEffectRenderImpl", "updateParamV2ToEffectInfo: filterIndex=$filterIndex, paramName=$paramName, value=$setValue")
            RenderParamHolder.addParamInfoV2(effectInfo.effectIdAlias, paramInfo)
        }
    }

    /**
     * 更新文字参数信息到特效信息中
     */
    private fun updateParamToEffectInfo(
        effectInfo: EffectInfo,
        filterIndex: Int,
        paramName: String,
        setValue: String
    ) {
        // Only sets paramValue on the found ParamInfo; unlike the float variant, it makes no
        // RenderParamHolder call.
        effectInfo.filterListAlias?.find { filterInfo ->
            filterInfo.filterIndexAlias == filterIndex
        }?.filterParamsAlias?.find { paramInfo ->
            paramInfo.paramNameAlias == paramName
        }?.let { paramInfo ->
            paramInfo.paramValue = EffectInfo.ParamValue(EffectInfo.ValueType.String, setValue)
        }
    }

    private fun updateParamToEffectInfo(
        effectInfo: EffectInfo,
        filterIndex: Int,
        paramName: String,
        setValue: Boolean
    ) {
        effectInfo.filterListAlias?.find { filterInfo ->
            filterInfo.filterIndexAlias == filterIndex
        }?.filterParamsAlias?.find { paramInfo ->
            paramInfo.paramNameAlias == paramName
        }?.let { paramInfo ->
            paramInfo.paramValue = EffectInfo.ParamValue(EffectInfo.ValueType.Bool, setValue)
        }
    }

    /**
     * 更新颜色参数信息到特效信息中
     */
    private fun updateColorParamToEffectInfo(
        effectInfo: EffectInfo,
        filterIndex: Int,
        paramName: String,
        setValue: String
    ) {
        effectInfo.filterListAlias?.find { filterInfo ->
            filterInfo.filterIndexAlias == filterIndex
        }?.filterParamsAlias?.find { paramInfo ->
            paramInfo.paramNameAlias == paramName
        }?.let { paramInfo ->
            paramInfo.paramValue = EffectInfo.ParamValue(EffectInfo.ValueType.Color, setValue)
        }
    }

    /**
     * Every queued operation goes through the engine's single glHandler, keyed by the string from
     * buildOpKey.
     */
    fun postOperation(opKey: String, op: Runnable) {
        engine.glHandler.postOperation(opKey, op)
    }

    override fun restartEffect() {
        if (isReleased) {
            return
        }
        postOperation(buildOpKey("restartEffect")) {
            restartEffectTask()
        }
    }

    override fun setEffectCompatParameter(jsonParameter: String) {
        if (isReleased) {
            return
        }
        postOperation(buildOpKey("setEffectCompatParameter")) {
            setEffectCompatParameterTask(jsonParameter)
        }
    }

    override fun setEffectCompatParameterV2(jsonParameter: String) {
        if (isReleased) {
            return
        }
        // For example, the first two calls get keys ending in _0 and _1, whereas
        // setEffectCompatParameter uses the same key on every call.
        postOperation(buildOpKey("setEffectCompatParameter_${callbackCounter.getAndIncrement()}")) {
            setEffectCompatParameterV2Task(jsonParameter)
        }
    }

    /**
     * Reads curEffectInfo directly on the calling thread without queuing, so it returns whatever
     * value was last recorded, or null when released, unloaded or not found.
     */
    override fun getFilterParam(filterIndex: Int, paramName: String): EffectInfo.ParamInfo? {
        if (isReleased) {
            return null
        }
        curEffectInfo?.filterListAlias?.forEach { filterInfo ->
            if (filterInfo.filterIndexAlias == filterIndex) {
                filterInfo.filterParamsAlias?.forEach { paramInfo ->
                    if (paramInfo.paramNameAlias == paramName) {
                        return paramInfo
                    }
                }
            }
        }
        return null
    }

    @Suppress("DEPRECATION")
    override fun createEffect(file: EffectFile, callback: OnEffectLoadCallback?) {
        if (isReleased) {
            return
        }
        // The key includes the file's md5, so different effects produce different keys.
        postOperation(buildOpKey("createEffect", file.md5)) {
            createEffectTask(file, callback)
        }
    }

    override fun setMixedParam(mixedValue: Float, callback: OnHandleCallback?) {
        if (isReleased) {
            return
        }
        postOperation(buildOpKey("setMixedParam", mixedValue)) {
            setMixedParamV2(mixedValue, callback)
        }
    }

    override fun setMixedParam(mixedConfig: EffectInfo.MixedConfig, mixedValue: Float, callback: OnHandleCallback?) {
        if (isReleased) {
            return
        }
        // The key includes mixedConfig.renderId, which refreshRenderId set when the effect was
        // created.
        postOperation(buildOpKey("setMixedParam", mixedConfig.renderId, mixedValue)) {
            setMixedConfigParam(mixedConfig, callback, mixedValue)
        }
    }

    override fun setEventHandler(handler: AbsRenderEventHandler?) {
        if (isReleased) {
            return
        }
        postOperation(buildOpKey("setEventHandler")) {
            setEventHandlerTask(handler)
        }
    }

    /**
     * Runs partly on the caller's thread: it unregisters the lifecycle listener, clears the
     * message callback and RenderParamHolder, and nulls curEffectInfo at once. Only the detach and
     * native destroy are queued, with the effectInfo captured here.
     */
    override fun destroyEffect() {
        if (isReleased) {
            return
        }
        // The listener is removed even when no effect is loaded, so a context recreation after
        // this call no longer restores anything.
        engine.removeLifecycleListener(this)
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "destroyEffect: ignore, effectInfo is null")
            return
        }
        // 清除消息回调
        cleanReceiveMessageCallback(effectInfo)
        // 清除渲染参数记录
        RenderParamHolder.remove(effectInfo.effectIdAlias)
        // Cleared before the teardown is queued, so isEffectCreated turns false at once and any
        // task that runs later sees no effect.
        curEffectInfo = null
        postOperation(buildOpKey("destroy", effectInfo.effectIdAlias)) {
            destroyEffectTask(effectInfo)
        }
    }

    /**
     * Unlike the other setters, this one checks for a null effect synchronously and captures
     * effectInfo now; the task then uses that captured effect even if another effect replaced it
     * in the meantime.
     */
    override fun setFilterParam(filterIndex: Int, paramName: String, value: Float, callback: OnHandleCallback?) {
        if (isReleased) {
            return
        }
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "setFilterParam: ignore, effectInfo is null")
            @Suppress("DEPRECATION")
            callback?.onResult(false)
            return
        }
        postOperation(buildOpKey("setFilterParam", filterIndex, paramName, value)) {
            setFilterFloatParamTask(effectInfo, filterIndex, paramName, value, callback)
        }
    }

    override fun setFilterParamsV2(
        filterIndex: Int,
        paramName: String,
        paramType: Int,
        value: Any,
        callback: OnHandleCallback?
    ) {
        if (isReleased) {
            return
        }
        when {
            // paramType 1 maps to int, 2 to boolean and 4 to color; every other value, such as 3,
            // is rejected synchronously through the callback.
            paramType == 1  -> {
                setFilterIntParamV2(filterIndex, paramName, paramType, value, callback)
            }

            paramType == 2  -> {
                setFilterBoolParamV2(filterIndex, paramName, paramType, value, callback)
            }

            paramType == 4  -> {
                setFilterColorParamV2(filterIndex, paramName, value, callback)
            }

            else -> {
                LogWrapper.logWarn(logTag, "setFilterParamsV2: ignore,not support paramType=${paramType}")
                @Suppress("DEPRECATION")
                callback?.onResult(false)
            }
        }
    }

    override fun updateRenderName(renderName: String) {
        LogWrapper.logInfo(logTag, "updateRenderName: $renderName")
        currentRenderName = renderName
    }

    override fun setFilterBoolParam(filterIndex: Int, paramName: String, value: Boolean, callback: OnHandleCallback?) {
        if (isReleased) {
            return
        }
        postOperation(buildOpKey("setFilterBoolParam", filterIndex, paramName, value)) {
            setFilterBoolParamTask(filterIndex, paramName, value, callback)
        }
    }

    override fun setFilterStringParam(filterIndex: Int, paramName: String, value: String, callback: OnHandleCallback?) {
        if (isReleased) {
            return
        }
        postOperation(buildOpKey("setFilterStringParam", filterIndex, paramName, value)) {
            setFilterStringParamTask(filterIndex, paramName, value, callback)
        }
    }

    override fun setFilterColorParam(filterIndex: Int, paramName: String, value: String, callback: OnHandleCallback?) {
        if (isReleased) {
            return
        }
        postOperation(buildOpKey("setFilterColorParam", filterIndex, paramName, value)) {
            setFilterColorParamTask(filterIndex, paramName, value, callback)
        }
    }

    override fun holdOn(hold: Boolean) {
        if (isReleased) {
            return
        }
        postOperation(buildOpKey("holdOn", hold)) {
            holdOnTask(hold)
        }
    }

    /**
     * Reflects curEffectInfo, which destroyEffect and onOfContextDestroy clear at once and
     * createEffectTask sets only when its queued operation runs.
     */
    override val isEffectCreated: Boolean
        get() = curEffectInfo != null

    override fun setRenderParams(params: RenderParams) {
        if (isReleased) {
            return
        }
        postOperation(buildOpKey("setRenderParams", params)) {
            applyRenderParams(params)
        }
    }

    /**
     * 释放资源, 主动销毁特效
     */
    override fun release() {
        // destroyEffect must run before isReleased is set, because it returns immediately once the
        // flag is true.
        LogWrapper.logInfo(logTag, "release")

        destroyEffect()
        curEffectFile = null
        isReleased = true
    }

    /**
     * 获取 render 实例id，目前格式 hashCode()值
     */
    override fun getRenderId(): String = this.hashCode().toString()

    /**
     * Always returns an empty array.
     */
    override fun getTextureSize(): IntArray {
        return IntArray(0)
    }

    /**
     * 保存渲染参数状态（用于 SaveInstanceState 功能）
     */
    override fun saveParamState(): ArrayList<ParamSnapshot>? {
        // Builds the snapshot from RenderParamHolder for the current effect; with no effect
        // loaded, the lookup receives a null id.
        val result = ArrayList<ParamSnapshot>()
        var paramStr = "["
        // V1 entries with a negative filter index are skipped, and so are entries whose value
        // still equals delValueAlias; for example, a value of 0.5 over a delValue of 0.5 is
        // omitted.
        RenderParamHolder.getParamInfoList(curEffectInfo?.effectIdAlias)?.forEach { paramInfo ->
            // delValue!=value 表示用户设置参数
            if (paramInfo.filterIndexAlias >= 0 && paramInfo.delValueAlias != paramInfo.valueAlias) {
                paramStr += paramInfo
                paramStr += ", "
                result.add(
                    ParamSnapshot(
                        filterIndex = paramInfo.filterIndexAlias,
                        paramName = paramInfo.paramNameAlias,
                        paramValue = paramInfo.valueAlias,
                        paramStringValue = paramInfo.paramValueAlias?.value as? String,
                        paramColorValue = paramInfo.paramValueAlias?.value as? String,
                        paramBooleanValue = paramInfo.paramValueAlias?.value as? Boolean
                    )
                )
            }
        }
        // V2 entries are kept whenever the filter index is non-negative; a String value fills both
        // the string and the color fields of the snapshot.
        RenderParamHolder.getParamInfoV2List(curEffectInfo?.effectIdAlias)?.forEach { paramInfoV2 ->
            if (paramInfoV2.filterIndexAlias >= 0) {
                paramStr += paramInfoV2
                paramStr += ", "
                result.add(
                    ParamSnapshot(
                        filterIndex = paramInfoV2.filterIndexAlias,
                        paramName = paramInfoV2.paramNameAlias,
                        paramValue = null,
                        paramStringValue = paramInfoV2.value as? String,
                        paramColorValue = paramInfoV2.value as? String,
                        paramBooleanValue = paramInfoV2.value as? Boolean,
                        paramIntValue = paramInfoV2.value as? Int
                    )
                )
            }
        }
        paramStr += "]"
        LogWrapper.logInfo(logTag, "onSaveParamState: paramSize=${result.size}, $paramStr")
        return result
    }

    /**
     * 恢复渲染参数状态（用于 SaveInstanceState 功能）
     */
    override fun restoreParamState(params: List<ParamSnapshot>?) {
        // Replays each snapshot field that is non-null through its matching engine setter. A
        // snapshot with both its string and color fields set therefore drives both setters for the
        // same parameter. Values are sent to the engine only and are not written back into
        // EffectInfo.
        val effectInfo = curEffectInfo
        if (effectInfo == null) {
            LogWrapper.logWarn(logTag, "onRestoreParamState: ignore, effectInfo is null")
            return
        }
        var paramStr = "["
        params?.forEach { paramSnapshot ->
            paramStr += paramSnapshot
            paramStr += ", "
            (paramSnapshot.paramValue as? Number)?.toFloat()?.let {
                engine.setFilterFloatParam(effectInfo, paramSnapshot.filterIndex, paramSnapshot.paramName, it)
            }

            paramSnapshot.paramStringValue?.let {
                engine.setFilterStringParam(effectInfo, paramSnapshot.filterIndex, paramSnapshot.paramName, it)
            }

            paramSnapshot.paramColorValue?.let {
                // The color string goes through convertColor without an isColorValid check; if it
                // cannot be parsed, an all-zero float array is sent.
                val convert = convertColor(it)
                engine.setFilterColorParam(effectInfo, paramSnapshot.filterIndex, paramSnapshot.paramName, convert)
            }

            paramSnapshot.paramBooleanValue?.let {
                engine.setFilterBoolParam(effectInfo, paramSnapshot.filterIndex, paramSnapshot.paramName, it)
            }

            paramSnapshot.paramIntValue?.let {
                engine.setFilterIntParam(effectInfo, paramSnapshot.filterIndex, paramSnapshot.paramName, it)
            }
        }
        paramStr += "]"
        LogWrapper.logInfo(logTag, "onRestoreParamState: paramSize=${params?.size}, $paramStr")
    }

    /**
     * Normalizes each channel to 0..1 in RGBA order; for example, "#FF8000" gives red 1.0, green
     * 128/255 ≈ 0.502, blue 0.0 and alpha 1.0. If parsing throws, the exception is logged and the
     * array is returned still zero-filled.
     */
    private fun convertColor(colorStr: String): FloatArray {
        val colorArray = FloatArray(4)
        try {
            val color = Color.parseColor(colorStr)
            colorArray[0] = Color.red(color) / 255f
            colorArray[1] = Color.green(color) / 255f
            colorArray[2] = Color.blue(color) / 255f
            colorArray[3] = Color.alpha(color) / 255f

        } catch (e: Exception) {
            LogWrapper.logInfo(logTag, "colorConvert: error($colorStr): ${Log.getStackTraceString(e)}")
        }
        return colorArray
    }

    /**
     * Valid exactly when Color.parseColor accepts the string; callers also require a leading "#".
     */
    private fun isColorValid(colorStr: String): Boolean = try {
        Color.parseColor(colorStr)
        true
    } catch (e: Exception) {
        false
    }
}
