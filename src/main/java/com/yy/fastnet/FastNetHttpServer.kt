/*
 * Wraps the Cronet HTTP server that listens on a Unix socket path. initialize needs the FastNet
 * Cronet engine to exist, and it can also install a host resolver backed by HttpDns. start, stop
 * and shutdown forward directly to CronetHttpServer.
 */
package com.yy.fastnet

import android.content.Context
import com.yy.fastnet.interceptor.CronetUtil
import com.yy.fastnet.netstack.EnvVar
import com.yy.gslbsdk.HttpDnsService
import java.net.InetAddress
import org.chromium.net.CronetHttpServer
import org.chromium.net.HostResolveCompletionCallback
import org.chromium.net.ICronetHostResolverDelegate
import tv.athena.klog.api.KLog

object FastNetHttpServer {

    private const val TAG = "FastNet-HttpServer"

    public fun initialize(applicationContext: Context, socketPath: String, enableIpPrecedence: Boolean = false): Boolean {
        KLog.info(TAG, "initialize socketPath=$socketPath, enableIpPrecedence=${enableIpPrecedence} enableGslb: ${EnvVar.getEnableGslb()}")

        // Without an engine it returns false and leaves CronetHttpServer untouched.
        if (null == FastNet.getCronetEngine()) {
            KLog.info(TAG, "initialize fail because fastnet not initialize.")
            return false
        }

        CronetHttpServer.initialize(applicationContext, socketPath)
        // The resolver delegate is installed only when both the GSLB environment flag and the
        // caller's enableIpPrecedence are true.
        if (EnvVar.getEnableGslb() && enableIpPrecedence) {
            CronetHttpServer.setUnixSocketGslb(object : ICronetHostResolverDelegate() {
                // Returns null when HttpDnsService.r() is null or no addresses come back.
                // Otherwise it returns the list of addresses for the hostname.
                override fun lookup(
                    hostname: String,
                    reqid: Long,
                    timeoutMs: Long,
                    callback: HostResolveCompletionCallback?
                ): MutableList<InetAddress>? {
                    KLog.debug(TAG, "lookup $hostname")
                    if (HttpDnsService.r() != null) {
                        val ipList = CronetUtil.asyncGetIp(hostname)
                        KLog.info(TAG, "lookup ipList=$ipList")
                        if (null == ipList || ipList.isEmpty()) {
                            return null
                        }

                        // Before returning, it stores the addresses in the host cache under port
                        // 443.
                        CronetUtil.updateHostCache(hostname, ipList.toList(), 443)
                        return ipList
                    }
                    return null
                }
            })
        }

        return true
    }

    fun shutdown() {
        CronetHttpServer.shutdown()
    }

    fun stop() {
        CronetHttpServer.stop()
    }

    fun start() {
        CronetHttpServer.start()
    }
}
