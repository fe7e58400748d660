/*
 * Turns a routed URI into navigation to the "/Web/View" route. It copies the url, title, title
 * flags and source from query parameters into extras under the target's key names. A missing url
 * stops navigation, and any exception is logged rather than thrown.
 */
package com.duowan.companion.webview.service

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.alibaba.android.arouter.facade.service.BusinessService
import com.alibaba.android.arouter.launcher.ARouter
import com.yy.mobile.util.log.MLog

@Route(path = "/Web/Features", name = "webFragment")
@RouteDoc(
    desc = "跳转全屏web页面",
    eg = "yygcmobile://Web/Features?url={encodeUrl}&usePageTitle=true&title={xxxx}&showTitle=true&from=story",
    minVer = "1.0.0"
)
class WebFeatureService : BusinessService {
    private val tag = "WebViewService"
    override fun init(context: Context?) {
    }

    override fun run(uri: Uri?, context: Context?, bundle: Bundle?) {
        if (uri == null) return
        try {
            val title = uri.getQueryParameter("title")
            // Both title flags default to true when the parameter is absent.
            val usePageTitle = uri.getBooleanQueryParameter("usePageTitle", true)
            val showTitle = uri.getBooleanQueryParameter("showTitle", true)
            val url = uri.getQueryParameter("url")
            val from = uri.getQueryParameter("from")

            // isEmpty covers both a null and an empty url.
            if (TextUtils.isEmpty(url)) {
                MLog.logDebugMessage(tag, "gotoWeb error, not found url")
                return
            }
            MLog.logInfo(tag, "gotoWeb " + url)

            // The parameter names are remapped (url to web_url, title to webtitle, and so on); a
            // missing title or from is passed on as null, and navigation uses the caller's
            // context.
            ARouter.getInstance().build("/Web/View")
                .withString("web_url", url)
                .withString("webtitle", title)
                .withBoolean("usepagetitle", usePageTitle)
                .withBoolean("webshowtitle", showTitle)
                .withString("from", from)
                .navigation(context)
        } catch (e: Exception) {
            // Exceptions from reading parameters or from navigation are swallowed after logging.
            MLog.logErrorWithThrowable(tag, "gotoWeb error", e)
        }

    }
}
