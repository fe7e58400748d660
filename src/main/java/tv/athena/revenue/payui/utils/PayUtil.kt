/*
 * Adds product fields to payment option maps and reads the pay-success tip type from the shared
 * pay settings.
 */
package tv.athena.revenue.payui.utils

import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.mobile.framework.revenuesdk.payapi.utils.PaySettingInfoHolder

import tv.athena.revenue.payui.model.PayAmount

object PayUtil {

    /**
     * Mutates and returns the same map; a null product leaves it untouched, and a null name writes
     * an empty goods_name.
     */
    fun appendProductInfo(options: MutableMap<String, String>, productInfo: ProductInfo?): MutableMap<String, String> {
        productInfo?.apply {
            options["goods_name"] = name ?: ""
            options["prod_price"] = srcAmount.toString()
        }
        return options
    }

    fun appendPayAmountInfo(options: MutableMap<String, String>, payAmount: PayAmount?): MutableMap<String, String> {
        payAmount?.productInfo?.apply {
            options["goods_name"] = name ?: ""
            options["prod_price"] = srcAmount.toString()
        }
        return options
    }

    /**
     * Only paySuccessTipType "1" yields "1"; any other value, or missing settings, yields "2".
     */
    fun getPayStatus(): String {
        val status = PaySettingInfoHolder.getPaySettingInfo()?.paySuccessTipType
        return if ("1" == status) {
            "1"
        } else {
            "2"
        }
    }

    /**
     * Returns a fixed message for type "1" and null otherwise.
     */
    fun getPaySuccessMessage(): String? {
        val status = PaySettingInfoHolder.getPaySettingInfo()?.paySuccessTipType
        return if ("1" == status) {
            "支付成功，奖励已发放到账户"
        } else  {
            null
        }
    }
}
