package tv.athena.revenue.payui.model

/**
 * The kit's pages on the pay server of its revenue config (the app's pay domain setting).
 */
object PaySettingConfig {
    /** The page where a Dxm pay signs its order. */
    @JvmStatic
    fun getDxmPayUrl(config: PayUIKitConfig, currencyType: Int): String =
        "${config.revenueConfig.httpUrl}/dxm/sign?${pairQuery(config)}&currencyType=$currencyType"

    /** The pay feedback page. */
    @JvmStatic
    fun getFeedbackUrl(config: PayUIKitConfig): String = "${config.revenueConfig.httpUrl}/feedback?${pairQuery(config)}"

    private fun pairQuery(config: PayUIKitConfig) = "appid=${config.appId}&usedChannel=${config.userChannel}"
}
