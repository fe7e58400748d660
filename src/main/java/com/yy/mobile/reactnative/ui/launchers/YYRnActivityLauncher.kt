/*
 * Fluent builder that gathers style options for a React Native activity and hands them to
 * YYReactNativeLauncher. Each with call fills a lazily created YYRnActivityStyleParams and returns
 * this same launcher for chaining. launch and launchWithResult pass those params only if some with
 * call ran, so unstyled launches send null instead of a default object.
 */
package com.yy.mobile.reactnative.ui.launchers

import android.content.Context
import androidx.annotation.AnimRes
import com.facebook.react.bridge.ReadableMap
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.ui.activity.YYRnActivityStyleParams
import com.yy.mobile.reactnative.ui.dialog.YYRnDialogStyleParams
import com.yy.mobile.reactnative.ui.style.SystemBarData
import com.yy.mobile.reactnative.ui.style.SystemBarStyle

class YYRnActivityLauncher(
    private val context: Context?,
    private val launcher: YYReactNativeLauncher
) {

    /**
     * The Lazy is kept as its own field so launchWithResult can check isInitialized without
     * creating the params.
     */
    private val styleDelegate = lazy { YYRnActivityStyleParams() }
    private val styleParams by styleDelegate

    fun withFinishAnimation(
        @AnimRes enterAnim: Int,
        @AnimRes exitAnim: Int,
    ) = this.apply {
        styleParams.finishAnimation = YYRnActivityStyleParams.PendingTransition(enterAnim, exitAnim)
    }

    fun withNavigationBar(
        navigationBarStyle: SystemBarStyle,
        navigationBarColor: Int? = null
    ) = this.apply {
        // A null color is stored as given inside SystemBarData alongside the style.
        styleParams.navigationBarStyle = SystemBarData(navigationBarStyle, navigationBarColor)
    }

    fun withSoftInputMode(
        softInputMode: YYRnDialogStyleParams.SoftInputMode?,
    ) = this.apply {
        styleParams.softInputMode = softInputMode
    }

    fun withStartAnimation(
        @AnimRes enterAnim: Int,
        @AnimRes exitAnim: Int,
    ) = this.apply {
        styleParams.startAnimation = YYRnActivityStyleParams.PendingTransition(enterAnim, exitAnim)
    }

    fun withStatusBar(
        statusBarStyle: SystemBarStyle,
        statusBarColor: Int? = null
    ) = this.apply {
        styleParams.statusBarStyle = SystemBarData(statusBarStyle, statusBarColor)
    }

    fun withTitle(title: String?) = this.apply {
        styleParams.title = title
    }

    fun launch() = launchWithResult(null)

    fun launchWithResult(
        result: ((ReadableMap) -> Unit)? = null,
    ) {
        // Reading styleParams here would force creation, so the delegate is checked first.
        val params = if (styleDelegate.isInitialized()) styleParams else null
        // The optional result callback is forwarded unchanged; launch passes null for it.
        launcher.startActivityWithExtras(context, null, params, result)
    }

}
