/*
 * Wraps a business AbsViewEventHandler, forwarding each event to it when one is given. It also
 * turns the first switch to PAY_NONE_DIALOG into one onDialogCancel call on the inner handler with
 * the stored webContext. The dismissed flag keeps later closes from repeating that call.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import com.yy.mobile.framework.revenuesdk.payapi.bean.BannerConfigItem
import tv.athena.revenue.payui.model.PayViewInfo
import tv.athena.revenue.payui.view.AbsViewEventHandler
import tv.athena.revenue.payui.view.dialog.PayDialogType

/**
 * 支付弹窗取消代理，防止重复调用onDialogCancel
 */
class WebPayCancelHandlerProxy(
    private val webContext: String,
    private val innerViewEventHandler: IWebPayCancelHandler,
    private val bzViewEventListener: AbsViewEventHandler?
) : AbsViewEventHandler() {
    /**
     * Never reset, so one proxy reports a cancel at most once.
     */
    private var dismissed: Boolean = false

    override fun onHandleUrl(params: String?) {
        bzViewEventListener?.onHandleUrl(params)
    }

    override fun onPayInfo(type: Int, json: String?) {
        bzViewEventListener?.onPayInfo(type, json)
    }

    override fun onBannerClick(bannerInfo: BannerConfigItem.BannerInfo?) {
        bzViewEventListener?.onBannerClick(bannerInfo)
    }

    override fun onDialogSizeChanged(width: Int, height: Int) {
        bzViewEventListener?.onDialogSizeChanged(width, height)
    }

    override fun onInterceptView(payViewInfo: PayViewInfo?): Boolean {
        // Without a business listener the base class default decides.
        return if (bzViewEventListener != null) {
            bzViewEventListener.onInterceptView(payViewInfo)
        } else super.onInterceptView(payViewInfo)
    }

    override fun onViewStateChange(payDialogType: PayDialogType?) {
        // The inner cancel runs before the business listener sees the state; other dialog types
        // are only forwarded.
        if (payDialogType == PayDialogType.PAY_NONE_DIALOG && !dismissed) {
            dismissed = true
            // 用户关闭了弹窗
            innerViewEventHandler.onDialogCancel(webContext)
        }
        bzViewEventListener?.onViewStateChange(payDialogType)
    }
}
