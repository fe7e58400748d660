/*
 * Switches an activity between landscape and portrait and toggles immersive navigation hiding.
 * Registered listeners hear of each orientation request before the orientation and window flags
 * are applied. Landscape follows the sensor only when system auto-rotate is on. The two directions
 * set opposite fullscreen flags, so each undoes the other. The listener list is shared static
 * state guarded by its own lock.
 */
package com.yy.mobile.util

import android.app.Activity
import android.content.pm.ActivityInfo
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import com.yy.mobile.util.log.MLog

object ScreenRotationUtils {

    private const val TAG = "ScreenRotationUtils"

    /**
     * Callbacks run on the caller's thread with a non-null activity, just before the orientation
     * is set.
     */
    interface RotateInterceptListener {
        fun onLandscapeRequested(activity: Activity)
        fun onPortraitRequested(activity: Activity)
    }

    /**
     * Every access locks this list; notifications iterate a copy taken under the lock.
     */
    private val LISTENERS = ArrayList<RotateInterceptListener>()

    @JvmStatic
    fun addInterceptListener(listener: RotateInterceptListener) {
        MLog.logInfo(TAG, "addInterceptListener")
        synchronized(LISTENERS) {
            if (!LISTENERS.contains(listener)) {
                LISTENERS.add(listener)
            }
        }
    }

    @JvmStatic
    fun removeInterceptListener(listener: RotateInterceptListener) {
        synchronized(LISTENERS) {
            LISTENERS.remove(listener)
        }
    }

    /**
     * 检查是否打开了系统的自动旋转屏幕开关
     *
     * @param activity 当前activity
     * @return 是否打开了系统的自动旋转屏幕开关
     */
    private fun isAutoRotateEnabled(activity: Activity): Boolean {
        var rotate = 0
        try {
            rotate = Settings.System.getInt(activity.contentResolver,
                    Settings.System.ACCELEROMETER_ROTATION)
        } catch (t: Throwable) {
            MLog.logExceptionError(TAG, t)
        }

        MLog.logInfo(TAG, "isEnableRotate rotate = $rotate")
        return rotate > 0
    }

    /**
     * 设置横屏
     *
     * @param activity 当前activity
     * @param isEnableRotate 是否打开了系统的自动旋转屏幕开关
     */
    private fun setLandscapeOrientation(activity: Activity, isEnableRotate: Boolean) {
        // Sensor landscape lets the device turn between both landscape sides when auto-rotate is
        // on; otherwise the screen stays in one fixed landscape direction.
        if (isEnableRotate) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        // Hides the status bar and lets content extend past the screen edges; FORCE_NOT_FULLSCREEN
        // is cleared because it would override FULLSCREEN.
        activity.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        }
    }

    /**
     * 设置竖屏
     *
     * @param activity 当前activity
     */
    private fun setPortraitOrientation(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * 设置横屏
     *
     * @param activity 当前activity
     */
    @JvmStatic
    fun setScreenLandscape(activity: Activity?) {
        MLog.logInfo(TAG,"setScreenLandscape simpleName = ${activity?.javaClass?.simpleName}")
        if (activity == null) {
            return
        }
        // Copying under the lock lets a listener add or remove listeners from its callback without
        // a ConcurrentModificationException, and keeps callbacks outside the lock.
        for (listener in synchronized(LISTENERS) { ArrayList(LISTENERS) }) {
            listener.onLandscapeRequested(activity)
        }

        setLandscapeOrientation(activity, isAutoRotateEnabled(activity))
    }

    /**
     * 设置竖屏
     *
     * @param activity 当前activity
     */
    @JvmStatic
    fun setScreenPortrait(activity: Activity?) {
        MLog.logInfo(TAG,"setScreenPortrait simpleName = ${activity?.javaClass?.simpleName}")
        if (activity == null) {
            return
        }
        for (listener in synchronized(LISTENERS) { ArrayList(LISTENERS) }) {
            listener.onPortraitRequested(activity)
        }
        setPortraitOrientation(activity)
    }

    /**
     * 设置隐藏/显示navigation
     */
    @JvmStatic
    fun setNavigationState(activity: Activity?, isHide: Boolean) {
        activity?.also { act ->
            MLog.logInfo(TAG, "setNavigationState: act:$act, isHide:$isHide")
            act.window?.apply {
                this.decorView?.apply {
                    if (isHide) {
                        // Sticky immersive mode: the bars reappear briefly on a swipe and hide
                        // again by themselves, and the layout stays stable behind them.
                        systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    } else {
                        // Zero clears every system UI flag on the decor view, including ones set
                        // elsewhere, not only those added above.
                        systemUiVisibility = 0
                    }
                }
            }
        }
    }
}
