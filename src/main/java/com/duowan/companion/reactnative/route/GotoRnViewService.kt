/*
 * Shows a React Native view inside the current page rather than opening a new screen. run builds a
 * launcher from the uri, picks an activity, creates the view with that launcher and wraps it in a
 * RouteRnView with a white background. The wrapper is then added at full size to the activity's
 * content container, on the thread that called run.
 */
package com.duowan.companion.reactnative.route

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.alibaba.android.arouter.facade.service.BusinessService
import com.duowan.companion.reactnative.route.view.RouteRnView
import com.duowan.companion.reactnative.utils.YYRnRouteUtils
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.ui.view.YYReactNativeView
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog

/**
 * RN全屏通用页面, customPackages（自定义ReactPackage类名json数组， base64加密）
 * 、title和launch_options和softInputMode（0是adjust_resize, 1是adjust_pan）、themeColor(#000000 rgb格式)可选参数
 * bundleId+componentName/bizPath+componentName/commonPath+bizPath+componentName三种组合
 */
@RouteDoc(desc = "RN全屏通用页面, customPackages（自定义ReactPackage类名json数组， base64加密）、title和launch_options和softInputMode（0是adjust_resize, 1是adjust_pan）、themeColor(#000000 rgb格式)可选参数bundleId+componentName/bizPath+componentName/commonPath+bizPath+componentName三种组合", eg = "luoxi://YCT/openFullView?bundleId=xx&componentName=xxx&title=xxx&launch_options=base64(json)&customPackages=xxx" +
        "garvato://YCT/openFullWindow?commonPath=xxx&bizPath=xx&componentName=xxx&title=xxx&launch_options=base64(json)&customPackages=xxx", minVer = "8.26")
@Route(name = "跳转新的RN全屏页",
        path = "/YCT/openFullView")
class GotoRnViewService : BusinessService {

    companion object {
        const val tag = "GotoRnViewService"
    }

    override fun init(context: Context?) {

    }

    override fun run(uri: Uri?, context: Context?, bundle: Bundle?) {
        // Logs through RLog before the null check and again through MLog after it, so a non-null
        // uri is logged twice.
        RLog.info(tag, "uri->$uri")
        if (uri == null) {
            return
        }
        MLog.logInfo(tag, uri.toString())
        val compat: YYReactNativeLauncher? = YYRnRouteUtils.createLauncherFromUri(uri)
        if (compat == null) {
            MLog.logInfo(tag, "create compat fail")
            return
        }
        // Context wins when it is an Activity; otherwise the current activity is used, and a null
        // result ends the route.
        val activity = (context as? Activity) ?: YYActivityManager.INSTANCE.currentActivity
        if (activity == null) {
            RLog.info(tag, "activity == null")
            return
        }

        // origin must be a YYReactNativeView; any other type makes this cast throw
        // ClassCastException.
        val rnView = compat.createView(activity).origin as YYReactNativeView
        val routeView = RouteRnView(activity).apply {
            setBackgroundColor(Color.WHITE)
            attachRnView(rnView)
        }

        // 铺满当前页面的内容区域
        val contentView = (activity.findViewById<View>(android.R.id.content) as? ViewGroup)
        // If the content view is missing or not a ViewGroup, the ?. call skips adding and the
        // route ends without a log line.
        contentView?.addView(routeView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
