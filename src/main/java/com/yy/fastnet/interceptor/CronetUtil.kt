/*
 * Feeds Cronet's host resolution with addresses from HttpDnsService and keeps small per-host
 * caches behind read-write locks. constructCronetEngine installs a resolver delegate that answers
 * at once from a cached or synchronous service result. On a miss it returns null and completes the
 * callback later from a coroutine, and the first miss while onceSyncGsbl is still true also starts
 * a batch prefetch over EnvVar.acceptableHostList. The batch prefetch fills gslbLocalCache, and
 * pushInetAddressToCronet writes each entry into the engine with setHostCache and then empties the
 * cache. Per-host timestamps in ipv6HostRandom and gslbIpv6Lists are written when addresses are
 * delivered or change, and are read back through getIpv6HostRandom and getIpv6IpListHsKey.
 */
package com.yy.fastnet.interceptor

import android.content.Context
import android.text.TextUtils
import com.yy.fastnet.FastNet
import com.yy.fastnet.netstack.EnvVar
import com.yy.fastnet.persist.FNProxyManager
import com.yy.fastnet.persist.FNProxyOption
import com.yy.fastnet.util.FNLog
import com.yy.fastnet.util.NetworkUtils
import com.yy.fastnet.util.Util
import com.yy.fastnet.util.YYCronetLog
import com.yy.gslbsdk.DnsResultInfo
import com.yy.gslbsdk.HttpDnsService
import com.yy.gslbsdk.control.IpVersionController
import com.yy.gslbsdk.control.NetworkStatus
import java.io.File
import java.net.Inet4Address
import java.net.InetAddress
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.chromium.net.ExperimentalCronetEngine
import org.chromium.net.HostResolveCompletionCallback
import org.chromium.net.ICronetHostResolverDelegate
import org.json.JSONObject
import tv.athena.klog.api.KLog

object CronetUtil {
    private const val TAG = "FastNet-CronetUtil"
    /**
     * Becomes true when constructCronetEngine installs the resolver delegate;
     * pushInetAddressToCronet returns without doing anything while it is false.
     */
    internal var FLAG_HOST_RESOLVER = false
    /**
     * Starts true; the first lookup miss flips it with getAndSet(false), so the miss-triggered
     * batch prefetch runs once unless something sets it back to true.
     */
    internal val onceSyncGsbl = AtomicBoolean(true)
    /**
     * Checked with compareAndSet in updateIpsOnNetwrokUpdate, so only the first caller that gets
     * past the enableGslb check adds a network listener.
     */
    private val networkListenerAdded = AtomicBoolean(false)
    //host:inetAddress
    internal var gslbLocalCache = HashMap<String, List<InetAddress>>(20)
    /**
     * Maps a host to the System.currentTimeMillis() of its latest putIpv6HostRandom call, with
     * each write replacing the previous value; guarded by rwHostRandomLock.
     */
    internal var ipv6HostRandom = HashMap<String, Long>(20)
    /**
     * Guards gslbLocalCache: pushInetAddressToCronet reads under it, and cacheHostInetAddress and
     * clearHostInetAddressCache write under it.
     */
    internal val rwGslbLocalCacheLock = ReentrantReadWriteLock()
    internal val rGslbLocalCacheLock: ReentrantReadWriteLock.ReadLock = rwGslbLocalCacheLock.readLock()
    internal val wGslbLocalCacheLock: ReentrantReadWriteLock.WriteLock = rwGslbLocalCacheLock.writeLock()
    internal val rwHostRandomLock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    internal val rHostRandomLock: ReentrantReadWriteLock.ReadLock = rwHostRandomLock.readLock()
    internal val wHostRandomLock: ReentrantReadWriteLock.WriteLock = rwHostRandomLock.writeLock()
    /**
     * Guards gslbIpv6Lists; putIpv6HostList writes through wIpRandomLock, while getIpv6IpListHsKey
     * takes the read lock straight from this object.
     */
    internal val rwIpRandomLock = ReentrantReadWriteLock()
    internal val wIpRandomLock: ReentrantReadWriteLock.WriteLock = rwIpRandomLock.writeLock()
    /**
     * Maps a host to a pair of (time the list was stored or replaced, address list), written by
     * putIpv6HostList; the first element is what getIpv6IpListHsKey returns.
     */
    internal var gslbIpv6Lists = HashMap<String, Pair<Long, List<InetAddress>>>(20)

