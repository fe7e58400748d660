/*
 * Provides a single entry point that sets up a Cronet-based HTTP/QUIC stack and a separate
 * connection-persistence module, then forwards runtime settings to them. A caller builds a Config
 * through its chained setters and passes it to init or asyncInit; initParams stores it in EnvVar,
 * constructs CronetNetworkingModule (whose engine the cronetEngine property reads back), and then
 * drains the preconnect requests that were queued while no engine existed. Two AtomicBoolean
 * one-shot flags, each paired with a CountDownLatch, make the first caller of init or initPersist
 * do the work; every later caller blocks until that work has run and then gets its callback. Most
 * remaining methods forward to EnvVar, FNProxyManager, EnvVar.httpDnsService or the engine through
 * safe calls, so many of them do nothing when that target is null.
 */
package com.yy.fastnet

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.yy.fastnet.interceptor.CronetNetworkingModule
import com.yy.fastnet.interceptor.CronetUtil
import com.yy.fastnet.interceptor.QuicInterceptor
import com.yy.fastnet.netstack.EnvVar
import com.yy.fastnet.persist.FNConfig
import com.yy.fastnet.persist.FNProxyManager
import com.yy.fastnet.persist.FNProxyOption
import com.yy.fastnet.persist.cellular.CellularStatus
import com.yy.fastnet.util.FNLog
import com.yy.fastnet.util.NetworkUtils
import com.yy.gslbsdk.cache.ExternalCache
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.ReplaceWith
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.chromium.net.CronetEngine
import org.chromium.net.ExperimentalCronetEngine
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.impl.CronetUrlRequestContext
import tv.athena.klog.api.KLog
import tv.athena.util.ProcessorUtils

@Suppress("UNUSED")
object FastNet {
    const val TAG = "FastNet"
    const val REQUEST_HEADER_TAG = "fastnet-tag"
    /**
     * Preconnect requests made before an engine exists; preConnect adds to it and tryToPreconnect
     * drains it, both under this set's own lock. Because Array uses identity equality, two calls
     * with equal URL contents in different arrays give two entries, while preConnect(2, a) twice
     * with the same array a gives one.
     */
    private val mPreconnectHosts = HashSet<Pair<Int, Array<String>>>()
    /**
     * Persistent-preconnect requests queued until an engine exists, guarded by their own lock and
     * drained by tryAddPersistencePreconnectStreams.
     */
    private val mPersistencePreconnectStreams = HashSet<Pair<Int, Array<String>>>()
    /**
     * Set by whichever initParams call arrives first, before any setup runs, so it marks that
     * initialisation was attempted rather than that it succeeded.
     */
    private val mInitSuccess = AtomicBoolean(false)
    /**
     * One-shot flag for initInnerPersist; it is never cleared in this file, so the persistence
     * module is initialised at most once per process.
     */
    private val mInitPersist = AtomicBoolean(false)

    /**
     * 配置
     */
    data class QuicHint(val host: String, val port: Int, val alternatePort: Int)

    /**
     * Mutable builder read by the networking module through its internal fields; each setter logs
     * its argument, overwrites one field and returns the same instance so that calls can be
     * chained.
     */
    class Config {
        internal var m_enableQuic = true
        internal var m_enablePersistQuic = true
        internal var m_quickHints = ArrayList<QuicHint>(20)
        internal var m_enableNetworkQualityEstimator = false
        internal var m_quicProtocolVersions = ""
        internal var m_enableSSLKeyLogFile = false
        internal var enableEarlyData = false
        internal var enableSessionKeyCache = false
        internal var quicCongestionAlgorith = ""
        internal var enableIgnoreQuicBroken = true
        internal var enableHostWhiteList = false
        internal var enableForceNewSession = false
        internal var newIpv6CreateNewSession = false

        fun enableQuic(enable: Boolean): Config {
            FNLog.i(TAG, "Config.enableQuic $enable")
            m_enableQuic = enable
            return this
        }

        fun enablePersistQuic(enable: Boolean): Config {
            FNLog.i(TAG, "Config.enablePersistQuic $enable")
            m_enablePersistQuic = enable
            return this
        }

        /**
         * 第一个字段对应Pair的第一个属性“域名”
         * 第二个字段“端口”表示客户端想要连接到的端口
         * 第三个字段也对应Pair的第二个属性“端口” 表示服务端监听的接口，不一定是https的443
         */
        fun addQuicHint(host: String, port: Int, alternatePort: Int): Config {
            FNLog.i(TAG, "Config.addQuicHint $host, $port, $alternatePort")
            // Hints accumulate in call order with no duplicate check, so adding the same host
            // twice leaves two entries.
            m_quickHints.add(QuicHint(host, port, alternatePort))
            return this
        }

