/*
 * Serializable data holders for the proxy configuration: a ConfTable groups black and white lists
 * with per-domain ConfItem entries that each list ProxyInfo hosts, and ConfTableRes wraps a table
 * with its core domain and update time.
 */
package com.yy.fastnet.persist

import java.io.Serializable

class FNConfig : Serializable {
    /**
     * 【单个域名的信息】
     */
    open class ConfItem : Serializable {
        var domain: String? = null
        var groupId: Long = 0
        var proxys: List<ProxyInfo>? = null

        /**
         * 复制当前item，重新生成一个item.
         */
        fun copyConfItem(domain: String): ConfItem {
            val confItem = ConfItem()
            confItem.domain = domain
            confItem.groupId = groupId
            confItem.proxys = proxys
            return confItem
        }
    }

    class ConfTable : Serializable {
        var ver: Long = 0
        var blackList: String? = null
        var regrexBlackList: String? = null
        var whiteList: ConfItem? = null
        var rt: Array<ConfItem>? = null
    }

    /**
     * 【每个域名的网络信息】
     */
    class ProxyInfo(host: String, nettype: String, hostv6: String) : Serializable {
        var host: String? = host
        var nettype: String? = nettype
        var hostv6: String? = hostv6
    }

    class InitConfItem(
        val enablePersist: Boolean,
        val enableGslb: Boolean,
        val supportIPV6: Boolean,
        val gslbAccount: String
    ) : Serializable {
        /**
         * Only code inside InitConfItem can change this flag, and it starts false.
         */
        var enableNetworkQualityEstimator: Boolean = false
            private set
    }

    class ConfTableRes : Serializable {
        var coreDomain: String? = null
        var confTable: ConfTable? = null
        var lastUpdate: String? = null
    }
}
