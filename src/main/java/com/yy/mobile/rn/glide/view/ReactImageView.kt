/*
 * A React Native image view that loads its source through Glide. Prop setters store values and
 * raise needsReload only when something changed. loadImage then picks one source, waits for a
 * laid-out size when resizing, tiling or choosing among several sources needs it, and issues one
 * Glide request with placeholder, blur, tile and size options. onSizeChanged calls loadImage again
 * once the view has a size, and draw clips the image to the rounded border kept by
 * ReactImageBorderDrawer. The nested transformations produce the bitmaps and also feed Glide's
 * disk cache key.
 */
package com.yy.mobile.rn.glide.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.facebook.common.util.UriUtil
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.views.image.ImageResizeMethod
import com.facebook.react.views.imagehelper.MultiSourceHelper
import com.facebook.react.views.imagehelper.ImageSource
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.glide.applyFadeDuration
import com.yy.mobile.rn.glide.applyScaleType
import com.yy.mobile.rn.glide.viewActivity
import com.yy.mobile.rn.glide.intoImageViewTarget
import com.yy.mobile.rn.glide.isActivityAlive
import com.yy.mobile.rn.glide.loadImageSource
import com.yy.mobile.rn.glide.rootdrawable.FileDrawable
import com.yy.mobile.rn.glide.rootdrawable.sacletype.ImageResizeMode
import com.yy.mobile.rn.glide.rootdrawable.sacletype.ScalingUtils
import com.yy.mobile.rn.glide.view.blur.FastBlur
import com.yy.mobile.rn.glide.view.config.ReactImageViewTarget
import com.yy.mobile.rn.glide.view.config.tile.BaseTileTransformation
import java.security.MessageDigest
import java.util.LinkedList
import kotlin.text.Charsets

