/*
 * Routes FastNet requests through a default FNProxy or, when Wi-Fi is judged weak, through a
 * second FNProxy bound to a cellular network. Ping results reach detectNetworkSpeed through
 * pingFinishListenerWrap and feed NetSpeedDetector. The detector's callback flips mWellNetwork and
 * calls tryOpenCellularChannel or tryCloseCellularChannel. getProxy then picks the proxy for each
 * host. The open and close paths share mCurrentCellularIsOpen, mHasRegisterCellularCallback,
 * mCellularProxy and mWellNetwork, and they change the two flags only inside synchronized(this).
 * The proxy options come from FNProxyOption, so init or asyncInit should run before
 * setPersistDomains, because a config refetch only happens once the default proxy is initialized.
 */
package com.yy.fastnet.persist

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.yy.fastnet.RequestFinishedInfoWrapper
import com.yy.fastnet.persist.cellular.CellularChannelHelper
import com.yy.fastnet.persist.cellular.CellularHasPermissionStatus
import com.yy.fastnet.persist.cellular.CellularNonePermissionStatus
import com.yy.fastnet.persist.cellular.CellularStatus
import com.yy.fastnet.persist.cellular.cellularNetwork
import com.yy.fastnet.util.FNLog
import com.yy.fastnet.util.NetworkType
import com.yy.fastnet.util.NetworkUtils
import com.yy.fastnet.util.WifiType

import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

import org.chromium.net.RequestFinishedInfo

import tv.athena.klog.api.KLog
import tv.athena.util.pref.CommonPref

internal object FNProxyManager {

    val mCellularChannelHelper by lazy { CellularChannelHelper() }
    /**
     * The speed detector reports a well/weak verdict, and only a change of verdict acts. For
     * example, if a weak verdict arrives on Wi-Fi while mWellNetwork is true, mWellNetwork becomes
     * false and the cellular channel is opened. A later well verdict closes it again.
     */
    val mNetSpeedDetector by lazy {
        NetSpeedDetector(false) { well ->
            KLog.debug(TAG, "[notifyWifiStatus] ${if (well) "well" else "weak"}")
            // Repeated verdicts equal to the stored state are dropped, so the channel is not
            // reopened or closed over and over.
            if (well == mWellNetwork) return@NetSpeedDetector
            mWellNetwork = well
            KLog.info(TAG, "[notifyWifiStatus] to ${if (mWellNetwork) "well" else "weak"}")
            // On any network other than Wi-Fi the cellular channel is closed whatever the verdict,
            // since the second channel is only used to back up Wi-Fi.
            if (NetworkUtils.currentNetworkType() == WifiType) {
                if (well) tryCloseCellularChannel() else tryOpenCellularChannel()
            } else {
                tryCloseCellularChannel()
            }
        }
    }

    const val TAG = "FastNet-FNProxyManager"
    private const val PREF_KEY_LAST_FETCH_CONFIG_IP = "last_fetch_config_ip"
    private const val PREF_KEY_SUPPORT_DOUBLE_CHANNEL_KEY = "support_double_channel"

    // 系统写权限申请回调
    private var mRequestPermissionCallBack: (() -> Unit)? = null
    /**
     * Reassigned by init() to whatever FNProxy.init returns; addConfig and getProxy always read
     * the current instance.
     */
    private var mDefaultProxy = FNProxy()
    private var mCellularProxy: FNProxy? = null       // 蜂窝网络代理
    // 设备是否支持双通道(默认支持）
    private var mSupportTwoChannel = AtomicBoolean(true)
    // 当前蜂窝链接打开标识
    private val mCurrentCellularIsOpen = AtomicBoolean(false)
    // 注册蜂窝监听标志位
    private val mHasRegisterCellularCallback = AtomicBoolean(false)
    // 当前网络是否良好
    private var mWellNetwork = true
    // ping请求回调之和
    private var mPingCallBackTime = 0L

