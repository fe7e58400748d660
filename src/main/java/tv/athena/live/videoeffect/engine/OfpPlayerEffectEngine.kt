/*
 * Runs OrangeFilter rendering on video player textures: the player calls onInit and then
 * onFrameDraw on its GL thread, and each frame is either drawn through the attached effects or
 * copied unchanged from the input texture to the output texture. The OFP context is created lazily
 * on the calling thread and rebuilt if frames arrive on a different thread, and lifecycle
 * listeners are told of each destroy and create. attachEffect and detachEffect, guarded by lock,
 * keep attachEffectList sorted by renderIndex and mirror it into renderFrameData.effectArray,
 * which the render pass reads. onDestroy tears all of this down, so a later frame or init builds a
 * fresh context.
 */
package tv.athena.live.videoeffect.engine

import android.os.Handler
import android.os.Looper
import com.cydaria.OrangeFilter
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IPlayerTextureListener
import tv.athena.live.videoeffect.api.PlayerEffectInitParam
import tv.athena.live.videoeffect.api.bean.OfpPlayerTextureFrame
import tv.athena.live.videoeffect.api.callback.IDrawEffectListener
import tv.athena.live.videoeffect.api.callback.renderIndex
import tv.athena.live.videoeffect.api.callback.renderName
import tv.athena.live.videoeffect.api.util.KT
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.AttachEffectWrapper
import tv.athena.live.videoeffect.engine.base.IOfLifecycleListener
import tv.athena.live.videoeffect.engine.gl.GlHandler
import tv.athena.live.videoeffect.engine.gl.OfUtil

class OfpPlayerEffectEngine(private val param: PlayerEffectInitParam) : IPlayerTextureListener{

    companion object {
        const val TAG = "OfpPlayerEffectEngine"
        /**
         * Orders wrappers by renderIndex, ascending, so a wrapper with index 1 comes before one
         * with index 3. Equal indexes return 0, and Collections.sort is stable, so those wrappers
         * keep their attach order.
         */
        private fun compareWrappers(wrapper1: AttachEffectWrapper, wrapper2: AttachEffectWrapper): Int {
            if (wrapper1.renderIndex > wrapper2.renderIndex) {
                return 1
            } else if (wrapper1.renderIndex < wrapper2.renderIndex) {
                return -1
            }
            return 0
        }

        /**
         * Logs each step reported by the native context. stepCallback uses it, and
         * createContextIfNeeded installs that callback on every new context.
         */
        private fun OrangeFilter.OFP_Context.logOfpStep(p1: Int, p2: Long) {
            LogWrapper.logInfo("OfpPlayerEffectEngine", "onOFPStep: p1=$p1, p2=$p2, ctx=$this")
        }
    }

    //ofp 渲染用的参数
    private val renderFrameData: OrangeFilter.OFP_RenderFrameData by lazy {
        // Created once on first use and reused for every frame. effectArray holds the sorted
        // effects built by flushRenderData, and onRenderFrame overwrites the input and output
        // textures on each frame.
        OrangeFilter.OFP_RenderFrameData()
    }
    //ofp 渲染线程
    val glHandler = GlHandler()
    //ofp context
    private var ofpContext: OrangeFilter.OFP_Context? = null
    //创建 ofpContext 时所在的线程 id
    private var glThreadId: Long? = null
    //初始化完成，可以进行effect操作的
    private var initialized = false
    //ofp context 生命周期监听
    private val lifecycleListeners by lazy {
        // Copy-on-write, so dispatch iterates over a snapshot. Add, remove and both dispatches
        // also synchronize on the list itself.
        CopyOnWriteArrayList<IOfLifecycleListener>()
    }

    private val eventHandler: Handler by lazy {
        // Uses param.eventLooper when one is given, else the main thread's Looper. It is exposed
        // through handler.
        Handler(param.eventLooper ?: Looper.getMainLooper())
    }

    /**
     * Makes attach, detach and flushRenderData exclusive with dispatchRenderResult, which reads
     * attachEffectList against the native results.
     */
    private val lock = Object()
    //销毁context
    private fun destroyContextIfNeeded() {
        // The thread id is cleared first, so the next createContextIfNeeded treats any thread as
        // new. The statistic callback is unset before release, and ofpContext is nulled so later
        // null checks skip native calls.
        glThreadId = null
        val ctx = ofpContext
        if (ctx != null) {
            LogWrapper.logInfo("OfpVideoEffectEngine", "destroyOfContextIfNeed: destroy")
            OrangeFilter.setStatisticCallback(ctx.nativePtr, null)
            OrangeFilter.release(ctx)
            ofpContext = null
        }
    }

