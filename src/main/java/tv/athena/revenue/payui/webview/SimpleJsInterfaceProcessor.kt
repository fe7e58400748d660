/*
 * Gives every IJsInterfaceProcessApi member a do-nothing default, so a subclass overrides only the
 * calls it actually handles. Action methods have empty bodies and ignore their arguments. The
 * string getters return empty text rather than null, and getActivity returns null.
 */
package tv.athena.revenue.payui.webview

import android.app.Activity
import tv.athena.revenue.payui.model.NativeOperationParams

abstract class SimpleJsInterfaceProcessor : IJsInterfaceProcessApi {

    override fun getName(): String {
        return ""
    }

    override fun getToken(): String? {
        return ""
    }

    override fun openPage(url: String) {}

    override fun showDialog(params: JsDialogParams) {}

    override fun performNativeOperation(params: NativeOperationParams?) {}

    override fun openUrlPage(pageParams: UrlPageParams?) {}

    override fun hideNavigationBar(hide: Boolean) {}

    override fun openUrlPageInNewWindow(pageParams: UrlPageParams?) {}

    /**
     * Defaults to true, so a subclass that does not override this reports every channel and method
     * pair as supported, even when both are null.
     */
    override fun isSupportPay(payChannel: String?, payMethod: String?): Boolean {
        return true
    }

    override fun getCurrentUrl(): String? {
        return ""
    }

    override fun setPageTitle(params: String?) {}

    override fun closePage(params: String?) {}

    override fun setCallbackMethod(params: CallbackMethod?) {}

    override fun getTitleText(): String? {
        return ""
    }

    override fun setNavigationTitle(params: String?) {}

    override fun showToast(message: String) {}

    override fun setPageConfig(params: String) {}

    override fun setBackEventDelegate(params: BackEventDelegateParams?) {}

    override fun getActivity(): Activity? {
        return null
    }
}