    /**
     * Runs on first access to the object. Leaving Wi-Fi closes the cellular channel. Every network
     * change resets the detector so that its measurements start over on the new network.
     */
    init {
        NetworkUtils.addNetworkChangeListener(object : NetworkUtils.INetworkChangeListener {
            override fun networkChange(oldNetType: NetworkType, currentNetType: NetworkType) {
                KLog.info(TAG, "[networkChange] old: $oldNetType, net: $currentNetType")
                if (oldNetType == WifiType && currentNetType != WifiType) {
                    tryCloseCellularChannel()
                }
                mNetSpeedDetector.reset()
            }
        })
        // Must run before the first isNeedOpenCheckWifiSpeed check, so that a failure recorded
        // today already disables two-channel mode.
        parseSupportTwoChannel()
        KLog.info(TAG, "supportTwoChannel=${mSupportTwoChannel}")
    }

    fun isEnable(): Boolean {
        return FNProxyOption.isEnable
    }

    /**
     * Decorates a request listener. A null listener gives null, a null info is dropped, and status
     * 599 is forwarded unchanged. Every other result is wrapped with the original URL, the flags,
     * the weak-network tag, and whether networkId is a cellular network.
     */
    fun wrap(networkId: Long, originUrl: String, persist: Boolean, ignoreReportSample: Boolean, listener: RequestFinishedInfo.Listener?): RequestFinishedInfo.Listener? {
        if (listener == null) return null
        return object : RequestFinishedInfo.Listener(listener.executor) {
            override fun onRequestFinished(requestInfo: RequestFinishedInfo?) {
                if (requestInfo?.responseInfo?.httpStatusCode == 599) {
                    listener.onRequestFinished(requestInfo)
                } else if (requestInfo != null) {
                    listener.onRequestFinished(
                        newRequestFinishedInfoWrapper(originUrl, persist, ignoreReportSample, cellularNetwork(networkId), requestInfo)
                    )
                }
            }
        }
    }