    val handler: Handler
        get() = eventHandler

    /**
     * Kept in a field so the same callback object is passed to every context this engine creates.
     */
    private val stepCallback: OrangeFilter.OFP_StepCallback = OrangeFilter.OFP_StepCallback { ctx, p1, p2 ->
        ctx.logOfpStep(p1, p2)
    }

    private fun createContextIfNeeded() {
        // Returns at once if a context exists and this thread created it. Otherwise listeners are
        // told of the destroy while ofpContext still holds the old pointer, and only then is that
        // context released.
        if (ofpContext != null) {
            val newId = Thread.currentThread().id
            if (newId == glThreadId) {
                return
            }
            //当前执行线程与创建 context 时的线程不一致，重新创建 context
            LogWrapper.logWarn(TAG, "createOfContextIfNeed: diff glThread id, newId=${Thread.currentThread().id}, oldId=${glThreadId}, ctx=${ofpContext?.nativePtr}")
            dispatchDestroy()
            destroyContextIfNeeded()
        }
        LogWrapper.logInfo(TAG, "createOfContextIfNeed: create start")
        // Emptied so that no effect handle from a released context is handed to the new one. The
        // next flushRenderData refills it from attachEffectList.
        renderFrameData.effectArray.clear()
        val start = System.currentTimeMillis()
        val builderParam = OrangeFilter.OFPBuilderParam()
        ofpContext = OrangeFilter.createContext2("", builderParam)
        // Applied right after createContext2, because setConfigBool does nothing while ofpContext
        // is null.
        setConfigBool(15, true)
        glThreadId = Thread.currentThread().id
        LogWrapper.logInfo(TAG, "createOfContextIfNeed: create finish, context=${ofpContext?.nativePtr}, " +
                "cost=${System.currentTimeMillis() - start}ms, frameSync=${builderParam.mFrameSync}. threadId = $glThreadId")
        ofpContext?.setStepCallback(stepCallback)
        // The GL handler is started only when the creating thread has a Looper.
        Looper.myLooper()?.also {
            glHandler.start(Handler(it))
        }
        // Listeners receive the new nativePtr last, after the step callback and the GL handler are
        // set up.
        dispatchCreate()
    }

    /**
     * Results are matched by index to attachEffectList, so they go out only when resultArray,
     * effectArray and attachEffectList are all the same size. For example, 2 results for 3
     * attached effects skips every callback for that frame. The match relies on flushRenderData
     * filling effectArray in list order.
     */
    private fun dispatchRenderResult(renderData: OrangeFilter.OFP_RenderFrameData) {
        synchronized(lock) {
            if (renderData.resultArray.size != renderData.effectArray.size || renderData.resultArray.size != attachEffectList.size) {
                return
            }
            attachEffectList.forEachIndexed { index, effectWrapper ->
                effectWrapper.listener?.also {
                    it.onDrawResult(renderData.resultArray[index].toInt())
                }
            }
        }
    }

    private fun dispatchCreate() {
        LogWrapper.logInfo("OfpVideoEffectEngine", "dispatchOfCreate: listenerCount=${lifecycleListeners.size}, $lifecycleListeners")
        // Held on the list so a listener can't be added or removed mid-dispatch. If there is no
        // context, listeners get pointer 0.
        synchronized(lifecycleListeners) {
            lifecycleListeners.forEach {
                it.onOfContextCreate(ofpContext?.nativePtr ?: 0)
            }
        }
    }

    private fun dispatchDestroy() {
        LogWrapper.logInfo("OfpVideoEffectEngine", "dispatchOfDestroy: listenerCount=${lifecycleListeners.size}")
        synchronized(lifecycleListeners) {
            lifecycleListeners.forEach {
                it.onOfContextDestroy(ofpContext?.nativePtr ?: 0)
            }
        }
    }

