/*
 * Reads statistics reporting settings from CommonPref on every property access and logs each value
 * read. Changes to the stored values are therefore seen on the next read.
 */
package com.yy.mobile.stat

import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

object HiidoConfig {
    private val TAG = "HiidoConfig"

    const val ENV_SETTINGS_PREF_KEY = "HIIDO_ENV_SETTINGS_PREF_KEY" // string type

    const val TYPE_ONE = 1

    const val TYPE_TWO = 2

    private val BAT_KEY = "hiido_and_yy_bat"

    private val REPORT_INTERVAL_KEY = "key_yy_hiido_report_interval"

    private val ABTEST_KEY = "key_yy_hiido_report_abtest"

    val abtestParams: Map<String, String>
        get() {
            val action:String = CommonPref.getInstance().getString(ABTEST_KEY, "1")
            MLog.logInfo(TAG, "action = ${action}")
            // Wraps the stored A/B value, "1" when unset, in a one-entry map under BAT_KEY.
            return hashMapOf(BAT_KEY to action)
        }

    val reportInterval:Int
        get() {
            // Zero when no interval has been stored.
            val interval = CommonPref.getInstance().getInt(REPORT_INTERVAL_KEY, 0)
            MLog.logInfo(TAG, "interval = ${interval}")
            return interval
        }

}
