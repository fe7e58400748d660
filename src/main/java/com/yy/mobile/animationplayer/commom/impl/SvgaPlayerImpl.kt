/*
 * Plays SVGA animations in a host ViewGroup through a single SVGAImageView and implements
 * ICommonPlayer. onDetach must run first, because it creates the view and adds it to the
 * container. Without the view, startPlayback does nothing, yet onPlay still reports success.
 * onPlay takes a parsed entity from the path-keyed cache or parses the file with SvgaUtil, then
 * hands it to startPlayback. startPlayback reads the options in the extend map, builds the dynamic
 * text and image layers, wires the callbacks and starts the animation. The cache is shared by
 * onPlay, setClear and onStop, and both setClear and onStop empty it.
 */
package com.yy.mobile.animationplayer.commom.impl

import android.content.Context
import android.graphics.Paint
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import com.yy.mobile.animationplayer.ColorUtils
import com.yy.mobile.animationplayer.commom.DynamicKeyInfo
import com.yy.mobile.animationplayer.commom.ICommonPlayer
import com.yy.mobile.animationplayer.commom.PlayPath
import com.yy.mobile.animationplayer.commom.mp4.ScaleMode
import com.yy.mobile.animationplayer.commom.svga.SvgaUtil
import com.yy.mobile.reactnative.utils.RLog
import java.io.File
import java.net.MalformedURLException
import java.net.URL

class SvgaPlayerImpl(private val context: Context) : ICommonPlayer {
    private val tag: String = "SvgaPlayerImpl"
    private var imageView: SVGAImageView? = null

    //缓存
    private val entityCache = hashMapOf<String, SVGAVideoEntity>()

    private var container: ViewGroup?= null
    /**
     * Maps the "scaleMode" codes: "1" gives FIT_XY, "2" gives FIT_CENTER and "0" gives MATRIX. Any
     * other string falls back to FIT_CENTER.
     */
    private fun parseScaleType(value: String): ImageView.ScaleType {
        return when (value) {
            "1" -> ImageView.ScaleType.FIT_XY
            "2" -> ImageView.ScaleType.FIT_CENTER
            "0" -> ImageView.ScaleType.MATRIX
            else -> {
                ImageView.ScaleType.FIT_CENTER
            }
        }
    }

    /**
     * Matches "scaleMode2" against ScaleMode ordinals written as decimal strings, so reordering
     * the ScaleMode constants changes this mapping. Null or unmatched values give FIT_CENTER.
     */
    private fun parseScaleMode(value: String?): ImageView.ScaleType {
        if (value == null) {
            return ImageView.ScaleType.FIT_CENTER
        }
        return when (value) {
            ScaleMode.ASPECT_FIT.ordinal.toString() -> ImageView.ScaleType.FIT_CENTER
            ScaleMode.ASPECT_FIT_XY.ordinal.toString() -> ImageView.ScaleType.FIT_XY
            ScaleMode.CLIP_TO_BOUNDS.ordinal.toString() -> ImageView.ScaleType.CENTER_CROP
            else -> ImageView.ScaleType.FIT_CENTER
        }
    }

