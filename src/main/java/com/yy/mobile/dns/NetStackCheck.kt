/*
 * Works out whether the active network offers IPv4, IPv6 or both, keeps the answer in one shared
 * field and tells registered listeners when it changes. detectNetStack first reads the active
 * link's addresses by reflection on the connectivity service, then scans local interface
 * addresses, and last sends hand-built DNS A queries to fixed public resolvers; if all fail it
 * settles on IPV4_ONLY. Every result goes through setCurrentNetStack, which posts listener
 * dispatch and, in the main process, a delayed statistics report only on change, and refreshes
 * GslbDns on each call. onNetWorkChange and startNetStackThread run detection away from the
 * calling thread.
 */
package com.yy.mobile.dns

import android.content.Context
import com.bumptech.glide.util.LogTime
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import com.yy.mobile.util.MinAppHelperUtils
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.CommonUtilsKt.IP
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.SocketTimeoutException
import java.nio.channels.DatagramChannel
import java.util.Enumeration
import java.util.TreeSet
import java.util.concurrent.TimeUnit

/**
 * 网络栈(IPv4/IPv6)检测
 */
object NetStackCheck {
    private const val LOG_TAG = "NetStackCheck"

    /**
     * Applies to each single receive, so one query waits at most five seconds before counting as
     * unanswered.
     */
    private const val TIMEOUT_MS = 5000
    private const val DNS_PORT = 53
    /**
     * Sizes both the outgoing query buffer and the reply buffer; the UDP receive truncates a
     * larger reply to this many bytes.
     */
    private const val BUFFER_SIZE = 8192
    /**
     * Stays null until the first detection; readers go through getCurrentNetStack, which turns
     * null into IPV4_ONLY.
     */
    private var currentNetStack: IP? = null
    /**
     * Guarded by synchronizing on the set itself in addListener, removeListener and
     * dispatchNetStatus.
     */
    private val listeners: MutableSet<NetStatusUpdateListener> = HashSet()
    private val ipAddresses: TreeSet<String> = TreeSet()

    // alidns.com
    private const val ALIDNS_DOMAIN = "alidns.com"

    // public dns servers (ipv4 and ipv6)
    private const val ALIDNS_IPV4_PRIMARY = "223.5.5.5"
    private const val ALIDNS_IPV4_SECONDARY = "223.6.6.6"
    private const val ALIDNS_IPV6_PRIMARY = "2400:3200::1"
    private const val ALIDNS_IPV6_SECONDARY = "2400:3200:baba::1"

    private fun handleNetWorkChange() {
        MLog.logInfo(LOG_TAG, "onNetWorkChange execute")

        initBasicConfig()
        val appContext = BasicConfig.getInstance().appContext
        detectNetStack(appContext)
    }

    @Throws(IOException::class)
    private fun isDnsReachable(ip: String): Boolean {
        val channel = DatagramChannel.open()
        channel.use {
            channel.configureBlocking(false)
            val address = InetSocketAddress(InetAddress.getByName(ip), DNS_PORT)
            try {
                channel.connect(address)
            } catch (e: IOException) {
                channel.close()
                throw e
            }
        }
        channel.close()
        return true
    }

    @Throws(IOException::class)
    private fun queryDns(dnsServerIP: String, domainName: String, ipList: MutableList<String>) {
        // Port 0 binds any free local port; the socket's address family follows the server address
        // given.
        val ds = DatagramSocket(0)
        ds.soTimeout = TIMEOUT_MS
        val pktBytes = ByteArrayOutputStream(BUFFER_SIZE)
        val pktOut = DataOutputStream(pktBytes)
        var answerBytes: ByteArrayInputStream? = null
        var answer: DataInputStream? = null
        var ret: Throwable? = null
        try {
            // write query
            writeDnsQuery(pktOut, domainName)
            var ina = InetAddress.getByName(dnsServerIP)
            val dgp = DatagramPacket(pktBytes.toByteArray(), pktBytes.size(), ina, DNS_PORT)
            ds.send(dgp)
            val buf = ByteArray(BUFFER_SIZE)
            // The stream wraps buf before receive fills it, which works because
            // ByteArrayInputStream reads the array directly, so the received bytes are visible to
            // parseDnsResponse.
            answerBytes = ByteArrayInputStream(buf)
            answer = DataInputStream(answerBytes)
            val p = DatagramPacket(buf, buf.size)

            // read response
            ds.receive(p)
            parseDnsResponse(answer, ipList)
        } catch (e: SocketTimeoutException) {
            // no answer within the timeout
        } catch (e: Throwable) {
            // Other failures are held until all streams and the socket are closed, then rethrown.
            ret = e
        }

        runCatching {
            answer?.close()
        }

        runCatching {
            answerBytes?.close()
        }

        runCatching {
            pktOut.close()
        }

        runCatching {
            pktBytes.close()
        }

        ds.close()

        if (ret != null) {
            throw ret
        }
    }

