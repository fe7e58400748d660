/*
 * Keeps an on/off switch and a host-suffix whitelist for URL signing. The list is loaded from the
 * stored preference when the object is first used, and refreshConfig can replace it at runtime.
 * isHostAllowed returns true only when the switch is on and the host ends with a listed suffix.
 * Both methods lock on the list, so a lookup never sees a refresh half done.
 */
package com.yy.mobile.http.utils

import com.yy.mobile.util.FP
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import org.json.JSONObject

object UrlSignConfig {

    const val TAG = "UrlSignConfig"

    private val whiteHosts = mutableListOf<String>()

    private var enabled: Boolean = false

    init {
        val webUrlConfig = CommonPref.getInstance().getString("UrlSafeSignConfig", "")
        webUrlConfig?.let { refreshConfig(it) }
        MLog.logInfo(TAG, "config $enabled $whiteHosts")
    }

    fun isHostAllowed(host: String): Boolean {
        synchronized(whiteHosts) {
            if (enabled) {
                whiteHosts.forEach {
                    if (host.endsWith(it)) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun refreshConfig(data: String?) {
        MLog.logInfo(TAG, "begin to FreshData")
        // Null or empty data leaves the switch and the list unchanged.
        if (FP.empty(data)) {
            return
        }
        // 这里为了避免配置是动态下发，地址列表被替换。所以需要加同步锁保护
        synchronized(whiteHosts) {
            try {
                val jsonObject = JSONObject(data)
                val whitehost = jsonObject.optJSONArray("whitehost")
                // A missing "whitehost" array keeps the previous list, while "open" is still read
                // again.
                if (whitehost != null) {
                    val len = whitehost.length()
                    whiteHosts.clear()
                    for (i in 0 until len) {
                        val element = whitehost.getString(i)
                        whiteHosts.add(element)
                    }
                }
                // Example: "open":1 turns signing on; 0, any other value, or a missing key turns
                // it off.
                enabled = jsonObject.optInt("open", 0) == 1
            } catch (e: Exception) {
                // On a parse error nothing is applied after the failing step, so the previous
                // settings stay in place.
                MLog.logErrorWithThrowable(TAG, "config fail", e)
            }
        }
    }

}
