package tv.athena.revenue.payui.model

import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

/**
 * An amount to pay: the product and the currency it is paid in.
 */
data class PayAmount(val productInfo: ProductInfo, val currencyType: Int)