    /**
     * Returns true only when the server answered with at least one A record; any exception reads
     * as false.
     */
    private fun resolvesAliDns(ip: String): Boolean {
        val isEmpty: Boolean
        try {
            val aliIps = ArrayList<String>()
            queryDns(ip, ALIDNS_DOMAIN, aliIps)
            isEmpty = aliIps.isEmpty()
        } catch (e: Throwable) {
            return false
        }

        return !isEmpty
    }

    /**
     * 将 readInt 读出的 IPv4 地址转换成点分十进制字符串
     */
    private fun ipToString(ip: Long): String {
        val ipStr = StringBuilder()
        ipStr.append(ip shr 24 and 0xFF).append(".")
        ipStr.append(ip shr 16 and 0xFF).append(".")
        ipStr.append(ip shr 8 and 0xFF).append(".")
        ipStr.append(ip and 0xFF)
        return ipStr.toString()
    }

    @Throws(IOException::class)
    private fun skipName(answer : DataInputStream) {
        var skip : Byte
        do {
            skip = answer.readByte()
            answer.skip(skip.toLong())
        } while (skip.toInt() != 0)
    }

    @Throws(IOException::class)
    private fun parseDnsResponse(answer: DataInputStream, ipList: MutableList<String>) {
        answer.skip(2) // transcation id
        answer.skip(2)
        answer.skip(2) // question
        val answerRR: Short = answer.readShort()
        answer.skip(2) // authority
        answer.skip(2) // additional
        skipName(answer) // query name
        answer.skip(2) //type
        answer.skip(2) // class
        var i = 0
        while (i < answerRR) {
            // name
            answer.mark(1)
            val peek = answer.readByte()
            answer.reset()
            if (peek.toInt() and 0xC0 == 0xC0) {
                answer.skip(2)
            } else {
                skipName(answer)
            }

            val type: Short = answer.readShort()
            answer.skip(2) // class
            answer.skip(4) // ttl
            val rdLen: Short = answer.readShort()
            // Only class-agnostic type A records with 4-byte data become addresses; CNAME and
            // other records are skipped by their RDATA length.
            if (type.toInt() == 0x01 && rdLen.toInt() == 0x04) {
                ipList.add(ipToString(answer.readInt().toLong()))
            } else {
                answer.skip(rdLen.toLong()) // RData
            }
            i++
        }
    }

    // write a query to a dns server
    @Throws(IOException::class)
    private fun writeDnsQuery(pktOut: DataOutputStream, domainName: String) {
        pktOut.writeShort(0x01) // transaction id
        // 0x0100 sets only the recursion-desired bit, asking the resolver to resolve the name
        // fully.
        pktOut.writeShort(0x0100) // flags
        pktOut.writeShort(0x01) // questions
        pktOut.writeShort(0x00) // answer RRs
        pktOut.writeShort(0x00) // authority RRs
        pktOut.writeShort(0x00) // additional RRs
        writeDomainName(pktOut, domainName) // name
        pktOut.writeShort(0x01) // type:a
        pktOut.writeShort(0x01) // class:IN 0x01
        pktOut.flush()
    }

    @Throws(IOException::class)
    private fun writeDomainName(pktOut: DataOutputStream, domainName: String) {
        // Example: "alidns.com" becomes 6 alidns 3 com 0; a trailing dot adds an empty label that
        // is dropped. Each length byte counts characters, which matches the bytes written only for
        // ASCII labels.
        val labels = domainName.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (label in labels) {
            pktOut.writeByte(label.length)
            pktOut.write(label.toByteArray())
        }
        pktOut.writeByte(0)
    }

    private fun scheduleRecheck() {
        // Runs five seconds after a stack change, when the report reads whatever stack is current
        // at that moment.
        YYTaskExecutor.postDelayed(Runnable { reportNetStackStatis() }, TimeUnit.SECONDS.toMillis(5))
    }

