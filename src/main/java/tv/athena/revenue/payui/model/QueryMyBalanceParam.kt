/*
 * Groups the three integer ids sent with a balance query.
 */
package tv.athena.revenue.payui.model

data class QueryMyBalanceParam(
    val appId: Int,
    val usedChannel: Int,
    val currencyType: Int
)
