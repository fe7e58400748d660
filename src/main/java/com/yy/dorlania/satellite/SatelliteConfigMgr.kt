/*
 * Fetches the satellite switches from a test or production endpoint and copies them into
 * CommonPref, where they are stored under fixed keys. requestConfig does nothing until privacy is
 * allowed. The response body holds a JSON string that is parsed a second time into
 * SatelliteConfig.
 */
package com.yy.dorlania.satellite

import com.yy.mobile.env.EnvUriSetting
import com.yy.mobile.http.BaseNetData
import com.yy.mobile.http.manager.RequestManager
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import com.garvato.core.utils.CommonParamUtil

object SatelliteConfigMgr {
    const val TAG = "SatelliteConfigMgr"

    private fun getReportUrl(): String {
        return if (EnvUriSetting.getUriSetting().isTestEnv) {
            "https://test-config.example/material/global/skyEyeReport"
        } else {
            "https://config.example/material/global/skyEyeReport"
        }
    }

    fun requestConfig() {
        // No request is sent before the user allows privacy, so the preferences keep whatever
        // values they held before.
        if (!MiscUtils.isPrivacyAllowed()) {
            return
        }
        MLog.logInfo(TAG, "reqSatelliteConfig")
        val params = CommonParamUtil.buildCommonParams()
        RequestManager.getInstance()
            .queryBaseDataScheduled(
                getReportUrl(),
                params,
                null,
                SatelliteConfigData::class.java
            )
            .subscribe(
                { saveSatelliteConfig(it) },
                { logError(it) },
            )
    }

    private fun saveSatelliteConfig(baseNetData: BaseNetData<SatelliteConfigData>) {
        MLog.logInfo(TAG, "reqSatelliteConfig rsp:$baseNetData")
        // Only a code of 0 writes anything; any other code, or a network error routed to logError,
        // leaves the stored preferences unchanged.
        if (baseNetData.code == 0) {
            try {
                val response = baseNetData.data as SatelliteConfigData?
                val config = JsonParser.fromJsonString(
                    response?.jsonStr,
                    SatelliteConfig::class.java
                )
                config?.toString()
                // If parsing returns null, each == 1 check is false, so every switch is stored as
                // off while the two Long values fall back to 5000 and 500.
                CommonPref.getInstance().putBoolean("satellite_config_isEnable", config?.enable == 1)
                CommonPref.getInstance().putBoolean("satellite_config_isReportCpu", config?.reportCpu == 1)
                CommonPref.getInstance().putBoolean("satellite_config_isReportMemory", config?.reportMemory == 1)
                CommonPref.getInstance().putLong("satellite_config_cpuIntervalTime", config?.cpuIntervalTime ?: 5000)
                CommonPref.getInstance().putBoolean("rn_satellite_click_hook", config?.reportRnClick == 1)
                CommonPref.getInstance().putBoolean("rn_satellite_expose_hook", config?.reportRnExpose == 1)
                CommonPref.getInstance().putBoolean("media_player_cache_switch", config?.mediaCacheSwitch == 1)
                CommonPref.getInstance().putLong("media_player_cache_max_size", config?.mediaCacheMaxSize ?: 500)
            } catch (e: Exception) {
                // Parsing happens before any write, so a parse exception leaves every preference
                // as it was.
                MLog.logErrorWithThrowable(TAG, "reqSatelliteConfig config parse error:", e)
            }
        }
    }

    private fun logError(throwable: Throwable) {
        MLog.logErrorWithThrowable(TAG, "reqSatelliteConfig error:", throwable)
    }
}
