package tv.athena.revenue.payui.model

import com.yy.mobile.framework.revenuesdk.payapi.PayType

/**
 * A pay way: the revenue SDK's pay type and the page's method for it.
 */
data class PayWay(val payType: PayType, val payMethod: String?)
