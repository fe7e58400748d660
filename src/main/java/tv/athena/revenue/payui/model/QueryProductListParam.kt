/*
 * Takes the same three ids as the balance query, plus an expand string that defaults to null.
 */
package tv.athena.revenue.payui.model

data class QueryProductListParam(
    val appId: Int,
    val usedChannel: Int,
    val currencyType: Int,
    val expand: String? = null
)
