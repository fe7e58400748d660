// Stand-in for the YY EVA player's view (com.yy.yyeva, not served): no decoding; a play runs its loops on the main looper.
package com.yy.yyeva.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.yy.yyeva.inter.IEvaAnimListener
import com.yy.yyeva.inter.IEvaFetchResource
import com.yy.yyeva.util.IELog
import com.yy.yyeva.util.ScaleType
import java.io.File

/**
 * Unlike the real EVA player, which decodes and draws frames loop by loop, this view draws
 * nothing, never calls onVideoRender, and ends any finite-loop play once the main looper runs its
 * posted task.
 */
class EvaAnimViewV3(context: Context) : FrameLayout(context) {
    private var log: IELog? = null
    private var listener: IEvaAnimListener? = null
    private var fetchResource: IEvaFetchResource? = null
    private var running = false
    private var loop = 1
    private var lastFrame = false
    private var scale = ScaleType.FIT_CENTER
    private var videoMode = 3
    private var fps = 0
    private val handler = Handler(Looper.getMainLooper())

    fun setLog(log: IELog?) { this.log = log }
    fun setAnimListener(listener: IEvaAnimListener?) { this.listener = listener }
    fun setFetchResource(fetch: IEvaFetchResource?) { this.fetchResource = fetch }
    fun setScaleType(type: ScaleType) { scale = type }
    fun setVideoMode(mode: Int) { videoMode = mode }
    fun setVideoFps(fps: Int) { this.fps = fps }
    fun setLastFrame(flag: Boolean) { lastFrame = flag }
    fun setLoop(count: Int) { loop = count }
    fun isRunning() = running

    /** A missing file fails; else the play starts and, with a finite loop count, completes after it. */
    fun startPlay(file: File) {
        if (!file.isFile) {
            log?.e(TAG, "file not found: $file")
            listener?.onFailed(-1, "file not found: $file")
            return
        }
        running = true
        listener?.onVideoStart()
        if (loop != Int.MAX_VALUE) handler.post {
            if (running) {
                running = false
                listener?.onVideoComplete(lastFrame)
                listener?.onVideoDestroy()
            }
        }
    }

    fun stopPlay() {
        if (!running) return
        running = false
        listener?.onVideoDestroy()
    }

    companion object {
        private const val TAG = "EvaAnimViewV3"
    }
}