    //每次attach/detach effect 后都需要执行一次，这里生成最终的effects 渲染顺序的effectList
    private fun flushRenderData(){
        //每次attach/detach effect 后，按照effect 层级（渲染顺序），升序渲染
        val mutableList = ArrayList(attachEffectList)
        // Sorts a copy and then replaces the list's contents. Both callers hold lock, so
        // dispatchRenderResult never sees the list between clear and addAll.
        Collections.sort(mutableList, Comparator<AttachEffectWrapper> { wrapper1: AttachEffectWrapper, wrapper2: AttachEffectWrapper ->
            compareWrappers(
                wrapper1,
                wrapper2
            )
        })
        attachEffectList.clear()
        attachEffectList.addAll(mutableList)
        //重置renderFrameData->effectArray
        renderFrameData.effectArray.clear()
        val sb = StringBuilder()
        attachEffectList.forEach{
            sb.append("${it.listener?.renderName} -> ${it.listener?.renderIndex}, ")
            // Example: attaching A with renderIndex 2 and then B with renderIndex 0 gives list [B,
            // A] and effectArray [B.effect, A.effect], so B renders first.
            renderFrameData.effectArray.add(it.effect)
        }
        LogWrapper.logInfo(TAG, "flushRenderData: $sb")
    }

    /**
     * Compares OFP_Effect instances, so attaching the same effect again is rejected even if it
     * comes with a different listener.
     */
    private fun containsEffect(effect: OrangeFilter.OFP_Effect) = attachEffectList.any {
        effect == it.effect
    }

    /**
     * Makes sure a context exists on this thread before touching it. A null frame still creates
     * the context but draws nothing.
     */
    private fun onRenderFrame(renderFrame: OfpPlayerTextureFrame?) {
        createContextIfNeeded()
        renderFrame?.also { frame ->
            renderFrameData.inputTexture.apply {
                this.width = frame.mInputWidth
                this.height = frame.mInputHeight
                this.format = frame.mInputFormat
                this.target = frame.mInputTarget
                this.textureId = frame.mInputTextureId
            }
            renderFrameData.outputTexture.apply {
                this.width = frame.mOutputWidth
                this.height = frame.mOutputHeight
                this.format = frame.mOutputFormat
                this.target = frame.mOutputTarget
                this.textureId = frame.mOutputTextureId
            }
            // With no effects attached, the input is copied to the output so the player still gets
            // a frame. Otherwise renderFrame2 draws the effects in effectArray order, and the
            // per-effect results are then dispatched.
            if (renderFrameData.effectArray.size > 0) {
                OrangeFilter.renderFrame2(ofpContext, renderFrameData).also {
                    dispatchRenderResult(renderFrameData)
                }
            } else {
                OrangeFilter.copyTexture(ofpContext, renderFrameData.inputTexture, renderFrameData.outputTexture)
            }
        }
    }

    fun restartEffectAnimation(ofEffect: EffectInfo) {
        KT.safeLet(ofpContext, OfUtil.getEffect(ofEffect.effectIdAlias)) { ctx, effect ->
            LogWrapper.logInfo(TAG, "restartEffectAnimation: ${ofEffect.effectIdAlias}")
            OrangeFilter.restartEffectAnimation(ctx, effect)
        }?:let {
            LogWrapper.logWarn(TAG, "restartEffectAnimation: ignore, mOfpContext=$ofpContext")
        }
    }

    fun sendCompatParameter(ofEffect: EffectInfo, json: String) {
        // Sends the json string as a message to the effect found under effectIdAlias, within the
        // current context.
        KT.safeLet(ofpContext, OfUtil.getEffect(ofEffect.effectIdAlias)) { ctx, effect ->
            LogWrapper.logInfo(TAG, "sendCompatParameter: json=${json}, tag=${ofEffect.effectIdAlias}")
            OrangeFilter.sendMessage(ctx, effect, json)
        }?:let {
            LogWrapper.logWarn(TAG, "sendCompatParameter: ignore, mOfpContext=$ofpContext")
        }
    }

    /**
     * Does nothing while no context exists, so a config set before onInit or after onDestroy is
     * not kept.
     */
    fun setConfigBool(config: Int, value: Boolean) {
        ofpContext?.also {
            OrangeFilter.setConfigBool(it, config, value)
        }
    }

    /**
     * The filter setters need only the effect, not the context. Each returns OfUtil's result, or
     * false when no effect is found under effectIdAlias.
     */
    fun setFilterBoolParam(ofEffect: EffectInfo, filterIndex: Int, paramName: String, value: Boolean): Boolean {
        val effect = OfUtil.getEffect(ofEffect.effectIdAlias)
        return if (null != effect) {
            LogWrapper.logInfo("OfpVideoEffectEngine",
                "setFilterBoolParam: filterIndex=$filterIndex, paramName=$paramName, val=$value, tag=${ofEffect.effectIdAlias}"
            )
            OfUtil.setFilterParamBool(effect, filterIndex, paramName, value)
        } else {
           LogWrapper.logWarn("OfpVideoEffectEngine", "setFilterBoolParam: ignore, tag=${ofEffect.effectIdAlias}")
            false
        }
    }