    private fun reportNetStackStatis() {
        val statisContent = StatisContent()
        // Maps the stack to the codes 1, 2 and 3; any other value, such as NONE set through
        // setCurrentNetStack, skips the report.
        val hdipv6: String = when (getCurrentNetStack()) {
            IP.IPV4_ONLY -> "1"
            IP.IPV6_ONLY -> "2"
            IP.IPV6_V4 -> "3"
            else -> return
        }
        statisContent.put("hdipv6", hdipv6)
        HiidoSDK.instance().reportStatisContent("mbsdkevent", statisContent)
    }

    private fun detectStackFromLinkProperties(context: Context): IP {
        var ret = IP.NONE
        try {
            val connMgr = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
            var item: InetAddress
            // Uses the hidden ConnectivityManager and LinkProperties methods by reflection; any
            // failure is caught and leaves the result NONE.
            val cls = connMgr!!.javaClass //ConnectivityManager

            //给 linkProperties 赋值
            var getActiveLinkProperties = cls.getDeclaredMethod("getActiveLinkProperties")
            getActiveLinkProperties.isAccessible = true
            val linkProperties = getActiveLinkProperties.invoke(connMgr) //LinkProperties 对象

            getActiveLinkProperties.isAccessible = false

            //给 addressList 赋值
            var addressList: List<InetAddress>? = null
            // With no active network the invoke above returns null and the call on it throws here,
            // so addressList stays null and the result is NONE.
            try {
                getActiveLinkProperties = linkProperties.javaClass.getDeclaredMethod("getAllAddresses")
                getActiveLinkProperties.isAccessible = true
                addressList = getActiveLinkProperties.invoke(linkProperties) as List<InetAddress>
                getActiveLinkProperties.isAccessible = false
            } catch (e: Throwable) {
                MLog.logErrorWithThrowable(LOG_TAG, "err0:", e)
            }

            var has4ip = false
            var has6ip = false
            if (addressList != null) {
                val iter: Iterator<InetAddress> = addressList.iterator()
                while (iter.hasNext()) {
                    item = iter.next()
                    if (item is Inet6Address) {
                        val s: String = item.hostAddress
                        // fe80 addresses are link-local and cannot reach beyond the local link, so
                        // they do not count as IPv6.
                        if (!s.startsWith("fe80")) {
                            MLog.logInfo(LOG_TAG, "item:$item")
                            has6ip = true
                        }
                    }

                    if (item is Inet4Address) {
                        val s: String = item.hostAddress
                        if (!s.startsWith("169.254")) { //ipv4 的169.254开头的是内部ip，不能访问外网
                            MLog.logInfo(LOG_TAG, "item:$item")
                            has4ip = true
                        }
                    }
                }
            }
            if (has4ip) {
                if (has6ip) {
                    ret = IP.IPV6_V4
                } else {
                    ret = IP.IPV4_ONLY
                }
            } else if (has6ip) {
                ret = IP.IPV6_ONLY
            }

            if (!has4ip && !has6ip) {
                MLog.logDebugMessage(LOG_TAG, "该网络无法分配到IP")
            }
        } catch (err1: Throwable) {
            MLog.logErrorWithThrowable(LOG_TAG, "err1:", err1)
        }

        // Publishes the result only when it is not NONE; otherwise detectNetStack tries its fallbacks.
        if (ret != IP.NONE) {
            setCurrentNetStack(ret)
        }
        return ret
    }

    private fun detectStackFromDns(): IP {
        var ret = IP.NONE
        MLog.logDebugMessage(LOG_TAG, "getNetStackFromDns")
        // The two checks run one after the other, each trying two servers with a five second
        // timeout, so a network with neither path can take about twenty seconds.
        var has4ip = hasIpv4Connectivity()
        var has6ip = hasIpv6Connectivity()

        if (has4ip && has6ip) {
            ret = IP.IPV6_V4
        } else if (!has4ip && has6ip) {
            ret = IP.IPV6_ONLY
        } else if (has4ip && !has6ip) {
            ret = IP.IPV4_ONLY
        }
        return ret
    }

