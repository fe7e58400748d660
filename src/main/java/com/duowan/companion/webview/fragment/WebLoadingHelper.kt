/*
 * Builds a full-screen loading overlay inside the given ConstraintLayout and removes it again.
 * show() picks a style from the from value. "story" gets a background drawable, a close button
 * wired to leave and an SVGA animation. Any other non-blank value gets a plain background with a
 * rotating icon, and a null or blank value adds nothing. The overlay's views and the rotation
 * animator are kept in fields so release() can detach them and stop the animation, which means
 * show() is paired with a later release().
 */
package com.duowan.companion.webview.fragment

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.Gravity
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.duowan.companion.webview.R
import com.opensource.svgaplayer.SVGAImageView
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.yy.mobile.framework.immersion.ImmersionBar
import tv.athena.klog.api.KLog

/**
 * In story mode, container's context must be an Activity, because show() casts it for the status
 * bar setup; leave runs when the close button is tapped.
 */
class WebLoadingHelper(
    val container: ConstraintLayout,
    val from: String? = null,
    val leave: () -> Unit
) {
    /**
     * Views of the current overlay; each stays null until the step that creates it, and release()
     * sets each back to null.
     */
    private var closeImage: ImageView? = null
    private var loadingLayout: LinearLayout? = null
    private var loadingSvga: SVGAImageView? = null
    private var loadingIcon: ImageView? = null
    private var loadingText: TextView? = null
    private var rootLayout: ConstraintLayout? = null
    /**
     * Kept so release() can cancel the endless rotation, which would otherwise keep animating the
     * detached icon.
     */
    private var rotateAnimator: ObjectAnimator? = null
    private val tag = "WebLoadingHelper"

    private fun hasFrom(): Boolean {
        return !from.isNullOrBlank()
    }

    private fun isStoryFrom(): Boolean {
        return from == "story"
    }

    /**
     * True from the start of show() until release(), even when show() returned early without
     * adding anything.
     */
    fun isShowing(): Boolean {
        return rootLayout != null
    }

    fun show() {
        // A new root is created and stored on every call, before the from check decides whether
        // anything is shown.
        rootLayout = ConstraintLayout(container.context)
        rootLayout?.id = R.id.web_loading_root
        rootLayout?.layoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
        rootLayout?.let {
            if (isStoryFrom()) {
                // Story mode makes the status bar transparent with dark text and keeps the
                // navigation bar, only where immersion is supported; the cast below throws
                // ClassCastException if the context is not an Activity.
                if (ImmersionBar.isSupportImmersion()) { // 沉浸式特殊处理
                    ImmersionBar.with(container.context as Activity)
                        .transparentStatusBar()
                        .statusBarColor(com.yy.mobile.framework.R.color.q3)
                        .hideNavigationBar(false)
                        .statusBarDarkFont(true)
                        .init()
                }
                it.background = container.context.resources.getDrawable(R.drawable.web_loading_story_bg)
            } else if (hasFrom()){
                it.setBackgroundResource(R.color.web_loading_bg)
            } else {
                // With no from value, the root stays assigned but is never added to container, so
                // isShowing() reports true and release() only resets the fields.
                KLog.debug(tag, "current h5 do not show loading page")
                return
            }

            val fillConstraintSet = ConstraintSet()
            fillConstraintSet.connect(
                ConstraintSet.PARENT_ID,
                ConstraintSet.START, it.id,
                ConstraintSet.START
            )
            fillConstraintSet.connect(
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                it.id,
                ConstraintSet.TOP
            )
            fillConstraintSet.connect(
                ConstraintSet.PARENT_ID,
                ConstraintSet.END, it.id,
                ConstraintSet.END
            )
            fillConstraintSet.connect(
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM,
                it.id,
                ConstraintSet.BOTTOM
            )
            fillConstraintSet.applyTo(it)
            // Added without an index, so it becomes container's last child and draws above the
            // views already there.
            container.addView(rootLayout)

            // Story order matters: the close image is added first, and addSvgaLoading clones the
            // layout afterwards so that its applyTo keeps the close image's constraints.
            if (isStoryFrom()) {
                addCloseImage()
                addSvgaLoading()
            } else {
                addRotatingLoading()
            }
        }
    }

    private fun addCloseImage() {
        rootLayout?.let { lay ->
            closeImage = ImageView(lay.context)
            closeImage?.let {
                it.background = lay.context.resources.getDrawable(R.drawable.web_loading_close)
                it.id = R.id.web_loading_close

                val constraintSet = ConstraintSet()
                // Cloning copies the constraints of the root's current children, so applying this
                // set later does not drop them.
                constraintSet.clone(lay)
                // A 24dp square, which is about 72px at a density of 3.
                constraintSet.constrainHeight(
                    it.id,
                    DensityUtil.dp2px(24f)
                )
                constraintSet.constrainWidth(
                    it.id,
                    DensityUtil.dp2px(24f)
                )

                constraintSet.connect(
                    it.id,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START
                )
                constraintSet.connect(
                    it.id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )

                // Pinned top-left, 15dp in from the start and 56dp down, for example 45px and
                // 168px at density 3.
                constraintSet.setMargin(it.id, ConstraintSet.START, DensityUtil.dp2px(15f))
                constraintSet.setMargin(it.id, ConstraintSet.TOP, DensityUtil.dp2px(56f))

                // The view must be a child before applyTo runs, since applyTo only constrains
                // views already in the layout.
                lay.addView(closeImage)
                constraintSet.applyTo(lay)
                KLog.debug(tag, "addCloseImage")
                // Tapping only calls leave; the helper does not release itself, so the caller
                // decides when release() runs.
                it.setOnClickListener { leave.invoke() }
            }
        }
    }

    private fun addSvgaLoading() {
        rootLayout?.let { lay ->
            val constraintSet = ConstraintSet()
            constraintSet.clone(lay)
            loadingLayout = LinearLayout(lay.context)
            loadingLayout?.let {
                it.orientation = LinearLayout.VERTICAL
                it.id = R.id.web_loading_layout

                // A wrap-content box pinned to all four parent edges; with both biases at 0.5 it
                // sits centred, so a 100px-wide box in a 1080px-wide root starts at x = 490.
                constraintSet.constrainHeight(it.id, ConstraintSet.WRAP_CONTENT)
                constraintSet.constrainWidth(it.id, ConstraintSet.WRAP_CONTENT)

                constraintSet.connect(
                    it.id,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START
                )
                constraintSet.connect(
                    it.id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )
                constraintSet.connect(
                    it.id,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END
                )
                constraintSet.connect(
                    it.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
                constraintSet.setVerticalBias(it.id, 0.5f)
                constraintSet.setHorizontalBias(it.id, 0.5f)

                // A 42dp square placed at the top of the vertical column, centred horizontally
                // above the text.
                loadingSvga = SVGAImageView(lay.context)
                loadingSvga?.let { svga ->
                    svga.id = R.id.web_loading_svga
                    val width: Int = DensityUtil.dp2px(42f)
                    val height: Int = DensityUtil.dp2px(42f)
                    val loadingParams =
                        LinearLayout.LayoutParams(width, height)
                    loadingParams.gravity = Gravity.CENTER
                    svga.loadSource("svga/loading_luoxi.svga")
                    svga.loops = -1
                    it.addView(svga, loadingParams)

                    loadingText = TextView(lay.context)
                    loadingText?.let { loading ->
                        loading.id = R.id.web_loading_text
                        loading.textSize = 14f
                        loading.setTextColor(lay.context.resources.getColor(R.color.web_loading_text))
                        if (isStoryFrom()){
                            loading.text = lay.context.resources.getText(R.string.web_loading_story_text)
                        }else{
                            loading.text = lay.context.resources.getText(R.string.web_loading_text)
                        }

                        val textParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        textParams.gravity = Gravity.CENTER
                        // A 6dp gap below the SVGA, against 16dp in the rotating variant.
                        textParams.topMargin = DensityUtil.dp2px(6f)
                        it.addView(loading, textParams)
                    }
                }

                // Added before applyTo for the same reason as the close image.
                lay.addView(loadingLayout)
                constraintSet.applyTo(lay)
                KLog.debug(tag, "addLoadingImage")
            }
        }
    }

    /**
     * Builds the same centred column as addSvgaLoading, but with a 24dp drawable turned by an
     * ObjectAnimator instead of an SVGA view.
     */
    private fun addRotatingLoading() {
        rootLayout?.let { lay ->
            val constraintSet = ConstraintSet()
            constraintSet.clone(lay)
            loadingLayout = LinearLayout(lay.context)
            loadingLayout?.let {
                it.orientation = LinearLayout.VERTICAL
                it.id = R.id.web_loading_layout

                constraintSet.constrainHeight(it.id, ConstraintSet.WRAP_CONTENT)
                constraintSet.constrainWidth(it.id, ConstraintSet.WRAP_CONTENT)

                constraintSet.connect(
                    it.id,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START
                )
                constraintSet.connect(
                    it.id,
                    ConstraintSet.TOP,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP
                )
                constraintSet.connect(
                    it.id,
                    ConstraintSet.END,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END
                )
                constraintSet.connect(
                    it.id,
                    ConstraintSet.BOTTOM,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM
                )
                constraintSet.setVerticalBias(it.id, 0.5f)
                constraintSet.setHorizontalBias(it.id, 0.5f)

                loadingIcon = ImageView(lay.context)
                loadingIcon?.let { icon ->
                    icon.id = R.id.web_loading_progress
                    loadingIcon?.background =
                        container.context.resources.getDrawable(R.drawable.web_loading_progress)
                    val width: Int = DensityUtil.dp2px(24f)
                    val height: Int = DensityUtil.dp2px(24f)
                    val loadingParams =
                        LinearLayout.LayoutParams(width, height)
                    loadingParams.gravity = Gravity.CENTER
                    it.addView(icon, loadingParams)

                    // Turns the icon a full circle every 1000ms without end; the linear
                    // interpolator keeps the speed constant, and because 360 and 0 look the same,
                    // each wrap shows no jump.
                    val rotate = ObjectAnimator.ofFloat(icon, "rotation", 0f, 360f)
                    rotate.duration = 1000
                    rotate.repeatCount = ObjectAnimator.INFINITE
                    rotate.interpolator = LinearInterpolator()
                    rotate.start()
                    // Stored so that release() can cancel it.
                    rotateAnimator = rotate

                    loadingText = TextView(lay.context)
                    loadingText?.let { loading ->
                        loading.id = R.id.web_loading_text
                        loading.textSize = 14f
                        loading.setTextColor(lay.context.resources.getColor(R.color.web_loading_text))
                        if (isStoryFrom()){
                            loading.text = lay.context.resources.getText(R.string.web_loading_story_text)
                        }else{
                            loading.text = lay.context.resources.getText(R.string.web_loading_text)
                        }

                        val textParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        textParams.gravity = Gravity.CENTER
                        textParams.topMargin = DensityUtil.dp2px(16f)
                        it.addView(loading, textParams)
                    }
                }

                lay.addView(loadingLayout)
                constraintSet.applyTo(lay)
                KLog.debug(tag, "addLoadingImage")
            }
        }
    }

    fun release() {
        // Does nothing when no root is set, so a second call has no effect.
        rootLayout?.let {
            // Detaches the overlay from container first, then empties the root so its children
            // lose their parent reference.
            container.removeView(rootLayout)
            rootLayout?.removeAllViews()
            rootLayout = null
            closeImage = null
            loadingLayout = null
            loadingSvga = null
            loadingIcon = null
            loadingText = null
            // Cancels the endless rotation; otherwise the animator would keep running on the
            // detached icon.
            rotateAnimator?.cancel()
            rotateAnimator = null
        }
    }
}
