/*
 * Shows a tips banner from layout_permission_tips inside this FrameLayout, pushed below the status
 * bar, with an entry animation. Callers attach the view to a parent first, then call initialize.
 * initialize inflates the content, rewrites the top margin and starts the animation. The text,
 * color and background setters act on the inflated children, and setDuration only changes an
 * animation that has not started yet.
 */
package com.yy.mobile.ui.permission

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.yy.dorlania.R
import com.yy.mobile.util.DensityUtil
import com.yy.mobile.util.log.MLog

/**
 * Overlay tip placed under the status bar. The setters have no effect until initialize has
 * inflated the layout.
 */
class PermissionTipsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    companion object {
        private const val TAG = "PermissionTipsView"
    }

    private var contentText:TextView? = null
    private var titleText:TextView? = null

    private var contentView: View? = null

    /**
     * At 0 the duration from the animation resource is kept. It must be set before initialize,
     * which starts the animation.
     */
    private var duration: Long = 0
    fun initialize() {
        MLog.logInfo(TAG,"initialize() called ")
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // contentView is this view itself; the margin and animation below apply to the whole
        // overlay.
        contentView =
            LayoutInflater.from(context).inflate(R.layout.layout_permission_tips, this)
        titleText = contentView?.findViewById(R.id.tv_tips_title)
        contentText = contentView?.findViewById(R.id.tv_tips_content)
        // Place the tips just below the status bar
        val statusBarHeight = getStatusBarHeight()
        // With a 72 px status bar and 4 dp converting to 12 px, the top margin is 84 px; if the
        // lookup returns -1, it is 11 px.
        val topMarinRender = statusBarHeight + DensityUtil.dip2px(4.0f)
        // A FrameLayout parent gives FrameLayout.LayoutParams, which are already
        // MarginLayoutParams and are reused; other params are wrapped in a copy. Either way only
        // the top margin changes.
        val marginLayoutParams = if (contentView?.layoutParams is ViewGroup.MarginLayoutParams) {
            contentView?.layoutParams as ViewGroup.MarginLayoutParams
        } else {
            ViewGroup.MarginLayoutParams(contentView?.layoutParams)
        }
        marginLayoutParams.apply {
            setMargins(leftMargin,topMarinRender,rightMargin,bottomMargin)
        }
        // Assigning the params back makes the new margin take effect on the next layout.
        contentView?.layoutParams = marginLayoutParams

        startEnterAnimation()
    }

    private fun startEnterAnimation() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.permission_tips_enter)
        // Only a positive value overrides the resource duration; zero or negative keeps it.
        if (duration > 0) {
            animation.duration = duration
        }
        contentView?.startAnimation(animation)
    }

    fun setBackgroundRes(resId:Int){
        // The background container is looked up on every call instead of being cached.
        contentView?.findViewById<LinearLayout>(R.id.ll_tips_bg)?.setBackgroundResource(resId)
    }

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun setTextColor(colorId: Int) {
        // colorId is a color resource id resolved through ContextCompat, and the title and content
        // always get the same color.
        titleText?.setTextColor(ContextCompat.getColor(context, colorId))
        contentText?.setTextColor(ContextCompat.getColor(context, colorId))
    }

    fun setTipsTile(title: String) {
        titleText?.text = title
    }

    fun setTipsContent(content: String) {
        contentText?.text = content
    }

    // Returns -1 when the status bar height resource is not available
    private fun getStatusBarHeight(): Int {
        // getIdentifier returns 0 when the resource does not exist, which the positive check turns
        // into -1.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else -1
        MLog.logInfo(TAG, "getStatusBarHeight:$height")
        return height
    }
}
