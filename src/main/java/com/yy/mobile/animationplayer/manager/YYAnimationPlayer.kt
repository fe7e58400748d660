package com.yy.mobile.animationplayer.manager

import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.core.net.toFile
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.yy.mobile.animationplayer.commom.CommonAnimationPlayer
import com.yy.mobile.animationplayer.commom.DynamicKeyInfo
import com.yy.mobile.animationplayer.commom.PlayPath
import com.yy.mobile.animationplayer.commom.impl.SvgaPlayerImpl
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.mobile.reactnative.utils.RLog
import java.io.File
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.util.compress.CompressUtils

class YYAnimationPlayer : CommonAnimationPlayer {

    private val reactContext: ReactContext

    /**
     * Hands the parent the base context of the React context and the sampler filter, and keeps the
     * ReactContext itself for sending events to JS.
     */
    constructor(context: ReactContext, mp4SampleFilter: Int?) : super(
            context.baseContext,
            samplerFilter = mp4SampleFilter
    ) {
        this.reactContext = context
    }

    /**
     * 属性变更标记座
     * 从低位开始 按位置标记:
     * 第0位 source 。。。 到最后一位 最后一个字段
     */
    private var changeFlags = 0

    /**
     * Dynamic keys registered on the view, keyed by their key, so a later entry with the same key
     * replaces the earlier one while insertion order is kept.
     */
    private val dynamicKeyMap = LinkedHashMap<String, DynamicKeyInfo>()

    /**
     * View-level extra params, which per-call params override in mergeExtend.
     */
    private val extendMap = LinkedHashMap<String, String>()

    /**
     * Sets or clears one bit: value 0b001 with index 2 and true gives 0b101, and value 0b101 with
     * index 0 and false gives 0b100.
     */
    private fun setBit(value: Int, index: Int, toBit1: Boolean): Int {
        return if (toBit1) {
            value or (1 shl index)
        } else {
            value and (1 shl index).inv()
        }
    }

    /**
     * A single runnable instance, posted after every requestLayout to measure and lay out the view
     * again at its current bounds.
     */
    private val relayoutRunnable = Runnable {
        relayout()
    }

    fun removeParam(key: String) {
        RLog.info(logTag, "removeProperty->key:$key")
        extendMap.remove(key)
    }

    fun setParam(key: String, value: String) {
        RLog.info(logTag, "setProperty->key:%s, value:%s", key, value)
        extendMap[key] = value
    }

    /**
     * Detaching cleared the flags, so when autoPlay is on, bit 2 is set here to let checkState
     * replay after re-attach even if no prop changed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoPlay) {
            changeFlags = setBit(changeFlags, 2, true)
        }
        checkState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels any running download, unzip or main-thread hand-off; getScope builds a fresh
        // MainScope on the next play.
        playScope?.cancel()
        playScope = null
        changeFlags = 0
    }

    fun addDynamicKeyInfo(keyInfo: DynamicKeyInfo) {
        // Entries with an empty key are dropped, so they never reach the merged key list.
        if (TextUtils.isEmpty(keyInfo.key)) {
            RLog.info(logTag, "addDynamicKey key is empty")
            return
        }
        dynamicKeyMap[keyInfo.key] = keyInfo
    }

    /**
     * Cancels only the pending playJob coroutine and makes no call into the inherited player.
     */
    fun prepareStop() {
        playJob?.cancel()
    }

    /**
     * Gate order: something changed, then attached, then a url is present and autoPlay is on;
     * failing any check returns without playing.
     */
    fun checkState() {
        if (changeFlags == 0) {
            RLog.debug(logTag, "checkState source not changed")
            return
        }
        if (!isAttachedToWindow) {
            RLog.debug(logTag, "checkState not attachedToWindow")
            return
        }
        if (!url.isNullOrEmpty() && autoPlay) {
            RLog.info(logTag, "checkState autoPlay")
            playCurrent()
        }
    }

    override fun requestLayout() {
        super.requestLayout()
        post(relayoutRunnable)
    }

    internal fun setAutoPlay(autoPlay: Boolean) {
        applyAutoPlay(autoPlay)
    }

