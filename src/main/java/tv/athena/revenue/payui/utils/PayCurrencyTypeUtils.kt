package tv.athena.revenue.payui.utils

import tv.athena.revenue.payui.model.PayUIKitConfig

object PayCurrencyTypeUtils {
    /** A currency type of 0 or less is the kit's configured one. */
    @JvmStatic
    fun resolveCurrencyType(currencyType: Int, config: PayUIKitConfig): Int =
        if (currencyType > 0) currencyType else config.revenueConfig.currencyType
}