        fun enableNetworkQualityEstimator(enable: Boolean): Config {
            FNLog.i(TAG, "Config.enableNetworkQualityEstimator $enable")
            m_enableNetworkQualityEstimator = enable
            return this
        }

        /**
         * 设置quic协议版本
         */
        fun setQuicProtocolVersions(versions: String): Config {
            FNLog.i(TAG, "Config.setQuicProtocolVersions $versions")
            m_quicProtocolVersions = versions
            return this
        }

        /**
         * 记录quic连接相关信息，主要用于排查HTTP3相关问题
         */
        fun enableSSLKeyLogFile(enable: Boolean): Config {
            FNLog.i(TAG, "Config.enableSSLKeyLogFile $enable")
            m_enableSSLKeyLogFile = enable
            return this
        }

        /**
         * 设置是否启用早期数据功能
         */
        fun enableEarlyData(enable: Boolean): Config {
            FNLog.i(TAG, "Config.enable early data $enable")
            this.enableEarlyData = enable
            return this
        }

        /**
         * 设置是否保存sessionKey和使用上一次的sessionKey
         */
        fun enableSessionKeyCache(enable: Boolean): Config {
            FNLog.i(TAG, "Config.enable h3 session key $enable")
            this.enableSessionKeyCache = enable
            return this
        }

        /**
         * 设置quic的拥塞算法
         */
        fun setQuicCongestionAlgorith(algorith: String): Config {
            FNLog.i(TAG, "Config.setQuicCongestionAlgorith $algorith")
            this.quicCongestionAlgorith = algorith
            return this
        }

        fun enableIgnoreQuicBroken(enable: Boolean): Config {
            FNLog.i(TAG, "Config.enableIgnoreQuicBroken $enable")
            this.enableIgnoreQuicBroken = enable
            return this
        }

        /**
         * 设置是否启用Host白名单
         */
        fun enableHostWhiteList(enable: Boolean): Config {
            FNLog.i(TAG, "Config.enableHostWhiteList $enable")
            this.enableHostWhiteList = enable
            return this
        }

        /**
         * 是否强制关闭复用，默认关闭
         */
        fun enableForceNewSession(enable: Boolean): Config {
            FNLog.i(TAG, "Config.enableForceNewSession $enable")
            this.enableForceNewSession = enable
            return this
        }

        /**
         * 是否对ipv6的session强制关闭复用，默认关闭
         */
        fun enableNewIpv6CreateNewSession(enable: Boolean): Config {
            FNLog.i(TAG, "Config.enableNewIpv6CreateNewSession $enable")
            this.newIpv6CreateNewSession = enable
            return this
        }

        // initParams prints this string in its debug log.
        override fun toString(): String {
            return "Config(m_enableQuic=$m_enableQuic, " +
                    "m_enablePersistQuic=$m_enablePersistQuic, " +
                    "m_quickHints=$m_quickHints, " +
                    "m_enableNetworkQualityEstimator=$m_enableNetworkQualityEstimator, " +
                    "m_quicProtocolVersions='$m_quicProtocolVersions', " +
                    "m_enableSSLKeyLogFile=$m_enableSSLKeyLogFile, " +
                    "enableEarlyData=$enableEarlyData, " +
                    "enableSessionKeyCache=$enableSessionKeyCache, " +
                    "quicCongestionAlgorith='$quicCongestionAlgorith', " +
                    "enableIgnoreQuicBroken=$enableIgnoreQuicBroken, " +
                    "enableHostWhiteList=$enableHostWhiteList, " +
                    "enableForceNewSession=$enableForceNewSession, " +
                    "newIpv6CreateNewSession=$newIpv6CreateNewSession" +
                    ")"
        }
    }

    /**
     * Read through CronetNetworkingModule on each access and never cached here, so callers see
     * null until init has constructed the module.
     */
    val cronetEngine: CronetEngine?
        get() = CronetNetworkingModule.cronetEngine

    val version: String
        get() = "2.3.0.68"

