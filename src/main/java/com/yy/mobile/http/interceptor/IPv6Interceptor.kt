/*
 * Swaps matching hosts to an ipv6- prefixed name when the network stack is IPv6-only or an A/B
 * flag is on, and never rewrites on an IPv4-only stack. The stack flags are pushed by a
 * NetStackCheck listener registered at construction. Hosts match through a fixed set or
 * Ipv6Config's list.
 */
package com.yy.mobile.http.interceptor

import com.yy.mobile.dns.NetStackCheck
import com.yy.mobile.http.utils.Utils
import com.yy.mobile.util.CommonUtilsKt.IP
import com.yy.mobile.util.log.MLog
import okhttp3.Interceptor
import okhttp3.Response

class IPv6Interceptor : Interceptor {

    /**
     * Set from the listener callback and read per request; both start false, so until a status
     * arrives only the A/B flag can enable the rewrite.
     */
    private var isV6Only = false
    private var isV4Only = false

    private val TAG = "IPv6Interceptor"
    private val replaceList = hashSetOf<String>(
        "repo.example",
        "download.example",
        "fs1.cdn.example",
        "livephoto.dl.example",
        "fs1.dl.example",
        "logo.example",
        "social.dl.example",
        "ms1.cdn.example",
        "code.cdn.example",
        "imlogo.dl.example",
        "ms1.dl.example"
    )
    init {
        NetStackCheck.addListener(object : NetStackCheck.NetStatusUpdateListener {
            override fun onNetStatusChanged(status: IP) {
                MLog.logInfo(TAG, "status update:$status")
                updateFlag(status)
            }
        })
    }

    private fun isAbResultOpen(): Boolean {
        return NetStackCheck.getIpv6AbFlag()
    }

    private fun isHostMatch(host: String): Boolean {
        return replaceList.contains(host) || Ipv6Config.isHostInList(host)
    }

    private fun updateFlag(status: IP) {
        // Both are reassigned on every update, so any status other than the two single-stack
        // values clears both flags.
        isV4Only = status == IP.IPV4_ONLY
        isV6Only = status == IP.IPV6_ONLY
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var newRequest = chain.request()
        // ipv6 only 或者ab测试逻辑(如果两个都不符合 ,走v4,不走拦截器的替换逻辑)
        if (isV4Only) {
            //纯v4 , 不替换host
        } else if (isV6Only || isAbResultOpen()) {
            val host = newRequest.url().host()
            if (isHostMatch(host)){
                // For example, fs1.dl.example becomes ipv6-fs1.dl.example, and
                // Utils.interceptChain is handed the same new URL.
                val newUrl = newRequest.url().newBuilder().host("ipv6-$host").build()
                newRequest = newRequest.newBuilder().url(newUrl).build()
                //拦截链修改ipv6 host
                Utils.interceptChain(chain, newUrl)
            }
        }
        return chain.proceed(newRequest)
    }
}
