/*
 * Runs when ARouter injects WebViewInit: it puts a new route-map initializer on
 * WebViewInit.mPluginInitalizer and looks up the serialization service.
 */
package com.duowan.companion.webview

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$PluginInitalizer$$webview`

/**
 * 注入回调类
 *
 */
class `WebViewInit$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        val substitute = target as WebViewInit
        //webview-init-start
        WebViewInit.mPluginInitalizer = `ARouter$$PluginInitalizer$$webview`()
        //webview-init-end
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    }
}