    /**
     * 预先建立连接，引擎未创建时先缓存，初始化完成后再执行
     *
     * @param num URL对应的连接个数
     * @param urls 需要预先建立连接的URL
     */
    fun preConnect(num: Int, urls: Array<String>) {
        // The engine check happens inside the same lock that tryToPreconnect holds while draining.
        // Since initParams creates the engine before draining, a concurrent call is either queued
        // before the drain or finds the engine already present.
        synchronized(mPreconnectHosts) {
            if (cronetEngine == null) {
                mPreconnectHosts.add(Pair(num, urls))
            } else {
                KLog.info(TAG, "engine is :$cronetEngine, preConnect num:$num urls:$urls")
                cronetEngine?.preConnectStreams(num, urls)
            }
        }
    }

    /**
     * 添加需要持久化的预连接，引擎未创建时先缓存，初始化完成后再执行
     *
     * @param num URL对应的连接个数
     * @param urls  //需要持久化连接的URL
     */
    fun addPersistencePreconnectStreams(num: Int, urls: Array<String>) {
        KLog.info(TAG, "addPersistencePreconnectStreams engine: $cronetEngine num:$num urls:$urls")
        // This check runs outside the queue's lock, unlike preConnect, and only the insertion is
        // synchronised.
        if (cronetEngine == null) {
            synchronized(mPersistencePreconnectStreams) {
                mPersistencePreconnectStreams.add(Pair(num, urls))
            }
        } else {
            cronetEngine?.addPersistencePreconnectStreams(num, urls)
        }
    }

    /**
     * 是否开启域名白名单
     *
     * @param enable 是否开启
     */
    fun setEnableHostWhiteList(enable: Boolean) {
        KLog.info(TAG, "setEnableHostWhiteList enable: $enable")
        // Changes the Config that initParams stored in EnvVar.initConfig; while that reference is
        // null the call is skipped.
        EnvVar.initConfig?.enableHostWhiteList(enable)
    }

    /**
     * 已废弃
     */
    @Deprecated("Not used.")
    fun setPriority(priority: Int) {
    }

    /**
     * 请求头中设置请求优先级的key
     */
    @Deprecated("replace with setRequestProrityHosts")
    const val REQUEST_PRIORITY_TAG = "FNRequestPriority"

    /**
     * 最高优先级
     */
    const val REQUEST_PRIORITY_HIGHEST = "3"

    /**
     * 中等优先级
     */
    const val REQUEST_PRIORITY_MEDIUM = "2"

    /**
     * 低优先级
     */
    @Deprecated("replace with setRequestProrityHosts")
    const val REQUEST_PRIORITY_LOW = "1"

    fun initPersist(
        appKey: String,
        appVer: String,
        hdidi: String,
        isDev: Boolean = false, // 是否为开发测试模式
        onInitFinish: ((Int) -> Unit)? = null
    ) {
        // Runs the synchronous FNProxyManager.init path on the caller's thread; onInitFinish
        // receives 1 if the module was already initialised.
        initInnerPersist(false, appKey, appVer, hdidi, isDev, onInitFinish)
    }

    fun asyncInitPersist(
        appKey: String,
        appVer: String,
        hdidi: String,
        isDev: Boolean = false, //是否为开发测试模式
        onInitFinish: ((Int) -> Unit)? = null
    ) {
        // Same as initPersist, except that FNProxyManager.asyncInit is used on the first call.
        initInnerPersist(true, appKey, appVer, hdidi, isDev, onInitFinish)
    }

    /**
     * 设置连接持久化的域名
     *
     * @param devFetchConfigDomain 开发环境拉取配置的域名
     * @param proFetchConfigDomain 正式环境拉取配置的域名
     * @param devDispatchDomain    开发环境的调度域名
     * @param proDispatchDomain    正式环境的调度域名
     */
    fun setPersistDomains(
        devFetchConfigDomain: String,
        proFetchConfigDomain: String,
        devDispatchDomain: String,
        proDispatchDomain: String,
        startupHosts: HashSet<String>,
        coreDomains: HashSet<String>,
    ) {
        // The startup and core host sets are stored on FNProxyOption by reference before the four
        // environment domains go to FNProxyManager.
        FNProxyOption.startupDomains = startupHosts
        FNProxyOption.coreDomains = coreDomains
        FNProxyManager.setPersistDomains(devFetchConfigDomain,
            proFetchConfigDomain,
            devDispatchDomain,
            proDispatchDomain)
    }

    /**
     * 是否启用SDK连接保活功能
     *
     * @param enable 是否开启
     */
    fun setPersistEnable(enable: Boolean) {
        FNLog.i(TAG, "setPersistEnable, enable=$enable")
        FNProxyManager.enable = enable
    }

