/*
 * Reports the device's network type, carrier and connectivity, mostly from a NetworkInfo cached in
 * cachedNetworkInfo. Most readers go through getCachedNetworkInfo, which reuses the cached value
 * while it is available and connected or connecting, and otherwise queries ConnectivityManager
 * again; isNetworkConnected skips the cache. When the object is initialized, a receiver for
 * connectivity-change broadcasts is registered. Each broadcast refreshes the cache and, if no
 * network is usable, starts a coroutine that rechecks with growing delays. The SIM operator code
 * is cached separately and mapped to a carrier name.
 */
package tv.athena.util

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.util.Log

import androidx.annotation.RequiresPermission

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import tv.athena.util.log.ULog

/**
 * 媒体网络类型CODE
 */
object NetworkUtils {
    private const val TAG = "NetworkUtils"

    /**
     * Read and written from any thread without a lock; a null or empty value makes getOperatorName
     * fetch it again.
     */
    @Volatile
    private var operatorCode: String? = null
    /**
     * Set only by registerNetWorkReceiver, whose null check keeps the receiver from being
     * registered twice.
     */
    private var networkReceiver: BroadcastReceiver? = null

    /**
     * 未知网络类型
     */
    const val TYPE_NONE = 0

    /**
     * wifi
     */
    const val TYPE_WIFI = 1

    /**
     * 2g
     */
    const val TYPE_2G = 2

    /**
     * 3g
     */
    const val TYPE_3G = 3

    /**
     * 4g
     */
    const val TYPE_4G = 4

    /**
     * getNetworkTypeCode returns this for no network, for other connection types and for unlisted
     * mobile subtypes; it never returns TYPE_NONE.
     */
    const val TYPE_UNKNOWN = 5

    const val NAME_WIFI = "wifi"

    const val NAME_2G = "2g"

    const val NAME_3G = "3g"

    const val NAME_4G = "4g"

    const val NAME_UNKNOWN = "unknown"

    /**
     * 中国运营商
     */
    object ChinaOperator {
        val ctlName: String = "CTL"
        val cmccName: String = "CMCC"
        val unicomName: String = "UNICOM"
        val unknownName: String = "Unknown"
    }

    /**
     * 获取当前网络类型的名字
     * @param context Context
     * @return wifi、2g、3g、4g或unknown
     */
    @JvmStatic
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    fun getNetworkTypeName(context: Context): String {
        // For example, TYPE_UNKNOWN (5) falls to the else branch and gives "unknown".
        return when (getNetworkTypeCode(context)) {
            TYPE_WIFI -> NAME_WIFI
            TYPE_2G -> NAME_2G
            TYPE_3G -> NAME_3G
            TYPE_4G -> NAME_4G
            else -> NAME_UNKNOWN
        }
    }

