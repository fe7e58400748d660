/*
 * Handles the "/custom/service/page" route by opening a fixed customer-service page in a web view,
 * titled with the same label as the route.
 */
package com.duowan.companion.webview.service

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.alibaba.android.arouter.facade.service.BusinessService
import com.duowan.companion.webview.WebViewFactory
import com.yy.mobile.util.log.MLog

@Route(path = "/custom/service/page", name = "在线客服")
@RouteDoc(desc = "在线客服", eg = "examplemobile://custom/service/page", minVer  = "1.0.0")
class OnlineCustomService : BusinessService {

    companion object {

        const val TAG = "OnlineCustomService"
        const val APP_ID = "180"
        /**
         * This URL already carries a query string, so run appends with "&": the opened address
         * ends in "...&mid=5&appid=180".
         */
        const val SERVICE_URL = "https://support.example/app/im.html?ft=app&bid=2&mid=5"
    }

    override fun init(context: Context?) {

    }

    override fun run(uri: Uri?, context: Context?, bundle: Bundle?) {
        MLog.logInfo(TAG, "CustomService clicked.")
        // The URI and bundle are ignored. A null context casts to null, and then nothing is
        // opened.
        val activity = context as Activity?
        if (activity != null) {
            WebViewFactory.openWebView(activity,"${SERVICE_URL}&appid=$APP_ID", "在线客服")
        }
    }
}
