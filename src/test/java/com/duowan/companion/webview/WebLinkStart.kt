package com.duowan.companion.webview

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.dorlania.appid.BeautyAppId
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.activity.YYActivityManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * The app's start as far as the web pages need it (context, app id, activity tracking, routes, the JS modules), then a
 * link followed from a plain screen as a tap on it would; returns that screen.
 */
fun followLink(link: String): FragmentActivity {
    val app = RuntimeEnvironment.getApplication()
    BasicConfig.getInstance().setAppContext(app) // as the app's start does
    AppId.setAppId(BeautyAppId())
    YYActivityManager.INSTANCE.init(app) // InitHiidoAndSdkOnCreateTask
    ARouter.init(app)
    WebViewInit.injectRoute() // InitCommonSdkOnCreateTask
    WebViewInit.init() // WebViewInitTask: the JS modules
    val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    ARouter.getInstance().build(Uri.parse(link)).navigation(home)
    return home
}