    internal fun setNeedUnZip(unZip: Boolean) {
        applyNeedUnZip(unZip)
    }

    internal fun setSource(url: String?) {
        applySource(url)
    }

    fun sendEvent(eventName: String, event: WritableMap = Arguments.createMap()) {
        // Events are addressed by this view's id, so JS receives them on the matching component.
        reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, eventName, event)
    }

    private fun relayout() {
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        layout(left, top, right, bottom)
    }

    private fun applyAutoPlay(value: Boolean) {
        val changed = this.autoPlay != value
        this.autoPlay = value
        // Bit 2 is set only when autoPlay switches to true: false→true sets it, while true→true or
        // any switch to false clears it.
        changeFlags = setBit(changeFlags, 2, changed && value)
    }

    private fun applyNeedUnZip(value: Boolean) {
        val changed = this.needUnZip != value
        this.needUnZip = value
        // The bit follows only the latest call, so setting a value back to what it already was
        // clears an earlier mark.
        changeFlags = setBit(changeFlags, 1, changed)
    }

    private fun applySource(value: String?) {
        val changed = this.url != value
        this.url = value
        // Source uses bit 0 with the same rule: a differing url sets it and an identical one
        // clears it.
        changeFlags = setBit(changeFlags, 0, changed)
    }

    /**
     * 播放当前设置的path
     */
    fun playCurrent() {
        play(url, needUnZip)
    }

    /**
     * 播放传入的path(http或者file)
     */
    fun play(
            url: String?,
            needUnZip: Boolean,
            extend: Map<String, String>? = null,
            dynamicKeys: List<DynamicKeyInfo>? = null
    ) {
        RLog.info(logTag, "play called $url, scope valid = ${getScope() != null}")
        // The previous job is cancelled first so that an older download cannot start playback
        // after a newer request.
        playJob?.cancel()
        if (TextUtils.isEmpty(url)) {
            RLog.info(logTag, "play but url is empty")
            sendEvent("onError", Arguments.createMap().apply {
                putString("msg", "特效地址不能为空")
            })
            return
        }

        // Both merges run on the calling thread before the coroutine starts, so the coroutine
        // works on these snapshots rather than the live maps.
        val mergeExtend = mergeExtend(extend)

        val mergeKeys = mergeDynamicKeys(dynamicKeys)

        playJob = getScope().launch(Dispatchers.Default) {
            if (url!!.startsWith("file:///")) {
                playLocal(url, needUnZip, mergeExtend, mergeKeys)
            } else {
                playWithUrl(url, needUnZip, mergeExtend, mergeKeys)
            }
        }
    }

    private suspend fun playLocal(
            fileUrl: String,
            needUnZip: Boolean,
            extend: MutableMap<String, String>,
            dynamicKeys: List<DynamicKeyInfo>? = null
    ) {
        val filePath: String?
        val file = Uri.parse(fileUrl).toFile()
        // With unzip, the path is the extracted folder; without it, the file path is used only if
        // the file exists, and null triggers onError.
        filePath = if (needUnZip) {
            unZipResource(file)
        } else {
            if (file.exists()) file.absolutePath else null
        }
        if (TextUtils.isEmpty(filePath)) {
            sendEvent("onError", Arguments.createMap().apply {
                putString("msg", "播放失败，资源解压失败或文件不存在")
            })
        } else {
            // The player is driven on the main thread.
            withContext(Dispatchers.Main) {
                playInner(PlayPath(filePath!!, extend, dynamicKeys), extend)
            }
        }
    }

    private suspend fun playWithUrl(
            url: String,
            needUnZip: Boolean,
            extend: MutableMap<String, String>,
            dynamicKeys: List<DynamicKeyInfo>? = null
    ) {
        // A null result means the download failed, which is reported as onError.
        val downLoadFile = YYAnimationPlayerDownloader.downloadUrl(url, needUnZip)

        if (downLoadFile == null) {
            RLog.info(logTag, "playWithUrl download fail")
            sendEvent("onError", Arguments.createMap().apply {
                putString("msg", "特效下载失败")
            })
        } else {
            withContext(Dispatchers.Main) {
                playInner(PlayPath(downLoadFile.absolutePath, extend, dynamicKeys), extend)
            }
        }
    }

    private fun getPlayerRootDir(): File? {
        val yyrnCacheDir = YYReactInstanceManager.getRnCacheDir() ?: return null
        return File(yyrnCacheDir, "animationPlayer")
    }

    /**
     * 对文件进行解压
     */
    private fun unZipResource(origin: File): String? {
        return try {
            // The target folder is named by the zip's MD5, so the same content unpacks only once
            // and a folder whose unpacking completed is reused.
            val md5 = MD5Utils.getFileMd5(origin)
            val targetDir = File(getPlayerRootDir(), md5)
            val doneFlag = File(getPlayerRootDir(), "$md5.done")
            // The folder is reused only when its done marker exists and the folder is non-empty.
            // Otherwise any partial folder is deleted and extraction is redone, and the marker is
            // written only after decompressTo returns.
            if (doneFlag.exists() && targetDir.list()?.isNotEmpty() == true) {
                RLog.info(logTag, "unZipResource already unZip->origin:$origin, target:$targetDir")
                targetDir.absolutePath
            } else {
                targetDir.deleteRecursively()
                CompressUtils.decompressTo(origin, targetDir)
                doneFlag.createNewFile()
                targetDir.absolutePath
            }
        } catch (t: Throwable) {
            RLog.logThrowable(logTag, "unZipResource error", t)
            null
        }
    }

    private var playJob: Job? = null

    private var url: String? = null
    private var autoPlay = true
    private var needUnZip = false

    private val logTag = "YYAnimationPlayer"

    private var playScope: CoroutineScope? = null

    /**
     * The scope is created lazily and rebuilt after onDetachedFromWindow has cancelled and cleared
     * it.
     */
    private fun getScope(): CoroutineScope {
        var scope = playScope
        if (scope == null) {
            scope = MainScope()
            playScope = scope
        }
        return scope!!
    }

    /**
     * Per-call keys come first, then view keys that the call does not override: view keys {a, b}
     * with call keys [b'] give [b', a].
     */
    private fun mergeDynamicKeys(oldKeys: List<DynamicKeyInfo>?): List<DynamicKeyInfo> {
        val newMap = dynamicKeyMap.toMutableMap()
        val mergeList = mutableListOf<DynamicKeyInfo>()
        if (oldKeys != null) {
            mergeList.addAll(oldKeys)
            oldKeys.forEach {
                newMap.remove(it.key)
            }
        }
        mergeList.addAll(newMap.values)
        return mergeList
    }

    /**
     * Per-call values win on equal keys: view {x:1, y:2} with call {y:3} gives {x:1, y:3}.
     */
    private fun mergeExtend(oldExtend: Map<String, String>?): MutableMap<String, String> {
        val result = mutableMapOf<String, String>()
        result.putAll(extendMap)
        if (oldExtend != null) {
            result.putAll(oldExtend)
        }
        return result
    }

    private fun playInner(url: PlayPath, extend: MutableMap<String, String>) {
        // handed to the player for playback failures
        val onError = {
            RLog.info(logTag, "onError")
            sendEvent("onError", Arguments.createMap().apply {
                putString("msg", "播放失败，请检查特效文件或者播放属性")
            })
        }
        play(url, onCreated = { playerImpl ->
            RLog.info(logTag, "onCreated")
            if (playerImpl is SvgaPlayerImpl) {
                // For an SvgaPlayerImpl, when the merged scaleMode still equals the view's own
                // value, it is moved from the "scaleMode" key to "scaleMode2" in the merged map
                // passed to this method.
                extendMap["scaleMode"]?.let {
                    if (it == extend["scaleMode"]) {
                        extend.remove("scaleMode")
                        extend["scaleMode2"] = it
                    }
                }
            }
        }, onPrepare = {
            RLog.info(logTag, "onPrepare")
        }, onStarted = {
            RLog.info(logTag, "onStarted")
            sendEvent("onStart")
        }, onFinished = {
            RLog.info(logTag, "onFinished")
            sendEvent("onFinished")
        }, onError = onError)
    }
}
