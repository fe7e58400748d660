/*
 * A FrameLayout that hosts one React Native view, plays an entry animation when that view is
 * attached and an exit animation when the frame removes itself. While attached to a window it
 * listens to application-wide activity lifecycle callbacks and records in isActivityResumed
 * whether its own activity, the context it was built with, is resumed. Registration happens in
 * onAttachedToWindow and is undone in onDetachedFromWindow, which also drops the key listener and
 * the hosted view reference. A small id-to-view cache speeds repeated child lookups.
 */
package com.duowan.companion.reactnative.route.view

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.swmansion.rnscreens.R
import com.yy.mobile.reactnative.ui.view.YYReactNativeView
import com.yy.mobile.reactnative.utils.RLog

/**
 * 承载RN视图的Frame, 负责进出场animation
 *
 */
class RouteRnView(private val mContext: Context,
): FrameLayout(mContext),Application.ActivityLifecycleCallbacks {

    /**
     * Filled only by findCachedView; entries are never dropped except by clearViewCache, so a
     * removed or replaced child stays cached until that is called.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private var reactNativeView: YYReactNativeView?=null
    // 所属Activity是否处于resume状态
    private var isActivityResumed = false

    companion object {
        const val TAG = "RouteRnView"
    }

    fun clearViewCache(){
        viewCache.clear()
    }

    fun findCachedView(id: Int): View?{
        // A cache miss falls back to findViewById and caches only a non-null result, so a missing
        // id is searched again on every call.
        return viewCache[id] ?: this.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    fun attachRnView(view: YYReactNativeView) {
        // Only the first view is accepted; once the frame has any child, later calls add nothing
        // and play no animation.
        if (childCount == 0){
            reactNativeView = view
            addView(view,LayoutParams(-1,-1))
            startAnimation(AnimationUtils.loadAnimation(context,R.anim.c))
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {
        RLog.info(TAG, "onActivityPaused->${activity}")
        // Callbacks arrive for every activity in the application, so only the activity this frame
        // was created with updates the flag.
        if (activity == mContext) {
            isActivityResumed = false
        }
    }

    override fun onActivityResumed(activity: Activity) {
        RLog.info(TAG, "onActivityResumed->${activity}")
        if (activity == mContext) {
            isActivityResumed = true
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RLog.info(TAG, "onAttachedToWindow")
        (mContext as? Activity)?.application?.let {
            // Unregistering first keeps one registration when the view is attached to a window
            // again without an intervening detach.
            it.unregisterActivityLifecycleCallbacks(this)
            it.registerActivityLifecycleCallbacks(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RLog.info(TAG, "onDetachedFromWindow")
        (mContext as? Activity)?.application?.unregisterActivityLifecycleCallbacks(this)
        // Detaching clears the key listener and the hosted view reference, so a later reattach
        // needs attachRnView again.
        setOnKeyListener(null)
        reactNativeView = null
    }

    /**
     * 覆写默认父类的移除 自定义的退出动画
     */
    override fun removeView(view: View?) {
        // The passed view is not used: any removeView call on this frame starts its exit animation
        // and removes the frame itself from its parent.
        animateOutAndRemove()
    }

    /**
     * 播放离开动画并且移除自己
     */
    private fun animateOutAndRemove() {
        RLog.debug(TAG, "closeSelf")
        val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.d)
        (parent as ViewGroup).startViewTransition(this)
        startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }
            override fun onAnimationEnd(animation: Animation) {
                (parent as ViewGroup).endViewTransition(this@RouteRnView)
            }
            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        (parent as? ViewGroup)?.removeView(this)
    }
}
