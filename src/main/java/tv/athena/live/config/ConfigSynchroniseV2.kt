/*
 * Singleton with a log tag and a sync call taking requested keys and an optional callback.
 */
package tv.athena.live.config

import tv.athena.live.api.IBaseConfigCallback

object ConfigSynchroniseV2 {
    const val TAG = "ConfigSynchroniseV2"
    fun syncConfigs(requestKeys: ArrayList<String>, configCallback: IBaseConfigCallback?) {
        // no-op
    }
}
