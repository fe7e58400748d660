/*
 * Declares the host operations a web page bridge can ask for. Getters supply values such as the
 * name, token, current URL and title text. The other calls act on the page, navigation bar,
 * dialogs, toasts and back-key handling, taking the small parameter models in this package as
 * already-parsed values.
 */
package tv.athena.revenue.payui.webview

import android.app.Activity
import tv.athena.revenue.payui.model.NativeOperationParams

interface IJsInterfaceProcessApi {
    /**获取jsBridge名称*/
    fun getName(): String

    /**获取token值*/
    fun getToken():String?

    /**切换当前页面*/
    fun openPage(url: String)
    /**展示弹窗*/
    fun showDialog(params: JsDialogParams)

    /**执行native操作*/
    fun performNativeOperation(params: NativeOperationParams?)

    /**打开网页*/
    fun openUrlPage(pageParams:UrlPageParams?)
    /**隐藏导航栏*/
    fun hideNavigationBar(hide: Boolean)
    /**打开新窗口*/
    fun openUrlPageInNewWindow(pageParams: UrlPageParams?)
    /**是否支持支付*/
    fun isSupportPay(payChannel: String?, payMethod: String?): Boolean
    /**获取当前页面的URL*/
    fun getCurrentUrl(): String?
    /**设置页面title*/
    fun setPageTitle(params: String?)
    /**关闭当前页面*/
    fun closePage(params: String?)
    /**设置回调方法*/
    fun setCallbackMethod(params: CallbackMethod?)

    fun getTitleText(): String?
    /**设置导航栏属性*/
    fun setNavigationTitle(params: String?)
    /**弹出toast*/
    fun showToast(message: String)
    /**设置页面配置*/
    fun setPageConfig(params: String)
    /**
     * Nullable, so an implementation without a hosting screen can return null, as
     * SimpleJsInterfaceProcessor does.
     */
    fun getActivity(): Activity?

    fun setBackEventDelegate(params: BackEventDelegateParams?)
}