    /**
     * 添加持久化代理配置
     */
    fun addFnProxyConfig(item: FNConfig.ConfItem) {
        FNProxyManager.addConfig(item)
    }

    /**
     * 是否启用SDK连接保活功能
     *
     * @param enablePing 是否开启
     * @param periodMills 定期ping的时间间隔，取值5到60，超出范围时使用10
     */
    fun setPersistPingConfig(enablePing: Boolean, periodMills: Long) {
        FNLog.i(TAG, "setPersistPingConfig, enablePing=$enablePing, periodMills=$periodMills")
        var period = periodMills
        // Values from 5 to 60 inclusive pass unchanged; for example 3 or 61 becomes 10, while 60
        // stays 60.
        if (period !in 5L..60L) {
            KLog.debug(TAG, "setPersistPingConfig, periodMills value illegal, should between 5 and 60.")
            period = 10
        }
        FNProxyManager.setPersistPing(enablePing, period)
    }

    /**
     * 是否启用SDK连接保活功能-连通性识别黑白名单配置
     */
    @Deprecated("验证后都用commonConfig，不用切换了")
    fun setPersistCancelWhiteListConfig(enableCancelWhiteList: Boolean = false) {
        FNLog.i(TAG, "setPersistCancelWhiteListConfig, enableCancelWhiteList=$enableCancelWhiteList")
    }

    /**
     * 已废弃，仅打印日志
     */
    @Deprecated("接口废弃，直接服务器控制")
    fun setPersistHosts(hosts: HashSet<String>?) {
        FNLog.i(TAG, "setPersistHosts Deprecated")
    }

    /**
     * @param openNetworkSpeed             是否开启网络测速功能
     * @param openFastNetTwoChannelSwitch  是否开启双通道切换功能 true 会打开双通道持久化功能
     * @param speedLimitMills              测速时限 单位 millis
     * @param openCellularDynamic          是否开启双通道动态切换 true 则默认使用WIFI网络 但是网络速率达不到要求之后使用 cellular双通道
     * @param openAllRequestUseTwoChannel  是否开启完全双通道 如果开启 所有的http访问都启用双通道逻辑
     * @param hosts                        对应双通道设置的功能http协议域名
     */
    fun setCellularConfig(
        openNetworkSpeed: Boolean, openFastNetTwoChannelSwitch: Boolean, speedLimitMills: Long,
        openCellularDynamic: Boolean, openAllRequestUseTwoChannel: Boolean, hosts: HashSet<String>,
        requestPermissionCallBack: ((() -> Unit)?) = null
    ) {
        FNProxyManager.setCellularConfig(openNetworkSpeed,
            openFastNetTwoChannelSwitch,
            speedLimitMills, openCellularDynamic, openAllRequestUseTwoChannel,
            hosts,
            requestPermissionCallBack)
    }

    /**
     * 判断host能否使用蜂窝通道，返回是否可用及对应的network id
     */
    fun canUseCellularChannel(host: String): Pair<Boolean, Long> {
        val proxy = FNProxyManager.getProxy(host)
        // A networkId of -1 means no cellular network for this host, so the result is (false, -1);
        // a proxy whose id is 100 yields (true, 100).
        if (proxy.networkId == -1L) {
            return Pair(false, -1L)
        }
        return Pair(true, proxy.networkId)
    }

    /**
     * 通知 CellularStatus 状态
     */
    fun notifyCellularStatus(cellularStatus: CellularStatus) {
        FNProxyManager.notifyCellularStatus(cellularStatus)
    }

    private fun initInnerPersist(
        isAsync: Boolean,
        appKey: String,
        appVer: String,
        hdidi: String,
        isDev: Boolean = false, //是否为开发测试模式
        onInitFinish: ((Int) -> Unit)? = null
    ) {
        // The first caller to win the compare-and-set runs the init; any other caller, including
        // concurrent ones, waits on the latch and then reports the already-initialised result.
        FNLog.i(TAG, "initInnerPersist isAsync=$isAsync, appKey=$appKey, appVer=$appVer, "
                + "hdidi: $hdidi, isDev=$isDev")
        //持久化模块仅允许初始化一次
        if (mInitPersist.compareAndSet(false, true)) {
            if (isAsync) {
                FNProxyManager.asyncInit(appKey, appVer, hdidi, version, isDev, onInitFinish)
            } else {
                FNProxyManager.init(appKey, appVer, hdidi, version, isDev, onInitFinish)
            }
            // The latch is released as soon as the FNProxyManager call returns, and for the async
            // variant that may be before its own work has finished.
            mAwaitInitPersistCountDown.countDown()
        } else {
            // Blocks the calling thread until the first initialiser's FNProxyManager call has
            // returned.
            mAwaitInitPersistCountDown.await()
            KLog.info(TAG, "isAsync=$isAsync, initInnerPersist ignored, already init")
            // 已经初始化过，回调1
            onInitFinish?.invoke(1)
        }
    }