    /**
     * 获取ipv6缓存IP
     */
    fun getIpv6IpListHsKey(host: String?): Long? {
        // Returns null unless newIpv6CreateNewSession is on, the host is not blank and
        // EnvVar.supportIPV6 is set, and also returns null for a host with no stored list.
        // Example: a list stored for a host at time T yields T until putIpv6HostList replaces it.
        if (EnvVar.initConfig?.newIpv6CreateNewSession == true &&
                !host.isNullOrBlank() && EnvVar.supportIPV6) {
            rwIpRandomLock.readLock().lock()
            try {
                // containsKey and the lookup run under the same read lock, so no write can land
                // between them.
                return if (gslbIpv6Lists.containsKey(host)) gslbIpv6Lists[host]?.first else null
            } finally {
                rwIpRandomLock.readLock().unlock()
            }
        } else {
            return null
        }
    }

    /**
     *  IPv6环境下记录host的ip列表
     */
    private fun tryToSaveIpv6EnvironmentIps(host: String, info: DnsResultInfo) {
        FNLog.i(TAG, "tryToSaveIpv6EnvironmentIps status:${NetworkStatus.e().f()}")
        val initConfig = EnvVar.initConfig
        initConfig?.apply {
            if (newIpv6CreateNewSession) {
                // An all-empty result returns here, so putIpv6HostList never sees it from this
                // path.
                if (info.e.isEmpty() && info.f.isEmpty() && info.d.isEmpty()) {
                    return
                }
                // Status 1 stores nothing. Status 2 keeps the f entries when supportIPV6 is set,
                // and status 3 keeps those followed by the e entries. Any other status leaves ips
                // empty, so nothing is stored. Example: status 3 with supportIPV6 false stores
                // only what Util.textualIp2InetAddress returns for e.
                if (NetworkStatus.e().f() == 1) {
                    return
                }
                val ips = ArrayList<InetAddress>()
                when (NetworkStatus.e().f()) {
                    2 -> {
                        if (EnvVar.supportIPV6) {
                            val ipv6 = info.f.toList()
                            ips.addAll(Util.textualIp2InetAddress(ipv6))
                        }
                    }

                    3 -> {
                        if (EnvVar.supportIPV6) {
                            val ipv6 = info.f.toList()
                            ips.addAll(Util.textualIp2InetAddress(ipv6))
                        }
                        val ipv4 = info.e.toList()
                        ips.addAll(Util.textualIp2InetAddress(ipv4))
                    }
                }
                if (ips.size > 0) {
                    putIpv6HostList(host, ips)
                }
            }
        }
    }

