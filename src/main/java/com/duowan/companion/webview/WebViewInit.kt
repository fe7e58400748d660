/*
 * Sets up the web module in two separate entry points. init registers this object's JavaScript
 * handlers with JsManager and then configures WebView content debugging. injectRoute fills the
 * plugin route map through ARouter injection, registers it, and creates the JS event manager.
 */
package com.duowan.companion.webview

import android.annotation.SuppressLint
import android.webkit.WebView
import com.alibaba.android.arouter.facade.annotation.PluginInitalizer
import com.alibaba.android.arouter.facade.template.IPluginInitalizer
import com.alibaba.android.arouter.launcher.ARouter
import com.duowan.companion.webview.method.ui.sharpgirls.NativeToH5orRNJsEventMgr
import com.duowan.mobile.jsannotation.PluginInit
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.js.JsManager
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

object WebViewInit {
    private const val TAG = "WebViewInit"

    fun init() {
        injectJs()
        setupWebContentDebugging()
        MLog.logInfo(TAG, "initcomplete")
    }

    @PluginInit
    fun injectJs() {
        JsManager.inject(this)
    }

    @PluginInitalizer
    @JvmField
    var mPluginInitalizer: IPluginInitalizer? = null
    fun injectRoute() {
        // Must run before addPluginRouteMap, because this injection assigns mPluginInitalizer;
        // otherwise null would be registered.
        ARouter.getInstance().inject(this)
        ARouter.getInstance().addPluginRouteMap(mPluginInitalizer)
        // The created instance is not stored here.
        NativeToH5orRNJsEventMgr()
        MLog.logInfo(TAG, "injectRoute")
    }

    @SuppressLint("CheckResult")
    fun setupWebContentDebugging() {
        // Only debuggable builds with privacy consent call setWebContentsDebuggingEnabled. Other
        // builds leave the WebView setting untouched.
        if (BasicConfig.getInstance().isDebuggable) {
            if (MiscUtils.isPrivacyAllowed()) {
                // A stored 0, which is also the value when the key is unset, enables debugging.
                // Any other value, for example 1, disables it.
                val setWebContentDebug = CommonPref.getInstance().getInt("PREF_WEB_SETTING", 0)
                val result = if (setWebContentDebug == 0) {
                    true
                } else {
                    false
                }
                MLog.logInfo(TAG, "setWebContentDebug $result")
                WebView.setWebContentsDebuggingEnabled(result)
            } else {
                MLog.logInfo(TAG, "skip setWebContentDebug")
            }
        }
    }
}
