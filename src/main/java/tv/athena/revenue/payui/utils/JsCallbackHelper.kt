/*
 * Builds a javascript: URL calling callback with jsonData, or an empty string argument when
 * jsonData is null.
 */
package tv.athena.revenue.payui.utils

object JsCallbackHelper {
    fun buildJsCallback(callback: String?, jsonData: String?): String {
        return jsonData?.let { "javascript:$callback($it)" } ?: "javascript:$callback(\"\")"
    }
}
