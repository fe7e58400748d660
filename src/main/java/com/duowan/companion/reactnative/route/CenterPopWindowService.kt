/*
 * Builds and shows a centered React Native dialog from a route uri. run first turns the uri into a
 * launcher through YYRnRouteUtils. It then picks a FragmentActivity whose fragment manager hosts
 * the dialog, and stops with a log line if either step fails. Query parameters set the dp size,
 * close style, soft input mode, close interception, dim alpha and background color on the dialog
 * launcher. The companion's showDialog then hands the configured launcher to createProvider on the
 * activity's UI thread.
 */
package com.duowan.companion.reactnative.route

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.alibaba.android.arouter.facade.service.BusinessService
import com.duowan.companion.reactnative.utils.YYRnRouteUtils
import com.yy.mobile.reactnative.ui.dialog.YYRnDialogStyleParams
import com.yy.mobile.reactnative.ui.launchers.YYRnDialogLauncher
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog

/**
 * @Description:  中心弹窗
 */
@RouteDoc(desc = "RN通用居中弹窗, customPackage(自定义ReactPackage类名json数组， base64加密)、launch_options和softInputMode（0是adjust_resize, 1是adjust_pan）可选参数、themeColor(#000000 rgb格式)可选参数，bundleId+componentName/bizPath+componentName/commonPath+bizPath+componentName三种组合",
        eg = "luoxi://YCT/openCenterPopView?bundleId=xx&componentName=xxx&softInputMode=xxx&launch_options=base64(json)&width=xx&height=xx&customPackages=xxx(json数组)" +
                "garvato://YCT/openCenterPopView?commonPath=xx&bizPath=xx&componentName=xxx&softInputMode=xxx&launch_options=base64(json)&width=xx&height=xx&customPackages=xxx(json数组)",
        minVer = "8.26")
@Route(name = "RN拉起居中弹窗", path = "/YCT/openCenterPopView")
class CenterPopWindowService : BusinessService {

    private val logTag = "CenterPopWindowService"

    override fun init(context: Context?) {

    }

    override fun run(uri: Uri?, context: Context?, bundle: Bundle?) {
        if (uri == null) return
        // Yields null when the uri does not produce a launcher, and the route then logs and stops.
        val compat = YYRnRouteUtils.createLauncherFromUri(uri)
        if (compat == null) {
            MLog.logInfo(logTag, "create launcher fail")
            return
        }
        // 当前Activity不可用时退回到传入的context
        val current = YYActivityManager.INSTANCE.currentActivity
        // The current activity wins only if it is a FragmentActivity that is not destroyed.
        // Otherwise the passed context is used if it is one. If neither is, activity stays null and
        // the route logs and returns below.
        val activity = when {
            current?.isDestroyed == false && current is FragmentActivity -> current
            context is FragmentActivity -> context
            else -> null
        }
        // Non-null exactly when activity is a FragmentActivity; a null activity falls into the
        // else branch.
        val fragmentManger = when (activity) {
            is FragmentActivity -> {
                activity.supportFragmentManager
            }
            else -> {
                null
            }
        }
        if (fragmentManger == null) {
            MLog.logInfo(logTag, "fragmentManger is null")
            return
        }

        // Missing or non-numeric width and height become null and are passed as null to both
        // orientation sizes, in dp.
        val width = uri.getQueryParameter("width")?.toIntOrNull()

        val height = uri.getQueryParameter("height")?.toIntOrNull()

        // Defaults to 0 when absent or not an integer, and only the value 1 switches off the flag
        // passed to withCenterDialogStyle: hideClose=1 gives false, while hideClose=2 or no
        // hideClose gives true.
        val hideClose = uri.getQueryParameter("hideClose")?.toIntOrNull() ?: 0

        // Both orientations get the same center gravity and the same size, and interceptClose is
        // true only for the exact string "1".
        compat.createDialogLauncher(fragmentManger)
                .withPortraitGravity(YYRnDialogStyleParams.HorizontalGravity.CENTER, YYRnDialogStyleParams.VerticalGravity.CENTER)
                .withLandscapeGravity(YYRnDialogStyleParams.HorizontalGravity.CENTER, YYRnDialogStyleParams.VerticalGravity.CENTER)
                .withCenterDialogStyle(hideClose != 1)
                .withPortraitSize(width, height, YYRnDialogStyleParams.YYRnPopupPosParam.SizeType.DP)
                .withLandscapeSize(width, height, YYRnDialogStyleParams.YYRnPopupPosParam.SizeType.DP)
                .withSoftInputMode(YYRnDialogStyleParams.SoftInputMode.fromString(uri.getQueryParameter("softInputMode")))
                .withInterceptClose(uri.getQueryParameter("interceptClose") == "1").also { dialogLauncher ->
                    uri.getQueryParameter("bdAlpha")?.toFloatOrNull()?.run {
                        // Runs only when bdAlpha parses as a float, e.g. bdAlpha=0.5 calls
                        // withDimAlpha(0.5f); an unparseable value skips the call.
                        dialogLauncher.withDimAlpha(this)
                    }
                    // Applied only when YYRnRouteUtils yields a non-null color for this uri.
                    YYRnRouteUtils.getBackgroundColor(uri)?.run {
                        dialogLauncher.withBackgroundColor(this)
                    }
                }.also {
                    // activity is never null here, because the fragment manager came from it. The
                    // show step always runs on activity's UI thread.
                    activity?.runOnUiThread { showDialog(it) }
                }
    }

    companion object {
        @JvmStatic
        fun showDialog(dialogLauncher: YYRnDialogLauncher) {
            runLauncher(dialogLauncher)
        }

        /**
         * Calls createProvider on the configured launcher; run reaches it through showDialog on
         * the UI thread.
         */
        private fun runLauncher(dialogLauncher: YYRnDialogLauncher) {
            dialogLauncher.createProvider()
        }
    }
}
