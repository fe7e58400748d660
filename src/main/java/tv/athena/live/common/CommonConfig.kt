/*
 * Holds the application context, log delegate and app id shared by component configs.
 */
package tv.athena.live.common

import android.content.Context
import tv.athena.live.api.ILogDelegate

class CommonConfig {

    companion object {
        /**
         * Returns a new instance holding the same three field references, so the source and the
         * copy share one context and one delegate object.
         */
        fun copy(config: CommonConfig): CommonConfig {
            val result = CommonConfig()
            result.applicationContext = config.applicationContext
            result.compAppId = config.compAppId
            result.logDelegate = config.logDelegate
            return result
        }
    }

    /**
     * context
     */
    var applicationContext: Context? = null

    /**
     * log delegate
     */
    var logDelegate: ILogDelegate? = null

    var compAppId: String? = null

    override fun toString(): String {
        return "CommonConfig(applicationContext=$applicationContext, logDelegate=$logDelegate, compAppId=$compAppId)"
    }
}
