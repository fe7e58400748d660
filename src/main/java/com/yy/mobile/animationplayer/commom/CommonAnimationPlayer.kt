/*
 * A FrameLayout that hosts one animation player at a time, picked by AnimationPlayerFactory from
 * the SVGA, MP4 and YYEva implementations in that order. play cancels any earlier play job and
 * launches a new one on a lazily created main scope. The job reuses the current player when the
 * factory returns the same class; otherwise it releases the old player and installs the new one.
 * stop and stopWithClear cancel the job and forget the last path. Detaching from the window
 * cancels the scope and releases the player, so a later play gets a fresh scope.
 */
package com.yy.mobile.animationplayer.commom

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.yy.mobile.animationplayer.commom.impl.Mp4PlayerImpl
import com.yy.mobile.animationplayer.commom.impl.SvgaPlayerImpl
import com.yy.mobile.animationplayer.commom.impl.YYEvaPlayerImpl
import com.yy.mobile.reactnative.utils.RLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * desc: 通用的动画播放器
 * 1. 支持svga/mp4动画
 * 2. 内部持有动画播放状态，保证播放器的状态一致
 *
 */
open class CommonAnimationPlayer @JvmOverloads constructor(
    context: Context,
    private val hardDecodeOutputToBuffer: Boolean? = null,
    private val samplerFilter: Int? = null
) : FrameLayout(context, null, 0) {

    private var currentPlayer: ICommonPlayer? = null
    private var playJob: Job? = null
    /**
     * Local path of the latest play request, used to drop a duplicate request while that file is
     * still playing.
     */
    private var lastPlayLocal: String? = null
    private val playerFactory by lazy { AnimationPlayerFactory(context) }
    private var scope: CoroutineScope? = null
    private val logTag = "CommonAnimationPlayer"

    init {
        playerFactory.registerPlayers(
            SvgaPlayerImpl::class.java,
            Mp4PlayerImpl::class.java,
            YYEvaPlayerImpl::class.java
        )
    }

    /**
     * The scope is recreated here after onDetachedFromWindow cancels and clears it.
     */
    private fun getScope(): CoroutineScope {
        if (scope == null) {
            scope = MainScope()
        }
        return scope!!
    }

    /**
     * 创建动画播放器，播放带加载过程及开始监听的回调
     */
    fun play(
        path: PlayPath,
        onCreated: ((ICommonPlayer) -> Unit)? = null,
        onPrepare: ((View) -> Any)? = null,
        onStarted: (() -> Unit)? = null,
        onFinished: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        RLog.info(
            logTag,
            "play, path:$path, player:$currentPlayer, isPlaying:${currentPlayer?.isPlaying() ?: false}, hashCode:${this.hashCode()}, scope-valid = ${getScope() != null}, lastPlayRecord: $lastPlayLocal"
        )
        // A repeat of the current local file while it plays is ignored; any other request replaces
        // the running job.
        if (currentPlayer != null && currentPlayer!!.isPlaying() && path.local == lastPlayLocal) {
            return
        }
        lastPlayLocal = path.local
        playJob?.cancel()
        playJob = getScope().launch {
            // If no registered player accepts the path, only onError is called and the current
            // player stays as it was.
            val newPlayer = playerFactory.createPlayer(path) ?: run { onError?.invoke(); return@launch }
            // The factory caches instances, so a matching class here means the very same player
            // object is reused.
            val useCachedPlayer = currentPlayer?.javaClass == newPlayer.javaClass
            val forceNewPlayer = ExtendParams.isForceNewPlayer(path)
            RLog.info(
                logTag,
                "useCachedPlayer: $useCachedPlayer, forceNewPlayer: $forceNewPlayer"
            )
            if (!useCachedPlayer || forceNewPlayer) {
                removeAllViews()
                currentPlayer?.onRelease()
                newPlayer.onDetach(this@CommonAnimationPlayer)
                onCreated?.invoke(newPlayer)
                currentPlayer = newPlayer
            } else {
                // A reused player that reports not ready is stopped before the new onPlay call.
                if (currentPlayer?.isReady() != true) {
                    currentPlayer?.onStop()
                }
            }
            val played = currentPlayer?.run {
                onPlay(
                    resolvePath(path.local),
                    path.extend,
                    path.keyInfo,
                    onPrepare,
                    onStarted,
                    onFinished
                )
            }
            // A player that cannot play the file (missing, corrupt or unsupported) reports an error.
            if (played == false) onError?.invoke()
        }
    }

    fun stop() {
        stopWithClear(false)
    }

    fun stopWithClear(isClear: Boolean) {
        playJob?.cancel()
        currentPlayer?.run {
            RLog.debug(logTag, "stop, player:$this, parent:${this@CommonAnimationPlayer}")
            if (!isClear) {
                onStop()
            } else {
                setClear(true)
            }
        }
        // Clearing the record means the next play of the same path is never skipped.
        lastPlayLocal = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope?.run {
            cancel()
            scope = null
        }
        currentPlayer?.run {
            RLog.debug(logTag, "onDetachedFromWindow, player:$this, parent:${this@CommonAnimationPlayer}")
            onRelease()
        }
        currentPlayer = null
    }
}
