/*
 * Resolves an app's version once, on first read of version. If the instance manager's config
 * enables version configuration and an application is available, the stored "yyrn_appversion"
 * preference wins; otherwise inputVersion is used.
 */
package com.yy.mobile.reactnative.manager.config

import android.preference.PreferenceManager
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.utils.RLog
import java.io.Serializable

class AppConfig(val appId: String, var inputVersion: String = "", var channel: String = "official") :
        Serializable {

    /**
     * version
     * 如果开启了版本号配置功能，version会优先从SharedPreferences中读取版本号，否则使用inputVersion
     */
    private val _version by lazy {
        getAppVersion()
    }

    /**
     * The lazy value fixes the result at first read, so later changes to inputVersion or the
     * stored preference are not seen.
     */
    val version: String
    get() = _version

    private fun getAppVersion(): String {
        val manager = YYReactInstanceManager
        if (!manager.config.isAppVersionConfigEnabled()) {
            return inputVersion
        }
        val app = manager.application ?: return inputVersion
        val appVersion = PreferenceManager.getDefaultSharedPreferences(app)
                .getString("yyrn_appversion", inputVersion)
        RLog.info("YYRn-YYReactInstanceManager", "getAppVersion $appVersion")
        return appVersion ?: inputVersion
    }

}