    /**
     * Single-count latches: once the first initialiser counts one down, every current and future
     * await on it returns at once.
     */
    private val mAwaitInitCountDown: CountDownLatch by lazy { CountDownLatch(1) }
    private val mAwaitInitPersistCountDown: CountDownLatch by lazy { CountDownLatch(1) }

    /**
     * FastNet初始化
     *
     * @param applicationContext 全局上下文
     * @param enablePersist      是否开启持久化连接功能
     * @param enableGslb         是否启用Gslb获取ip功能
     * @param supportIPV6        是否支持/处理ipv6地址
     * @param gslbAccount        Gslb账号
     * @param config             缺省配置
     * @param metricsListener    请求结束链路及耗时统计回调
     */
    fun init(
        applicationContext: Context, enablePersist: Boolean, enableGslb: Boolean,
        supportIPV6: Boolean,
        gslbAccount: String, config: Config, metricsListener: RequestFinishedInfo.Listener? = null, onInitFinish: (() -> Unit)? = null, enableHostResolver: Boolean = false
    ) {
        // Delegates to initParams; whether setup happens or the call waits is decided there by
        // mInitSuccess.
        initParams(applicationContext,
            enablePersist,
            enableGslb,
            supportIPV6,
            gslbAccount,
            config,
            metricsListener,
            onInitFinish, enableHostResolver)
    }

    /**
     * FastNet初始化
     *
     * @param applicationContext 全局上下文
     * @param enablePersist      是否开启持久化连接功能
     * @param enableGslb         是否启用Gslb获取ip功能
     * @param supportIPV6        是否支持/处理ipv6地址
     * @param gslbAccount        Gslb账号
     * @param config             缺省配置
     * @param metricsListener    请求结束链路及耗时统计回调
     */
    fun asyncInit(
        applicationContext: Context, enablePersist: Boolean, enableGslb: Boolean,
        supportIPV6: Boolean,
        gslbAccount: String, config: Config, metricsListener: RequestFinishedInfo.Listener? = null, onInitFinish: (() -> Unit)? = null, enableHostResolver: Boolean = false
    ) {
        // Passes exactly the same arguments to initParams as init does, so both run the same steps
        // on the calling thread.
        initParams(applicationContext,
            enablePersist,
            enableGslb,
            supportIPV6,
            gslbAccount,
            config,
            metricsListener,
            onInitFinish, enableHostResolver)
    }

    private fun initParams(
        applicationContext: Context, enablePersist: Boolean, enableGslb: Boolean,
        supportIPV6: Boolean,
        gslbAccount: String, config: Config, metricsListener: RequestFinishedInfo.Listener? = null, onInitFinish: (() -> Unit)? = null, enableHostResolver: Boolean = false
    ) {
        KLog.debug(TAG,
            "initParams cenablePersist:$enablePersist, enableGslb:$enableGslb, config:$config")
        // Only the first caller enters this branch; every later caller waits on
        // mAwaitInitCountDown instead of building a second engine.
        if (mInitSuccess.compareAndSet(false, true)) {
            // The config cache write is launched on GlobalScope and not awaited, so it may finish
            // after init returns. It is skipped when the context's package name differs from the
            // string that ProcessorUtils.a() returns.
            GlobalScope.launch {
                if (TextUtils.equals(applicationContext.packageName, ProcessorUtils.a())) {
                    EnvVar.saveConfToCache(FNConfig.InitConfItem(enablePersist,
                        enableGslb,
                        supportIPV6,
                        gslbAccount))
                }
            }
            // Sends the native Cronet log lines to KLog under their own tag; this printer is
            // installed before the engine is created.
            CronetUrlRequestContext.setLogPrinter { msg ->
                KLog.info("FastNet-CrnInfo", msg!!)
            }
            try {
                // Environment setup and the stored Config must exist before CronetNetworkingModule
                // is constructed, which reads the same config.
                EnvVar.preInit(applicationContext, enableGslb, gslbAccount, supportIPV6)
                EnvVar.initConfig = config
                setPersistEnable(enablePersist)
                // 创建CronetEngine
                CronetNetworkingModule(applicationContext,
                    enableGslb,
                    config,
                    metricsListener,
                    enableHostResolver)

                NetworkUtils.init(applicationContext)
                // This must run after CronetNetworkingModule is constructed.
                tryToPreconnect()
                // Persistent preconnects are handed over after the ordinary preconnects, and only
                // once the engine exists; otherwise the queued entries would be dropped by the
                // null-safe call inside the loop.
                tryAddPersistencePreconnectStreams()

                onInitFinish?.invoke()
            } finally {
                // Counting down in finally releases waiting callers even if setup throws. Those
                // callers then run their own onInitFinish without a working engine.
                mAwaitInitCountDown.countDown()
            }
            KLog.debug(TAG, "initParams countDown")
        } else {
            KLog.debug(TAG, "initParams await")
            // Blocks until the first caller's setup has finished or failed, and then reports
            // completion to this caller too.
            mAwaitInitCountDown.await()
            KLog.debug(TAG, "initParams invoke")
            onInitFinish?.invoke()
        }
    }

