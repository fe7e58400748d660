/*
 * Determines the user's region for isMainland checks, preferring a one-off network lookup and
 * falling back to the system locale. init starts a single background lookup on a
 * Default-dispatcher scope and stores its Deferred. The result, whether remote or local, is
 * reported as an analytics event before it is returned. isMainland suspends on that Deferred while
 * isMainlandNow blocks the calling thread on it, and both use the locale instead when no lookup
 * exists. The Deferred is never reset, so the first result is kept for the life of the process.
 */
package com.yy.mobile.util

import android.content.res.Resources
import com.google.gson.Gson
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request

object MYRegionUtils2 {

    private const val logTag = "MYRegionUtils2"

    private const val baseUrl = "https://region-lookup.example/"

    /**
     * Set once by init and shared by both query methods; a null value means no lookup has been
     * started.
     */
    private var regionDeferred: Deferred<Position?>? = null

    private val httpClient = OkHttpClient()
    private val gson = Gson()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Synchronized so that concurrent first calls start only one lookup.
     */
    @Synchronized
    fun init() {
        if (regionDeferred != null) {
            return
        }

        regionDeferred = scope.async {
            // Any exception from the request, such as a non-2xx status or a JSON parse failure,
            // switches to the locale result.
            val position = try {
                // 尝试从网络获取
                requestRemotePosition()
            } catch (e: Exception) {
                MLog.logInfo(logTag, "网络请求异常: ${e.message}")
                // 网络失败，使用本地兜底逻辑
                detectLocalPosition()
            }
            val test = Property()
            test.putString("pstn_id", position.oversea.toString())
            test.putString("ctry", position.country.toString())
            test.putString("user_pstn_city", position.city.toString())
            test.putString("prvc", position.province.toString())
            test.putString("ctry_list", position.countryCode.toString())
            HiidoSDK.instance().reportEvent(LoginUtil.getLoggedUid(), "60142048", "n2212", test)
            position
        }
    }

    /**
     * 异步判断是否在大陆（非阻塞）
     */
    suspend fun isMainland(): Boolean {
        if (regionDeferred == null) {
            init()
        }
        if (regionDeferred == null) {
            return detectLocalPosition().isMainland()
        }
        return (regionDeferred?.await() ?: detectLocalPosition()).isMainland()
    }

    /**
     * 同步判断 (会阻塞当前线程)
     */
    fun isMainlandNow(): Boolean {
        // Does not call init: before a lookup is started the locale alone decides, and once one is
        // running the caller waits for the network request to finish.
        val def = regionDeferred
        // 未初始化或查询失败时，直接使用本地兜底值
        return (if (def != null && !def.isCancelled) {
            runBlocking {
                regionDeferred?.await() ?: detectLocalPosition()
            }
        } else {
            detectLocalPosition()
        }).isMainland()
    }

    // --- 内部辅助函数 ---

    /**
     * 使用网络请求获取
     */
    private fun requestRemotePosition(): Position {
        val request = Request.Builder().url(baseUrl).build()
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw Exception("HTTP Error: ${response.code()}")

            // A JSON response without a data field yields a default Position rather than the
            // locale fallback.
            val bodyStr = response.body()?.string()
            MLog.logInfo(logTag, "net response: $bodyStr")

            // 解析
            val remoteResponse = gson.fromJson(bodyStr, IpResponse::class.java)
            // 防空处理
            return remoteResponse.data ?: Position()
        }
    }

    /**
     * 本地兜底逻辑
     * 判断依据：手机系统的 Locale (语言/地区设置)
     */
    private fun detectLocalPosition(): Position {
        // For example, a zh_TW locale gives country TW, so oversea is 2 and countryCode is TW; an
        // en_US locale gives oversea 3.
        val locale = Resources.getSystem().configuration.locale
        val country = locale.country
        val countryCode = country.uppercase() // 获取国家代码，如 "CN", "US", "TW"

        // 仅按国家代码判断：CN -> 1，HK/TW -> 2，其他 -> 3
        val oversea = when (countryCode) {
            "CN" -> 1
            "HK", "TW" -> 2
            else -> 3
        }

        val position = Position(
            oversea = oversea,
            countryCode = country
        )

        MLog.logInfo(logTag, "checkMainlandByLocal: $position")
        return position
    }

}