    // 生成弱网传参数
    private fun generateWeakReport(): String {
        // Builds the weak-network tag: "well", or "weak_" followed by the cellular-open flag and
        // the two-channel switch. For example, weak with the channel closed and the switch on
        // gives "weak_0_1".
        return if (mWellNetwork) "well" else "weak_${
            if (mCurrentCellularIsOpen.get()) "1" else "0"
        }${
            if (FNProxyOption.openFastNetTwoChannelSwitch) "_1" else "_0"
        }"
    }

    internal fun isNeedOpenCheckWifiSpeed(): Boolean {
        KLog.debug(TAG, "[isNeedOpenCheckWifiSpeed] openNetworkSpeed=${FNProxyOption.openNetworkSpeed}, " +
                "mSupportTwoChannel=$mSupportTwoChannel, currentNetworkType=${NetworkUtils.currentNetworkType()}"
        )
        // All three must hold: speed checking is switched on, the device has not been marked as
        // lacking two-channel support today, and the current network is Wi-Fi.
        return FNProxyOption.openNetworkSpeed && mSupportTwoChannel.get() && NetworkUtils.currentNetworkType() == WifiType
    }

    /**
     * Creates the cellular proxy for the given network id. Its host filter splits a
     * comma-separated host chain and accepts it if any host is in the cellular whitelist. For
     * example, "a.com,b.com" with whitelist {b.com} gives true, and a null chain gives false. The
     * default proxy's extConfig items are copied across before init(null), which passes no finish
     * callback.
     */
    internal fun buildCellularProxy(cellularNetworkId: Long) {
        KLog.info(TAG, "[buildCellularProxy] $cellularNetworkId")
        mCellularProxy = FNProxy(cellularNetworkId) {
            val hostChain = it?.split(",") ?: return@FNProxy false
            hostChain.firstOrNull { host -> FNProxyOption.cellularWhiteList.contains(host) }?.let {
                true
            } ?: false
        }
        mDefaultProxy.extConfig().forEach { item -> mCellularProxy?.addConfig(item) }
        mCellularProxy!!.init(null)
    }

    private fun newRequestFinishedInfoWrapper(url: String, persistConn: Boolean, sampleReport: Boolean, cellularTransport: Boolean, originInfo: RequestFinishedInfo) : RequestFinishedInfoWrapper {
        return RequestFinishedInfoWrapper(url, persistConn, sampleReport, generateWeakReport(), cellularTransport, originInfo)
    }

    /**
     * The pref holds the date of the last recorded failure. Support is assumed unless that date
     * equals today, so a failure disables two-channel mode only for the rest of that calendar day.
     * An empty or missing value means supported.
     */
    private fun parseSupportTwoChannel() {
        val recordDate = CommonPref.getInstance()?.getString(
            PREF_KEY_SUPPORT_DOUBLE_CHANNEL_KEY,
            ""
        ) ?: ""
        val todayDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
        mSupportTwoChannel.set(recordDate != todayDate)
    }

    /**
     * Writes nothing when the IP already equals the current backup IP. Otherwise it updates the
     * options and persists the value for syncLastFetchConfigIP.
     */
    internal fun saveLastFetchConfigIP(lastFetchConfigIP: String) {
        KLog.debug(TAG, "[saveLastFetchConfigIP] lastFetchConfigIP: $lastFetchConfigIP")
        if (lastFetchConfigIP != FNProxyOption.FN_FETCH_CONFIG_BACKUP_IP) {
            FNProxyOption.setFetchConfigBackupIP(lastFetchConfigIP)
            CommonPref.getInstance()?.putString(PREF_KEY_LAST_FETCH_CONFIG_IP, lastFetchConfigIP)
        }
    }

    /**
     * Restores the persisted config IP as the backup after a failed config fetch. A null or blank
     * value leaves the options unchanged.
     */
    private fun syncLastFetchConfigIP() {
        val lastFetchConfigIP = CommonPref.getInstance()?.getString(PREF_KEY_LAST_FETCH_CONFIG_IP)
        KLog.debug(TAG, "[syncLastFetchConfigIP] lastFetchConfigIP: $lastFetchConfigIP")
        if (!lastFetchConfigIP.isNullOrBlank()) {
            FNProxyOption.setFetchConfigBackupIP(lastFetchConfigIP)
        }
    }

    /**
     * The compareAndSet lets only one caller tear down an open channel. mWellNetwork is reset to
     * true so the next weak verdict passes the equality check in the detector callback and can
     * reopen the channel. The helper's channel is closed only if a callback was registered, and
     * clearing that flag allows tryOpenCellularChannel to register again.
     */
    internal fun tryCloseCellularChannel() {
        synchronized(this) {
            if (mCurrentCellularIsOpen.compareAndSet(true, false)) {
                mCellularChannelHelper.notifyCellularChannelStatus(false)
                mNetSpeedDetector.closeCellularChannel()
                mCellularProxy?.destroy()
                mCellularProxy = null
                mWellNetwork = true

                if (mHasRegisterCellularCallback.compareAndSet(true, false)) {
                    // 真正关闭蜂窝链接
                    mCellularChannelHelper.closeCellularChannel()
                }
            }
        }
    }

    /**
     * Turns off both option switches before closing, so getProxy and isNeedOpenCheckWifiSpeed stop
     * selecting or measuring cellular.
     */
    private fun tryCloseCellularFunction() {
        FNProxyOption.openNetworkSpeed(false)
        FNProxyOption.openFastNetTwoChannelSwitch(false)
        tryCloseCellularChannel()
    }

    /**
     * Without the write-settings permission, it only invokes the permission callback, if one is
     * set, and returns. Inside the lock, the channel opens only when it is closed and the
     * registration flag flips from false to true. The open flag is set before the helper is
     * called.
     */
    internal fun tryOpenCellularChannel() {
        if (!mCellularChannelHelper.hasCanWriteSystemPermission()) {
            KLog.info(TAG, "current user not open write system permission")
            mRequestPermissionCallBack?.invoke()
            return
        }

        synchronized(this) {
            if (!mCurrentCellularIsOpen.get() && mHasRegisterCellularCallback.compareAndSet(false, true)) {
                mCurrentCellularIsOpen.set(true)
                mCellularChannelHelper.openCellularChannel(OpenCellularChannelCallback())
            } else {
                KLog.info(TAG, "cellular channel already open")
            }
        }
    }

    /**
     * With openAllRequestUseTwoChannel on, every host qualifies; otherwise only whitelisted hosts
     * do.
     */
    private fun isUseCellularChannel(host: String): Boolean {
        return if (FNProxyOption.openAllRequestUseTwoChannel) true else FNProxyOption.cellularWhiteList.contains(host)
    }

    /**
     * Wraps an init callback. It converts the raw code to InitFinish, restores the persisted
     * backup config IP when the fetch failed, and then passes the normalized value on. A null
     * original callback still gets the IP restore.
     */
    class OnInitFinishAdapter(val originCallback: ((Int) -> Unit)?) : (Int) -> Unit {
        override fun invoke(code: Int) {
            val from = FNProxyOption.InitFinish.from(code)
            KLog.info(TAG, "[OnInitFinishAdapter] ret: $from")
            if (FNProxyOption.InitFinish.fetchFailure(from)) {
                syncLastFetchConfigIP()
            }
            originCallback?.invoke(from.value)
        }
    }

    /**
     * The item goes to the default proxy, and to the cellular proxy only if one exists right now.
     */
    fun addConfig(item: FNConfig.ConfItem) {
        KLog.info(TAG, "[addConfig] $item")
        mDefaultProxy.addConfig(item)
        mCellularProxy?.addConfig(item)
    }

    /**
     * Options are set before the proxy initializes so that it reads the new app values. The proxy
     * instance is replaced by init's result.
     */
    fun init(appKey: String, appVer: String, hdid: String, sdkVer: String, isDev: Boolean = false, onInitFinish: ((Int) -> Unit)?) {
        FNProxyOption.init(appKey, appVer, hdid, sdkVer, isDev)
        mDefaultProxy = mDefaultProxy.init(OnInitFinishAdapter(onInitFinish))
    }

    /**
     * Same as init but keeps the existing proxy instance and reports through the adapter when the
     * work finishes.
     */
    fun asyncInit(
        appKey: String, appVer: String, hdid: String, sdkVer: String,
        isDev: Boolean = false, onInitFinish: ((Int) -> Unit)?
    ) {
        FNProxyOption.init(appKey, appVer, hdid, sdkVer, isDev)
        mDefaultProxy.asyncInit(OnInitFinishAdapter(onInitFinish))
    }
    /**
     * 设置平台分配接入域名地址
     * @param devFetchConfigDomain  测试环境获取配置域名
     * @param proFetchConfigDomain  正式环境获取配置域名
     * @param devDispatchDomain     测试环境接入调度域名
     * @param proDispatchDomain     正式环境接入调度域名
     */
    fun setPersistDomains(
        devFetchConfigDomain: String,
        proFetchConfigDomain: String,
        devDispatchDomain: String,
        proDispatchDomain: String
    ) {
        // New domains take effect at once in the options. An initialized proxy refetches its
        // config, and that result is only logged, though a failed fetch still restores the backup
        // IP.
        FNProxyOption.setFNDomains(
            devFetchConfigDomain, proFetchConfigDomain, devDispatchDomain, proDispatchDomain
        )

        if (mDefaultProxy.isInitialized()) {
            mDefaultProxy.fetchConfig(OnInitFinishAdapter {
                KLog.info(TAG, "[setPersistDomains] ret: $it")
            })
        } else {
            KLog.info(TAG, "[setPersistDomains] not need fetch config. FNProxy isInitialized: ${mDefaultProxy.isInitialized()}")
        }
    }

    /**
     * 开启弱网检测
     * @param openNetworkSpeed              开启弱网检测总开关
     * @param openFastNetTwoChannelSwitch   开启接入层双通道
     * @param hosts                         蜂窝通道白名单域名
     * @param requestPermissionCallBack     缺少系统写权限时的回调
     */
    fun setCellularConfig(
        openNetworkSpeed: Boolean,
        openFastNetTwoChannelSwitch: Boolean,
        speedLimitMills: Long,
        openCellularDynamic: Boolean,
        openAllRequestUseTwoChannel: Boolean,
        hosts: HashSet<String>,
        requestPermissionCallBack: (() -> Unit)? = null
    ) {
        // Stores the permission callback, where null clears it, then applies the settings through
        // the private overload.
        KLog.info(TAG, "[setCellularConfig] $openNetworkSpeed, $openFastNetTwoChannelSwitch, $speedLimitMills, $hosts")
        mRequestPermissionCallBack = requestPermissionCallBack
        setCellularConfig(
            openNetworkSpeed, openFastNetTwoChannelSwitch, speedLimitMills, openCellularDynamic,
            openAllRequestUseTwoChannel, hosts
        )
    }

    /**
     * 设置是否开启FastNet
     * @param enable    是否开启FastNet
     */
    fun setEnable(enable: Boolean) {
        KLog.info(TAG, "[setEnable] $enable")
        FNProxyOption.setEnable(enable)
    }

    /**
     * 配置FastNet持链保活
     * @param enablePing  是否开启保活
     * @param periodMills FastNet持链保活时间间隔
     */
    fun setPersistPing(enablePing: Boolean, periodMills: Long) {
        KLog.info(TAG, "[setPersistPing] $enablePing, $periodMills")
        FNProxyOption.setPersistPing(enablePing, periodMills)
    }

    /**
     * 根据域名选择请求使用的代理（蜂窝通道或默认通道）
     * @param host 查询域名
     */
    fun getProxy(host: String): FNProxy {
        // Cellular is chosen only if the switch is on, the channel is open, the proxy exists, the
        // detector rates cellular faster than Wi-Fi, and the host qualifies. Failing any of these
        // gives the default proxy.
        return if (FNProxyOption.openFastNetTwoChannelSwitch && mCurrentCellularIsOpen.get() && mCellularProxy != null
            && mNetSpeedDetector.cellularBetterWifi() && isUseCellularChannel(host)) {
            KLog.info(TAG, "[getProxy] cellular host: $host")
            mCellularProxy!!
        } else {
            FNLog.i(TAG, "[getProxy] default host: $host")
            mDefaultProxy
        }
    }

    /**
     * 销毁FastNet代理
     */
    fun destroy() {
        KLog.info(TAG, "[destroy]")
        // If the channel is not flagged open, tryCloseCellularChannel does nothing, so the next
        // two lines still destroy any cellular proxy that remains.
        mDefaultProxy.destroy()
        tryCloseCellularChannel()
        mCellularProxy?.destroy()
        mCellularProxy = null
    }

    /**
     * ping请求结束回调包装，用于抽样上报与弱网测速
     */
    fun pingFinishListenerWrap(networkId: Long, traceId: String, ipHs: HostIPHash, listener: RequestFinishedInfo.Listener?): RequestFinishedInfo.Listener? {
        // Wraps ping listeners to thin out reporting and to feed speed detection.
        if (listener == null) return null

        return object : RequestFinishedInfo.Listener(listener.executor) {
            override fun onRequestFinished(info: RequestFinishedInfo?) {
                KLog.debug(TAG, "[pingFinishListenerWrap] networkId: $networkId, traceId: $traceId, hs: ${ipHs.hs}")
                if (info == null) return
                val manager = FNProxyManager
                mPingCallBackTime += 1
                // On a well network, or for a non-core domain, only every 100th ping callback is
                // forwarded, plus any that created a new session. For example, counter 200 is
                // forwarded and 201 is not unless it opened a session. On a weak network,
                // core-domain pings are always forwarded with the weak tag.
                if (mWellNetwork || !isCoreDomainRequest(ipHs)) {
                    if (mPingCallBackTime % 100 == 0L) /*抽样上报*/ {
                        listener.onRequestFinished(info)
                    } else {
                        if (info.metrics?.createNewSession == true) {
                            listener.onRequestFinished(info)
                        }
                    }
                }else {
                    listener.onRequestFinished(manager.newRequestFinishedInfoWrapper(info.url, true, false, cellularNetwork(networkId) , info))
                }

                // Speed detection runs for every non-null result, whether or not it was forwarded.
                detectNetworkSpeed(info)
            }

            //核心域名
            private fun isCoreDomainRequest(ipHs: HostIPHash): Boolean {
                // A request is core when its host hash matches the first core domain of the proxy
                // for the network it used. With no cellular proxy, the right side is null.
                return ipHs.hs == (if (cellularNetwork(networkId)) mCellularProxy else mDefaultProxy)?.firstCoreDomainHs
            }

            private fun detectNetworkSpeed(info: RequestFinishedInfo) {
                val manager = FNProxyManager
                if (!manager.isNeedOpenCheckWifiSpeed()) {
                    FNLog.i(TAG, "[detectNetworkSpeed] not need detect speed.")
                    return
                }

                if (!isCoreDomainRequest(ipHs)) {
                    FNLog.i(TAG, "[detectNetworkSpeed] not core domain.")
                    return
                }

                // Only status 200 uses the measured total time. Any other status, or no response,
                // counts as a 10000 ms penalty; for example, a 503 records 10000.
                val pingTime = info.responseInfo?.let { if (it.httpStatusCode == 200) info.metrics?.totalTimeMs else 10000L } ?: 10000L
                FNLog.i(TAG, "[detectNetworkSpeed] traceId:$traceId, networkId: $networkId, hs: ${ipHs.hs} pingTime: $pingTime, statusCode: ${info.responseInfo?.httpStatusCode}")
                // Cellular samples go to the detector, the helper is told when cellular beats
                // Wi-Fi, and another ping is sent over cellular when the detector asks for more
                // samples.
                if (cellularNetwork(networkId)) {
                    mNetSpeedDetector.addCellularPingTime(pingTime)
                    if (mNetSpeedDetector.cellularBetterWifi()) mCellularChannelHelper.notifyCellularChannelStatus(true)
                    if (mNetSpeedDetector.needActivateSendCellularPing()) {
                        KLog.info(TAG, "[detectNetworkSpeed] cellular active sendPingRequest ${ipHs.hs}")
                        mCellularProxy?.sendPingRequest(ipHs)
                    }
                } else {
                    KLog.info(TAG, "[detectNetworkSpeed] wifi网络测速 , mCurrentCellularIsOpen: ${mCurrentCellularIsOpen.get()}")
                    // checkWeakNetPerformance is evaluated first. An extra Wi-Fi ping is sent only
                    // when it returns true, the cellular channel is closed, and the detector wants
                    // another Wi-Fi sample.
                    if (mNetSpeedDetector.checkWeakNetPerformance(pingTime) && !mCurrentCellularIsOpen.get() && mNetSpeedDetector.needActivateSendWifiPing()) {
                        KLog.info(TAG, "[detectNetworkSpeed] wifi active sendPingRequest ${ipHs.hs}")
                        mDefaultProxy.sendPingRequest(ipHs)
                    }
                }
            }

        }
    }

    /**
     * 获得写系统权限
     */
    fun obtainWriteSystemPermission(activity: Activity, resultCode: Int) {
        KLog.info(TAG, "[obtainWriteSystemPermission] $resultCode")
        // Opens the system screen where the user grants this package permission to modify system
        // settings. The outcome returns to the activity's onActivityResult, with resultCode used
        // as the request code.
        val mIntent = Intent("android.settings.action.MANAGE_WRITE_SETTINGS")
        mIntent.data = Uri.fromParts("package", activity.applicationContext.packageName, null)
        activity.startActivityForResult(mIntent, resultCode)
    }

    /**
     * 获取配置请求结束回调包装，请求成功时记录配置服务IP
     */
    fun fetchConfigFinishListenerWrap(networkId: Long, traceId: String, listener: RequestFinishedInfo.Listener?): RequestFinishedInfo.Listener? {
        if (listener == null) return null

        return object : RequestFinishedInfo.Listener(listener.executor) {
            override fun onRequestFinished(info: RequestFinishedInfo?) {
                KLog.debug(TAG, "[fetchConfigRequestFinishInfo] networkId: $networkId, traceId: $traceId, \n${info?.let { FNLog.printString(it) }}")
                // The original listener always runs first, even for a null info. The IP is
                // recorded afterwards only for status 200.
                listener.onRequestFinished(info)
                info?.let {
                    if (it.responseInfo?.httpStatusCode == 200) {
                        // Metrics IP carries a port, and everything from the last colon on is cut.
                        // For example, "ip:443" is saved as "ip".
                        it.metrics?.ip?.let { ip ->
                            if (!ip.isBlank()) saveLastFetchConfigIP(ip.substring(0, ip.lastIndexOf(':')))
                        }
                    }
                }
            }
        }
    }


    /**
     * 告诉sdk是否支持双信道
     * @param supportTwoTranslation  提供给sdk,设备是否支持双信道,双信道是否正常, 刷新时间是一天
     */
    fun recordDeviceSupportTwoChannel(supportTwoTranslation: Boolean) {
        KLog.info(TAG, "[recordDeviceSupportTwoChannel] support=$supportTwoTranslation")
        // The in-memory flag changes at once. true stores an empty string, which
        // parseSupportTwoChannel reads as supported. false stores today's date, so after a restart
        // support stays off until the date changes.
        mSupportTwoChannel.set(supportTwoTranslation)
        if (supportTwoTranslation) {
            CommonPref.getInstance()?.putString(PREF_KEY_SUPPORT_DOUBLE_CHANNEL_KEY, "")
        } else {
            val date = SimpleDateFormat("yyyy-MM-dd").format(Date())
            CommonPref.getInstance()?.putString(
                PREF_KEY_SUPPORT_DOUBLE_CHANNEL_KEY,
                date
            )
        }
    }

    fun notifyCellularStatus(status: CellularStatus) {
        KLog.info(TAG, "[notifyCellularStatus] $status")
        // No permission disables the whole cellular feature. With permission, the new settings are
        // applied, and the channel opens only if speed checking applies and the network is already
        // weak. Other status types are ignored.
        if (status is CellularNonePermissionStatus) {
            tryCloseCellularFunction()
        } else if (status is CellularHasPermissionStatus) {
            setCellularConfig(
                status.openNetworkSpeed, status.openFastNetTwoChannelSwitch,
                status.speedLimitMills, status.openCellularDynamic,
                status.openAllRequestUseTwoChannel, status.hosts
            )
            if (isNeedOpenCheckWifiSpeed() && !mWellNetwork) {
                tryOpenCellularChannel()
            } else KLog.debug(TAG, "Not eligible to open cellular speed")
        }
    }

    private fun setCellularConfig(
        openNetworkSpeed: Boolean,
        openFastNetTwoChannelSwitch: Boolean,
        speedLimitMills: Long,
        openCellularDynamic: Boolean,
        openAllRequestUseTwoChannel: Boolean,
        hosts: HashSet<String>
    ) {
        FNProxyOption.setCellularConfig(
            openNetworkSpeed, openFastNetTwoChannelSwitch, speedLimitMills,
            openCellularDynamic, openAllRequestUseTwoChannel, hosts
        )
        // The detector is reset after the options change, so detection starts over under the new
        // settings.
        mNetSpeedDetector.reset()
    }
}
