/*
 * Fetches mobile config maps from a server and hands them to one registered listener. loadData
 * stores the listener, then performNetwork posts a scheduled request with common-parameter headers
 * and a device and user body. The JSON string is parsed into MobConfigInfo with Gson, and the
 * configs are reported keyed by bssCode.
 */
package com.duowan.basesdk.publess

import android.os.Build
import com.duowan.basesdk.publess.brief.repository.IRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.http.ResponseParser
import com.yy.mobile.http.manager.RequestManager
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.RxUtils
import com.yy.mobile.util.domain.DomainFactory
import com.yy.mobile.util.log.MLog
import com.garvato.core.utils.CommonParamUtil

class PublessNetworkImpl : IRepository<Map<String, Map<String, String>>> {

    companion object {
        const val TAG = "PublessNetworkImpl"

        const val BSS_CODE = "dorlania"
    }

    private var listener: IRepository.DataListener<Map<String, Map<String, String>>>? = null


    /**
     * Evaluated once at construction from the first address of the PUBLESS_SDK domain config, so
     * an empty address list fails here.
     */
    private val serverUrl: String =
        DomainFactory.getDomainConfig(DomainFactory.ServerIdentifier.PUBLESS_SDK).first[0]

    /**
     * Fixed at construction from serverUrl; requests never re-read the domain config.
     */
    private val configUrl: String = "$serverUrl/configs/mob?"

    /**
     * Each call replaces the stored listener and starts a new request, so a result from an earlier
     * request goes to the newest listener.
     */
    override fun loadData(listener: IRepository.DataListener<Map<String, Map<String, String>>>) {
        this.listener = listener

        performNetwork()
    }

    private fun performNetwork() {
        MLog.logInfo(TAG, "performNetwork performNetwork performNetwork")
        // Adds bssCode, device model and platform headers on top of the common parameters.
        val param = CommonParamUtil.buildCommonParams().apply {
            addHeader("bssCode", BSS_CODE)
            addHeader("model", Build.MODEL)
            addHeader("client", "android")
        }

        // Body carries the device hdid and the logged-in uid converted to a string.
        val body = hashMapOf<String, String>().apply {
            put("hdid", MiscUtils.getHdid())
            put("uid", LoginUtil.getLoggedUid().toString())
        }
        // Request errors are handed to RxUtils.errorConsumer tagged with the class name and never
        // reach the listener.
        RequestManager.getInstance().queryParsedScheduled(
            configUrl,
            param,
            body,
            object : ResponseParser<String, MobConfigInfo> {
                override fun parse(response: String?): MobConfigInfo? {
                    MLog.logInfo(TAG, "response: $response")
                    // A null or empty response parses to null, which the subscriber ignores.
                    return if (response.isNullOrEmpty()) {
                        null
                    } else {
                        val type = TypeToken.getParameterized(MobConfigInfo::class.java).type
                        Gson().fromJson<MobConfigInfo>(response, type)
                    }
                }
            })
            .subscribe({ result ->
                // Only successful results are passed on to the listener
                if (result != null && result.result == 0) {
                    // Wraps configs in a one-entry map keyed by the response's bssCode, e.g.
                    // bssCode "a" gives {"a": configs}, with status 0; deleteds and extendInfo are
                    // not forwarded.
                    listener?.onResult(mapOf(Pair(result.bssCode, result.configs)), 0)
                }
            }, RxUtils.errorConsumer("PublessNetworkImpl"))
    }
}
