/*
 * Reads the country code of the app's first configured locale and logs it. Any exception is logged
 * and gives an empty string.
 */
package tv.athena.feedback.hide.common

import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

internal object Util {

    fun getSysCountry(): String {
        return try {
            val country: String = RuntimeInfo.sAppContext.resources.configuration.locales.get(0).country
            KLog.i("feedback_FeedbackData.Builder", "country=$country")
            country
        } catch (e: Exception) {
            KLog.e("feedback_FeedbackData.Builder", e.message ?: "")
            ""
        }
    }

}