    /**
     * info.value is Base64 of a UTF-8 URL string. Building a URL only checks the string: a
     * MalformedURLException skips setDynamicImage, so that key keeps the image from the file.
     */
    private fun applyImageDynamic(item: SVGADynamicEntity, info: DynamicKeyInfo) {
        try {
            val imageUrl = Base64.decode(info.value, Base64.DEFAULT).toString(Charsets.UTF_8)
            URL(imageUrl)
            item.setDynamicImage(imageUrl, info.key)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
    }

    private fun applyDynamicKeyInfos(item: SVGADynamicEntity, keyInfo: List<DynamicKeyInfo>?) {
        // Type 1 sets text and type 2 sets an image; other types, and a null list, change nothing.
        keyInfo?.forEach { info ->
            when (info.type) {
                1 -> applyDynamicText(item, info)
                2 -> applyImageDynamic(item, info)
                else -> {

                }
            }
        }
    }

    private fun applyDynamicText(item: SVGADynamicEntity, info: DynamicKeyInfo) {
        val paint = TextPaint().apply {
            this.isAntiAlias = true
            this.isFilterBitmap = true
            this.style = Paint.Style.FILL_AND_STROKE
            this.isFakeBoldText = true

            // A size of zero or below falls back to 28 px. For example, textSize 0 gives 28f and
            // textSize 36 gives 36f.
            val realSize = info.textSize
            if (realSize <= 0) {
                textSize = 28f
            } else {
                textSize = realSize.toFloat()
            }
            color = ColorUtils.parseColorOrDefault(info.textColor)
        }

        val content = Base64.decode(info.value, Base64.DEFAULT).toString(Charsets.UTF_8)

        // The text is laid out to the view's current width as one centred line, ending in an
        // ellipsis if it is too long. With no view, the key gets no text.
        imageView?.apply {
            val spannableString = SpannableStringBuilder(content)
            val textLayout =  StaticLayout.Builder.obtain(spannableString, 0, spannableString.length, paint, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setMaxLines(1)
                .setEllipsize(TextUtils.TruncateAt.END)
                .build()
            item.setDynamicText(textLayout, info.key)
        }
    }

    //检查缓存：先移除缓存中空的实体，再检查是否可用
    private fun canUseCache(path: String, extend: Map<String, String>?): Boolean {
        // Entries whose entity reports isEmpty are dropped before the lookup.
        val iterator = entityCache.entries.iterator()
        while (iterator.hasNext()) {
            if(iterator.next().value.isEmpty) {
                iterator.remove()
            }
        }
        // True only when extend has the key "useCache", whatever its value, and a non-empty entity
        // is cached for this path.
        return extend?.containsKey("useCache") == true &&
                (entityCache[path]?.isEmpty?.not() == true)
    }

    override fun onRelease() {
        RLog.debug(tag, "onDetach")
        onStop()
        // Clearing the callback stops the released view from calling the closures passed to the
        // last onPlay.
        imageView?.callback = null //不要忘记释放回调
        imageView = null
    }

    override fun onAttach(group: ViewGroup, flag: Boolean?, value: Int?) {
        super.onAttach(group, flag, value)
    }

    override fun setClear(isClear: Boolean) {
        imageView?.stopAnimation(isClear)
        // Emptying the cache here means the next cached play parses the file again.
        entityCache.clear()
    }


    // 创建播放视图并添加到父容器
    override fun onDetach(group: ViewGroup) {
        // Despite its name, this method creates the player view. The view is made only once, so a
        // later call with another group stores that group but leaves the view in the first parent.
        container = group
        if (imageView == null) {
            RLog.debug(tag, "create SVGAImageView")
            // -1 is MATCH_PARENT, for both width and height.
            imageView = SVGAImageView(context).also { group.addView(it, -1, -1) }
        }
    }

    override suspend fun onPlay(
        path: String,
        extend: Map<String, String>?,
        keyInfo: List<DynamicKeyInfo>?,
        onPrepare: ((player: View) -> Any)?,
        onStarted: (() -> Unit)?,
        onFinished: (() -> Unit)?
    ): Boolean {
        //先检查缓存是否可用
        if(canUseCache(path, extend)) {
            // A cache hit returns true without checking that the file still exists.
            val entity = entityCache[path]
            RLog.info(tag, "useCache path $path, entity is $entity")
            entity?.let { startPlayback(it, extend, keyInfo, onPrepare, onStarted, onFinished) }
            return true
        }

        val file = File(path)
        // A missing path, or one that is not a regular file, reports failure.
        if (!file.isFile || !file.exists()) {
            RLog.debug(tag, "play error, file not found: ${file.absolutePath}")
            return false
        }

        // A parse failure also returns false.
        val videoItem = SvgaUtil.parseSvgaFile(context, path)?: return false

        //缓存
        if(extend?.containsKey("useCache") == true) {
            entityCache[path] = videoItem
        }
        startPlayback(videoItem, extend, keyInfo, onPrepare, onStarted, onFinished)

        return true
    }

    override fun isReady(): Boolean {
        return super.isReady()
    }


    /**
     * Matches a ".svga" suffix, or the text before the first "?" ending in ".svga". For example,
     * "a/b.svga?x=1" becomes "a/b.svga", which matches. Any thrown error counts as no match.
     */
    override fun canPlay(path: PlayPath): Boolean {
        return try {
            if (path.local.endsWith(".svga")) {
                true
            } else {
                // check filename when exist query string
                // 处理路径可能包含参数的情况
                if (path.local.contains("?")) {
                    val fileName = path.local.substring(0, path.local.indexOf("?"))
                    fileName.endsWith(".svga")
                } else {
                    false
                }
            }
        } catch (t: Throwable) {
            RLog.info(tag, "onMatching, error: $t, path: $path")
            false
        }
    }

    override fun resolvePath(s: String): String {
        return super.resolvePath(s)
    }

    override fun isPlaying(): Boolean {
        // False when no view has been created.
        return if (imageView?.isAnimating == true) true else false
    }

    override fun onStop() {
        imageView?.stopAnimation()
        // Stopping also empties the cache, so cached entities do not outlive a stop.
        entityCache.clear()
    }

    fun startPlayback(
        entity: SVGAVideoEntity,
        extend: Map<String, String>?,
        keyInfo: List<DynamicKeyInfo>?,
        onPrepare: ((player: View) -> Any?)?,
        onStarted: (() -> Unit)?,
        onFinished: (() -> Unit)?,
    ) {
        // A missing or non-numeric "loopCount" plays once.
        val loopCount = extend?.get("loopCount")?.toIntOrNull() ?: 1
        val clearsAfterStop = extend?.get("clearsAfterStop")
        val scaleMode = extend?.get("scaleMode")?: ""
        val scaleMode2 = extend?.get("scaleMode2")?: ""
        // A non-empty "scaleMode" wins over "scaleMode2". When both are empty, the view keeps its
        // current scaleType.
        if (scaleMode.isEmpty()) {
            if (scaleMode2.isEmpty()) {
            } else {
                imageView?.scaleType = parseScaleMode(scaleMode2)
            }
        } else {
            imageView?.scaleType = parseScaleType(scaleMode)
        }

        // The flag is inverted: only "1" turns clearing off. A missing value or "0" both give
        // true.
        imageView?.clearsAfterStop = if (clearsAfterStop == null) {
            true
        } else {
            "1" != clearsAfterStop
        }
        // Same rule here: clearAfterDetach is false only for "1".
        imageView?.clearAfterDetach = "1" != extend?.get("clearAfterDetach")

        imageView?.apply {
            // Any running animation is stopped before the drawable and loop count are replaced.
            stopAnimation()
            loops = loopCount
            // onPrepare 可返回自定义的 SVGADynamicEntity
            val prepared = onPrepare?.invoke(this)
            if (prepared is SVGADynamicEntity) {
                applyDynamicKeyInfos(prepared, keyInfo)
                setImageDrawable(SVGADrawable(entity, prepared))
            } else {
                val dynamicEntity = SVGADynamicEntity()
                applyDynamicKeyInfos(dynamicEntity, keyInfo)
                setImageDrawable(SVGADrawable(entity, dynamicEntity))
            }

            callback = object : SVGACallback {
                // This flag lives in each callback object, so onStarted fires once per
                // startPlayback, on the first frame step, even across loops.
                var started = false
                override fun onStep(frame: Int, percentage: Double) {
                    if(!started) {
                        started = true
                        onStarted?.invoke()
                        RLog.debug(this@SvgaPlayerImpl.tag, "onStarted")
                    }
                }

                override fun onPause() {

                }

                override fun onFinished() {
                    // This is called when the library reports the animation finished, after all
                    // loops.
                    onFinished?.invoke()
                    RLog.debug(this@SvgaPlayerImpl.tag, "onFinished")
                }

                override fun onRepeat() {

                }
            }

            RLog.debug(this@SvgaPlayerImpl.tag, "startAnimation, loopCount:$loopCount, clearsAfterStop:$clearsAfterStop")
            startAnimation()
        }
    }

}
