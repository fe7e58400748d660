// Stand-in for the SVGA player library (com.opensource.svgaplayer, not on Maven Central): parses nothing, plays by the clock.
package com.opensource.svgaplayer

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.StaticLayout
import android.widget.ImageView
import java.io.InputStream

/** A loaded animation: its bytes only (the stand-in draws no frames). */
class SVGAVideoEntity(val data: ByteArray) {
    val isEmpty: Boolean get() = data.isEmpty()
}

class SVGADynamicEntity {
    val dynamicImages = HashMap<String, String>()
    val dynamicTexts = HashMap<String, StaticLayout>()

    fun setDynamicImage(url: String, forKey: String) {
        dynamicImages[forKey] = url
    }

    fun setDynamicText(layout: StaticLayout, forKey: String) {
        dynamicTexts[forKey] = layout
    }
}

class SVGADrawable(val videoItem: SVGAVideoEntity, val dynamicItem: SVGADynamicEntity) : Drawable() {
    /**
     * This drawable draws nothing, whereas the SVGA library's drawable renders the current frame
     * of its video item.
     */
    override fun draw(canvas: Canvas) {}
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSPARENT
}

interface SVGACallback {
    fun onPause()
    fun onFinished()
    fun onRepeat()
    fun onStep(frame: Int, percentage: Double)
}

class SVGAParser(private val context: Context) {
    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)
        fun onError()
    }

    /** Reads the stream; an empty or unreadable one is an error. */
    fun decodeFromInputStream(input: InputStream, cacheKey: String, callback: ParseCompletion, closeInputStream: Boolean) {
        // Here any readable, non-empty stream succeeds, and the callback runs at once on the
        // calling thread. The SVGA library parses the file format, sends bad data to onError, and
        // calls back after decoding on a worker thread.
        val bytes = try {
            input.readBytes()
        } catch (e: Exception) {
            null
        } finally {
            if (closeInputStream) runCatching { input.close() }
        }
        if (bytes == null || bytes.isEmpty()) callback.onError() else callback.onComplete(SVGAVideoEntity(bytes))
    }
}

/** Plays an SVGADrawable: one step per loop on the main looper, loops 0 meaning endless. */
open class SVGAImageView(context: Context) : ImageView(context) {
    var loops = 0
    var clearsAfterStop = true
    var clearAfterDetach = true
    var callback: SVGACallback? = null
    var isAnimating = false
        private set

    private val handler = Handler(Looper.getMainLooper())
    private var played = 0

    /**
     * Each step reports frame 0 at 100 percent and counts as a whole loop, where the library steps
     * frame by frame. With loops 2, the second step stops the animation and calls onFinished.
     */
    private val step = object : Runnable {
        override fun run() {
            if (!isAnimating) return
            callback?.onStep(0, 1.0)
            played++
            if (loops in 1..played) {
                stopAnimation()
                callback?.onFinished()
            } else {
                callback?.onRepeat()
                handler.post(this)
            }
        }
    }

    fun startAnimation() {
        if (drawable !is SVGADrawable) return
        stopAnimation(false)
        isAnimating = true
        played = 0
        handler.post(step)
    }

    fun stopAnimation() = stopAnimation(clearsAfterStop)

    /** Reads an SVGA file of the app's assets and plays it; a missing or empty one shows nothing. */
    fun loadSource(assetName: String) {
        val input = runCatching { context.assets.open(assetName) }.getOrNull() ?: return
        SVGAParser(context).decodeFromInputStream(input, assetName, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                setImageDrawable(SVGADrawable(videoItem, SVGADynamicEntity()))
                startAnimation()
            }

            override fun onError() {}
        }, true)
    }

    fun stopAnimation(clear: Boolean) {
        isAnimating = false
        handler.removeCallbacks(step)
        if (clear) setImageDrawable(null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation(clearAfterDetach)
    }
}
