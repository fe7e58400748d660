/*
 * Sorts the device's active connection into wifi, 2g, 3g, 4g or unknown, and maps the SIM operator
 * code to a domestic carrier label. Network type flows from getNetworkTypeName through
 * getNetworkTypeCode and resolveNetworkInfo to queryActiveNetworkInfo, and the last answer is
 * stored in a volatile field. The operator string is cached separately and is fetched again only
 * while that cache is null or empty. Errors from system services are logged and become null or an
 * empty string, which callers then see as the unknown results.
 */
package tv.athena.live.beauty.utils

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.annotation.RequiresPermission

/**
 * desc : 获取网络相关信息的工具类
 */
object BeautyNetworkUtil {

    // Full list of radio types
    private const val TYPE_NONE = 0
    /**
     * Internal codes returned by getNetworkTypeCode; callers get these rather than
     * ConnectivityManager constants.
     */
    private const val TYPE_WIFI = 1
    private const val TYPE_2G = 2
    private const val TYPE_3G = 3
    private const val TYPE_4G = 4
    private const val TYPE_UNKNOWN = 5

    /**
     * Names that getNetworkTypeName returns for the matching codes.
     */
    private const val NETWORK_WIFI = "wifi"
    private const val NETWORK_2G = "2g"
    private const val NETWORK_3G = "3g"
    private const val NETWORK_4G = "4g"
    private const val NETWORK_UNKNOWN = "unknown"

    private const val TAG = "BeautyNetworkUtil"
    /**
     * Labels returned by getChinaOperator.
     */
    object ChinaOperator {
        const val CMCC = "CMCC"
        const val CTL = "CTL"
        const val UNICOM = "UNICOM"
        const val UNKNOWN = "Unknown"
    }

    /**
     * Holds the last queried NetworkInfo. Volatile so that other threads see the latest write.
     */
    @Volatile
    private var cachedNetworkInfo: NetworkInfo? = null

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private fun resolveNetworkInfo(context: Context?): NetworkInfo? {
        // The info is queried again on each call, as nothing refreshes the cache on a network
        // change. The check and set are not atomic, so concurrent callers may each query.
        val cache = cachedNetworkInfo
        if (cache == null) {
            cachedNetworkInfo = queryActiveNetworkInfo(context)
            return cachedNetworkInfo
        }
        if (cache.isAvailable && cache.isConnectedOrConnecting) {
            cachedNetworkInfo = queryActiveNetworkInfo(context)
        } else {
            cachedNetworkInfo = queryActiveNetworkInfo(context)
        }
        return cachedNetworkInfo
    }

    /**
     * An empty string here counts as not cached, so a lookup that failed or had no context is
     * tried again on the next call.
     */
    @Volatile
    private var cachedSimOperator: String? = null

    /**
     * 获取系统网络连接信息
     *
     * @return NetworkInfo info
     */
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private fun queryActiveNetworkInfo(context: Context?): NetworkInfo? {
        return try {
            // A missing context gives null. Any thrown error, such as a missing permission or a
            // failed cast, is logged and also gives null.
            if (context == null) {
                return null
            }
            val connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
                        as ConnectivityManager
            // Null when no network is active, which getNetworkTypeCode reports as unknown.
            connectivityManager.activeNetworkInfo
        } catch (e: Throwable) {
            LogWrapper.error(TAG, "error on getActiveNetworkInfo ", e)
            null
        }
    }


    /**
     * 获取网络类型
     *
     * @return String 网络类型字符串
     */
    @JvmStatic
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun getNetworkTypeName(context: Context?): String {
        // TYPE_UNKNOWN and any other code map to "unknown".
        val type = getNetworkTypeCode(context)
        return when {
            type == TYPE_WIFI -> NETWORK_WIFI
            type == TYPE_2G -> NETWORK_2G
            type == TYPE_3G -> NETWORK_3G
            type == TYPE_4G -> NETWORK_4G
            else -> NETWORK_UNKNOWN
        }
    }

    /**
     * 获取网络类型
     *
     * @return int 网络类型
     */
    @JvmStatic
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    fun getNetworkTypeCode(context: Context?): Int {
        val info = resolveNetworkInfo(context)
        if (info != null) {
            // WiMAX counts as wifi. Any type other than wifi, WiMAX or mobile, ethernet for
            // example, falls through to unknown.
            when (info.type) {
                ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX -> return TYPE_WIFI
                ConnectivityManager.TYPE_MOBILE -> {
                    // Mobile subtypes are grouped by generation; for example, HSPAP gives 3G and
                    // LTE gives 4G. Any subtype not listed here gives unknown.
                    return when (info.subtype) {
                        TelephonyManager.NETWORK_TYPE_GPRS,
                        TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_CDMA,
                        TelephonyManager.NETWORK_TYPE_IDEN
                        -> TYPE_2G
                        TelephonyManager.NETWORK_TYPE_UMTS,
                        TelephonyManager.NETWORK_TYPE_EVDO_0,
                        TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_1xRTT,
                        TelephonyManager.NETWORK_TYPE_HSDPA,
                        TelephonyManager.NETWORK_TYPE_HSUPA,
                        TelephonyManager.NETWORK_TYPE_HSPA,
                        TelephonyManager.NETWORK_TYPE_EVDO_B,
                        TelephonyManager.NETWORK_TYPE_EHRPD,
                        TelephonyManager.NETWORK_TYPE_HSPAP
                        -> TYPE_3G
                        TelephonyManager.NETWORK_TYPE_LTE
                        -> TYPE_4G
                        else -> {
                            TYPE_UNKNOWN
                        }
                    }
                }
            }
        }
        return TYPE_UNKNOWN
    }


    /**
     * 获取国内运营商信息
     */
    @JvmStatic
    fun getChinaOperator(context: Context?): String {
        // Refreshes only while the cache is null or empty, so a non-empty operator, once read, is
        // kept for the life of the object.
        if (cachedSimOperator == "" || cachedSimOperator == null) {
            cachedSimOperator = getSimOperator(context)
        }
        cachedSimOperator?.apply {
            if (!TextUtils.isEmpty(this)) {
                // Matches by substring, checking CTL first, then UNICOM, then CMCC. For example,
                // "46001" gives UNICOM, and a code matching none of the listed values gives
                // Unknown.
                return when {
                    this.contains("46003") || this.contains("46005") -> ChinaOperator.CTL
                    this.contains("46001") || this.contains("46006") -> ChinaOperator.UNICOM
                    this.contains("46000")
                            || this.contains("46002")
                            || this.contains("46007")
                            || this.contains("46020") -> ChinaOperator.CMCC
                    else -> ChinaOperator.UNKNOWN
                }
            }
        }
        return ChinaOperator.UNKNOWN
    }


    /**
     * 获取sim卡运营商信息
     */
    private fun getSimOperator(context: Context?): String {
        // 上下文为null的保护
        if (context == null) {
            return ""
        }
        // A null manager makes the !! throw, which is caught and logged, so it returns an empty
        // string like any other failure.
        return try {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

            telephonyManager!!.simOperator
        } catch (e: Exception) {
            LogWrapper.error(TAG, "getSimOperator error = $e")
            ""
        }
    }
}