    /**
     * The same array is set as both val and defVal of the color parameter before it is passed to
     * OfUtil.
     */
    fun setFilterColorParam(ofEffect: EffectInfo, filterIndex: Int, paramName: String, value: FloatArray): Boolean {
        val effect = OfUtil.getEffect(ofEffect.effectIdAlias)
        if(null != effect) {
            val paramColor = OrangeFilter.OFP_ParamColor()
            paramColor.`val` = value
            paramColor.defVal = value
            paramColor.name = paramName
            val sb: StringBuilder = StringBuilder()
            for (v in value) sb.append("$v \u3001")
            LogWrapper.logWarn(TAG, "setFilterColorParam paramName = $paramName ; $sb")
            return OfUtil.setFilterParamColor(effect, filterIndex, paramName, paramColor)
        } else {
            LogWrapper.logWarn(TAG, "setFilterColorParam: ignore, tag=${ofEffect.effectIdAlias}")
            return false
        }
    }

    fun setFilterIntParam(ofEffect: EffectInfo, filterIndex: Int, paramName: String, value: Int): Boolean {
        val effect = OfUtil.getEffect(ofEffect.effectIdAlias)
        if (null != effect) {
            LogWrapper.logInfo(TAG, "setFilterIntParam: filterIndex=$filterIndex, paramName=$paramName, val=$value, tag=${ofEffect.effectIdAlias}")
            return OfUtil.setFilterParamInt(effect, filterIndex, paramName, value)
        } else {
            LogWrapper.logWarn(TAG, "setFilterIntParam: ignore, tag=${ofEffect.effectIdAlias}")
            return false
        }
    }

    fun setFilterFloatParam(ofEffect: EffectInfo, filterIndex: Int, paramName: String, value: Float): Boolean {
        val effect = OfUtil.getEffect(ofEffect.effectIdAlias)
        return effect?.let {
            OfUtil.setFilterParamFloat(effect, filterIndex, paramName, value)
        } ?: run {
            LogWrapper.logWarn(TAG, "setFilterParam: ignore, tag=${ofEffect.effectIdAlias}")
            false
        }
    }

    fun setFilterStringParam(ofEffect: EffectInfo, filterIndex: Int, paramName: String, value: String): Boolean {
        val effect = OfUtil.getEffect(ofEffect.effectIdAlias)
        return effect?.let {
            OfUtil.setFilterParamString(effect, filterIndex, paramName, value)
        } ?: run {
            LogWrapper.logWarn(TAG, "setFilterParam: ignore, tag=${ofEffect.effectIdAlias}")
            false
        }
    }

    /**
     * Registers on the native pointers of both the context and the effect. The listener, including
     * null, is passed on as given.
     */
    fun setReceiveMessageCallback(ofEffect: EffectInfo, listener: OrangeFilter.OFPMessageListener?) {
        KT.safeLet(ofpContext, OfUtil.getEffect(ofEffect.effectIdAlias)) { ctx, effect ->
            LogWrapper.logInfo(TAG, "setReceiveMessageCallback: ${ofEffect.effectIdAlias}, listener=$listener")
            OrangeFilter.setReceiveMessageCallback(ctx.nativePtr, effect.nativePtr,
                listener
            )
        }?:let {
            LogWrapper.logWarn(TAG, "setReceiveMessageCallback: ignore, mOfpContext=$ofpContext")
        }
    }


    /**
     * A listener that is already present is not added again. A listener added after the context
     * exists hears only later destroy and create events, not the earlier creation.
     */
    fun addLifecycleListener(listener: IOfLifecycleListener) {
        synchronized(lifecycleListeners) {
            if (!lifecycleListeners.contains(listener)) {
                lifecycleListeners.add(listener)
            }
        }
    }

    /**
     * Kept sorted by renderIndex. attachEffect and detachEffect write it under lock; onDestroy
     * clears it.
     */
    private val attachEffectList by lazy {
        CopyOnWriteArrayList<AttachEffectWrapper>()
    }