    private fun tryAddPersistencePreconnectStreams() {
        synchronized(mPersistencePreconnectStreams) {
            // The whole queue is replayed in one pass and then cleared under the lock, so each
            // queued entry is applied at most once.
            if (mPersistencePreconnectStreams.isNotEmpty()) {
                KLog.info(TAG,
                    "tryAddPersistencePreconnectStreams mPersistencePreconnectStreams.size: ${mPersistencePreconnectStreams.size}")
                for (info in mPersistencePreconnectStreams) {
                    cronetEngine?.addPersistencePreconnectStreams(info.first, info.second)
                }
                mPersistencePreconnectStreams.clear()
            }
        }
    }

    private fun tryToPreconnect() {
        synchronized(mPreconnectHosts) {
            // If no engine exists yet the queue is kept for a later drain; an empty queue also
            // returns early.
            val engine = cronetEngine ?: return
            if (mPreconnectHosts.isEmpty()) {
                return
            }
            for (info in mPreconnectHosts) {
                KLog.info(TAG, "engine is :$engine, preConnect num:${info.first} urls:${info.second}")
                engine.preConnectStreams(info.first, info.second)
            }
            // Clearing after the loop stops a later tryToPreconnect from replaying the same
            // connections.
            mPreconnectHosts.clear()
        }
    }

    /**
     * 设置可接受的域名，并预先批量获取这些域名的IP
     *
     * @param hostsList 业务需要获取的host domain
     */
    fun setAcceptableHosts(hostsList: HashSet<String>) {
        // The accepted host set is replaced wholesale before the same set is handed to the batch
        // IP lookup.
        EnvVar.acceptableHostList = hostsList
        CronetUtil.preBatchGetIPSByGSLB(hostsList, false)
    }

    /**
     * 设置高低优先级的域名
     */
    fun setRequestPriorityHosts(highHosts: List<String>, lowHosts: List<String>) {
        // toHashSet drops duplicate hosts, and each call replaces both previous sets entirely
        // instead of merging with them.
        EnvVar.highPriorityHosts = highHosts.toHashSet()
        EnvVar.lowPriorityHosts = lowHosts.toHashSet()
    }

    /**
     * 是否启用请求优先级
     */
    fun setRequestPriorityEnable(enable: Boolean) {
        // Only stores the flag; any priority handling that reads it lives outside this object.
        EnvVar.requestPriorityEnable = enable
    }

    /**
     * 更新gslb黑白名单
     *
     * @param gslbBlackList 可以为null
     * @param gslbWhiteList 可以为null
     */
    fun updateGslbBlackWhiteList(gslbBlackList: List<String>?, gslbWhiteList: List<String>?) {
        EnvVar.updateGslbBlackWhiteList(gslbBlackList, gslbWhiteList)
    }

    /**
     * 向FastNet传递申请的写入系统权限状态
     * @param activity 当前调用用户权限申请界面的Activity
     * @param resultCode 申请结果的Code
     */
    fun obtainWriteSystemPermission(activity: Activity, resultCode: Int) {
        FNProxyManager.obtainWriteSystemPermission(activity, resultCode)
    }

