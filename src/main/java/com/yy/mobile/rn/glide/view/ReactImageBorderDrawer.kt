/*
 * Holds the corner-radius, border and fill settings for one ImageView and turns them into canvas
 * paths and a view outline. The setters convert DIP values to pixels, store them, and mark the
 * paths dirty. updateBorder then picks between outline clipping through ReactOutlineProvider and
 * canvas clipping, and sets the border colour. clipCanvas rebuilds the paths lazily before
 * clipping. draw paints the fill mask and border ring from whatever paths that last rebuild
 * produced, so clipCanvas has to run before draw. The outline provider reads the same radii array,
 * so the outline and the drawn paths always agree on corner sizes.
 */
package com.yy.mobile.rn.glide.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.annotation.ColorInt
import com.facebook.react.uimanager.FloatUtil
import com.facebook.react.uimanager.PixelUtil
import java.util.Arrays
import kotlin.math.abs

class ReactImageBorderDrawer(
    private val view: ImageView
) {
    /**
     * Paints fillPath; its colour follows setFillColor and is transparent when no fill is set.
     */
    private val fillPaint: Paint
    private val borderPaint: Paint
    /**
     * In applyOutlineProvider, both null and Color.TRANSPARENT count as "no fill", and only then
     * is outline clipping considered.
     */
    private var fillColor: Int? = null
    private var borderColor: Int? = null
    /**
     * Kept in DIP and compared in DIP by setBorderRadius, while radii holds pixels.
     */
    private var borderRadius = 0f
    private var borderWidth = 0f
    /**
     * Per-corner radii in pixels, indexed 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left;
     * NaN means unset and reads as 0 through zeroIfNaN.
     */
    private val radii = floatArrayOf(
        Float.NaN, Float.NaN, Float.NaN, Float.NaN
    )
    var needsClip: Boolean = false
        private set
    private var clipPath: Path? = null
    private var fillPath: Path? = null
    private var borderPath: Path? = null
    /**
     * View size at the last path build, compared against the current size by refreshIfNeeded to
     * catch resizes.
     */
    private var lastWidth: Int
    private var lastHeight: Int
    private var pathsDirty = false

    init {
        fillPaint = Paint()
        fillPaint.setStyle(Paint.Style.FILL)
        fillPaint.setAntiAlias(true)
        fillPaint.setColor(Color.TRANSPARENT)

        // NaN marks both values as unset: with a NaN width no borderPath is built, and
        // updateBorder does not force clipping for a border.
        borderRadius =  Float.NaN
        borderWidth = Float.NaN

        borderPaint = Paint()
        // The border is drawn as a filled ring between two opposite-direction round rects, so FILL
        // is used rather than STROKE.
        borderPaint.setStyle(Paint.Style.FILL)
        borderPaint.setAntiAlias(true)

        lastWidth = view.width
        lastHeight = view.height
    }

    /**
     * Returns true and installs a ReactOutlineProvider when the view can clip to its outline;
     * otherwise it removes any provider. With a visible fill colour it never clips this way.
     */
    private fun applyOutlineProvider(): Boolean {
        var newNeedClip = false
        var outlineRadius = 0f
        if (outlineEnabled) {
            if (fillColor == null || fillColor == Color.TRANSPARENT) {
                val radius: Float = radii[0]
                // When all four radii are equal, a single round-rect outline works, but only if
                // the radius is positive.
                if ((radius == radii[1] && radius == radii[2] && radius == radii[3])) {
                    outlineRadius = zeroIfNaN(radius)
                    newNeedClip = outlineRadius > 0
                } else if (!isSupportPathOutline()) {
                    val corners: MutableList<Int> = ArrayList()
                    var r: Float? = null

                    var i = 0
                    for (item in radii) {
                        if (zeroIfNaN(item) > 0) {
                            if (r == null) {
                                r = item
                                corners.add(i)
                            } else if (r == item) {
                                corners.add(i)
                            } else {
                                corners.clear()
                            }
                        }
                        i++
                    }
                    // Adjacent pairs have index gaps of 1 or 3: radii [8,8,0,0] give corners [0,1]
                    // and clip with radius 8, while diagonal [8,0,8,0] gives [0,2] and does not
                    // clip.
                    if ((corners.size == 2) && ((abs(corners[0] - corners[1]) != 2))) {
                        newNeedClip = true
                        outlineRadius = r ?: 0f
                    }
                } else {
                    // Path outlines handle any radii, so outlineRadius stays 0 and the provider
                    // uses its path.
                    newNeedClip = true
                }
            }
            if (newNeedClip) {
                view.outlineProvider = ReactOutlineProvider(outlineRadius)
                view.clipToOutline = true
            } else {
                view.outlineProvider = null
                view.clipToOutline = false
            }
        } else {
            view.outlineProvider = null
            view.clipToOutline = false
        }
        return newNeedClip
    }

    /**
     * Must run after radius changes and before paths are rebuilt, because updatePaths reads
     * view.outlineProvider, which is set here.
     */
    fun updateBorder() {
        var hasRoundedBorders = false
        for (radius in radii) {
            if (zeroIfNaN(radius) > 0) {
                hasRoundedBorders = true
                break
            }
        }

        // Canvas clipping is needed when rounded corners are not covered by the outline, or
        // whenever a border width has been set, including 0.
        needsClip =
            (!applyOutlineProvider() && hasRoundedBorders) || !FloatUtil.floatsEqual(borderWidth, Float.NaN)
        val borderColor = this.borderColor
        if (borderColor != null) {
            borderPaint.setColor(borderColor)
        } else {
            borderPaint.setColor(Color.TRANSPARENT)
        }
    }

    /**
     * Does not refresh the paths itself and relies on the most recent clipCanvas call.
     */
    fun draw(canvas: Canvas) {
        if (fillPath != null) {
            canvas.drawPath(fillPath!!, fillPaint)
        }
        if (borderPath != null) {
            canvas.drawPath(borderPath!!, borderPaint)
        }
    }

    fun getBorderColor(): Int? {
        return borderColor
    }

    fun clipCanvas(canvas: Canvas) {
        refreshIfNeeded()
        clipPath?.let {
            canvas.clipPath(it)
        }
    }

    fun setBorderColor(color: Int?) {
        borderColor = color
    }

    /**
     * Returns true only on change, and overwrites all four per-corner radii with the converted
     * value.
     */
    fun setBorderRadius(radius: Float): Boolean {
        if (!FloatUtil.floatsEqual(this.borderRadius, radius)) {
            this.borderRadius = radius
            Arrays.fill(radii, PixelUtil.toPixelFromDIP(this.borderRadius))
            pathsDirty = true
            return true
        }
        return false
    }

    /**
     * Returns false without changing anything when the position is outside 0..3 or the pixel value
     * is unchanged.
     */
    fun setCornerRadius(radius: Float, position: Int): Boolean {
        if (position < 0 || position > 3) {
            return false
        }
        if (!FloatUtil.floatsEqual(this.radii[position], PixelUtil.toPixelFromDIP(radius))) {
            radii[position] = PixelUtil.toPixelFromDIP(radius)
            pathsDirty = true
            return true
        }
        return false
    }

    fun setBorderWidth(pxWidth: Float): Boolean {
        // The argument goes through toPixelFromDIP before it is compared or stored.
        if (!FloatUtil.floatsEqual(this.borderWidth, PixelUtil.toPixelFromDIP(pxWidth))) {
            this.borderWidth = PixelUtil.toPixelFromDIP(pxWidth)
            pathsDirty = true
            return true
        }
        return false
    }

    /**
     * Overrides the value updateBorder computed until updateBorder runs again.
     */
    fun setNeedsClip(needsClip: Boolean) {
        this.needsClip = needsClip
    }

    fun setFillColor(@ColorInt color: Int?): Boolean {
        // null and Color.TRANSPARENT are distinct here, so switching between them marks the paths
        // dirty even though the paint colour is the same.
        if (color == fillColor) {
            return false
        }
        fillColor = color
        fillPaint.setColor(color ?: Color.TRANSPARENT)
        pathsDirty = true
        return true
    }

    /**
     * rectRadius is used only in the round-rect fallback when path outlines are unsupported.
     */
    inner class ReactOutlineProvider(private val rectRadius: Float = 0f) : ViewOutlineProvider() {
        private var outlineRect: Rect? = null
        private var outlinePath: Path? = null
        private fun updateOutline() {
            val width = this@ReactImageBorderDrawer.view.width
            val height = this@ReactImageBorderDrawer.view.height
            // A zero-sized view leaves the previous outlinePath and outlineRect in place.
            if (width != 0 && height != 0) {
                val topLeft: Float = this@ReactImageBorderDrawer.zeroIfNaN(this@ReactImageBorderDrawer.radii[0])
                val topRight: Float = this@ReactImageBorderDrawer.zeroIfNaN(this@ReactImageBorderDrawer.radii[1])
                val bottomRight: Float = this@ReactImageBorderDrawer.zeroIfNaN(this@ReactImageBorderDrawer.radii[2])
                val bottomLeft: Float = this@ReactImageBorderDrawer.zeroIfNaN(this@ReactImageBorderDrawer.radii[3])
                if (isSupportPathOutline()) {
                    outlineRect = null
                    val rect = RectF(
                        0f, 0f,
                        width.toFloat(), height.toFloat()
                    )
                    // Unlike updatePaths, these radii are not clamped to half the view size.
                    val radius = floatArrayOf(
                        topLeft, topLeft,
                        topRight, topRight,
                        bottomRight, bottomRight,
                        bottomLeft, bottomLeft
                    )
                    val clipPath = Path()
                    clipPath.fillType = Path.FillType.EVEN_ODD
                    clipPath.addRoundRect(rect, radius, Path.Direction.CW)
                    outlinePath = clipPath
                } else {
                    outlinePath = null
                    if (topLeft == topRight && topLeft == bottomRight && topLeft == bottomLeft) {
                        outlineRect = Rect(0, 0, width, height)
                    } else {
                        // Extend the rect past the square side so only the two rounded corners stay visible.
                        val cornerRadius: Float = this.rectRadius
                        // Example: a 100x50 view with both top corners at 8 gets Rect(0,0,100,58),
                        // which pushes the bottom corners below the visible area.
                        outlineRect = if ((topLeft == topRight &&  (this@ReactImageBorderDrawer.zeroIfNaN(topLeft) > 0))) {
                            Rect(0, 0, width, height + cornerRadius.toInt())
                        } else if ((topRight == bottomRight &&  (this@ReactImageBorderDrawer.zeroIfNaN(topRight) > 0))) {
                            Rect(-cornerRadius.toInt(), 0, width, height)
                        } else if ((bottomRight == bottomLeft &&  (this@ReactImageBorderDrawer.zeroIfNaN(bottomRight) > 0) )) {
                            Rect(0, -cornerRadius.toInt(), width, height)
                        } else if ((bottomLeft == topLeft &&  (this@ReactImageBorderDrawer.zeroIfNaN(bottomLeft) > 0))) {
                            Rect(0, 0, width + cornerRadius.toInt(), height)
                        } else {
                            null
                        }
                    }
                }
            }
        }

        override fun getOutline(view: View?, outline: Outline?) {
            if (view == null || outline == null) {
                return
            }
            // Rebuilds whenever either cached value is null or the view has a nonzero size; in
            // path mode outlineRect stays null, so that mode rebuilds on every call.
            if (outlinePath == null || outlineRect == null || view.width != 0 || view.height != 0) {
                updateOutline()
            }
            if (isSupportPathOutline()) {
                if (outlinePath != null) {
                    // setPath exists from API 30; older versions accept only convex paths.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        outline.setPath(outlinePath!!)
                    } else {
                        outline.setConvexPath(outlinePath!!)
                    }
                }
            } else {
                if (outlineRect != null) {
                    outline.setRoundRect(outlineRect!!, rectRadius)
                }
            }
        }
    }

    /**
     * Relies on FloatUtil.floatsEqual matching NaN to NaN.
     */
    private fun zeroIfNaN(value: Float): Float {
        return if (FloatUtil.floatsEqual(value, Float.NaN)) {
            0f
        } else {
            value
        }
    }

    /**
     * Paths are rebuilt when none exist yet, a radius, width or fill colour has changed, or the
     * view size has changed since the last build.
     * With no radius and no border, this happens on every call.
     */
    private fun refreshIfNeeded() {
        if (pathsDirty || ((clipPath == null) && borderPath == null)) {
            updatePaths()
        } else if ((view.width != lastWidth) || (view.height != lastHeight)) {
            updatePaths()
        }
    }

    /**
     * Clamps each radius to half the shorter side. Example: a 100x60 view with radius 50 gets
     * corners of 30.
     */
    private fun updatePaths() {
        val imageWidth = view.width.toFloat()
        val imageHeight = view.height.toFloat()
        val centerOfView = Math.min(imageWidth / 2f, imageHeight / 2f)
        val topLeft: Float = Math.min(zeroIfNaN(radii[0]), centerOfView)
        val topRight: Float = Math.min(zeroIfNaN(radii[1]), centerOfView)
        val bottomRight: Float = Math.min(zeroIfNaN(radii[2]), centerOfView)
        val bottomLeft: Float = Math.min(zeroIfNaN(radii[3]), centerOfView)
        val outsideRect = RectF(0f, 0f, imageWidth, imageHeight)
        val insideRect = RectF(
            borderWidth,
            borderWidth,
            imageWidth - borderWidth,
            imageHeight - borderWidth
        )
        val outsideRadii = floatArrayOf(
            topLeft, topLeft,
            topRight, topRight,
            bottomRight, bottomRight,
            bottomLeft, bottomLeft
        )

        // The outer round rect runs clockwise and the inner one counter-clockwise, so under the
        // default winding rule the inner area becomes a hole, leaving a ring of borderWidth. Both
        // use the outer radii.
        borderPath = if (zeroIfNaN(borderWidth) > 0) {
            val path = Path()
            path.addRoundRect(outsideRect, outsideRadii, Path.Direction.CW)
            path.addRoundRect(insideRect, outsideRadii, Path.Direction.CCW)
            path
        } else {
            null
        }

        // With a visible fill or an installed outline, the corners are masked by painting
        // rect-minus-round-rect in the fill colour and the canvas is not clipped. Otherwise the
        // canvas is clipped to the round rect.
        if (topLeft > 0 || topRight > 0 || bottomRight > 0 || bottomLeft > 0) {
            if ((fillPaint.color != Color.TRANSPARENT) || (view.outlineProvider != null)) {
                val path = Path()
                path.addRect(outsideRect, Path.Direction.CW)
                path.addRoundRect(outsideRect, outsideRadii, Path.Direction.CCW)
                fillPath = path
                clipPath = null
            } else {
                val path = Path()
                path.addRoundRect(outsideRect, outsideRadii, Path.Direction.CW)
                clipPath = path
                fillPath = null
            }
        } else {
            clipPath = null
            fillPath = null
        }
        // Recorded so refreshIfNeeded can spot a later size change.
        lastWidth = imageWidth.toInt()
        lastHeight = imageHeight.toInt()
        pathsDirty = false
    }

    companion object {
        // The model check does not change the result: outline clipping is always enabled.
        private val outlineEnabled: Boolean =
            (Build.MODEL != "PLK-UL00" && Build.MODEL != "SM-G9006V") || true
        /**
         * Probes once, lazily, whether an Outline built from a path can clip on this device; any
         * Throwable counts as no support.
         */
        private val supportOutlinePath: Lazy<Boolean> = lazy {
            try {
                val outline = Outline()
                val outlinePath = Path().apply {
                    addRect(0f, 0f, 1f, 1f, Path.Direction.CW)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    outline.setPath(outlinePath)
                } else {
                    outline.setConvexPath(outlinePath)
                }
                outline.canClip()
            } catch (t: Throwable) {
                false
            }
        }

        private fun isSupportPathOutline() = supportOutlinePath.value
    }
}
