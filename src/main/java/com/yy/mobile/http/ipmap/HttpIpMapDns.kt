/*
 * Resolves hostnames for OkHttp. When the ipHttpCheck preference is on and the host has a non-null
 * entry in the HttpIpMapData map, it returns the address parsed from that entry; otherwise it
 * defers to the system resolver. The map is read fresh on each lookup, so updates apply without
 * rebuilding the client.
 */
package com.yy.mobile.http.ipmap

import android.text.TextUtils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import java.net.InetAddress
import okhttp3.Dns

class HttpIpMapDns private constructor() : Dns {

    companion object {
        const val TAG = "HttpIpMapDns"

        val instance = SingletonHolder.holder
    }

    private var ipHttpMap: Map<String, String?>? = null
    /**
     * An empty or null hostname returns null without resolving. With the flag on and a map holding
     * a.com, lookup("a.com") returns one address parsed from that value, while lookup("b.com")
     * goes to Dns.SYSTEM.
     */
    override fun lookup(hostname: String?): MutableList<InetAddress>? {
        var dnsList: MutableList<InetAddress>? = null
        val currentMap = HttpIpMapData.instance.getIpHttpMap()
        ipHttpMap = currentMap
        if (TextUtils.isEmpty(hostname)) {
            MLog.logDebugMessage(TAG, "#lookup hostname isEmpty!!!")
            return null
        }

        try {
            val isIpHttpCheck = CommonPref.getInstance().getBoolean("ipHttpCheck", false)
            MLog.logInfo(TAG, "#lookup ipHttpCheck:$isIpHttpCheck, , hostname:$hostname")

            // Only hosts present in the map are pinned; every other host resolves as usual.
            if (isIpHttpCheck && currentMap != null && currentMap.containsKey(hostname) && currentMap[hostname] != null) {
                MLog.logInfo(TAG, "#lookup add hostname:$hostname to dnsList!!!")
                dnsList = arrayListOf()
                val address: InetAddress? = InetAddress.getByName(currentMap[hostname])
                dnsList.add(address!!)
                return dnsList
            }
        } catch (th: Throwable) {
            MLog.logDebugMessage(TAG, "#lookup throws:$th")
            return Dns.SYSTEM.lookup(hostname!!)
        }
        return Dns.SYSTEM.lookup(hostname!!)
    }

    object SingletonHolder {
        val holder = HttpIpMapDns()
    }
}
