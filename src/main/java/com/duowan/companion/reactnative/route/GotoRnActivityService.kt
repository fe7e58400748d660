/*
 * Opens a full-screen React Native activity from a route uri. run logs the uri, builds a launcher
 * via YYRnRouteUtils and stops if that fails, then reads title, animation and softInputMode from
 * the query. It picks a host activity and configures soft input, a transparent dark status bar,
 * and start and finish animations resolved by AnimHelper. Finally it posts applyTitleAndLaunch to
 * that activity's UI thread, which sets the title only when one is given.
 */
package com.duowan.companion.reactnative.route

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.alibaba.android.arouter.facade.service.BusinessService
import com.duowan.companion.reactnative.route.anim.AnimHelper
import com.duowan.companion.reactnative.utils.YYRnRouteUtils
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.ui.dialog.YYRnDialogStyleParams
import com.yy.mobile.reactnative.ui.launchers.YYRnActivityLauncher
import com.yy.mobile.reactnative.ui.style.SystemBarStyle
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog

/**
 * @from luoxi://YCT/openFullWindow?commonPath=xx&bizPath=xx&title=我是标题
 * garvato://YCT/openFullWindow?commonPath=xxx&bizPath=xx&componentName=xxx&title=xxx&launch_options=base64(json)(optional)&customPackages=base64(jsonArray)[optional]
 */
@RouteDoc(desc = "RN全屏通用页面, customPackages（自定义ReactPackage类名json数组， base64加密）、title和launch_options和softInputMode（0是adjust_resize, 1是adjust_pan）、themeColor(#000000 rgb格式)可选参数bundleId+componentName/bizPath+componentName/commonPath+bizPath+componentName三种组合", eg = "luoxi://YCT/openFullWindow?bundleId=xx&componentName=xxx&title=xxx&launch_options=base64(json)&customPackages=xxx" +
        "garvato://YCT/openFullWindow?commonPath=xxx&bizPath=xx&componentName=xxx&title=xxx&launch_options=base64(json)&customPackages=xxx", minVer = "8.26")
@Route(name = "跳转新的RN全屏页",
        path = "/YCT/openFullWindow")
class GotoRnActivityService : BusinessService {

    private val logTag = "GotoRnActivityService"

    companion object {
        @JvmStatic
        fun launchWithTitle(title: String?, launcher: YYRnActivityLauncher) {
            applyTitleAndLaunch(title, launcher)
        }

        private fun applyTitleAndLaunch(
                title: String?,
                activityLauncher: YYRnActivityLauncher) {
            // Null and empty titles both skip withTitle, so "title=" with no value launches the
            // same as no title at all.
            if (TextUtils.isEmpty(title)) {
                activityLauncher.launch()
                return
            }
            activityLauncher.withTitle(title).launch()
        }
    }

    override fun init(context: Context?) {

    }

    override fun run(uri: Uri?, context: Context?, bundle: Bundle?) {
        if (uri == null) {
            return
        }
        MLog.logInfo(logTag, uri.toString())
        val compat: YYReactNativeLauncher? = YYRnRouteUtils.createLauncherFromUri(uri)
        if (compat == null) {
            MLog.logInfo(logTag, "create compat fail")
            return
        }

        val title = uri.getQueryParameter("title")

        // May be null when absent; resolveAnim receives it as is, and its result supplies all four
        // animation resources below.
        val animationName = uri.getQueryParameter("animation")

        MLog.logInfo(logTag, "animationName $animationName")

        val animObject = AnimHelper.resolveAnim(animationName)

        // Prefers the passed context when it is an Activity, otherwise the current activity, which
        // may be null; no destroyed check is made here.
        val activity = (context as? Activity) ?: YYActivityManager.INSTANCE.currentActivity

        compat.createActivityLauncher(activity)
                .withSoftInputMode(YYRnDialogStyleParams.SoftInputMode.fromString(uri.getQueryParameter("softInputMode")))
                .withStatusBar(SystemBarStyle.TRANSPARENT_DARK)
                .withStartAnimation(animObject.animationStartResIn, animObject.animationStartResOut)
                .withFinishAnimation(animObject.animationFinishResIn, animObject.animationFinishResOut)
                .also {
                    // With a null activity the launcher is still built, but this block never runs,
                    // so nothing is launched.
                    activity?.runOnUiThread {
                        applyTitleAndLaunch(title, it)
                    }
                }
    }
}
