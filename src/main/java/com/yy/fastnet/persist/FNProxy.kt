/*
 * Keeps a per-network proxy routing table. It loads a config table from the preference cache and
 * then from a fetch through IConfigAction. Each rule's comma-separated domains are split into one
 * entry per host, and each entry gets an hs key hashed from its proxies, the network id and the
 * group id. The results go into a host-to-HostIPHash map guarded by configLock, which
 * getHostIpHash reads, filtered by black lists and white-list patterns. Once a table is accepted,
 * one host per group is pinged. Each successful ping schedules recurring FNPingMgr tasks, and any
 * ping response may trigger a refetch. init or asyncInit must run first: innerConfig builds the
 * managers, then the saved startup entry is applied before the cached and fetched tables.
 */
package com.yy.fastnet.persist

import android.text.TextUtils
import com.yy.fastnet.FastNet
import com.yy.fastnet.interceptor.CronetUtil
import com.yy.fastnet.netstack.EnvVar
import com.yy.fastnet.netstack.EnvVarHelper
import com.yy.fastnet.persist.FNConfig.ConfItem
import com.yy.fastnet.persist.FNConfig.ConfTableRes
import com.yy.fastnet.persist.FNProxyOption.InitFinish
import com.yy.fastnet.persist.cellular.cellularNetwork
import com.yy.fastnet.util.FNLog
import com.yy.fastnet.util.GsonUtils
import com.yy.fastnet.util.NetworkType
import com.yy.fastnet.util.NetworkUtils
import java.util.Timer
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.klog.api.KLog
import tv.athena.util.ProcessorUtils
import tv.athena.util.pref.CommonPref

/**
 * networkId picks cellular or default preference keys and is mixed into every hs hash;
 * parseHostCallBack, when given, filters which domains get pinged, and a false result skips that
 * domain.
 */