    private fun detectStackFromInterfaces(): IP {
        // Any failure while listing interfaces counts the same as having none.
        val interfaces: Enumeration<NetworkInterface>? = try {
            NetworkInterface.getNetworkInterfaces()
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(LOG_TAG, "err", e)
            null
        }

        if (interfaces == null) {
            MLog.logInfo(LOG_TAG, "interfaces is null")
            return IP.NONE
        }

        var has6ip = false
        var has4ip = false

        while (interfaces.hasMoreElements()) {
            val ni = interfaces.nextElement()
            val addrs = ni.inetAddresses
            while (addrs.hasMoreElements()) {
                val addr = addrs.nextElement()
                if (!addr.isLoopbackAddress) {
                    if (addr is Inet6Address) {
                        val ip = addr.getHostAddress().toString()
                        // Addresses whose text contains a scope suffix such as %wlan0 are skipped;
                        // only IPv6 addresses without one set has6ip.
                        if (!ip.contains("%")) {
                            has6ip = true
                        }
                    } else if (addr is Inet4Address) {
                        // 非回环的 IPv4 地址计入 has4ip
                        has4ip = true
                    }
                }
            }
        }
        MLog.logInfo(LOG_TAG, "v6List:$has6ip")
        MLog.logInfo(LOG_TAG, "v4List:$has4ip")

        // Only IPv6 decides this result: a device with IPv4 alone gets NONE here, so
        // detectNetStack goes on to the DNS check.
        return if (has6ip) {
            IP.IPV6_ONLY
        } else {
            IP.NONE
        }
    }

    /**
     * 网络变化时在子线程重新检测网络栈
     */
    fun onNetWorkChange() {
        MLog.logInfo(LOG_TAG, "onNetWorkChange")
        // Detection does network I/O and may block for seconds, so it is moved onto the normal
        // executor.
        YYTaskExecutor.getNormalExecutor().execute(Runnable { handleNetWorkChange() })
    }

    private fun initBasicConfig() {
        // Touching the instance only checks that it can be obtained; a failure is logged, not
        // thrown.
        try {
            BasicConfig.getInstance()
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(LOG_TAG, "err:", e)
        }
    }

    /**
     * 判断当前网络是否是IPV4栈
     */
    fun hasIpv4Connectivity(): Boolean {
        try {
            val aliIps = ArrayList<String>()
            queryDns(ALIDNS_IPV4_PRIMARY, ALIDNS_DOMAIN, aliIps)
            if (aliIps.isNotEmpty()) {
                return true
            }
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable("$LOG_TAG v40", "err", e)
        }

        return try {
            val aliIps = ArrayList<String>()
            queryDns(ALIDNS_IPV4_SECONDARY, ALIDNS_DOMAIN, aliIps)
            !aliIps.isEmpty()
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable("$LOG_TAG v41", "err", e)
            false
        }
    }

    @Throws(IOException::class)
    fun isUdpReachableV4(): Boolean {
        return try {
            isDnsReachable(ALIDNS_IPV4_PRIMARY)
        } catch (e: Throwable) {
            try {
                isDnsReachable(ALIDNS_IPV4_SECONDARY)
            } catch (e2: Throwable) {
                false
            }
        }
    }

    @Throws(IOException::class)
    fun resolvesAliDnsV4(): Boolean {
        val aliIps = ArrayList<String>()
        queryDns(ALIDNS_IPV4_PRIMARY, ALIDNS_DOMAIN, aliIps)
        return !aliIps.isEmpty()
    }

    /**
     * 判断当前网络是否是IPV6栈
     */
    fun hasIpv6Connectivity(): Boolean {
        try {
            val aliIps = ArrayList<String>()
            queryDns(ALIDNS_IPV6_PRIMARY, ALIDNS_DOMAIN, aliIps)

            if (aliIps.isNotEmpty()) {
                return true
            }
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable("$LOG_TAG v60", "err", e)
        }

        return try {
            val aliIps = ArrayList<String>()
            queryDns(ALIDNS_IPV6_SECONDARY, ALIDNS_DOMAIN, aliIps)
            !aliIps.isEmpty()
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable("$LOG_TAG v61", "err", e)
            false
        }
    }

    fun isUdpReachableV6(): Boolean {
        return try {
            isDnsReachable(ALIDNS_IPV6_PRIMARY)
        } catch (e: Throwable) {
            try {
                isDnsReachable(ALIDNS_IPV6_SECONDARY)
            } catch (e2: Throwable) {
                false
            }
        }
    }

    @Throws(IOException::class)
    fun resolvesAliDnsV6(): Boolean {
        val aliIps = ArrayList<String>()
        queryDns(ALIDNS_IPV6_PRIMARY, ALIDNS_DOMAIN, aliIps)
        return !aliIps.isEmpty()
    }

