/*
 * Bridges IDns into OkHttp: the wrapped resolver answers first, and a null result falls back to
 * OkHttp's system DNS lookup.
 */
package tv.athena.http.okhttp

import okhttp3.Dns
import tv.athena.http.api.IDns
import java.net.InetAddress
import java.net.UnknownHostException

class OkHttpDns(val proxyDns: IDns): Dns {
    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String?): List<InetAddress> {
        return proxyDns.lookup(hostname) ?: Dns.SYSTEM.lookup(hostname)
    }

}
