/*
 * Scrolls the first child of a React view group sideways by moving its translationX on each
 * Choreographer frame. Props reach the setters first, and then updateAnimation compares autoPlay
 * with the last applied value to start or stop. startMarquee posts frameCallback, after an
 * optional delay. doFrame then moves offsetX by elapsed time times speed, wraps it at the cycle
 * width plus spacer, counts the repeats and posts itself again while running is true. stopMarquee
 * and onDetachedFromWindow both cancel the callback, but only stopMarquee resets the offset and
 * the repeat state.
 */
package com.yy.mobile.reactnativeyyui.marquee

import android.content.Context
import android.view.Choreographer
import android.view.ViewGroup
import com.facebook.react.views.view.ReactViewGroup
import com.yy.mobile.reactnative.utils.RLog

class MarqueeContainer(context: Context?) : ReactViewGroup(context) {

    /**
     * autoPlay holds the latest prop value, while lastAutoPlay holds the value updateAnimation
     * last applied, which is what startMarquee and onAttachedToWindow check.
     */
    private var autoPlay = false
    private var lastAutoPlay = false

    private var speed: Float = 0f // px/ms
    private var repeatCount = 0 // 0表示不断循环, >=1表示执行次数
    private var repeatSpacer = 0
    private var startDelay: Long = 0 // ms
    private var firstDelay: Long = 0 // ms

    /**
     * The calcChildWidth prop converted to px. A value above 0 replaces the measured width as the
     * cycle width.
     */
    private var calcChildWidth = 0 // px

    private var density = 3f
    private var running = false

    /**
     * A value of 0 means the next frame only records its timestamp and does not move the child.
     */
    private var lastFrameTime: Long = 0
    private var repeatIndex = 0
    /**
     * Set once repeatCount cycles have run, and it blocks startMarquee until stopMarquee clears
     * it.
     */
    private var repeatsFinished = false

    private var childWidth = 0
    /**
     * How far the child is shifted left, in px. It is applied as -offsetX.
     */
    private var offsetX = 0f

    private var choreographer: Choreographer? = null

    // firstDelay 只在第一次播放时生效
    private var isFirstDelayProcessed = false

    private val frameCallback: Choreographer.FrameCallback = Choreographer.FrameCallback {
            frameTimeNanos -> doFrame(frameTimeNanos)
    }

    init {
        density = resources.displayMetrics.density
        // Default speed in px/ms. For example, density 3 gives 3 * 60 / 1000 = 0.18 px/ms, which
        // is 180 px per second.
        speed = density * FRAME_RATE / 1000f
    }

    private fun resetOffset() {
        offsetX = 0f
        val child = getChildAt(0)
        child?.translationX = 0f
    }

    private fun startMarquee() {
        // Cleared by stopMarquee, so after repeatCount cycles finish the marquee starts again
        // only once autoPlay is turned off and on.
        if (repeatsFinished) return
        if (!lastAutoPlay) return
        if (running) {
            return
        }
        if (choreographer == null) {
            choreographer = Choreographer.getInstance()
        }
        // The first frame after a delay only records time, so the child does not jump by the
        // length of the delay.
        lastFrameTime = 0

        childWidth = cycleWidth()
        // 合并两个 delay 的处理逻辑，使用标志位控制
        val delay = when {
            firstDelay > 0 && !isFirstDelayProcessed -> {
                // 第一次执行播放，且 firstDelay > 0，使用 firstDelay
                isFirstDelayProcessed = true
                firstDelay
            }
            startDelay > 0 -> {
                // 否则 startDelay > 0 时使用 startDelay
                startDelay
            }
            else -> 0L
        }

        if (delay > 0) {
            choreographer?.postFrameCallbackDelayed(frameCallback, delay)
        } else {
            choreographer?.postFrameCallback(frameCallback)
        }
        if (!running) {
            running = true
        }
    }

    private fun stopMarquee() {
        running = false
        choreographer?.removeFrameCallback(frameCallback)
        repeatsFinished = false
        repeatIndex = 0

        resetOffset()
    }

    private fun doFrame(frameTimeNanos: Long) {
        // Removes any pending posting of this callback, so that at most one is queued after the
        // repost below.
        choreographer?.removeFrameCallback(frameCallback)

        // 首帧只记录时间，不移动
        if (lastFrameTime != 0L) {
            if (childWidth <= 0) childWidth = cycleWidth()
            // 帧间隔，单位 0.1ms
            val delta = (frameTimeNanos - lastFrameTime) / 100000
            // For example, with a 300 px width and a spacer of 20, an offset of 321 wraps to 1,
            // and one cycle is counted when repeatCount is above 0.
            if (offsetX >= childWidth + repeatSpacer) {
                offsetX = offsetX - childWidth - repeatSpacer
                if (repeatCount > 0) {
                    repeatIndex++
                    if (repeatIndex >= repeatCount) {
                        resetOffset()
                        repeatsFinished = true
                        // Returns without reposting, so frames stop here even though running is
                        // still true.
                        return
                    }
                }
            }
            val value = delta * speed * 0.1F
            offsetX += value
            val child = getChildAt(0)
            child?.translationX = -offsetX
        }

        // After a detach, running is false, so no callback is reposted and the next start begins
        // from a fresh timestamp.
        if (running) {
            lastFrameTime = frameTimeNanos
            choreographer?.postFrameCallback(frameCallback)
        }
        else {
            lastFrameTime = 0
        }
    }

    /**
     * Returns the measured width of the first child's first child. It returns 0 if either is
     * missing or if the first child is not a ViewGroup.
     */
    private fun getChildWidth(): Int {
        val content = getChildAt(0)

        val textLength = (content as? ViewGroup)?.getChildAt(0)

        return textLength?.measuredWidth ?: 0
    }

    private fun cycleWidth(): Int = if (calcChildWidth > 0) calcChildWidth else getChildWidth()

    /**
     * Staying on does nothing, turning on calls startMarquee, and any update with autoPlay off
     * calls stopMarquee and resets the offset.
     */
    fun updateAnimation() {
        getChildWidth()
        val wasAutoPlay = lastAutoPlay
        lastAutoPlay = autoPlay
        if (autoPlay && wasAutoPlay) {
            return
        }
        if (autoPlay) {
            startMarquee()
        }
        else {
            stopMarquee()
        }
    }

    /**
     * Resumes from the current offset, because detaching stops frames but keeps offsetX and
     * lastAutoPlay.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (lastAutoPlay) startMarquee()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        running = false
        choreographer?.removeFrameCallback(frameCallback)
    }

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun setCalcChildWidth(width: Double) {
        RLog.info(TAG, "setCalcChildWidth, width = $width")
        // For example, a width of 100 at density 3 gives 300 px.
        this.calcChildWidth = (width * density).toInt()
    }

    fun setFirstDelay(firstDelay: Long) {
        this.firstDelay = firstDelay
    }

    fun setRepeatCount(repeatCount: Int) {
        this.repeatCount = repeatCount
    }

    fun setRepeatSpacer(repeatSpacer: Int) {
        this.repeatSpacer = repeatSpacer
    }

    fun setSpeed(speed: Int) {
        // The prop is taken as px per second. For example, 120 becomes 0.12 px/ms.
        this.speed = speed / 1000f
    }

    fun setStartDelay(startDelay: Long) {
        this.startDelay = startDelay
    }

    companion object {
        const val TAG = "MarqueeContainer"
        const val FRAME_RATE = 60
    }
}