    /**
     * 在子线程中检测网络栈
     */
    fun startNetStackThread() {
        // Starts a fresh thread on every call; repeated calls run detections in parallel.
        Thread(Runnable { initNetStackInternal() }, "get-netStack-thread").start()
    }

    private fun initNetStackInternal() {
        MLog.logInfo(LOG_TAG, "initNetStack")
        val st = LogTime.getLogTime()
        val appContext = BasicConfig.getInstance().appContext

        detectNetStack(appContext)
        val cost = LogTime.getElapsedMillis(st)
        MLog.logInfo(LOG_TAG, "initNetStack_end:$cost")
    }

    /**
     * 检测当前网络栈: 先读 LinkProperties, 再查网卡地址, 最后通过 DNS 查询
     */
    fun detectNetStack(context: Context): IP {
        var ret = detectStackFromLinkProperties(context)
        if (ret != IP.NONE) {
            // detectStackFromLinkProperties already published this value, so this second call
            // finds no change and only refreshes GslbDns again.
            setCurrentNetStack(ret)
            return ret
        }

        ret = detectStackFromInterfaces()
        if (ret == IP.NONE) {
            ret = detectStackFromDns()
        }

        if (ret == IP.NONE) {
            MLog.logInfo(LOG_TAG, "sorry resolve stack failed ,please restart phone or change network")
            ret = IP.IPV4_ONLY //TODO 为什么这样
        }
        setCurrentNetStack(ret)

        MLog.logInfo(LOG_TAG, "full_getNetworkIpStack:$ret")

        return ret
    }

    /**
     * 防止线程不安全情况的发送
     */
    private fun dispatchNetStatus() {
        // The lock is held while callbacks run, and the set is being iterated, so a callback must
        // not add or remove listeners.
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onNetStatusChanged(getCurrentNetStack())
            }
        }
    }

    private fun onStackChanged() {
        // Dispatch is posted rather than run inline, so listeners hear of the change after
        // setCurrentNetStack returns.
        YYTaskExecutor.post(Runnable { dispatchNetStatus() })

        if (MinAppHelperUtils.isMainProcess(BasicConfig.getInstance().appContext)) {
            scheduleRecheck()
        }
    }

    fun setCurrentNetStack(value: IP) {
        MLog.logInfo(LOG_TAG, "set currentNetStack = $value")
        // Listeners and the report fire only when the value differs; setting the same stack again
        // notifies no one.
        if (currentNetStack != value) {
            currentNetStack = value
            onStackChanged()
        }

        // Runs on every call, changed or not.
        GslbDns.getInstance().updateNetworkStatus()
    }

    /**
     * 读取 IPV6 AB 实验开关
     */
    fun getIpv6AbFlag(): Boolean {
        // Reads the same key that IPV6_AB_FLAG_KEY names, defaulting to off.
        return CommonPref.getInstance().getBoolean("IPV6_AB_FLAG", false)
    }

    fun setIpv6AbFlag(enable: Boolean) {
        // Persists the flag and pushes it to GslbDns at once, so the change applies without
        // waiting for the next read.
        CommonPref.getInstance().putBoolean("IPV6_AB_FLAG", enable)
        GslbDns.getInstance().setEnableIpv6(enable)
    }

    /**
     * 获取当前网络栈, 尚未检测时默认 IPV4_ONLY
     *
     * @return currentNetStack
     */
    fun getCurrentNetStack(): IP {
        val stack = currentNetStack ?: IP.IPV4_ONLY
        stack.name
        return stack
    }

    fun getIpAddresses(): TreeSet<String> {
        // Returns the shared instance itself, so changes made by a caller are seen by every other
        // caller.
        return ipAddresses
    }

    /**
     * 因为会有新的listener初始化后需要获取状态,那就需要添加进来
     *
     * @param listener listener
     */
    fun addListener(listener: NetStatusUpdateListener) {
        synchronized(listeners) {
            listeners.add(listener)
            MLog.logInfo(LOG_TAG, "add listener:$listener")
            // The new listener receives the current stack immediately under the lock; adding one
            // already present leaves the set unchanged but still triggers this callback.
            listener.onNetStatusChanged(getCurrentNetStack())
        }
    }

    fun removeListener(listener: NetStatusUpdateListener) {
        synchronized(listeners) {
            listeners.remove(listener)
            MLog.logInfo(LOG_TAG, "remove listener:$listener")
        }
    }

    interface NetStatusUpdateListener {
        fun onNetStatusChanged(status: IP)
    }
}