    /**
     * The delegate is installed only when the proxy manager, GSLB or the host-resolver switch is
     * on; otherwise the builder is built unchanged. enableFastnet is captured once here, so lookup
     * logs the value from construction time.
     */
    fun constructCronetEngine(context: Context, enableGslb: Boolean, enableHostReolver: Boolean, builder: ExperimentalCronetEngine.Builder): ExperimentalCronetEngine {
        if (FNProxyManager.isEnable || enableGslb || enableHostReolver) {
            FLAG_HOST_RESOLVER = true
            val enableFastnet = FNProxyManager.isEnable
            builder.setHostResolver(object : ICronetHostResolverDelegate() {
                // Hosts that FNProxyOption.isSpecialFetchConfigHost flags use the synchronous
                // service call; others use the cached one. A non-empty result is returned
                // directly. When enableGslb is false or there is no service instance, lookup
                // returns null and never touches the callback.
                override fun lookup(hostName: String, reqid: Long, timeoutMs: Long, callback: HostResolveCompletionCallback): List<InetAddress>? {
                    KLog.debug(TAG, "lookup hostName=$hostName enableGslb=$enableGslb enableFastnet: $enableFastnet")
                    if (enableGslb && HttpDnsService.r() != null) {
                        val special = FNProxyOption.isSpecialFetchConfigHost(hostName)
                        val ipList = getIP(hostName, HttpDnsService.r(), special)
                        KLog.debug(TAG, "lookup gslb hostName=$hostName, ${if (special) "sync" else "local cache"} ipList=$ipList")
                        if (!ipList.isNullOrEmpty()) {
                            return ipList
                        } else {
                            // The async path picks m or f through awaitLookUpIpList and filters
                            // only by network status, ignoring the black and white lists. An empty
                            // result leaves the callback uncalled, and an Exception reports
                            // onError(-1). Throwables that are not Exceptions reach
                            // exceptionHandler.
                            GlobalScope.launch (CoroutineName("constructCronetEngine") + exceptionHandler) {
                                try {
                                    val dnsInfo = awaitLookUpIpList(hostName, EnvVar.initConfig?.newIpv6CreateNewSession
                                            ?: false)
                                    val inetAddressList = dnsResultInfo2InetAddressIgnoreBlackWhiteList(dnsInfo)
                                    KLog.debug(TAG, "lookup gslb hostName=$hostName, async ipList=$inetAddressList")
                                    if (!inetAddressList.isNullOrEmpty()) {
                                        callback.onSucces(inetAddressList)
                                        // Stamps the host after delivery, so the next
                                        // getIpv6HostRandom for it returns the new time.
                                        putIpv6HostRandom(hostName)
                                    }
                                } catch (e: Exception) {
                                    callback.onError(-1)
                                }
                            }
                            // Runs on the lookup thread right after the coroutine is launched.
                            // preBatchGetIPSByGSLB starts its own coroutine, so lookup still
                            // returns null without waiting for the batch.
                            if(onceSyncGsbl.getAndSet(false)){
                                preBatchGetIPSByGSLB(EnvVar.acceptableHostList, true)
                            }
                        }
                    }
                    return null
                }
            })
            val appContext = context.applicationContext
            // The network listener is registered only once per process.
            updateIpsOnNetwrokUpdate(appContext)
        }
        KLog.debug(TAG, "flag_host_resolver=$FLAG_HOST_RESOLVER")
        val cronetEngine = builder.build()
        cronetEngine.configEngine()
        return cronetEngine
    }

    /**
     * 单次请求场景，不缓存cronet
     */
    fun asyncGetIp(hostName: String): List<InetAddress>? {
        // Uses the cached call, because sync defaults to false, so the result is also recorded
        // through tryToSaveIpv6EnvironmentIps; returns null when there is no service instance.
        return if (HttpDnsService.r() != null) {
            getIP(hostName, HttpDnsService.r())
        } else {
            null
        }
    }

    /**
     * 1.当前切换的网络
     * 2.ipv6下的第一次
     */
    private fun putIpv6HostList(host: String?, ips: List<InetAddress>) {
        KLog.debug(TAG, "putIpv6HostList host=$host, supportIPV6=${EnvVar.supportIPV6}, size=${ips.size}")
        // A host with no stored list gets this one. Otherwise the list and its timestamp are
        // replaced only when some entry that is not an Inet4Address is missing from the stored
        // list. Example: stored [A6, B4] and new [A6, C4] keep the old pair, while new [D6]
        // replaces it. Blank hosts or supportIPV6 false store nothing.
        var isNeed = false
        if (!host.isNullOrBlank() && EnvVar.supportIPV6) {
            wIpRandomLock.lock()
            try {
               if(gslbIpv6Lists[host]?.second == null){
                   gslbIpv6Lists[host] = Pair(System.currentTimeMillis(), ips)
                   isNeed = false
               }else {
                   isNeed = false
                   for (ip in ips) {
                       if (ip is Inet4Address) {
                           continue
                       }
                       val contains = gslbIpv6Lists[host]?.second?.contains(ip) ?: false
                       KLog.debug(TAG, "contain ip=$ip,isNeed=$contains")
                       if (!contains) {
                           isNeed = true
                           break
                       }
                   }
                   if (isNeed) {
                       gslbIpv6Lists[host] = Pair(System.currentTimeMillis(), ips)
                   }
               }
            } finally {
                wIpRandomLock.unlock()
            }
        }
    }

