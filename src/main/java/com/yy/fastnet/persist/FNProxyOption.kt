/*
 * Holds process-wide FastNet settings as a singleton: header names, ping limits, dispatch and
 * config-fetch hosts, app identity and cellular switches. init stores the app identity and picks
 * the dev or production dispatch host, and FN_BASE_URL is built from that host. genDispatchURL
 * then appends the identity as query parameters. setFNDomains changes only the host candidates, so
 * it must run before init for new dispatch hosts to reach FN_BASE_URL.
 */
package com.yy.fastnet.persist

import android.text.TextUtils
import com.yy.fastnet.FastNet
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.CopyOnWriteArraySet
import tv.athena.klog.api.KLog

object FNProxyOption {
    const val FN_HEADER_TRACE_ID_HEADER = "x-traceid"
    const val FN_HEADER_DOMAIN = "fast-net-domain"
    const val FN_HEADER_IPS = "fast-net-ips"
    const val FN_HEADER_PORT = "fast-net-port"
    const val FN_HEADER_URI = "fast-net-uri"
    const val FN_HEADER_HS = "fast-net-hs"
    const val FN_HEADER_SCHEME = "fast-net-scheme"
    const val FN_HEADER_IGNOREALTSRCBROKEN = "fast-net-ignore-broken"

    const val FN_ERR_DISPATCH = 599

    const val FN_PING_MIN_TASK = 1 //最少1个
    const val FN_PING_MAX_TASK = 5 //最多5个
    const val FN_PING_MIN_PERIOD = 5L //最小周期
    const val FN_PING_MAX_PERIOD = 60L //最大周期
    const val FN_PING_CANCEL_PERIOD = 4L
    const val FN_PING_DEFAULT_PERIOD = 10L //默认周期
    const val FN_PING_VER = "FnPingNewVer" //ping包标识
    const val PING_FLAG = "ping" // ping包标识
    const val FN_PING_VERSION_PERIOD = 600000L // 版本检查默认周期

    /**
     * Changed only through setCellularConfig, from speedLimitMills.
     */
    var WEAK_NET_SPEED_LIMIT = 1000L // 弱网速度限制
        private set
    const val COMMON_SEPARATOR: String = ","

    const val TAG = "FastNet-FNProxyOption"
    const val FN_TIMER_PREFIX = "timer-fastnet"
    const val FN_HOST_QUIC_FC_DEV_DEFAULT = "cfg-dev.vendor.example"
    const val FN_HOST_QUIC_FC_PRO_DEFAULT = "cfg.vendor.example"

    const val FN_HEADER_CONNECT_TYPE = "cronet_connect_type"

    /**
     * setFNDomains overwrites all four host candidates, while the *_DEFAULT constants keep their
     * values.
     */
    var FN_HOST_DEV = "dispatch-dev.vendor.example"
        private set
    var FN_HOST_PRO = "dispatch.vendor.example"
        private set
    var FN_HOST_QUIC_FC_DEV = FN_HOST_QUIC_FC_DEV_DEFAULT
        private set
    var FN_HOST_QUIC_FC_PRO = FN_HOST_QUIC_FC_PRO_DEFAULT
        private set

    /**
     * Chosen by init from FN_HOST_DEV or FN_HOST_PRO; until then it holds the production value
     * read when the object was created.
     */
    var FN_HOST = FN_HOST_PRO
        private set

    //首次启动请求拉取配置的流程
    enum class InitFinish(val value: Int) {
        FETCH_CONFIG_PARSE_SUCCESS(3), //拉取配置结果解析成功
        CACHE_CONFIG_PARSE_SUCCESS(2), //读取缓存配置结果的解析成功
        STARTUP_CONFIG_SUCCESS(1), //读取缓存配置成功
        FETCH_CONFIG_SUCCESS(0), //拉取成功
        FETCH_CONFIG_FAIL(-1), //拉取失败
        INIT_FAIL(-2); //init调用失败


