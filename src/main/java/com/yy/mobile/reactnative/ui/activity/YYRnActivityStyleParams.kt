/*
 * Carries the style options for an RN page from the launcher to the activity by serializing the
 * whole object into an Intent extra or a Bundle under one fixed key, and reading it back with
 * parseFromIntent. On the receiving side, fixSystemBar applies the status and navigation bar
 * styles to the activity window. PendingTransition.slide overrides the enter or exit animation on
 * the hosting activity. Every nested value must be Serializable for the round trip to work.
 */
package com.yy.mobile.reactnative.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.AnimRes
import com.yy.mobile.reactnative.ui.dialog.YYRnDialogStyleParams
import com.yy.mobile.reactnative.ui.style.SystemBarData
import com.yy.mobile.reactnative.ui.style.SystemBarStyle
import java.io.Serializable

/**
 * RN Activity样式配置参数类
 * 用于在启动RN页面时设置Activity的属性和切换动画
 */
class YYRnActivityStyleParams : Serializable {

    internal var softInputMode: YYRnDialogStyleParams.SoftInputMode? = null
    /**
     * Null means no explicit style was chosen; fixSystemBar replaces a null with VISIBLE only when
     * a theme color is given.
     */
    internal var statusBarStyle: SystemBarData? = null
    internal var navigationBarStyle: SystemBarData? = null

    /**
     * 页面标题
     */
    var title: String? = null

    /**
     * 页面进入动画
     */
    var startAnimation: PendingTransition? = null

    /**
     * 页面退出动画
     */
    var finishAnimation: PendingTransition? = null

    /**
     * This mutates the fields, so after one call with a non-null color both styles stay non-null
     * for later calls. Without a color, null styles are passed to applySystemBars unchanged.
     */
    internal fun fixSystemBar(activity: Activity, themeColor: Int?) {
        if (themeColor != null) {
            if (statusBarStyle == null) statusBarStyle = SystemBarData(SystemBarStyle.VISIBLE)
            if (navigationBarStyle == null) navigationBarStyle = SystemBarData(SystemBarStyle.VISIBLE)
        }
        SystemBarData.applySystemBars(
            activity,
            activity.window,
            themeColor,
            statusBarStyle,
            navigationBarStyle,
            true
        )
    }

    /**
     * Uses the same key as writeToIntent, so parseFromIntent finds the value whichever path stored
     * it.
     */
    internal fun writeToBundle(bundle: Bundle) {
        bundle.putSerializable(INTENT_KEY, this)
    }

    internal fun writeToIntent(intent: Intent) {
        intent.putExtra(INTENT_KEY, this)
    }

    /**
     * 页面切换动画类，用于配置进入和退出时的动画效果
     * @param enterAnimation 进入动画资源ID
     * @param exitAnimation 退出动画资源ID
     * @param backgroundColor 切换动画时的背景颜色
     */
    class PendingTransition(
        @AnimRes private val enterAnimation: Int = 0,
        @AnimRes private val exitAnimation: Int = 0,
        private val backgroundColor: Int? = null
    ) : Serializable {
        /**
         * Any context that is not an Activity, including null, makes this a no-op. With the
         * default resource IDs of 0, no animation is played.
         */
        fun slide(context: Context?) {
            val activity = context as? Activity ?: return
            // The overload that takes a background color exists only from API 34. A null color is
            // passed as 0, and older versions drop the color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                activity.overridePendingTransition(enterAnimation, exitAnimation, backgroundColor ?: 0)
            } else {
                activity.overridePendingTransition(enterAnimation, exitAnimation)
            }
        }
    }

    companion object {
        private const val INTENT_KEY = "YYRnActivityStyleParams"

        @JvmStatic
        internal fun parseFromIntent(intent: Intent?): YYRnActivityStyleParams? {
            // Yields null when the intent is null, the key is absent, or the stored value is of
            // another type.
            val params = intent?.getSerializableExtra(INTENT_KEY)
            return params as? YYRnActivityStyleParams
        }
    }
}