    /**
     * 网络变化后重新批量获取gslb结果
     */
    private fun updateIpsOnNetwrokUpdate(applicationContext: Context) {
        KLog.info(TAG, "updateIpsOnNetwrokUpdate")
        // The enableGslb check comes before compareAndSet, so a call made while GSLB is off does
        // not use up the single registration.
        if (!EnvVar.enableGslb) return
        if (!networkListenerAdded.compareAndSet(false, true)) return
        NetworkUtils.addListenerList(object: NetworkUtils.NetworkUpdateListener {
            override fun networkUpdate() {
                // Each network change starts its own coroutine that waits 2000 ms, checks
                // availability and then runs a batch prefetch with the synchronous fallback, so
                // several quick changes give several prefetches.
                GlobalScope.launch {
                    delay(2000)
                    if (NetworkUtils.isNetworkAvailable(applicationContext)) {
                        KLog.info(TAG, "Network is available!")
                        preBatchGetIPSByGSLB(EnvVar.acceptableHostList, true)
                    } else {
                        KLog.info(TAG, "Network is unavailable!")
                    }
                }
            }
        })
    }

    /**
     * 获取ips放在本地缓存并不能保证一定是按照host key获取，有可能是带有port(keepalive)
     */
    private fun getIP(hostName: String, httpDnsService: HttpDnsService?, sync: Boolean = false): List<InetAddress>? {
        // sync chooses f, otherwise j. Either result is passed to tryToSaveIpv6EnvironmentIps
        // before conversion, and the returned list goes through the black/white-list filter in
        // dnsResultInfo2InetAddress. The whole call yields null only when httpDnsService is null.
        return httpDnsService?.run {
            val result = if (sync) {
                f(hostName)
            } else {
                j(hostName)
            }
            tryToSaveIpv6EnvironmentIps(hostName, result)
            FNLog.i(TAG, "host: $hostName, GSLB return : ${Arrays.toString(result.d)}, " +
                    "${Arrays.toString(result.e)}, ${Arrays.toString(result.f)}")
            dnsResultInfo2InetAddress(hostName, result).apply {
                FNLog.i(TAG, "used by cronet : $this")
            }
        }
    }

    /**
     * 获取httpdns Ips
     */
    private fun awaitLookUpIpList(hostName: String, newIpv6CreateNewSession: Boolean):DnsResultInfo {
        // With newIpv6CreateNewSession it calls m and records the result; otherwise it calls f and
        // records nothing. This is a plain function, so whatever time those calls take is spent on
        // the calling coroutine's thread.
        return if(newIpv6CreateNewSession){
            HttpDnsService.r().m(hostName).apply {
                tryToSaveIpv6EnvironmentIps(hostName, this)
            }
        }else{
            HttpDnsService.r().f(hostName)
        }
    }

    /**
     * Status 1: blacklisted hosts get nothing, whitelisted hosts get e entries, and hosts in
     * neither list get nothing. Status 3 is the same, with f entries first when supportIPV6 is
     * set. Status 2 takes f entries with no list or supportIPV6 check. Any other status gives an
     * empty list.
     */
    private fun dnsResultInfo2InetAddress(hostName:String, dnsResultInfo: DnsResultInfo): List<InetAddress> {
        val inetAddressList = ArrayList<InetAddress>()
        val currentNetStack = NetworkStatus.e().f()
        FNLog.i(TAG, "IPVersion: ${IpVersionController.l().h()}, status:$currentNetStack")
        // 1: IPv4, 2: IPv6, 3: 双栈
        when (currentNetStack) {
            1 -> {
                if (EnvVar.inBlackList(hostName)) {
                    FNLog.i(TAG, "hostname $hostName in gslb blackList, use local dns instead")
                } else if (EnvVar.inWhiteList(hostName)) {
                    val ipv4 = dnsResultInfo.e.toList()
                    inetAddressList.addAll(Util.textualIp2InetAddress(ipv4))
                }
            }
            2 -> {
                val ipv6 = dnsResultInfo.f.toList()
                inetAddressList.addAll(Util.textualIp2InetAddress(ipv6))
            }
            3 -> {
                if (EnvVar.inBlackList(hostName)) {
                    FNLog.i(TAG, "hostname $hostName in gslb blackList, use local dns instead")
                } else if (EnvVar.inWhiteList(hostName)) {
                    if (EnvVar.supportIPV6) {
                        val ipv6 = dnsResultInfo.f.toList()
                        inetAddressList.addAll(Util.textualIp2InetAddress(ipv6))
                    }
                    val ipv4 = dnsResultInfo.e.toList()
                    inetAddressList.addAll(Util.textualIp2InetAddress(ipv4))
                }
            }
            else -> {
                KLog.d(TAG, "undesirable error detect FastNetStackCheck.currentNetStack NONE")
            }
        }
        // This fallback checks only the white list. Example: at status 1, a whitelisted host with
        // empty e and two d entries gets those two. A host on both lists can also end up with d
        // entries here.
        if (inetAddressList.isEmpty() && EnvVar.inWhiteList(hostName)) {
            val ips = dnsResultInfo.d.toList()
            inetAddressList.addAll(Util.textualIp2InetAddress(ips))
        }
        return inetAddressList
    }