    /**
     * http dns扩展接口，业务方可以自行发送请求至服务方获取自行配置的外部ip，
     * HttpDnsService在内部缓存，在获取ip时如果命中外部指定缓存，则返回外部指定缓存ip
     *
     */
    fun setExternalIpEnable(enable: Boolean) {
        KLog.info(TAG, "setExternalIpEnable dnsService is " + EnvVar.httpDnsService)
        // Forwarded only when EnvVar.httpDnsService is non-null; otherwise nothing happens beyond
        // the log line, and the same pattern holds for the external-IP methods below.
        EnvVar.httpDnsService?.N(enable)
    }

    fun setExternalIpScene(scene: Int) {
        KLog.info(TAG, "setExternalIpScene dnsService is " + EnvVar.httpDnsService)
        EnvVar.httpDnsService?.P(scene)
    }

    fun setExternalIpNetType(netType: ExternalCache.NetType) {
        KLog.info(TAG, "setExternalIpNetType dnsService is " + EnvVar.httpDnsService)
        EnvVar.httpDnsService?.O(netType)
    }

    /* 按场景结构  {scene: { ip: [domain, domain]}} */
    fun setExternalIpData(data: Map<String, Map<String, List<String>>>) {
        KLog.info(TAG, "setExternalIpData2 dnsService is " + EnvVar.httpDnsService)
        EnvVar.httpDnsService?.L(data)
    }

    /**
     * Same as the single-argument overload, except that the scene value is passed along with the
     * data.
     */
    fun setExternalIpData(data: Map<String, Map<String, List<String>>>, scene: Int) {
        KLog.info(TAG, "setExternalIpData1 dnsService is " + EnvVar.httpDnsService)
        EnvVar.httpDnsService?.M(data, scene)
    }

    fun loadAssetsIp(name: String) {
        KLog.info(TAG, "loadAssetsIp dnsService is " + EnvVar.httpDnsService)
        EnvVar.httpDnsService?.z(name)
    }

