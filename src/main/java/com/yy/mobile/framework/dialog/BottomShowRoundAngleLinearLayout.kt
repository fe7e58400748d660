/*
 * A rounded linear layout that slides up from its bottom edge after size changes and slides down
 * before a dismiss. onSizeChanged posts a delayed slide-in and replaces any still-pending one, so
 * a burst of size changes yields one animation 60 ms after the last. The slide-in makes the view
 * visible as it starts, and showQuickly replays it only once a first slide has begun.
 * findCachedView remembers child lookups by id until clearViewCache.
 */
package com.yy.mobile.framework.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.IdRes
import com.yy.mobile.ui.widget.RoundAngleLinearLayout
import com.yy.mobile.util.log.MLog

open class BottomShowRoundAngleLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RoundAngleLinearLayout(context, attrs, defStyleAttr) {
    private var animationStarted = false
    private var pendingRunnable: Runnable? = null
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Misses are not stored: when findViewById returns null, the non-local return leaves getOrPut
     * before it inserts anything, so a later call searches again.
     */
    fun findCachedView(@IdRes id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById<View>(id) ?: return null
        }
    }

    fun showQuickly() {
        if (animationStarted) {
            MLog.logInfo(TAG, "show quickly")
            slideInFromBottom()
        }
    }

    private fun slideInFromBottom() {
        // 触发显示动画
        val height = height.toFloat()
        MLog.logInfo(TAG, "apply height:$height")

        ObjectAnimator.ofFloat(this, "translationY", height, 0f).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 150L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    animationStarted = true
                    this@BottomShowRoundAngleLinearLayout.visibility = View.VISIBLE
                }
            })
            start()
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        MLog.logInfo(TAG, "onSizeChanged:$h")
        // 尺寸变化后取消未执行的显示动画，重新延迟执行
        pendingRunnable?.let { runnable ->
            handler.removeCallbacks(runnable)
            pendingRunnable = null
        }
        Runnable {
            pendingRunnable = null
            slideInFromBottom()
        }.also {
            handler.postDelayed(it, 60L)
            pendingRunnable = it
        }
    }

    fun slideOutBottomToDismiss(
        afterAnimatorDone: Runnable
    ) {
        // Mirrors the slide-in, moving from 0 down by the current height.
        val messageHeight = height.toFloat()
        ObjectAnimator.ofFloat(this@BottomShowRoundAngleLinearLayout, "translationY", 0f, messageHeight).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 150L
            addListener(object : AnimatorListenerAdapter() {
                // A cancel is routed to onAnimationEnd, and the animator also reports an end after
                // a cancel, so this flag keeps afterAnimatorDone to a single run.
                private var callbackRun = false

                override fun onAnimationEnd(animation: Animator) {
                    if (callbackRun) return
                    callbackRun = true
                    afterAnimatorDone.run()
                }

                override fun onAnimationCancel(animation: Animator) {
                    this.onAnimationEnd(animation)
                }
            })
            start()
        }
    }

    companion object {
        private const val TAG = "BottomShowLayout"
    }
}
