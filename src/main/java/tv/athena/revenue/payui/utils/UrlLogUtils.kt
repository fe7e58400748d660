package tv.athena.revenue.payui.utils

object UrlLogUtils {
    /** The url without its query, which may carry tokens, for logs and titles. */
    @JvmStatic
    fun toLogUrl(url: String?): String = url?.substringBefore('?') ?: ""
}