    /**
     * 获取当前的网络类型
     *
     * @param c context
     * @return 网络类型
     */
    @JvmStatic
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    fun getNetworkTypeCode(c: Context): Int {
        val networkInfo = getCachedNetworkInfo(c)

        if (networkInfo != null) {
            val type = networkInfo.type
            // WIMAX is reported as TYPE_WIFI here, while isWifiActive counts only TYPE_WIFI.
            if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX) {
                // WIFI和WIMAX为无线的宽带接入
                return TYPE_WIFI
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // 移动网络
                val subtype = networkInfo.subtype
                if (subtype == TelephonyManager.NETWORK_TYPE_1xRTT
                    || subtype == TelephonyManager.NETWORK_TYPE_UMTS || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                    || subtype == TelephonyManager.NETWORK_TYPE_HSUPA
                    || subtype == TelephonyManager.NETWORK_TYPE_HSPA
                    || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
                    || subtype == TelephonyManager.NETWORK_TYPE_EHRPD
                    || subtype == TelephonyManager.NETWORK_TYPE_HSPAP
                ) {
                    // 1xRTT/UMTS/HSDPA/EVDO0/EVDOA/HSUPA/HSPA/EVDOB/EHRPD/HSPAP
                    // 为3G信号
                    return TYPE_3G
                } else if (subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                    || subtype == TelephonyManager.NETWORK_TYPE_CDMA || subtype == TelephonyManager.NETWORK_TYPE_IDEN
                ) {
                    // GPRS/EDGE/CDMA/IDEN
                    // 为2G信号
                    return TYPE_2G
                } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                    // 准4G的信号，不太确定
                    return TYPE_4G
                } else {
                    // Mobile subtypes that are not listed, including any newer than LTE, give
                    // TYPE_UNKNOWN.
                    return TYPE_UNKNOWN
                }
            }
        }

        // Reached for a null NetworkInfo or for a type that is neither mobile nor WIFI/WIMAX, such
        // as Ethernet.
        return TYPE_UNKNOWN
    }

    /**
     * 获取运营商名字
     * @param c 不经过任何包装的context
     * @return 运营商名字
     */
    @JvmStatic
    fun getOperatorName(c: Context): String {
        // The code is kept after the first non-empty read. fetchSimOperator returns an empty
        // string on failure, so a failed read is retried on the next call.
        if (operatorCode == null || operatorCode == "") {
            operatorCode = fetchSimOperator(c)
        }

        val code = operatorCode

        // Matching uses contains, so a code that holds one of these digit strings anywhere
        // matches. The checks run in order and the first match wins.
        if (FP.empty(code)) {
            return ChinaOperator.unknownName
        } else if (code!!.contains("46003") || code.contains("46005")) {
            // 中国电信
            return ChinaOperator.ctlName
        } else if (code.contains("46001") || code.contains("46006")) {
            // 中国联通
            return ChinaOperator.unicomName
        } else if (code.contains("46000") || code.contains("46002") || code.contains("46007") || code.contains("46020")) {
            // 中国移动
            return ChinaOperator.cmccName
        } else {
            // 未知
            return ChinaOperator.unknownName
        }
    }

    /**
     * Any exception from TelephonyManager is logged, and an empty string is returned in its place.
     */
    private fun fetchSimOperator(c: Context): String {
        var operatorCode = ""
        try {
            val manager = c.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            operatorCode = manager.simOperator
        } catch (e: Exception) {
            Log.e(TAG, "getSimOperator error = $e")
        }

        return operatorCode
    }

    /**
     *  注意，直接获取网络连接状态，不使用缓存
     *
     *  判断当前是否有可用的网络
     */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        // Neither reads nor updates cachedNetworkInfo. Unlike queryActiveNetworkInfo, this path
        // does not catch an exception from the system service.
        val activeNetworkInfo = queryActiveNetworkInfoNoCache(context)
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * 判断当前是否有可用的网络
     *
     */
    @JvmStatic
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    fun isNetworkStrictlyAvailable(c: Context?): Boolean {
        // Stricter than isNetworkAvailable: the network must be both available and already
        // connected, so a network that is still connecting returns false.
        return try {
            if (c == null) {
                ULog.logError("jdoe", "isNetworkStrictlyAvailable context is NULL", null)
                false
            } else {
                val networkInfo = getCachedNetworkInfo(c)
                if (networkInfo == null || !networkInfo.isAvailable || !networkInfo.isConnected) {
                    ULog.logError("NetworkUtils", "isNetworkStrictlyAvailable network info" + if (networkInfo != null) {
                        "network type = ${networkInfo.type}, ${if (networkInfo.isAvailable) "available" else "inavailable"}, ${if (networkInfo.isConnected) "" else "not"} connected, ${if (networkInfo.isConnectedOrConnecting) "" else "not"} isConnectedOrConnecting"
                    } else {
                        "no active network"
                    }, null)
                    false
                } else {
                    true
                }
            }
        }catch (e: Throwable) {
            // Any Throwable is logged with an empty lazy message and reported as false.
            ULog.logErrorLazy("NetworkUtils", {}, e)
            false
        }
    }

    /**
     * 判断当前连接是否是WIFI
     *
     */
    @JvmStatic
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    fun isWifiActive(c: Context?): Boolean {
        if (c == null) {
            ULog.logError("jdoe", "isWifiActive is NULL", null)
            return false
        } else {
            val networkInfo = getCachedNetworkInfo(c)
            // Uses the cached info, so a switch to WIFI that the receiver has not yet seen still
            // reads as not WIFI.
            return if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                true
            } else {
                false
            }
        }
    }

    @Volatile
    private var cachedNetworkInfo: NetworkInfo? = null

    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    private fun getCachedNetworkInfo(c: Context): NetworkInfo? {
        // Read once into a local so that the checks below use one snapshot, even if another thread
        // replaces the field.
        val info = cachedNetworkInfo
        return if (info != null) {
            // Example: cached info that has gone disconnected is replaced by a fresh query. If
            // that query returns null or fails, null is stored and returned.
            if (!info.isAvailable || !info.isConnectedOrConnecting) {
                cachedNetworkInfo = queryActiveNetworkInfo(c)
                cachedNetworkInfo
            } else {
                info
            }
        } else {
            cachedNetworkInfo = queryActiveNetworkInfo(c)
            cachedNetworkInfo
        }
    }

    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    private fun queryActiveNetworkInfo(c: Context?): NetworkInfo? {
        // Queries through the application context; any exception from the lookup is logged and
        // turned into null.
        return if (c == null) {
            null
        } else c.runCatching {
            (applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        }.getOrElse { error ->
            ULog.logError("NetworkUtils", "error on getActiveNetworkInfo ", error)
            null
        }
    }

    @SuppressLint("MissingPermission")
    private fun queryActiveNetworkInfoNoCache(context: Context): NetworkInfo? {
        val connectMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectMgr.activeNetworkInfo
    }

    private var networkJob: Job? = null

    /**
     * Runs when the object is first initialized; const values are inlined and do not trigger it.
     * Kotlin runs initializers in source order, so networkReceiver is already null when
     * registration sets it.
     */
    init {
        registerNetWorkReceiver(RuntimeInfo.getAppContext())
    }

    @RequiresPermission(
        allOf = [android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.ACCESS_WIFI_STATE]
    )
    /**
     * Called from onReceive on the main thread. It refreshes the cache at once and cancels any
     * earlier retry job, so only one retry loop runs at a time.
     */
    private fun onNetConnectChanged(context: Context) {
        updateNetworkInfo(context)
        networkJob?.cancel()
        if (isNetworkAvailable(context)) {
            ULog.logInfo(TAG, "Network connected changed, updated NetworkInfo")
            return
        }
        // Runs on GlobalScope, so only the cancel call on the next broadcast stops it.
        networkJob = GlobalScope.launch {
            var delayTime = 5_000L
            // Four attempts (12 / 3). Traced: index 0 waits 5000 ms, then delayTime = 5000*1+5000
            // = 10000; index 1 waits 10000, then 25000 is capped at 15000; indexes 2 and 3 wait
            // 15000 each, about 45 s in all. Once the network is found, the remaining attempts run
            // without delay.
            repeat((12 / 3)) { index ->
                if (isActive) {
                    if (isNetworkAvailable(context)) {
                        updateNetworkInfo(context)
                    } else {
                        if (index < (12 / 3) - 1) {
                            ULog.logInfo(
                                TAG,
                                "retry after ${delayTime} ms"
                            )
                        }
                        delay(delayTime)
                        delayTime = delayTime * (index + 1L) + 5_000L
                        delayTime = delayTime.coerceAtMost(15_000L)
                    }
                }
            }
        }
    }

    /**
     * 注册网络监听
     */
    private fun registerNetWorkReceiver(context: Context) {
        // Only init calls this, so registration happens once; nothing here unregisters the
        // receiver.
        if (networkReceiver == null) {
            networkReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    onNetConnectChanged(context)
                }
            }
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            context.registerReceiver(networkReceiver, intentFilter)
        }
    }

    /**
     * 更新网络信息
     */
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    private fun updateNetworkInfo(context: Context?) {
        if (context == null) {
            return
        }
        // Overwrites the cache even with null, unlike getCachedNetworkInfo, which keeps an entry
        // that is still connected.
        cachedNetworkInfo = queryActiveNetworkInfo(context)
    }

    /**
     * 是否有网
     */
    @RequiresPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
    fun isNetworkAvailable(c: Context?): Boolean {
        if (c == null) {
            return false
        }
        val networkInfo = getCachedNetworkInfo(c)
        // Because && binds tighter than ||, this accepts info that is connected, or that is
        // available and still connecting.
        if (networkInfo != null
            && (networkInfo.isConnected || networkInfo.isAvailable && networkInfo.isConnectedOrConnecting)
        ) {
            return true
        }
        ULog.logError("NetworkUtils", "isNetworkAvailable network info" + if (networkInfo != null) {
            "network type = ${networkInfo.type}, ${if (networkInfo.isAvailable) "available" else "inavailable"}, ${if (networkInfo.isConnected) "" else "not"} connected, " +
            "${if (networkInfo.isConnectedOrConnecting) "" else "not"} isConnectedOrConnecting"
        } else {
            "no active network"
        }, null)
        return false
    }
}