class FNProxy(
    val networkId: Long = -1L,
    private val parseHostCallBack: ((String?) -> Boolean)? = null,
) {
    private val TAG = "FastNet-FNProxyImpl"

    /**
     * Starts true and is cleared at the end of the first fakePingRequest, so only pings built
     * before then can send the ignore-broken header as true.
     */
    private var needIgnoreAltBroken = true

    private var mConfigAction: IConfigAction? = null

    private var mNetMgr: FNNetMgr? = null

    private var mPingMgr: FNPingMgr? = null

    /**
     * Hosts listed here pass inHosts even when black-listed, but getHostIpHash still needs a map
     * entry for them.
     */
    private val innerHosts = listOf("serverpush.example")

    /**
     * Host to HostIPHash; read and written under configLock, and entries are added or overwritten
     * per key by saveInIPHashMap.
     */
    private val hostIPHashMap = HashMap<String, HostIPHash>(20)

    /**
     * Items from addConfig; parseConfTable appends them to every parsed table's rt so they survive
     * cache loads and refetches.
     */
    private val extConfigs = mutableListOf<ConfItem>()

    /**
     * Last table accepted by generateIPHashCache, already expanded to one domain per rt item.
     */
    private var config: ConfTableRes? = null

    /**
     * 只用于保护configs的读写
     */
    private val configLock = Any()

    /**
     * Exact host names rejected by inCommonConfigWhiteHosts; cleared and refilled from each
     * table's blackList.
     */
    private val mBlackList = CopyOnWriteArraySet<String>()

    /**
     * 已编译的黑名单
     */
    private val mPatternsBlackList = CopyOnWriteArraySet<Pattern>()

    /**
     * 白名单配置及其编译后的规则
     */
    private val mWhiteListPatterns = CopyOnWriteArraySet<Pair<ConfItem, List<Pattern>>>()

    /**
     * -1 until getLocalPingVer loads the persisted "FnPingNewVer" (default 0); isNeedFetchConfig
     * only refetches for a ping "ver" above it.
     */
    private val mLastVersion = AtomicLong(-1L)

    /**
     * -1 until the first ping response, then moved to the time of each triggered refetch;
     * isNeedFetchConfig measures the span from it.
     */
    private val mFirstPingTimeMillis = AtomicLong(-1L)

    /**
     * Seeded from FNProxyOption and replaced by parseCoreDomain for each table; saveCoreDomainHs
     * fills hs in later, and generateHeartTaskLevel matches against it.
     */
    private val mCoreDomainVector = CopyOnWriteArraySet<HeartCoreDomain>().apply {
        FNProxyOption.syncCoreDomains(this)
    }

    private val DEFAULT_START_UP_IP = "start_up_ip"

    private val CELLULAR_START_UP_IP = "cellular_start_up_ip"

    /**
     * Startup-entry preference key, split by network type so cellular and default instances keep
     * separate entries.
     */
    private val START_UP_IP = if (networkId.cellularNetwork()) CELLULAR_START_UP_IP else DEFAULT_START_UP_IP

    private val DEFAULT_FN_CACHE_COMMON_CONF_TABLE_KEY = "FNCommonConfigTable"

    private val CELLULAR_FN_CACHE_COMMON_CONF_TABLE_KEY = "CellularFNCommonConfigTable"

    /**
     * Same split for the cached config table.
     */
    private val FN_CACHE_COMMON_CONF_TABLE_KEY =
        if (networkId.cellularNetwork()) CELLULAR_FN_CACHE_COMMON_CONF_TABLE_KEY else DEFAULT_FN_CACHE_COMMON_CONF_TABLE_KEY

    /**
     * SupervisorJob keeps one failed child from cancelling the others; destroy cancels the whole
     * scope.
     */
    private val mCommonScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Set only at the end of a successful innerConfig.
     */
    private val mInitialized = AtomicBoolean(false)

    /**
     * Linear scan of map values; callers must hold configLock, as ping does.
     */
    private fun containIPHash(hs: String): Boolean {
        return hostIPHashMap.any { it.value.hs == hs }
    }

    /**
     * Builds a group-id to main-domain map under configLock, pings each domain that has a map
     * entry, and on a 0 result schedules a recurring task at the level from
     * generateHeartTaskLevel; index only counts finished callbacks for logging.
     */
    private fun fakePingRequest(table: ConfTableRes?) {
        FNLog.i(TAG, "fakePingRequest")
        if (!FNProxyOption.enablePing) {
            FNLog.i(TAG, "fakePingRequest has disable.")
            return
        }
        val groupIdHostMap = mutableMapOf<String, String>()
        synchronized(configLock) {
            fakePingRequestInCommonConfig(table, groupIdHostMap)
        }

        KLog.d(TAG, "fakePingRequest networkid: $networkId groupIdHostMap: $groupIdHostMap")

        var index = 0
        for ((_, host) in groupIdHostMap) {
            val ipHs = hostIPHashMap[host] ?: continue
            sendPingRequest(ipHs) { ret ->
                FNLog.i(TAG, "fakePingRequest networkid: $networkId $index ret: $ret")
                index++
                if (ret == 0) {
                    val level = generateHeartTaskLevel(host, ipHs.hs)
                    KLog.d(TAG, "fakePingRequest networkid: $networkId level:$level, index=$index")
                    startPing(level, ipHs)
                }
            }
        }

        resetIgnoreAltBroken()
    }

    /**
     * Entries without proxies get a null hash and are skipped, as are domains the callback
     * rejects; a later rt item with the same group id overwrites the earlier one, so each group is
     * pinged once. Any exception stops the loop and is printed.
     */
    private fun fakePingRequestInCommonConfig(
        table: ConfTableRes?,
        groupIdHostMap: MutableMap<String, String>
    ) {
        try {
            val rt = table?.confTable?.rt ?: return

            for (item in rt) {
                val (_, hash) = generateFormatOneHash(item)
                // Same hash and unsigned conversion that saveInIPHashMap uses for hs, so the group
                // id equals that domain's hs; e.g. a hash of -1 becomes "4294967295".
                val groupId = oneByOneHash(hash ?: continue).toUInt().toString()
                if (parseHostCallBack != null && parseHostCallBack.invoke(item.domain) == false) {
                    continue
                }
                // rt items are already single-domain after generateIPHashCache, so this takes the
                // whole domain there.
                val mainDomain = item.domain?.split(",")?.firstOrNull()
                if (mainDomain != null) {
                    groupIdHostMap[groupId] = mainDomain
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Pings the one entry restored from the startup preference; with no callback every domain is
     * accepted.
     */
    private fun fakeStartupPingRequest(domain: String, ipHs: HostIPHash) {
        KLog.i(TAG, "fakeStartupPingRequest $domain, $ipHs")

        if (!FNProxyOption.enablePing) {
            KLog.i(TAG, "fakeStartupPingRequest has disable.")
            return
        }
        if (parseHostCallBack == null || parseHostCallBack.invoke(domain) == true) {
            sendPingRequest(ipHs) { ret ->
                KLog.i(TAG, "fakeStartupPingRequest ret: $ret")
                if (ret == 0) {
                    val level = generateHeartTaskLevel(domain, ipHs.hs)
                    KLog.d(TAG, "fakeStartupPingRequest level:$level, domain=$domain")
                    startPing(level, ipHs)
                }
            }
        }
    }

    /**
     * Does nothing until innerConfig has created mConfigAction; a fetched result is parsed with
     * fromCache false, so an accepted table is re-cached.
     */
    private fun fetchConfig(lastUpdateTime: Long?, onConfigFinished: ((Int) -> Unit)?) {
        KLog.i(TAG, "fetchConfig")
        mConfigAction?.apply {
            fetchConfig(
                url,
                FNProxyOption.appKey,
                FNProxyOption.appVer,
                FNProxyOption.sdkVer,
                FNProxyOption.hdid,
                onConfigFinished
            ) {
                parseConfTable(it, false, onConfigFinished)
            }
        }
    }

    /**
     * Returns the proxies JSON and that JSON with "networkId_groupId" appended, e.g. networkId -1
     * and groupId 3 add "-1_3"; both are null when proxies is null or empty.
     */
    private fun generateFormatOneHash(item: ConfItem): Pair<String?, String?> {
        if (item.proxys.isNullOrEmpty()) {
            return Pair(null, null)
        }
        val proxysStr = GsonUtils.toJson(item.proxys!!)
        val oneProxy = proxysStr + "%s_%s".format(networkId, item.groupId)
        return Pair(proxysStr, oneProxy)
    }


    /**
     * 所有需要更新域名IP对应的哈希值后的操作都在这里
     */
    private fun generateHostCache(table: ConfTableRes?, fromCache: Boolean = false): Boolean {
        // Ping tasks are reset even when the table is later rejected; only an accepted table
        // becomes config, and only one not read from cache is written back. A false result makes
        // parseConfTable skip pings and the callback.
        FNLog.i(TAG, "generateHostCache fromCache: $fromCache")
        if (table == null) {
            return false
        }

        resetPingMgr()

        val result = synchronized(configLock) {
            if (generateIPHashCache(table)) {
                this.config = table
                true
            } else {
                false
            }
        }
        if (result) {
            FNLog.i(TAG, "generateHostCache success.")
            if (!fromCache) {
                saveConfTableToCache(table)
            }
            return true
        }
        return false
    }

    /**
     * 需要先保证当前线程为函数外部获得的的线程
     */
    private fun generateIPHashCache(table: ConfTableRes?): Boolean {
        // Core domains are rebuilt before entries are saved, so saveCoreDomainHs writes hs onto
        // the fresh HeartCoreDomain objects.
        parseCoreDomain(table)

        // parse rt
        val confs = mutableListOf<ConfItem>()
        table?.confTable?.rt?.let { arr ->
            arr.forEach { item ->
                item.domain?.split(",")?.forEach {
                    // One copy per comma-separated domain, e.g. "a.com,b.com" yields two items
                    // with one domain each.
                    val target = item.copyConfItem(it)
                    confs.add(target)
                    saveInIPHashMap(target)
                }
            }
        }
        // rt is overwritten in place, so the stored and cached table holds the expanded
        // single-domain items.
        table?.confTable?.rt = confs.toTypedArray() // hostStr convert to host
        // parse blackList
        mBlackList.clear()
        table?.confTable?.blackList?.let { strList ->
            strList.split(",").forEach {
                mBlackList.add(it)
            }
        }
        // parse regrexBlackList
        mPatternsBlackList.clear()
        table?.confTable?.regrexBlackList?.let { strList ->
            val list = EnvVarHelper.convertStarToPattern(strList)
            mPatternsBlackList.addAll(list)
        }
        // parse whiteList
        table?.confTable?.whiteList?.let { item ->
            mWhiteListPatterns.clear()
            item.domain?.let { str ->
                if (str.isNotBlank()) {
                    val list = EnvVarHelper.convertStarToPattern(str)
                    mWhiteListPatterns.add(Pair(item, list))
                    KLog.d(TAG, "white size: ${list.size}")
                }
            }
        } ?: run {
            // A table without a whiteList also drops the previous patterns.
            mWhiteListPatterns.clear()
        }

        FNLog.i(TAG, "generateIPHashCache $hostIPHashMap")
        // The table is accepted when the map has any entry or white-list patterns exist; `or`
        // evaluates both sides.
        return hostIPHashMap.isNotEmpty() or mWhiteListPatterns.isNotEmpty()
    }

    private fun getConfTableFromCache(): String? {
        return try {
            // Returns "" when nothing is stored and null when the preference read throws.
            CommonPref.getInstance()?.get(FN_CACHE_COMMON_CONF_TABLE_KEY) ?: ""
        } catch (e: Throwable) {
            KLog.e(TAG, "getConfTableFromCache: ", e)
            null
        }
    }

    private fun getLocalPingVer() {
        // Loads the persisted version once; later calls leave the in-memory value alone.
        if (mLastVersion.get() == -1L) {
            mLastVersion.set(CommonPref.getInstance()?.get("FnPingNewVer", 0L) ?: 0L)
        }
    }

    private fun hasContainsKey(host: String): Boolean {
        // Exact map hit under the lock, otherwise the white-list scan, which may add the host to
        // the map.
        return synchronized(configLock) { hostIPHashMap.containsKey(host) } || hasPatternConfList(host)
    }

    private fun hasPatternConfList(host: String): Boolean {
        for (pair in mWhiteListPatterns) {
            val patterns = pair.second
            for (pattern in patterns) {
                if (pattern.matcher(host).matches()) {
                    // 可以通过，需要保存在hostCache
                    saveInIPHashMap(pair.first.copyConfItem(host))
                    return true
                }
            }
        }
        return false
    }

    private fun initConfigAction(netMgr: FNNetMgr) {
        mConfigAction = CommonConfigAction().apply {
            this.init(netMgr, networkId)
        }
    }

    /**
     * matches() requires the whole host to match; all patterns are checked even after a hit.
     */
    private fun inBlackPatterns(host: String): Boolean {
        var result = false
        for (pattern in mPatternsBlackList) {
            if (pattern.matcher(host).matches()) {
                result = true
            }
        }
        return result
    }

    /**
     * True when the host is in neither the exact nor the pattern black list.
     */
    private fun inCommonConfigWhiteHosts(hs: String): Boolean {
        return !mBlackList.contains(hs) && !inBlackPatterns(hs)
    }

    private fun inHosts(host: String): Boolean {
        return innerHosts.contains(host) or inCommonConfigWhiteHosts(host)
    }

    /**
     * 初始化网络管理器，初始化ping管理器
     */
    private fun innerConfig(onConfigFinish: ((Int) -> Unit)?): Boolean {
        // Fails with INIT_FAIL while FastNet has no cronet engine; each manager is created once,
        // so repeated config or reset calls reuse them.
        val mCronetEngine = FastNet.cronetEngine
        if (mCronetEngine == null) {
            KLog.w(TAG, "init FNNetMgr & FNPingMgr failed, cronet engine is null")
            onConfigFinish?.invoke(InitFinish.INIT_FAIL.value)
            return false
        }
        if (mNetMgr == null) {
            KLog.i(TAG, "create net mgr")
            mNetMgr =
                FNNetMgr(mCronetEngine)
        }
        if (mConfigAction == null) {
            initConfigAction(mNetMgr!!)
        }
        if (mPingMgr == null) {
            KLog.i(TAG, "create ping mgr")
            mPingMgr = FNPingMgr(Timer("timer-fastnet"), 5).apply {
                // The period passes pingPeriodMills through TimeUnit.SECONDS.toMillis, e.g. 30
                // becomes 30000 ms.
                this.start(0, TimeUnit.SECONDS.toMillis(FNProxyOption.pingPeriodMills))
            }
        }

        mInitialized.set(true)

        return true
    }

    private fun innerInit(): FNProxy {
        // When disabled this skips the listener and version load, but init and asyncInit still go
        // on to config.
        if (!FNProxyOption.isEnable) {
            KLog.w(TAG, "init not enable.")
            return this
        }
        if (!networkId.cellularNetwork()) {
            watchNetworkChange()
        }
        getLocalPingVer()
        return this
    }

    private fun isNeedFetchConfig(res: String) {
        // The first ping response stamps the start time; the CAS keeps a concurrent first response
        // from overwriting it.
        mFirstPingTimeMillis.takeIf {
            it.get() == -1L
        }?.apply {
            compareAndSet(-1L, System.currentTimeMillis())
        }

        val json = JSONObject(res)
        val newVersion = json.optLong("ver", 0L)
        val newTime = json.optLong("span", 0L)
        // A missing or zero "span" falls back to 600000 ms (ten minutes).
        val span = if (newTime == 0L) (10 * 60 * 1000L) else newTime
        val firstAppStart = mFirstPingTimeMillis.get()
        val now = System.currentTimeMillis()
        // E.g. stamp 0, now 700000, span 600000, ver 5 over last 3: this passes; winning the CAS
        // moves the stamp to now, so only one concurrent response triggers the fetch and persists
        // version 5.
        if (now - firstAppStart > span && newVersion > mLastVersion.get()) {
            if (mFirstPingTimeMillis.compareAndSet(firstAppStart, now)) {
                mLastVersion.set(newVersion)
                fetchConfig(null, null)
                CommonPref.getInstance()?.set("FnPingNewVer", mLastVersion.get())
                FNLog.i(TAG, "needFetchConfig, newVersion:${mLastVersion.get()}")
            }
        }
    }

    /**
     * One-at-a-time hash over the UTF-16 chars with Int wraparound; the result may be negative, so
     * callers convert it with toUInt.
     */
    private fun oneByOneHash(key:String):Int{
        var hash = 0
        for (element in key) {
            hash += element.code
            hash += hash shl 10
            val h = hash ushr 6
            hash = hash xor h
        }
        hash += hash shl 3
        val h = hash ushr 11
        hash = hash xor h
        hash += hash shl 15
        return hash
    }

    private fun parseCacheAndFetchConfig(onConfigFinish: ((Int) -> Unit)?) {
        FNLog.i(TAG, "parseCacheAndFetchConfig")
        // The cached table is applied first without being re-saved, then a fetch follows;
        // onConfigFinish can fire for both.
        parseConfTable(getConfTableFromCache(), true, onConfigFinish)
        fetchConfig(null, onConfigFinish)
    }

    private fun parseConfTable(
        res: String?,
        fromCache: Boolean = false,
        onConfigFinish: ((Int) -> Unit)?
    ) {
        FNLog.i(TAG, "parseCommonConfTable fromCache: $fromCache")
        if (res == null) {
            return
        }
        val confTable = GsonUtils.fromJson(res, ConfTableRes::class.java)

        // Extra configs from addConfig join every parsed table; nothing is reported when the table
        // is rejected.
        if (extConfigs.isNotEmpty() and (confTable != null)) {
            confTable?.let { it.confTable?.rt = it.confTable?.rt?.plus(extConfigs) }
        }

        if (generateHostCache(confTable, fromCache)) {
            fakePingRequest(confTable)
            onConfigFinish?.invoke(if (fromCache) InitFinish.CACHE_CONFIG_PARSE_SUCCESS.value else InitFinish.FETCH_CONFIG_PARSE_SUCCESS.value)
        }
    }

    private fun parseCoreDomain(table: ConfTableRes?) {
        // A comma-separated coreDomain replaces the set with hs left null; a table without one
        // reseeds from FNProxyOption.
        mCoreDomainVector.clear()
        table?.coreDomain?.let {
            it.split(",").forEach { domain ->
                mCoreDomainVector.add(HeartCoreDomain(domain, null))
            }
        } ?: run {
            FNProxyOption.syncCoreDomains(mCoreDomainVector)
        }
    }

    private fun parseLocalStartupIps(onInitFinish: ((Int) -> Unit)?) {
        KLog.i(TAG, "parseLocalStartupIps")
        // With a saved startup entry the host is already usable, so cache and fetch move to an IO
        // coroutine; otherwise they run on the caller's thread.
        if (startupOptimize(onInitFinish)) {
            // 主要获取config
            mCommonScope.launch(Dispatchers.IO) {
                FNLog.i(TAG, "parseLocalStartupIps async start")
                parseCacheAndFetchConfig(onInitFinish)
            }
        } else {
            // 主要获取config
            FNLog.i(TAG, "parseLocalStartupIps sync start")
            parseCacheAndFetchConfig(onInitFinish)
        }
    }

    /**
     * Body of each scheduled task: when the table no longer holds this hs, the task is removed
     * instead of pinged.
     */
    private fun ping(key: HostIPHash) {
        if (!FNProxyOption.enablePing) {
            FNLog.i(TAG, "ping has disable.")
            return // disable ping.
        }
        val containIPHash = synchronized(configLock) { this.containIPHash(key.hs) }
        if (containIPHash) {
            sendPingRequest(key)
        } else {
            FNLog.i(TAG, "ping key=${key}.hs not contained.")
            mPingMgr?.removeTask(key)
        }
    }

    private fun resetIgnoreAltBroken() {
        if (needIgnoreAltBroken) {
            needIgnoreAltBroken = false
        }
    }

    private fun saveCommonConfTableToCache(table: ConfTableRes?) {
        table?.let {
            val applicationContext = EnvVar.applicationContext
            val result = applicationContext?.packageName ?: ""
            // The process name equals the package name only in the main process.
            if (!TextUtils.equals(result, ProcessorUtils.currentProcessName())) {
                // 仅在主进程写入缓存
                return
            }
            var value = ""
            try {
                value = GsonUtils.toJson(it) ?: ""
                CommonPref.getInstance()?.set(FN_CACHE_COMMON_CONF_TABLE_KEY, value)
            } catch (e: Throwable) {
                KLog.e(TAG, "saveCommonConfTableToCache: ", e)
            }
        }
    }

    private fun saveConfTableToCache(table: ConfTableRes?) {
        KLog.i(TAG, "saveConfTableToCache")
        // Writes on Dispatchers.Default; after destroy the scope is cancelled and the write does
        // not run.
        mCommonScope.launch {
            saveCommonConfTableToCache(table)
        }
    }

    private fun saveCoreDomainHs(domain: String, hs: String) {
        for (heartCoreDomain in mCoreDomainVector) {
            if (heartCoreDomain.domain == domain) {
                // Every core domain with this name takes the hs.
                heartCoreDomain.hs = hs
            }
        }
    }

    private fun saveInIPHashMap(domain: String, ipHs: HostIPHash) {
        KLog.d(TAG, "saveInIPHashMap $domain, $ipHs")
        saveCoreDomainHs(domain, ipHs.hs)
        synchronized(configLock) {
            hostIPHashMap[domain] = ipHs
        }
    }

    /**
     * Stores one JSON object with domain, ips and hs under START_UP_IP; each call overwrites it,
     * so the last startup domain saved wins.
     */
    private fun saveStartupConfItem(domain: String, ipHs: HostIPHash) {
        mCommonScope.launch(Dispatchers.IO) {
            KLog.i(TAG, "saveStartupConfItem domain: ${domain}")
            val applicationContext = EnvVar.applicationContext
            val result = applicationContext?.packageName ?: ""
            if (!TextUtils.equals(result, ProcessorUtils.currentProcessName())) {
                // 仅在主进程写入缓存
                return@launch
            }
            var jsonStr = ""
            try {
                jsonStr = JSONObject().let {
                    it.put("domain", domain)
                    it.put("ips", ipHs.ips)
                    it.put("hs", ipHs.hs)
                    it.toString()
                }

                KLog.d(TAG, "saveStartupConfItem jsonStr: $jsonStr")
                CommonPref.getInstance()?.set(START_UP_IP, jsonStr)
            } catch (e: Throwable) {
                KLog.e(TAG, "saveStartupConfItem: ", e)
            }
        }
    }

    /**
     * Restores the saved entry into the map and pings it before any table is parsed, reporting
     * STARTUP_CONFIG_SUCCESS; a missing entry or any blank field returns false.
     */
    private fun startupOptimize(onInitFinish: ((Int) -> Unit)?): Boolean {
        KLog.i(TAG, "startupOptimize")
        val result = CommonPref.getInstance()?.get(START_UP_IP)
        result?.let {
            val json = JSONObject(result)
            val domain = json.optString("domain", "")
            val ips = json.optString("ips", "")
            val hs = json.optString("hs", "")
            if (domain.isBlank() || ips.isBlank() || hs.isBlank()) {
                return false
            }
            saveInIPHashMap(domain, HostIPHash(hs, ips)) //根据域名保存起来
            fakeStartupPingRequest(domain, HostIPHash(hs, ips))
            onInitFinish?.invoke(InitFinish.STARTUP_CONFIG_SUCCESS.value)
            return true
        }

        return false
    }

    private fun watchNetworkChange() {
        // Registered only for non-cellular instances by innerInit.
        NetworkUtils.addNetworkChangeListener(object :
            NetworkUtils.INetworkChangeListener {
            override fun networkChange(
                oldType: NetworkType,
                newType: NetworkType
            ) {
                KLog.i(TAG, "network change oldType=$oldType, newType=$newType")
                // Non-cellular instances refetch only when the old and new types differ.
                if (!networkId.cellularNetwork() && oldType != newType) {
                    fetchConfig(null, null)
                }
            }
        })
    }

    /**
     * 这个API无需在cron初始化前调用，内部会缓存住，等待初始化完成之后会自动添加到config里，然后更新hostCache
     */
    fun addConfig(item: ConfItem) {
        // Items with an empty domain or no proxies are rejected; this may run before init, since
        // parseConfTable merges extConfigs later.
        if (TextUtils.isEmpty(item.domain)) {
            KLog.i(TAG, "addConfig failed, domain is null")
            return
        }
        if (item.proxys.isNullOrEmpty()) {
            KLog.i(TAG, "addConfig failed, proxys is empty")
            return
        }

        extConfigs.add(item)
        // When a table is held, the item is appended and the cache rebuilt and re-saved, but no
        // new pings are sent; with no table, generateHostCache returns false at once.
        config?.let { it.confTable?.rt = it.confTable?.rt?.plus(item) }
        generateHostCache(config)
    }

    fun asyncInit(onInitFinish: ((Int) -> Unit)?): FNProxy {
        KLog.i(TAG, "asyncInit")
        // Runs innerInit and then the same steps as config.
        return innerInit().apply { asyncConfig(onInitFinish) }
    }

    private fun asyncConfig(onInitFinish: ((Int) -> Unit)?) {
        KLog.i(TAG, "asyncConfig")
        if (innerConfig(onInitFinish)) {
            parseLocalStartupIps(onInitFinish)
        }
    }

    fun config(onConfigFinish: ((Int) -> Unit)?) {
        KLog.i(TAG, "config")
        if (innerConfig(onConfigFinish)) {
            parseLocalStartupIps(onConfigFinish)
        }
    }

    fun destroy() {
        // The scope cannot be restarted, so later launches in this instance do nothing.
        mPingMgr?.cancel()
        try {
            mCommonScope.cancel()
        } catch (ignore: Throwable) {
        }
    }

    fun extConfig(): List<FNConfig.ConfItem> {
        // Returns the live list behind the List type.
        return this.extConfigs
    }

    fun cancelPing(ipHash: HostIPHash) {
        if (mPingMgr != null) {
            mPingMgr?.removeTask(ipHash)
        } else {
            KLog.i(TAG, "cancelPing failed, pingMgr is null")
        }
    }

    fun generateHeartTaskLevel(host: String, hs: String): FNPingTask.Level {
        // HIGH only when a core domain has both this host and this hs.
        return if (mCoreDomainVector.contains(HeartCoreDomain(host, hs))) {
            FNPingTask.Level.HIGH
        } else {
            FNPingTask.Level.MIDDLE
        }
    }

    fun getFirstCoreDomainHs(): String? {
        // First in insertion order; hs stays null until that domain is saved into the map.
        return if (mCoreDomainVector.size > 0) {
            mCoreDomainVector.firstOrNull()?.hs
        } else {
            null
        }
    }

    fun getHostIpHash(host: String): HostIPHash? {
        // Every check must pass: enabled, resolver flag on, non-empty, not the FastNet host
        // itself, not black-listed unless inner, and present or white-listed; e.g. a host in
        // blackList returns null.
        if (FNProxyOption.isEnable
            && CronetUtil.FLAG_HOST_RESOLVER
            && !TextUtils.isEmpty(host)
            && !host.contains(FNProxyOption.FN_HOST)
            && inHosts(host)
            && hasContainsKey(host)
        ) {
            return synchronized(configLock) { hostIPHashMap[host] }
        }
        return null
    }

    fun getTAG() = TAG

    /**
     * True only while needIgnoreAltBroken holds and the init config enables ignoring broken QUIC.
     */
    fun ignoreAltBroken() = needIgnoreAltBroken && EnvVar.initConfig?.enableIgnoreQuicBroken == true

    fun init(onInitFinish: ((Int) -> Unit)?): FNProxy {
        KLog.i(TAG, "init")
        return innerInit().apply { config(onInitFinish) }
    }

    fun isInitialized() = mInitialized.get()

    fun reset(onReSetFinish: ((Int) -> Unit)?) {
        // Clears ping tasks and reruns config, which reuses the managers and reapplies the startup
        // entry, cache and fetch.
        KLog.i(TAG, "reset")
        resetPingMgr()
        this.config(onReSetFinish)
    }

    fun resetPingMgr() {
        mPingMgr?.reset()
    }

    fun sendPingRequest(ipHs: HostIPHash, onRequestFinish: ((Int) -> Unit)? = null) {
        KLog.d(TAG, "sendPingRequest networkId=$networkId $ipHs")
        // The nanoTime tag gives each ping URL a different query string.
        val url = FNProxyOption.FN_BASE_URL + "/ping?appkey=" + FNProxyOption.appKey +
                "&appver=" + FNProxyOption.appVer + "&sdkver=" + FNProxyOption.sdkVer + "&pt=android&hdid=" +
                FNProxyOption.hdid + "&tag=" + System.nanoTime()

        // The hs and ips values travel as headers; ips holds the ConfItem JSON stored by
        // saveInIPHashMap.
        val headers = mapOf(
            "fast-net-hs" to ipHs.hs,
            "fast-net-ips" to ipHs.ips,
            "fast-net-ignore-broken" to if (ignoreAltBroken()) "true" else "false"
        )
        // With no net manager nothing is sent and onRequestFinish is not called.
        mNetMgr?.sendReq(url, body = null, method = RequestMethod.GET, headers = headers, enableHeartBeat = true, networkId = networkId, callBack = object :
            NetCallBack {
            override fun onFail(code: Int, msg: String) {
                KLog.i(
                    TAG,
                    "sendPingRequest onFail networkId=$networkId ${ipHs.hs} code=$code, msg=$msg"
                )
                onRequestFinish?.invoke(-1)
            }

            override fun onSuccess(head: Map<String, List<String>>, res: String) {
                KLog.d(
                    TAG,
                    "sendPingRequest onSuccess networkId=$networkId ${ipHs.hs} res=$res"
                )
                // Each successful ping may trigger a refetch before the caller sees 0; failures
                // report -1.
                isNeedFetchConfig(res)
                onRequestFinish?.invoke(0)
            }
        })
    }

    fun startPing(level: FNPingTask.Level, key: HostIPHash) {
        FNLog.i(TAG, "networkid: $networkId, startPing $level, $key")
        if (!FNProxyOption.enablePing) {
            FNLog.i(TAG, "startPing has disable.")
            return  //disable ping.
        }
        if (mPingMgr != null) {
            // Each run calls ping, which drops the task once its hs leaves the map.
            mPingMgr?.scheduleTask(object : FNPingTask(level, key) {
                override fun run() {
                    ping(key)
                }
            })
        } else {
            FNLog.i(TAG, "schedulePing failed, pingMgr is null")
        }
    }

    /**
     * 根据配置项自行生成hs并保存
     */
    private fun saveInIPHashMap(confItem: ConfItem) {
        // hs comes from generateFormatOneHash, while ips holds the whole item as JSON; items
        // without proxies are skipped.
        confItem.domain?.let {
            val proxysStr = GsonUtils.toJson(confItem)
            proxysStr ?: return

            val (_, oneProxy) = generateFormatOneHash(confItem)
            val hash = oneByOneHash(oneProxy ?: return).toUInt().toString()
            saveInIPHashMap(it, HostIPHash(hash, proxysStr))

            // 优化启动速度缓存文件
            if (FNProxyOption.containedInStartupDomains(it)) {
                saveStartupConfItem(it, HostIPHash(hash, proxysStr))
            }
        }
    }

    /**
     * Public entry point; always fetches without a last update time.
     */
    fun fetchConfig(onConfigFinished: ((Int) -> Unit)?) {
        fetchConfig(null, onConfigFinished)
    }
}
