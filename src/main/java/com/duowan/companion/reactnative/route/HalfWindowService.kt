/*
 * Shows a React Native dialog anchored to the bottom of the screen from a route uri. run builds a
 * launcher through YYRnRouteUtils, finds a FragmentActivity for its fragment manager, and logs and
 * stops if either is missing. The dialog height is the screen height times portraitRatio, raised
 * to minHeight when that is larger, and the width is left null. Soft input, close interception and
 * dim alpha follow the query. The companion's showDialog then passes the launcher to
 * createProvider on the activity's UI thread.
 */
package com.duowan.companion.reactnative.route

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.alibaba.android.arouter.facade.service.BusinessService
import com.duowan.companion.reactnative.utils.YYRnRouteUtils
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.reactnative.ui.dialog.YYRnDialogStyleParams
import com.yy.mobile.reactnative.ui.launchers.YYRnDialogLauncher
import com.yy.mobile.util.ScreenUtil
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog

/**
 * @Description:  底部半窗弹窗
 */
@RouteDoc(desc = "RN底部通用弹窗, customPackages（自定义ReactPackage类名json数组， base64加密）、minHeight(最小高度)launch_options和softInputMode（0是adjust_resize, 1是adjust_pan）、interceptClose(拦截弹窗关闭1拦截其他不拦截)、themeColor(#000000 rgb格式)可选参数，bundleId+componentName/commonPath+bizPath+componentName二种组合",
        eg = "luoxi://YCT/openHalfWindow?bundleId=xx&componentName=xxx&softInputMode=xxx&minHeight=xxx&launch_options=base64(json)&portraitRatio=XX&landscapeRatio=XX&customPackages=xxx(json数组)" +
                "garvato://YCT/openHalfWindow?commonPath=xx&bizPath=xxx&componentName=xxx&softInputMode=xxx&minHeight=xxx&launch_options=base64(json)&portraitRatio=XX&landscapeRatio=XX&customPackages=xxx(json数组)",
        minVer = "8.26")
@Route(name = "跳转新的RN半窗弹窗", path = "/YCT/openHalfWindow")
class HalfWindowService : BusinessService {

    private val logTag = "HalfWindowService"

    override fun init(context: Context?) {

    }

    override fun run(uri: Uri?, context: Context?, bundle: Bundle?) {
        if (uri == null) return
        val compat = YYRnRouteUtils.createLauncherFromUri(uri)
        if (compat == null) {
            MLog.logInfo(logTag, "create compat fail")
            return
        }
        // A FragmentActivity context is preferred; otherwise the current activity is taken without
        // a destroyed check, and a non-fragment activity ends the route below.
        val activity = when (context) {
            is FragmentActivity -> context
            else -> null
        } ?: YYActivityManager.INSTANCE.currentActivity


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

        // minHeight 以dp传入，转换为px
        val minHeight = uri.getQueryParameter("minHeight")?.toIntOrNull()?.let {
            // Density comes from the app context when available, else from system resources; e.g.
            // minHeight=200 at density 3 gives 600 px, and absent or non-numeric values give 0.
            val resources = BasicConfig.getInstance()?.appContext?.resources ?: Resources.getSystem()
            (it.toFloat() * resources.displayMetrics.density).toInt()
        } ?: 0

        //高度为屏幕高度乘以portraitRatio，不小于minHeight
        val portraitRatio = uri.getQueryParameter("portraitRatio")?.toFloatOrNull() ?: 0.7f

        // E.g. a 2400 px screen with the default 0.7 gives 1680 px, while portraitRatio=0.2 gives
        // 480, which the 600 px minHeight above replaces.
        val ratioHeight = (ScreenUtil.getInstance().getScreenHeight() * portraitRatio).toInt()

        compat.createDialogLauncher(fragmentManger)
                .withPortraitGravity(YYRnDialogStyleParams.HorizontalGravity.CENTER, YYRnDialogStyleParams.VerticalGravity.BOTTOM)
                .withPortraitSize(null, if (ratioHeight < minHeight) minHeight else ratioHeight, YYRnDialogStyleParams.YYRnPopupPosParam.SizeType.PX)
                .withSoftInputMode(YYRnDialogStyleParams.SoftInputMode.fromString(uri.getQueryParameter("softInputMode")))
                .withInterceptClose(uri.getQueryParameter("interceptClose") == "1").also { dialogLauncher ->
                    uri.getQueryParameter("bdAlpha")?.toFloatOrNull()?.run {
                        // Only a bdAlpha that parses as a float reaches withDimAlpha, and
                        // interceptClose is on only for the exact string "1".
                        dialogLauncher.withDimAlpha(this)
                    }
                }.also {
                    // activity is non-null here because the fragment manager came from it. Showing
                    // runs on its UI thread.
                    activity?.runOnUiThread { showDialog(it) }
                }
    }

    companion object {
        @JvmStatic
        fun showDialog(dialogLauncher: YYRnDialogLauncher) {
            runLauncher(dialogLauncher)
        }

        private fun runLauncher(dialogLauncher: YYRnDialogLauncher) {
            dialogLauncher.createProvider()
        }
    }
}