        companion object {
            /**
             * True only for FETCH_CONFIG_FAIL (-1).
             */
            fun fetchFailure(ret: InitFinish) = ret.value == FETCH_CONFIG_FAIL.value

            /**
             * Throws NoSuchElementException when no constant has the given value, e.g. from(4).
             */
            fun from(target: Int): InitFinish = values().first { it.value == target }
        }
    }

    var FN_FETCH_CONFIG_BACKUP_IP = ""
        private set
    /**
     * Blank or unchanged values return early, so the engine's permitted hosts grow only once per
     * new IP; if the engine is still null, the IP is only stored.
     */
    fun setFetchConfigBackupIP(backupIP: String) {
        if (backupIP.isBlank() || FN_FETCH_CONFIG_BACKUP_IP == backupIP) {
            return
        }
        FN_FETCH_CONFIG_BACKUP_IP = backupIP

        KLog.info(TAG, "[setFetchConfigBackupIP] $backupIP")
        FastNet.cronetEngine?.addPermittedHosts(arrayOf(backupIP))
    }

    var appKey: String = ""
        private set
    var appVer: String = ""
        private set
    var sdkVer: String = ""
        private set
    var hdid: String = ""
        private set
    /**
     * Evaluated on each read, so it follows isDev and any later setFNDomains call.
     */
    val fetchConfigHost: String
        get() = if (isDev) FN_HOST_QUIC_FC_DEV else FN_HOST_QUIC_FC_PRO

    fun fetchConfigBackupUrl() = "http://$FN_FETCH_CONFIG_BACKUP_IP"

    /**
     * Null or blank input returns false without taking the lock; otherwise the lookup runs under
     * the set's monitor, the same one setStartupDomains writes under.
     */
    fun containedInStartupDomains(domain: String?) =
        domain?.takeIf { it.isNotBlank() }?.let {
            synchronized(mStartupDomains) {
                mStartupDomains.contains(domain)
            }
        } ?: false

    // 是否为另行配置的拉取配置域名
    fun isSpecialFetchConfigHost(host: String): Boolean {
        return !host.endsWith(".partner.example") && !host.endsWith(".vendor.example") && if (isDev) {
            FN_HOST_QUIC_FC_DEV_DEFAULT != FN_HOST_QUIC_FC_DEV && FN_HOST_QUIC_FC_DEV == host
        } else {
            FN_HOST_QUIC_FC_PRO_DEFAULT != FN_HOST_QUIC_FC_PRO && FN_HOST_QUIC_FC_PRO == host
        }
    }

    /**
     * Plain HashSets; each access in this object synchronizes on the set instance.
     */
    private val mStartupDomains = hashSetOf("startup.vendor.example")
    private val mCoreDomains = hashSetOf(
        "core.vendor.example",
        "startup.vendor.example"
    )

    var isDev = false
        private set
    var FN_BASE_URL = "https://$FN_HOST"
        private set

    var isEnable = false

    var openNetworkSpeed = false // 获取网速
        private set
    var openFastNetTwoChannelSwitch = false
        private set
    var openCellularDynamic = false // 蜂窝网络动态切换
        private set

    var openAllRequestUseTwoChannel = false // 全量接口使用双通道
        private set

    /**
     * setCellularConfig replaces its contents; the copy-on-write set lets readers iterate while it
     * is rewritten.
     */
    val cellularWhiteList = CopyOnWriteArraySet<String>()
    fun init(
        appKey: String,
        appVer: String,
        hdid: String,
        sdkVer: String,
        isDev: Boolean = false
    ) {
        KLog.info(
            TAG,
            "init appKey: $appKey appVer: $appVer sdkVer: $sdkVer hdid: $hdid isDev: $isDev isEnable: $isEnable"
        )

        FNProxyOption.appKey = appKey
        FNProxyOption.appVer = appVer
        FNProxyOption.sdkVer = sdkVer
        FNProxyOption.isDev = isDev
        FNProxyOption.hdid = hdid

        FN_HOST = if (isDev) {
            FN_HOST_DEV
        } else {
            FN_HOST_PRO
        }

        FN_BASE_URL = "https://$FN_HOST"
    }

