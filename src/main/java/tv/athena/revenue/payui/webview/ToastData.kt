/*
 * Holds a toast's text; @Keep preserves it from shrinking and renaming.
 */
package tv.athena.revenue.payui.webview

import androidx.annotation.Keep

@Keep
data class ToastData(val content: String?)