    /**
     * 设置外部手动指定ip地址
     *
     * @param hosts key(需要指定ip的域名) -> value（ip地址）
     * @param port 端口号
     */
    fun setHostCache(hosts: Map<String, String>, port: Int) {
        KLog.info(TAG, "setHostCache hosts: $hosts port:$port")
        // Without an engine nothing is set. A single try wraps the whole loop, so an address that
        // InetAddress.getByName cannot parse or resolve stops the remaining entries, while entries
        // already applied stay in place.
        cronetEngine?.let {
            try {
                hosts.forEach { (host, ipAddress) ->
                    it.setHostCache(host,
                        listOf(InetAddress.getByName(ipAddress)),
                        port)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 设置日志打印的优先级，取值范围为VERBOSE到FATAL
     */
    fun setLoggingLevel(level: Int) {
        KLog.info(TAG, "setLoggingLevel level: $level")
        // Levels outside the VERBOSE..FATAL value range are rejected before anything changes.
        if (level < LogLevel.VERBOSE.value || level > LogLevel.FATAL.value) {
            KLog.info(TAG, "setLoggingLevel value illegal")
            return
        }
        FNLog.setLogLevel(LogLevel.from(level))
        // The FastNet log level is always updated, but the Cronet level changes only when the
        // current engine is a CronetUrlRequestContext, so it is skipped before init.
        if (cronetEngine is CronetUrlRequestContext) {
            CronetUrlRequestContext.setLogLevel(level)
        }
    }

    /**
     * 设置日志相关接口 这里回调的信息不再经过FN二次处理
     */
    fun setOnLogListener(logListener: OnLogListener) {
        // Adapts the caller's listener to Cronet's interface and passes each string through
        // unchanged, including null.
        CronetUrlRequestContext.setOnLogListener(object : CronetUrlRequestContext.OnLogListener {
            override fun onLog(logInfo: String?) {
                logListener.onLog(logInfo)
            }
        })
    }

    /**
     * 开始记录netlog到文件
     */
    fun startNetlog(netlogPath: String, allLog: Boolean) {
        val engine = cronetEngine
        // Starting a netlog does nothing when the engine is null or not a CronetUrlRequestContext;
        // closeNetLog and interceptNetLog follow the same rule.
        if (engine is CronetUrlRequestContext) {
            engine.startNetLogToFile(netlogPath, allLog)
        }
    }

    /**
     * 停止记录netlog
     */
    fun closeNetLog() {
        val engine = cronetEngine
        if (engine is CronetUrlRequestContext) {
            engine.stopNetLog()
        }
    }

    fun interceptNetLog(intercept: Boolean) {
        val engine = cronetEngine
        if (engine is CronetUrlRequestContext) {
            engine.interceptNetLog(intercept)
        }
    }

    @Deprecated("该方法已经废弃，因为如果使用该方法没办法把builder中存储的变量同步到Cronet里",
        ReplaceWith("newCronetInterceptor(okhttp3.OkHttpClient.Builder"))
    /**
     * Creates an interceptor without a client builder, unlike the overload below that takes one.
     */
    fun newCronetInterceptor(): QuicInterceptor {
        return QuicInterceptor()
    }

    /**
     * Passes the caller's OkHttpClient.Builder to the interceptor.
     */
    fun newCronetInterceptor(build: OkHttpClient.Builder): QuicInterceptor {
        return QuicInterceptor(build)
    }

    /**
     * 设置每个分组的最大socket数，取值1到30
     */
    fun setMaxSocketsPerGroup(num: Int) {
        KLog.info(TAG, "setMaxSocketsPerGroup num: $num")
        // Only 1 to 30 reaches the engine; for example 0 or 31 is logged and ignored, and with no
        // engine the valid value is dropped as well.
        if (num < 1 || num > 30) {
            KLog.debug(TAG, "setMaxSocketsPerGroup, num value illegal, should between 1 and 30.")
        } else {
            CronetNetworkingModule.cronetEngine?.setMaxSocketsPerGroup(num)
        }
    }

    fun setCntRetry(count: Int) {
        // Stored as given; no range check is applied here.
        EnvVar.retryCount = count
    }

    /**
     * 获取当前网络RTT及下行吞吐量
     */
    fun getNetworkQualityEstimatorInfo(): Triple<Int, Int, Int> {
        // Reports (-1, -1, -1) when the estimator was not enabled in the Config, or when init has
        // not stored a Config. If it is enabled but there is no engine, each value also falls back
        // to -1.
        if (EnvVar.initConfig?.m_enableNetworkQualityEstimator ?: false) {
            val engine: ExperimentalCronetEngine? = CronetNetworkingModule.cronetEngine
            val httpRttMs = engine?.getHttpRttMs() ?: -1
            val transportRttMs = engine?.getTransportRttMs() ?: -1
            val downstreamThroughputKbps = engine?.getDownstreamThroughputKbps() ?: -1
            return Triple(httpRttMs, transportRttMs, downstreamThroughputKbps)
        } else {
            return Triple(-1, -1, -1) // 使用特殊值（如 -1）表示未启用该功能
        }
    }

    /**
     * 取消对应tag的请求
     */
    fun cancel(tag: String) {
        // Passes REQUEST_HEADER_TAG as the header name together with the caller's tag value; with
        // no engine nothing is cancelled.
        cronetEngine?.cancelRequestByTag(REQUEST_HEADER_TAG, tag)
    }

    /**
     * 释放引擎并重置状态
     */
    fun deInit() {
        // The engine is released, then EnvVar state and the proxy manager are torn down.
        // mInitSuccess and mInitPersist stay set, so a later init or initPersist call takes the
        // already-initialised path.
        CronetNetworkingModule.releaseEngine()
        EnvVar.reset()
        FNProxyManager.destroy()
    }

    fun getFNConfig(): FNConfig.InitConfItem? {
        // Returns whatever EnvVar has cached; that cache is written only by initParams' background
        // launch.
        return EnvVar.getConfFromCache()
    }

    /**
     * 返回底层已有listener
     */
    fun getMetricsListener(): RequestFinishedInfo.Listener? {
        return CronetNetworkingModule.getListener()
    }

    /**
     * 对原始Listener包裹
     */
    fun requestFinishListenerWrap(
        traceId: String?, reqHash: String?, listener: RequestFinishedInfo.Listener?
    ): RequestFinishedInfo.Listener? {
        // A null listener gives null. Otherwise the wrapper shares the original's executor, calls
        // the original first, and then logs the trace id, the request hash and the formatted info.
        return if (null == listener) null else object : RequestFinishedInfo.Listener(listener.executor) {
            override fun onRequestFinished(info: RequestFinishedInfo?) {
                listener.onRequestFinished(info)
                KLog.info(TAG, "RequestFinishedInfoWrap" + " x-traceid: " + traceId + ", reqHash: "
                        + reqHash + " \n" + (if (info != null) FNLog.printString(info) else null))
            }
        }
    }

}