    /**
     * 异常捕获
     */
    internal val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
        // Attached to the coroutines launched here, so an uncaught failure in one job is only
        // logged with that job's CoroutineName.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            KLog.debug(TAG, "${context[CoroutineName]} ：$exception")
        }
    }

    /**
     * 提前批量获取host 的 gslb结果
     */
    fun preBatchGetIPSByGSLB(hostsList: HashSet<String>, sync: Boolean) {
        KLog.debug(TAG, "preBatchGetIPSByGSLB enableGslb: ${EnvVar.enableGslb} sync=$sync")
        if (!EnvVar.enableGslb) {
            return
        }
        // The batch runs in one coroutine, so the caller returns at once. The cache is emptied
        // first. Each host then tries the cached, list-filtered lookup, and when sync is set falls
        // back to a synchronous f call whose result skips the lists.
        GlobalScope.launch (CoroutineName("preBatchGetIPSByGSLB") + exceptionHandler) {
            clearHostInetAddressCache()
            hostsList.forEach { hostname ->
                var inetAddressList: List<InetAddress>? = null
                val inetAddressListCache = getIP(hostname, EnvVar.getHttpDnsService())
                KLog.debug(TAG, "preBatchGetIPSByGSLB hostName=$hostname, local cache ipList=$inetAddressListCache")
                if (!inetAddressListCache.isNullOrEmpty()) {
                    cacheHostInetAddress(hostname, inetAddressListCache)
                } else if (sync) {
                    //sync 表示本地缓存无法获取host，需要一次同步请求才能获取host的gslb IP
                    try {
                        EnvVar.getHttpDnsService()?.run {
                            val dnsResultInfo = f(hostname)
                            inetAddressList = dnsResultInfo2InetAddressIgnoreBlackWhiteList(dnsResultInfo)
                            KLog.debug(TAG, "preBatchGetIPSByGSLB hostName=$hostname, sync ipList=$inetAddressList")
                            cacheHostInetAddress(hostname, inetAddressList!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Runs after every host rather than once at the end, and empties the cache itself.
                // Example: for hosts {a, b}, a is cached and pushed, then b is cached and pushed.
                // With no engine or FLAG_HOST_RESOLVER false, entries stay until the next push or
                // batch.
                pushInetAddressToCronet()
            }
        }
    }

    /**
     * 与服务端保持ip测试类似需忽略黑白名单
     */
    fun dnsResultInfo2InetAddressIgnoreBlackWhiteList(dnsResultInfo: DnsResultInfo): List<InetAddress> {
        // Same status switch as dnsResultInfo2InetAddress, but with no list checks and no d
        // fallback. Status 2 needs supportIPV6 here. Example: status 2 with supportIPV6 false
        // returns an empty list.
        val inetAddressList = ArrayList<InetAddress>()
        when (NetworkStatus.e().f()) {
            1 -> {
                val ipv4 = dnsResultInfo.e.toList()
                inetAddressList.addAll(Util.textualIp2InetAddress(ipv4))
            }
            2 -> {
                if (EnvVar.supportIPV6) {
                    val ipv6 = dnsResultInfo.f.toList()
                    inetAddressList.addAll(Util.textualIp2InetAddress(ipv6))
                }
            }
            3 -> {
                if (EnvVar.supportIPV6) {
                    val ipv6 = dnsResultInfo.f.toList()
                    inetAddressList.addAll(Util.textualIp2InetAddress(ipv6))
                }
                val ipv4 = dnsResultInfo.e.toList()
                inetAddressList.addAll(Util.textualIp2InetAddress(ipv4))
            }
            else -> {
                KLog.d(TAG, "undesirable error detect FastNetStackCheck.currentNetStack NONE")
            }
        }
        return inetAddressList
    }

    /**
     * 将gslb local cache的ip推给cronet。
     */
    private fun pushInetAddressToCronet() {
        FNLog.i(TAG, "pushInetAddressToCronet FLAG_HOST_RESOLVER: $FLAG_HOST_RESOLVER")
        if (!FLAG_HOST_RESOLVER) {
            return
        }
        // With no engine yet, the cache is left untouched for a later push.
        val engine = CronetNetworkingModule.getCronetEngine()
        if (engine != null) {
            rGslbLocalCacheLock.lock()
            try {
                val iterator = gslbLocalCache.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val hostName = entry.key
                    val inetAddressList = entry.value
                    // Every entry is registered for port 443, and its host gets a fresh
                    // putIpv6HostRandom timestamp.
                    engine.setHostCache(hostName, inetAddressList, 443)
                    putIpv6HostRandom(hostName)
                }
            } finally {
                rGslbLocalCacheLock.unlock()
            }
            // Called after the read lock is released, because ReentrantReadWriteLock cannot
            // upgrade a held read lock to the write lock; taking the write lock inside the try
            // would block forever.
            clearHostInetAddressCache()
        }
    }

    private fun cacheHostInetAddress(host: String, ipList: List<InetAddress>?) {
        // A null or empty list leaves any existing entry for the host in place.
        if (ipList != null) {
            wGslbLocalCacheLock.lock()
            try {
                if (!ipList.isEmpty()) {
                    gslbLocalCache[host] = ipList
                }
            } finally {
                wGslbLocalCacheLock.unlock()
            }
        }
    }

    private fun clearHostInetAddressCache() {
        wGslbLocalCacheLock.lock()
        try {
            gslbLocalCache.clear()
        } finally {
            wGslbLocalCacheLock.unlock()
        }
    }

    fun updateHostCache(host: String, ips: List<InetAddress>, port: Int) {
        // Does nothing while CronetNetworkingModule has no engine.
        val engine = CronetNetworkingModule.getCronetEngine()
        if (engine != null) {
            engine.setHostCache(host, ips, 443)
        }
    }

    private fun ExperimentalCronetEngine.configEngine() {
    }

    fun getIpv6HostRandom(host: String): Long {
        // Only an explicit false turns this off; a null initConfig compares unequal to false and
        // falls through. An unknown host gives 0L, and a stamped host gives the time from its
        // latest putIpv6HostRandom.
        if (EnvVar.initConfig?.enableForceNewSession == false) {
            return 0
        }
        rHostRandomLock.lock()
        try {
            return if (!ipv6HostRandom.containsKey(host)) {
                0L
            }else{
                ipv6HostRandom[host]!!
            }
        } finally {
            rHostRandomLock.unlock()
        }
    }

    fun putIpv6HostRandom(host: String) {
        // Uses the same rule as getIpv6HostRandom: an explicit false skips the write, and a null
        // initConfig still records the time.
        if (EnvVar.initConfig?.enableForceNewSession == false) {
            return
        }
        wHostRandomLock.lock()
        try {
            ipv6HostRandom[host] = System.currentTimeMillis()
        } finally {
            wHostRandomLock.unlock()
        }
    }

    fun constructNormalCronetEngineBuilder(context: Context, enableGslb: Boolean, config: FastNet.Config): ExperimentalCronetEngine.Builder {
        val cronetEngineBuilder: ExperimentalCronetEngine.Builder = ExperimentalCronetEngine.Builder(context)
                .enableHttp2(true)
                .enableGslb(enableGslb)
                .enableNetworkQualityEstimator(config.m_enableNetworkQualityEstimator)
        val backupHost = FNProxyOption.FN_FETCH_CONFIG_BACKUP_IP
        // The backup fetch-config address is added to the permitted hosts only when it is non-null
        // and not blank.
        if(backupHost != null && backupHost.isNotBlank()){
            cronetEngineBuilder.addPermittedHosts(listOf(FNProxyOption.FN_FETCH_CONFIG_BACKUP_IP))
        }
        try {
            // Disk cache size is 10 shl 20 = 10,485,760 bytes. If creating the directory or
            // configuring the cache throws, the exception is printed and the builder is returned
            // without it.
            val cronetCacheDir = File(context.cacheDir, "cronet-cache")
            cronetCacheDir.mkdirs()
            // 3: 磁盘缓存
            cronetEngineBuilder.setStoragePath(cronetCacheDir.absolutePath).enableHttpCache(3, (10 shl 20).toLong())
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        KLog.info(TAG, "enableGslb: $enableGslb" + ",enableNetworkQualityEstimator: " + config.m_enableNetworkQualityEstimator)
        // All QUIC settings, hints and experimental options apply only when m_enableQuic is set.
        // The persist option adds both FNProxyOption hosts with port 443 mapped to 443.
        if (config.m_enableQuic) {
            KLog.info(TAG, "enableQuic: ${config.m_enableQuic}, enablePersistQuic: ${config.m_enablePersistQuic}, quickHints: ${config.m_quickHints}")
            cronetEngineBuilder.enableQuic(config.m_enableQuic)
            cronetEngineBuilder.enableEarlyData(config.enableEarlyData)
            cronetEngineBuilder.enableSessionKeyCache(config.enableSessionKeyCache)
            if (!config.m_quickHints.isEmpty()) {
                config.m_quickHints.forEach {
                    cronetEngineBuilder.addQuicHint(it.host, it.port, it.alternatePort)
                }
            }
            if (config.m_enablePersistQuic) {
                cronetEngineBuilder.addQuicHint(FNProxyOption.FN_HOST_DEV, 443, 443)
                cronetEngineBuilder.addQuicHint(FNProxyOption.FN_HOST_PRO, 443, 443)
            }
            val quicHosts = JSONObject()
            // The JSON is set only when m_quicProtocolVersions is not empty, so the key-log and
            // session-state paths are dropped otherwise. Example shape:
            // {"QUIC":{"quic_version":…,"client_connection_options":…},"ssl_key_log_file":path}.
            if (config.m_quicProtocolVersions.isNotEmpty()) {
                val quic = JSONObject().put("quic_version", config.m_quicProtocolVersions)
                if (!TextUtils.isEmpty(config.quicCongestionAlgorith)) {
                    quic.put("client_connection_options", config.quicCongestionAlgorith)
                }
                quicHosts.put("QUIC", quic)
                if (config.m_enableSSLKeyLogFile) {
                    val keyLogFile = File(context.externalCacheDir, "ssl_key_log.txt")
                    KLog.info(TAG, "ssl_key_log_file " + keyLogFile.absolutePath)
                    quicHosts.put("ssl_key_log_file", keyLogFile.absolutePath)
                }
                if (config.enableSessionKeyCache) {
                    val tlsCacheFile = File(context.cacheDir, "tls_file.txt")
                    KLog.info(TAG, "quic_session_state_file " + tlsCacheFile.absolutePath)
                    quicHosts.put("quic_session_state_file", tlsCacheFile.absolutePath)
                }
                cronetEngineBuilder.setExperimentalOptions(quicHosts.toString())
                KLog.info(TAG, "quic params: $quicHosts")
            }
        }
        // The log delegate is set on every builder, whether QUIC is on or not.
        cronetEngineBuilder.setLogDelegate(YYCronetLog)
        return cronetEngineBuilder
    }
}
