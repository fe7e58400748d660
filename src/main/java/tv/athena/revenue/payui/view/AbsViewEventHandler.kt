package tv.athena.revenue.payui.view

import com.yy.mobile.framework.revenuesdk.payapi.bean.BannerConfigItem
import tv.athena.revenue.payui.model.PayViewInfo
import tv.athena.revenue.payui.view.dialog.PayDialogType

/**
 * What the app hears from the kit's pay views: a link or banner a page asks to open, pay info, size and state
 * changes. Each does nothing unless overridden; no view is intercepted.
 */
abstract class AbsViewEventHandler {
    open fun onHandleUrl(params: String?) {}

    open fun onPayInfo(type: Int, json: String?) {}

    open fun onBannerClick(bannerInfo: BannerConfigItem.BannerInfo?) {}

    open fun onDialogSizeChanged(width: Int, height: Int) {}

    open fun onInterceptView(payViewInfo: PayViewInfo?): Boolean = false

    open fun onViewStateChange(payDialogType: PayDialogType?) {}
}
