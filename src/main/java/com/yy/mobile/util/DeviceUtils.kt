/*
 * Reads device identifiers and SIM or telephony details from the application context. Each method
 * logs failures and returns a fallback instead of throwing: an empty string, or "0" for the
 * carrier, with hasSimCard as the exception. The two country lookups try their sources in opposite
 * orders. getReportCountryCode tries the YYAuthSDK user region first and then the SIM country.
 * getSimCountryCode tries the SIM country first and then the user region, saves any non-empty
 * result in CommonPref under country_key, and can fall back to that saved value when useCache is
 * true.
 */
package com.yy.mobile.util

import android.content.Context
import android.telephony.TelephonyManager
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.inner.implementation.CommonFiller
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.torlenor.YYAuthSDK
import tv.athena.util.pref.CommonPref

object DeviceUtils {
    private const val LOG_TAG = "DeviceUtils"
    private const val COUNTRY_KEY = "country_key"

    fun getHdid(): String? {
        // Any Throwable, including Errors raised by the SDK, is caught, and the empty string is
        // returned in its place.
        return try {
            HiidoSDK.instance()
                .getHdid(BasicConfig.getInstance().appContext)
        } catch (tr: Throwable) {
            MLog.logDebugMessage("HiidoSDK getHdid error: %s", tr.toString())
            ""
        }
    }


    fun getAndroidId(): String? {
        try {
            return CommonFiller.getAndroidId(BasicConfig.getInstance().appContext)
        } catch (tr: Throwable) {
            MLog.logDebugMessage("getAndroidId error: %s", tr.toString())
        }
        return ""
    }

    private fun getCachedCountry(): String {
        // Returns "" both when no pref instance exists and when the key has never been stored.
        return CommonPref.getInstance()?.getString(COUNTRY_KEY, "") ?: ""
    }


    fun getReportCountryCode(): String {
        var country = ""
        try {
            // A missing user, a null region and an empty region all lead to the SIM fallback
            // below.
            country = YYAuthSDK.INSTANCE.getUserInfo()?.region ?: ""

            if (country.isEmpty()) {
                //从udb获取为空，从手机卡
                MLog.logInfo(LOG_TAG, "getReportCountryCode: 从udb获取为空，从手机卡, country=$country")

                // If this cast or the lookup fails, the exception is only logged and country stays
                // empty.
                val tm = BasicConfig.getInstance().appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                country = tm.simCountryIso
            }
        } catch (e: Exception) {
            MLog.logInfo(LOG_TAG, "getReportCountryCode: error e=${e.message}")
        }

        MLog.logInfo(LOG_TAG, "getReportCountryCode: country=$country")

        return country
    }

    /**
     * 先从手机卡获取国家，为空时从udb获取
     */
    fun getSimCountryCode(useCache: Boolean = false): String {
        var country: String = ""
        try {
            val tm = BasicConfig.getInstance().appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            country = tm.simCountryIso

            if (country.isEmpty()) {
                //从手机卡为空，从udb获取
                country = YYAuthSDK.INSTANCE.getUserInfo()?.region ?: ""
                MLog.logInfo(LOG_TAG, "getSimCountryCode: 从手机获取为空，从udb获取, country=$country")
            }

            // Only non-empty values are written, so the cache keeps the last country that was
            // actually found.
            if (country.isNotEmpty()) {
                //非空就缓存，以备后续需要
                CommonPref.getInstance()?.putString(COUNTRY_KEY, country)
            }

        } catch (e: Exception) {
            MLog.logInfo(LOG_TAG, "getSimCountryCode: error e=${e.message}")
        }

        //需要兜底是处理
        if (useCache) {
            if (country.isEmpty()) {
                country = getCachedCountry()
                MLog.logInfo(LOG_TAG, "udb和sim卡都获取不到 ,从缓存获取 country=$country")
            }
        }

        MLog.logInfo(LOG_TAG, "getSimCountryCode: country=$country")
        return country
    }

    /**
     * 从手机sim卡获取 SimCountry code
     */
    fun getSimCountryOnly(): String {
        var country: String = ""
        try {
            val tm = BasicConfig.getInstance().appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            country = tm.simCountryIso
        } catch (e: Exception) {
            MLog.logInfo(LOG_TAG, "getSimCountryOnly: error e=${e.message}")
        }

        MLog.logInfo(LOG_TAG, "getSimCountryOnly: country=$country")
        return country
    }

    /**
     * 获取网络运营商
     */
    fun getCarrier(): String {
        var carrier = ""
        try {
            val tm = BasicConfig.getInstance().appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            carrier = tm.simOperator
        } catch (e: Exception) {
            MLog.logInfo(LOG_TAG, "getCarrier: error e=${e.message}")
        }
        // An empty operator string, or a failure that leaves carrier as "", is reported as "0".
        return carrier.ifEmpty {
            "0"
        }
    }

    /**
     * 判断当前设备是否插入 SIM 卡
     */
    fun hasSimCard(): Boolean {
        val tm = BasicConfig.getInstance().appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val simState: Int? = tm?.simState
        // A null manager, an absent SIM and an unknown state all count as no card. Every other
        // state counts as a card being present.
        val hasSimCard = if (simState == null) {
            false
        } else {
            !(simState == TelephonyManager.SIM_STATE_ABSENT ||
                    simState == TelephonyManager.SIM_STATE_UNKNOWN)
        }

        MLog.logInfo(LOG_TAG, "getHasSimCard: $hasSimCard")
        return hasSimCard
    }

    /**
     * 获取SIM卡的 MCC 信息
     */
    fun getMcc(): String {
        var mcc = ""
        try {
            val tm = BasicConfig.getInstance().appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            // Takes the first three characters of the operator string, so "12345" gives "123". An
            // operator shorter than three characters throws, and the exception leaves mcc as "".
            mcc = tm.simOperator.substring(0, 3)
        } catch (e: Exception) {
            MLog.logInfo(LOG_TAG, "getMcc: error e=${e.message}")
        }
        return mcc
    }

}