    fun attachEffect(ofEffect: EffectInfo, listener: IDrawEffectListener?) {
        synchronized(lock) {
            val effect = OfUtil.getEffect(ofEffect.effectIdAlias)
            if (null != effect) {
                if (containsEffect(effect)) {
                    //如果当前effect 已经attach过，忽略
                    LogWrapper.logInfo(TAG, "attachEffect: ignore, ${ofEffect.effectIdAlias}, nativePtr=${effect.nativePtr}")
                    return
                }
                LogWrapper.logInfo(TAG, "attachEffect: ${ofEffect.effectIdAlias}, nativePtr=${effect.nativePtr}")
                // A null listener gives renderIndex 0, so such effects sort together with any
                // others at index 0, in attach order.
                attachEffectList.add(AttachEffectWrapper(listener?.renderIndex ?: 0, effect, listener))
                flushRenderData()
            }else {
                LogWrapper.logWarn(TAG, "attachEffect: ignore, ofEffect not exist: ${ofEffect.effectIdAlias}")
            }
        }
    }

    /**
     * Needs a live context, so it returns null before onInit and after onDestroy.
     */
    fun createEffect(effectFile: EffectFile): EffectInfo? {
        val ctx = ofpContext
        return if (ctx != null) {
            LogWrapper.logInfo("OfpVideoEffectEngine", "createEffect: ${effectFile.toIdString()}")
            OfUtil.createEffect(ctx, effectFile)
        } else {
            LogWrapper.logError("OfpVideoEffectEngine", "createEffect: ignore, ctx is null: $effectFile")
            null
        }
    }

    /**
     * Only calls OfUtil.destroyEffect with the alias; attachEffectList and effectArray are left as
     * they are.
     */
    fun destroyEffect(ofEffect: EffectInfo) {
        LogWrapper.logInfo(TAG, "destroyEffect: ${ofEffect.effectIdAlias}")
        OfUtil.destroyEffect(ofEffect.effectIdAlias)
    }

    /**
     * Removes every wrapper that holds this effect (at most one, since attachEffect rejects
     * duplicates) and rebuilds effectArray. An alias that isn't found is only logged.
     */
    fun detachEffect(ofEffect: EffectInfo) {
        synchronized(lock) {
            val effect = OfUtil.getEffect(ofEffect.effectIdAlias)
            if (null != effect) {
                LogWrapper.logInfo(TAG, "detachEffect: ${ofEffect.effectIdAlias}")
                val iterator = ArrayList<AttachEffectWrapper>()
                attachEffectList.forEach {
                    if (effect == it.effect) {
                        iterator.add(it)
                    }
                }
                attachEffectList.removeAll(iterator.toSet())
                flushRenderData()
            } else {
                LogWrapper.logWarn(TAG, "detachEffect: ignore, ofEffect not exist: ${ofEffect.effectIdAlias}")
            }
        }
    }

    /**
     * Order matters: listeners hear of the destroy while ofpContext still holds the live pointer.
     * Then the effect lists are emptied, the context is released, the GL handler is stopped and
     * OfUtil's cache is cleared.
     */
    override fun onDestroy() {
        LogWrapper.logInfo(TAG, "onDestroy: ${hashCode()} ${Thread.currentThread().id} - ${Thread.currentThread().name}")
        initialized = false
        dispatchDestroy()
        attachEffectList.clear()
        renderFrameData.effectArray.clear()
        destroyContextIfNeeded()
        glHandler.stop()
        OfUtil.clearCache()
    }

    override fun onFrameConfig(textureFrame: OfpPlayerTextureFrame?) {
        //ignore
    }

    override fun onFrameDraw(videoTextureFrame: OfpPlayerTextureFrame?) {
        onRenderFrame(videoTextureFrame)
    }

    /**
     * Creates the context on the calling thread. Later frames must arrive on this same thread to
     * avoid a rebuild in createContextIfNeeded.
     */
    override fun onInit() {
        LogWrapper.logInfo(TAG, "onInit ${Thread.currentThread().id} - ${Thread.currentThread().name}")
        createContextIfNeeded()
        initialized = true
    }

    /**
     * 用下划线拼接所有参数
     */
    fun joinWithUnderscore(vararg items: Any?): String {
        // Puts an underscore after every item except the last, so ("a", 1, null) gives "a_1_null".
        return items.foldIndexed("") { index, acc, any ->
            if (index < items.size - 1) {
                "${acc}${any}_"
            } else {
                "${acc}${any}"
            }
        }
    }

    /**
     * Synchronized on the list like add and dispatch, so a removal takes effect between
     * dispatches, never during one.
     */
    fun removeLifecycleListener(listener: IOfLifecycleListener) {
        synchronized(lifecycleListeners) {
            lifecycleListeners.remove(listener)
        }
    }

}
