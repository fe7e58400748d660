/*
 * Holds one lazily built OkHttpClient and builds common identity headers for requests.
 * getOkHttpClient creates the client under a lock on the class object, with a dispatcher allowing
 * 10 requests per host and a DefaultParamsInterceptor, unless a client was already stored.
 * setOkHttpClient acts only on its first call, and it can replace a client that getOkHttpClient
 * has already built.
 */
package com.yy.mobile.http.utils

import android.text.TextUtils
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.baseapi.HostId
import com.yy.mobile.baseapi.HostName
import com.yy.mobile.baseapi.HostVersion
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.http.DefaultParamsInterceptor
import com.yy.mobile.util.AppidPlatform
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.log.MLog
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Dispatcher
import okhttp3.Headers
import okhttp3.OkHttpClient

object MiniOkHttpClientUtils {

    private const val TAG = "MiniOkHttpClientUtils"

    private var client: OkHttpClient? = null

    /**
     * Set by the first setOkHttpClient call; every later call changes nothing.
     */
    private val clientOverridden = AtomicBoolean(false)

    fun buildCommonHeaders(): Headers {
        val builder = Headers.Builder()
        builder["compAppid"] = AppidPlatform.getYyAppId()
        builder["stype"] = "1"
        builder["hostVersion"] = HostVersion.getHostVersion()
        builder["hostName"] = HostName.getHostName()
        builder["hostId"] = HostId.getHostId()
        builder["os"] = "android"
        // Any failure in the hdid lookup is swallowed, so the hdid header is then left out.
        try {
            var hdid = HiidoSDK.instance().getHdid(BasicConfig.getInstance().appContext)
            if (TextUtils.isEmpty(hdid)) {
                hdid = ""
            }
            builder["hdid"] = hdid
        } catch (ignore: Throwable) {
        }
        val versionUtil = VersionUtil.getLocalVer(BasicConfig.getInstance().appContext)
        builder["version"] = versionUtil.getVersionName()
        return builder.build()
    }

    fun getOkHttpClient(): OkHttpClient? {
        // The second null check inside the lock keeps two threads from both building a client.
        if (client == null) {
            synchronized(MiniOkHttpClientUtils::class.java) {
                if (client == null) {
                    MLog.logInfo(TAG, "create new OkHttpClient")
                    val builder = OkHttpClient().newBuilder()
                    val dispatcher = Dispatcher()
                    dispatcher.setMaxRequestsPerHost(10)
                    client = builder.dispatcher(dispatcher)
                            .addInterceptor(DefaultParamsInterceptor())
                            .build()
                }
            }
        }
        return client
    }

    fun setOkHttpClient(client: OkHttpClient?) {
        if (clientOverridden.compareAndSet(false, true)) {
            MLog.logInfo(TAG, "setOkHttpClient client:$client")
            // A null argument still uses up the single chance to override.
            if (client != null) {
                this.client = client
            }
        }
    }


}
