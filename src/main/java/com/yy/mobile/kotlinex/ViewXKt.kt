/*
 * Provides fade animations and a click throttle for views. fadeIn and fadeOut both go through
 * animateAlpha, which runs one ObjectAnimator on the alpha property. Each wraps the caller's
 * callbacks with a visibility change: fadeIn makes the view visible when the animation starts, and
 * fadeOut sets it to GONE when it ends or is cancelled.
 */
package com.yy.mobile.kotlinex

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * 添加一个淡入动画，动画开始时视图将会被设置为可见。动画开始则触发 [start] 回调，动画结束或取消时均会触发 [end] 回调。
 */
fun View.fadeIn(
    duration: Long = 300,
    start: (() -> Unit)? = null,
    end: (() -> Unit)? = null
) {
    // The animation starts from alpha 0, so a view that is already shown still fades in from
    // transparent.
    this.animateAlpha(0f, 1f, duration, {
        this.visibility = View.VISIBLE
        start?.invoke()
    }, end)
}

/**
 * 添加一个淡出动画，动画结束或取消时视图将会被设置为 GONE。动画开始则触发 [start] 回调，动画结束或取消时均会触发 [end] 回调。
 */
fun View.fadeOut(
    duration: Long = 300,
    start: (() -> Unit)? = null,
    end: (() -> Unit)? = null
) {
    this.animateAlpha(1f, 0f, duration, start, {
        this.visibility = View.GONE
        end?.invoke()
    })
}

/**
 * 为响应函数添加简单的基于点击频率的限流，减少频繁触发，其中限流时间为 [interval]。
 * 通过 [View.setOnClickListener] 传入函数获取注册后的事件相应，时差包括进入函数后同步调用的某些操作，
 * 其他耗时操作需要通过异步或者其他方式进行响应。
 */
fun View.setOnClickThrottled(
    listener: View.OnClickListener,
    interval: Long = 500
) {
    val currentListener = object : View.OnClickListener {
        private var lastClickTime = 0L

        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            val eventTimeDiff = currentTime - lastClickTime
            // Clicks within interval ms of the last accepted one are dropped; with 500, clicks at
            // 1000 and 1400 give one call, and a click at 1600 gives another.
            if (eventTimeDiff in 0..interval) {
                return
            }
            lastClickTime = currentTime
            listener.onClick(v)
        }
    }
    this.setOnClickListener(currentListener)
}

private fun View.animateAlpha(
    startValue: Float,
    endValue: Float,
    duration: Long = 300,
    start: (() -> Unit)? = null,
    end: (() -> Unit)? = null
) {
    val animator = ObjectAnimator.ofFloat(this, View.ALPHA, startValue, endValue)
    animator.duration = duration
    animator.interpolator = AccelerateDecelerateInterpolator()

    val listener = object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            start?.invoke()
        }

        override fun onAnimationEnd(animation: Animator) {
            end?.invoke()
            // The listener removes itself, so starting this animator again does not repeat the
            // callbacks.
            animator.removeListener(this)
        }

        override fun onAnimationCancel(animation: Animator) {
            end?.invoke()
            animator.removeListener(this)
        }
    }

    animator.addListener(listener)
    animator.start()
}