@SuppressLint("AppCompatCustomView")
class ReactImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : ImageView(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "YYRn-ReactImageView"

        //规范UI为空图片
        private const val PLACEHOLDER_URI = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="
        /**
         * Used by loadImage only when fadeDurationMs is negative and the source is not a resource.
         */
        private const val DEFAULT_FADE_DURATION_MS = 300

    }

    private val paint: Paint = Paint().apply { xfermode = null }
    private val sources = LinkedList<ImageSource>()
    private var currentSource: ImageSource? = null
    private var defaultDrawable: FileDrawable? = null
    private var loadingIndicatorDrawable: FileDrawable? = null
    /**
     * A negative value means unset, and loadImage then picks a duration from the source type.
     */
    private var fadeDurationMs = -1
    private var progressiveRenderingEnabled = false
    private var scaleType: ScalingUtils.ScaleType = ImageResizeMode.defaultValue()
    private var tileMode: Shader.TileMode = ImageResizeMode.defaultTileMode()
    /**
     * Dirty flag: setters raise it, and only a load that reaches the end of loadImage clears it.
     * An early return therefore keeps the reload pending for the next call from onSizeChanged.
     */
    private var needsReload = false
    private var headers: ReadableMap? = null
    /**
     * Target of the last request, kept so the next loadImage can clear it before starting a new
     * one.
     */
    private var imageTarget: ReactImageViewTarget? = null
    /**
     * Lazy, so the activity lookup runs once, on first access.
     */
    private val activityLazy = lazy { viewActivity }
    private var resizeMethod = ImageResizeMethod.AUTO
    private val borderDrawer = ReactImageBorderDrawer(this)
    private var blurTransformation: BlurTransformation? = null

    private var shouldNotifyLoadEvents = false

    /**
     * Forces a reload because the listener is attached only when the request is built.
     */
    fun setShouldNotifyLoadEvents(shouldNotify: Boolean) {
        if (shouldNotify != shouldNotifyLoadEvents) {
            shouldNotifyLoadEvents = shouldNotify
            needsReload = true
        }
    }

    private val hasMultipleSources: Boolean
        get() = sources.size > 1

    private val needsTiling: Boolean
        get() = tileMode != Shader.TileMode.CLAMP

    /**
     * An empty list is refilled with the placeholder so a request is still made. With two or more
     * sources, MultiSourceHelper picks one for the current width and height, which is why
     * loadImage needs a laid-out size in that case.
     */
    private fun resolveSource(): ImageSource? {
        currentSource = when {
            sources.isEmpty() -> ImageSource(context, PLACEHOLDER_URI).also { sources.add(it) }
            hasMultipleSources -> MultiSourceHelper.getBestSourceForSize(width, height, sources).bestResult
            else -> sources[0]
        }
        return currentSource
    }
    //获取图片适当的大小
    private fun shouldResize(imageSource: ImageSource): Boolean = when {
        // CENTER never resizes. With AUTO, only local content or file URIs are resized to the view
        // size; otherwise only RESIZE does.
        scaleType == ScalingUtils.ScaleType.CENTER -> false
        resizeMethod == ImageResizeMethod.AUTO -> UriUtil.isLocalContentUri(imageSource.uri) || UriUtil.isLocalFileUri(imageSource.uri)
        else -> resizeMethod == ImageResizeMethod.RESIZE
    }

    private fun onEmptyUri(uri: String?) {
    }

    private val activity: Activity?
        get() = activityLazy.value

    /**
     * Loads an image from the provided source(s).
     */
    @SuppressLint("CheckResult")
    fun loadImage() {
        // Returns when nothing changed, the activity is not alive, or several sources must be
        // compared before the view has a size. onSizeChanged retries later.
        if (!needsReload || !activity.isActivityAlive(true)
            || hasMultipleSources && (width <= 0 || height <= 0)) {
            return
        }

        // Source might be null.
        val source = resolveSource() ?: return
        // Resizing and tiling both need the final width and height, so before layout the load
        // waits for onSizeChanged.
        val shouldResize = shouldResize(source)
        //缩放和平铺都需要已知的宽高
        if (shouldResize && (width <= 0 || height <= 0)) {
            return
        }
        if (needsTiling && (width <= 0 || height <= 0)) {
            return
        }

        // Example: with fadeDurationMs -1, a network URI fades for 300 ms and a resource source
        // gets 0. Any value of 0 or more is used as it is.
        var fadeDuration = fadeDurationMs
        if (fadeDuration < 0) {
            fadeDuration = if (source.isResource) 0 else DEFAULT_FADE_DURATION_MS
        }

        //设置圆角参数
        borderDrawer.updateBorder()

        //同步设置系统的ScaleType
        scaleType.toImageViewScaleType()?.let { setScaleType(it) }

        // Clears the previous target so its pending result cannot replace the new one.
        Glide.with(this).clear(imageTarget)
        //通知RN加载事件
        val listener = if (shouldNotifyLoadEvents) {
            ReactImageLoadListener(this, source)
        } else {
            null
        }
        imageTarget = Glide.with(this)
            .loadImageSource(context, source, headers)
            .listener(listener)
            .applyFadeDuration(fadeDuration)
            .apply(
                RequestOptions()
                    .placeholder(loadingIndicatorDrawable ?: defaultDrawable)
                    .error(defaultDrawable) //加载错误显示
                    .fallback(defaultDrawable) //null占位显示
                    .also { requestOptions ->
                        //blur 模糊处理
                        blurTransformation?.also { requestOptions.transform(it) }
                        //tile 处理
                        if (needsTiling) {
                            // The tile transform is bound to the current view size. onSizeChanged
                            // therefore forces a reload whenever needsTiling is true, so a new
                            // transform is built.
                            requestOptions.transform(
                                TileTransformation(
                                    width,
                                    height,
                                    scaleType,
                                    tileMode
                                )
                            )
                        }
                        // With resizing, the request is made at view size; otherwise SIZE_ORIGINAL
                        // keeps full resolution. For example, a 4000x3000 local file in a 200x150
                        // view is requested at 200x150 only when shouldResize is true.
                        if (shouldResize && width > 0 && height > 0) {
                            requestOptions.override(width, height)
                        } else {
                            requestOptions.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        }
                        requestOptions.applyScaleType(scaleType.toImageViewScaleType())
                    }
            ).intoImageViewTarget(this, listener)

        // Cleared only here, after the request is queued, so every early return above leaves the
        // reload pending.
        needsReload = false
    }

    /**
     * The drawer reports whether the radius actually changed, and only then is a reload queued.
     */
    fun setBorderRadiusAt(borderRadius: Float, position: Int) {
        if (borderDrawer.setCornerRadius(borderRadius, position)) {
            needsReload = true
        }
    }

    /**
     * The image is drawn inside the clip, and the border is drawn after restoreToCount so its
     * stroke is not clipped away.
     */
    override fun draw(canvas: Canvas) {
        if (borderDrawer.needsClip) {
            val saveCount = canvas.save()
            borderDrawer.clipCanvas(canvas)
            super.draw(canvas)
            canvas.restoreToCount(saveCount)
            borderDrawer.draw(canvas)
        } else {
            super.draw(canvas)
        }
    }

    /**
     * Returning false lets the framework apply alpha directly instead of through an offscreen
     * layer.
     */
    override fun hasOverlappingRendering(): Boolean = false

    /**
     * Frees the default and loading-indicator drawables when the view leaves the window.
     */
    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        defaultDrawable?.release()
        loadingIndicatorDrawable?.release()
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) {
            // Size changes matter when several sources are present, since the best one may differ,
            // and for tiling, since the transform holds the old size. Zero sizes are ignored
            // because loadImage would return early anyway.
            needsReload = needsReload || hasMultipleSources || needsTiling
            loadImage() //变化的时候需要reload调整
        }
    }

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }

    fun setBlurRadius(blurRadius: Float) {
        // The radius is converted from dp to pixels and halved. For example, 10 dp at density 3
        // gives 30 px, so the blur radius is 15. Results below 1 truncate to 0 and remove the
        // blur.
        val blurRadiusInt = (PixelUtil.toPixelFromDIP(blurRadius) / 2).toInt()
        blurTransformation =
            if (blurRadiusInt == 0) null else BlurTransformation(blurRadiusInt)
        needsReload = true
    }

    fun setBorderColor(color: Int?) {
        if (color != borderDrawer.getBorderColor()) {
            borderDrawer.setBorderColor(color)
            needsReload = true
        }
    }

    fun setBorderRadius(borderRadius: Float) {
        if (borderDrawer.setBorderRadius(borderRadius)) {
            needsReload = true
        }
    }

    fun setBorderWidth(borderWidth: Float) {
        if (borderDrawer.setBorderWidth(borderWidth)) {
            needsReload = true
        }
    }

    fun setDefaultSource(name: String?) {
        // Compared by name, so sending the same default source again neither rebuilds the drawable
        // nor reloads. A null or empty name clears it.
        if (name != defaultDrawable?.source) {
            defaultDrawable?.release()
            defaultDrawable =
                if (TextUtils.isEmpty(name)) null else FileDrawable(this, name)
            needsReload = true
        }
    }

    /**
     * Stored without raising needsReload, so it takes effect on the next load that another change
     * triggers.
     */
    fun setFadeDuration(durationMs: Int) {
        fadeDurationMs = durationMs
    }

    /**
     * Like the fade duration, this is kept for the next request and does not trigger a load by
     * itself.
     */
    fun setHeaders(headers: ReadableMap?) {
        this.headers = headers
    }

    fun setLoadingIndicatorSource(name: String?) {
        if (name != loadingIndicatorDrawable?.source) {
            loadingIndicatorDrawable?.release()
            loadingIndicatorDrawable =
                if (TextUtils.isEmpty(name)) null else FileDrawable(this, name, true)
            needsReload = true
        }
    }

    fun setOverlayColor(color: Int?) {
        if (borderDrawer.setFillColor(color)) {
            needsReload = true
        }
    }

    fun setProgressiveRenderingEnabled(enabled: Boolean) {
        progressiveRenderingEnabled = enabled
    }

    fun setResizeMethod(resizeMethod: ImageResizeMethod) {
        if (this.resizeMethod != resizeMethod) {
            this.resizeMethod = resizeMethod
            needsReload = true
        }
    }

    fun setScaleType(scaleType: ScalingUtils.ScaleType) {
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType
            needsReload = true
        }
    }

    /**
     * Builds a fresh list and replaces sources only when it differs. LinkedList compares element
     * by element with equals, so sending equal props again does not reload.
     */
    fun setSource(sourceArray: ReadableArray?) {
        val newSources = LinkedList<ImageSource>()
        if (sourceArray == null || sourceArray.size() == 0) {
            newSources.add(ImageSource(context, PLACEHOLDER_URI))
        } else {
            // A single entry is built from its URI alone. Several entries also carry width and
            // height, for MultiSourceHelper to compare against the view size.
            if (sourceArray.size() == 1) {
                val uri = sourceArray.getMap(0).getString("uri")
                RLog.info(TAG, "setSource->%s", uri)
                val imageSource = ImageSource(context, uri)
                newSources.add(imageSource)
                if (Uri.EMPTY == imageSource.uri) {
                    onEmptyUri(uri)
                }
            } else {
                for (i in 0 until sourceArray.size()) {
                    val imageMap = sourceArray.getMap(i)
                    val imageUri = imageMap.getString("uri")
                    RLog.info(TAG, "setSource->%s", imageUri)
                    val imageSource = ImageSource(
                        context,
                        imageUri,
                        imageMap.getDouble("width"),
                        imageMap.getDouble("height")
                    )
                    newSources.add(imageSource)
                    if (Uri.EMPTY == imageSource.uri) {
                        onEmptyUri(imageUri)
                    }
                }
            }
        }
        if (sources == newSources) {
            return
        }
        sources.clear()
        sources.addAll(newSources)
        needsReload = true
    }

    fun setTileMode(tileMode: Shader.TileMode) {
        if (this.tileMode != tileMode) {
            this.tileMode = tileMode
            needsReload = true
        }
    }

    /**
     * The cache key holds the size, scale type and tile mode. Tiles made for one view size are
     * therefore not served from cache for another.
     */
    class TileTransformation(
        override val fixedWidth: Int,
        override val fixedHeight: Int,
        override val scaleType: ScalingUtils.ScaleType,
        override val tileMode: Shader.TileMode
    ) : BaseTileTransformation() {
        override val cacheKeyBytes = "com.yy.mobile.rn.TileTransformation($fixedWidth,$fixedHeight,$scaleType,${tileMode.name})".toByteArray(Charsets.UTF_8)
    }

    /**
     * Draws the input into a pooled ARGB_8888 bitmap and blurs that copy. With downsampleFactor
     * 1.0, the copy has the input's size and the canvas scale is 1.
     */
    class BlurTransformation(val radius: Int) : BitmapTransformation() {
        val cacheKeyBytes: ByteArray = "com.yy.mobile.rn.BlurTransformation".toByteArray(Charsets.UTF_8)
        val downsampleFactor = 1.0f

        override fun transform(
            pool: BitmapPool,
            toTransform: Bitmap,
            outWidth: Int,
            outHeight: Int
        ): Bitmap {
            val bitmap = pool.get(
                (toTransform.width / downsampleFactor).toInt(),
                (toTransform.height / downsampleFactor).toInt(),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap).also {
                it.scale(1 / downsampleFactor, 1 / downsampleFactor)
            }
            val paint = Paint().also { it.flags = Paint.FILTER_BITMAP_FLAG }
            canvas.drawBitmap(toTransform, 0f, 0f, paint)
            FastBlur.blurBitmap(bitmap, radius, true)
            return bitmap
        }

        /**
         * The radius is added to the fixed key bytes, so blurs of different strength are cached
         * separately.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(cacheKeyBytes)
            messageDigest.update(radius.toString().toByteArray(Charsets.UTF_8))
        }
    }
}