    fun openFastNetTwoChannelSwitch(isOpen: Boolean) {
        openFastNetTwoChannelSwitch = isOpen
    }

    fun openNetworkSpeed(isOpen: Boolean) {
        openNetworkSpeed = isOpen
    }

    var enablePing = true
        private set
    var pingPeriodMills: Long = 10L
        private set

    fun setPersistPing(enablePing: Boolean, periodMills: Long) {
        this.enablePing = enablePing
        this.pingPeriodMills = periodMills
    }

    /**
     * Adds one entry per core domain with hs still null, copying under the same lock that
     * setCoreDomains uses.
     */
    fun syncCoreDomains(coreDomainVector: CopyOnWriteArraySet<HeartCoreDomain>) = coreDomainVector.run {
        synchronized(mCoreDomains) {
            mCoreDomains.forEach { str ->
                coreDomainVector.add(HeartCoreDomain(str, null))
            }
        }
    }

    /**
     * Clear and refill happen inside one lock, so syncCoreDomains sees either the old set or the
     * new one, never a partial one.
     */
    fun setCoreDomains(coreDomains: HashSet<String>) {
        KLog.info(TAG, "[setCoreDomains] $coreDomains")
        mCoreDomains.run {
            synchronized(this) {
                clear()
                coreDomains.forEach {
                    add(it)
                }
            }
        }
    }

    /**
     * Same replace-under-lock pattern as setCoreDomains, which keeps containedInStartupDomains
     * reads consistent.
     */
    fun setStartupDomains(domains: HashSet<String>) {
        KLog.info(TAG, "[setStartupDomains] $domains")
        mStartupDomains.run {
            synchronized(this) {
                clear()
                addAll(domains)
            }
        }
    }

    fun setFNDomains(
        devFetchConfigDomain: String,
        proFetchConfigDomain: String,
        devDispatchDomain: String,
        proDispatchDomain: String
    ) {
        KLog.info(
            TAG,
            "setFNDomains devFetchConfigDomain: $devFetchConfigDomain, proFetchConfigDomain: $proFetchConfigDomain, devDispatchDomain: $devDispatchDomain, proDispatchDomain: $proDispatchDomain"
        )

        FN_HOST_QUIC_FC_DEV = devFetchConfigDomain
        FN_HOST_QUIC_FC_PRO = proFetchConfigDomain
        FN_HOST_DEV = devDispatchDomain
        FN_HOST_PRO = proDispatchDomain
    }

    /**
     * Overwrites every cellular switch and the speed limit together, then swaps the whitelist
     * contents for hosts.
     */
    fun setCellularConfig(
        openNetworkSpeed: Boolean,
        openFastNetTwoChannelSwitch: Boolean,
        speedLimitMills: Long,
        openCellularDynamic: Boolean,
        openAllRequestUseTwoChannel: Boolean,
        hosts: HashSet<String>
    ) {
        FNProxyOption.WEAK_NET_SPEED_LIMIT = speedLimitMills
        FNProxyOption.openNetworkSpeed = openNetworkSpeed
        FNProxyOption.openFastNetTwoChannelSwitch = openFastNetTwoChannelSwitch
        FNProxyOption.openCellularDynamic = openCellularDynamic
        FNProxyOption.openAllRequestUseTwoChannel = openAllRequestUseTwoChannel

        cellularWhiteList.clear()
        cellularWhiteList.addAll(hosts)
    }

    @Throws(MalformedURLException::class)
    fun genDispatchURL(url: String, tag: String): URL {
        // The tag parameter is a hash of tag, or of url when tag is empty or the literal "null";
        // e.g. genDispatchURL(u, "null") uses u.hashCode(). The URL constructor throws
        // MalformedURLException for an invalid result.
        val dispatchURL =
            "$FN_BASE_URL/dispatch?appkey=$appKey&appver=$appVer&sdkver=$sdkVer&pt=android&hdid=$hdid&tag=${if (TextUtils.isEmpty(tag) || "null" == tag) url.hashCode() else tag.hashCode()}"
        return URL(dispatchURL)
    }
}
