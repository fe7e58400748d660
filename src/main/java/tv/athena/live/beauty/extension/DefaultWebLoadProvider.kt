/*
 * Handles a web page jump only by showing a toast that includes the requested URL.
 */
package tv.athena.live.beauty.extension

import tv.athena.live.beauty.core.api.AbsWebLoadProvider
import tv.athena.util.toast.ToastUtil

class DefaultWebLoadProvider : AbsWebLoadProvider() {
    override fun jumpWebPage(url: String) {
        ToastUtil.showToast("请对接web跳转: $url")
    }
}
