/*
 * Works out which IP families the device can use and caches the answer for later readers. detectIp
 * tries three sources in turn and stops at the first that finds anything. First come the active
 * link's addresses, read through hidden ConnectivityManager methods by reflection; then the
 * addresses on every network interface; then hand-built DNS queries sent over UDP to public IPv4
 * and IPv6 resolvers. The result goes into cachedIp, and the reflection path also adds each usable
 * address to localAddresses.
 */
package com.yy.gslbsdk.util

import android.content.Context
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketTimeoutException
import java.util.TreeSet

/**
 * Network stack detection to classify device connectivity as IPv4 only, IPv6 only or dual stack
 */
object NetStackCheck {
    private const val logTag = "NetStackCheck"

    // DNS configuration constants
    private const val DNS_TIMEOUT_MS = 5000
    private const val DNS_PORT = 53
    /**
     * Sizes both the outgoing query buffer and the receive buffer, so reply bytes past 8192 are
     * not read.
     */
    private const val BUFFER_SIZE = 8192

    // AliDNS configuration
    private const val DNS_DOMAIN = "alidns.com"
    private const val IPV4_DNS_PRIMARY = "223.5.5.5"
    private const val IPV4_DNS_SECONDARY = "223.6.6.6"
    private const val IPV6_DNS_PRIMARY = "2400:3200::1"
    private const val IPV6_DNS_SECONDARY = "2400:3200:baba::1"

    /**
     * Stays null until the first detection, and getCachedIp maps null to IPV4_ONLY.
     */
    private var cachedIp: IP? = null
    /**
     * Filled only by detectIpViaLinkProperties and never cleared here, so addresses from earlier
     * detections remain. TreeSet keeps them sorted and free of duplicates.
     */
    private val localAddresses = TreeSet<String>()

    /**
     * Parse DNS response to extract resolved IP addresses
     */
    private fun parseDnsResponse(input: DataInputStream, ipList: MutableList<String>) {
        input.skip(2) // ID
        input.skip(2) // Flags
        input.skip(2) // Question count
        // The answer count sits at byte offset 6 of the 12-byte header and is the only header
        // field used.
        val answerCount = input.readShort()
        input.skip(2) // Authority count
        input.skip(2) // Additional count
        skipDomainName(input) // Domain
        input.skip(2) // Qtype
        input.skip(2) // Qclass

        // Parse all answer records
        for (i in 0 until answerCount) {
            // Peeks one byte. ByteArrayInputStream supports mark and reset, so the name's first
            // byte can be checked before choosing how to skip the name.
            input.mark(1)
            val nameFirstByte = input.readByte()
            input.reset()

            // A first byte with the top two bits set, for example 0xC0 0x0C, marks a compression
            // pointer, which takes two bytes instead of a label sequence.
            if ((nameFirstByte.toInt() and 0xc0) == 0xc0) {
                // Compressed name pointer (2 bytes)
                input.skip(2)
            } else {
                // Full domain name
                skipDomainName(input)
            }

            val type = input.readShort() // Answer type
            input.skip(2) // Answer class
            input.skip(4) // TTL
            val dataLength = input.readShort() // Data length

            // Only type 1 with a 4-byte payload is read as an address. Any other record is skipped
            // by its stated length so that the next record lines up.
            if (type.toInt() == 1 && dataLength.toInt() == 4) {
                // A record (IPv4)
                ipList.add(formatIpv4(input.readInt().toLong()))
            } else {
                input.skip(dataLength.toLong())
            }
        }
    }

    /**
     * Write DNS query to output stream
     */
    private fun writeDnsQuery(output: DataOutputStream, domainName: String) {
        output.writeShort(1) // ID
        output.writeShort(256) // Flags (0x0100 = recursion desired)
        output.writeShort(1) // Question count
        output.writeShort(0) // Answer count
        output.writeShort(0) // Authority count
        output.writeShort(0) // Additional count

        writeDomainName(output, domainName)
        output.writeShort(1) // Query type (A record)
        output.writeShort(1) // Query class (IN)
        output.flush()
    }

    /**
     * Write domain name in DNS query format (length-prefixed labels)
     */
    private fun writeDomainName(output: DataOutputStream, domainName: String) {
        val labels = domainName.split(Regex("\\."))
        // Trailing empty labels are dropped, so "alidns.com." splits to [alidns, com, ""] and
        // writes 6 alidns 3 com 0, the same bytes as without the final dot.
        val lastValidIndex = labels.indexOfLast { it.isNotEmpty() }
        val validLabels = if (lastValidIndex >= 0) labels.take(lastValidIndex + 1) else emptyList()

        for (label in validLabels) {
            output.writeByte(label.length)
            output.write(label.toByteArray())
        }
        output.writeByte(0) // Name terminator
    }

    /**
     * Detect IP capability using Android's ConnectivityManager via reflection
     */
    private fun detectIpViaLinkProperties(context: Context): IP {
        var result = IP.NONE
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            // getDeclaredMethod looks only at the runtime class itself. If the method is not found
            // there, the outer catch leaves NONE.
            val mGetLinkProperties = cm.javaClass.getDeclaredMethod("getActiveLinkProperties").apply {
                isAccessible = true
            }
            val linkProperties = mGetLinkProperties.invoke(cm)
            mGetLinkProperties.isAccessible = false

            var inetAddresses: List<InetAddress>? = null
            try {
                // Any failure here is swallowed and leaves the address list null, which gives
                // NONE. This includes a null linkProperties.
                val mGetDnsServers = linkProperties.javaClass.getDeclaredMethod("getAllAddresses").apply {
                    isAccessible = true
                }
                inetAddresses = mGetDnsServers.invoke(linkProperties) as List<InetAddress>
                mGetDnsServers.isAccessible = false
            } catch (_: Throwable) {
            }

            var hasIpv4 = false
            var hasIpv6 = false

            if (inetAddresses != null) {
                for (ia in inetAddresses) {
                    // Link-local addresses (fe80 for IPv6, 169.254 for IPv4) are skipped, so they
                    // neither count toward a family nor enter localAddresses.
                    if (ia is Inet6Address) {
                        val hostName = ia.getHostAddress()
                        if (hostName.startsWith("fe80")) {
                            continue
                        }
                        localAddresses.add(ia.getHostAddress())
                        hasIpv6 = true
                    }
                    if (ia is Inet4Address) {
                        val hostName = ia.getHostAddress()
                        if (hostName.startsWith("169.254")) {
                            continue
                        }
                        localAddresses.add(ia.getHostAddress())
                        hasIpv4 = true
                    }
                }
            }

            if (hasIpv4) {
                result = if (hasIpv6) IP.IPV6_V4 else IP.IPV4_ONLY
            } else if (hasIpv6) {
                result = IP.IPV6_ONLY
            }
        } catch (_: Throwable) {
        }

        // Caches even NONE; detectIp overwrites the cache after its fallbacks.
        setCachedIp(result)
        return result
    }

    /**
     * Detect IP capability by probing DNS servers with test queries
     */
    private fun detectIpFromDnsProbe(): IP {
        var result = IP.NONE
        // The probes run one after the other. If every server times out, this waits through four
        // 5-second receives, about 20 seconds on the calling thread.
        val ipv4Available = probeIpv4Dns()
        val ipv6Available = probeIpv6Dns()

        if (ipv4Available && ipv6Available) {
            result = IP.IPV6_V4
        } else if (!ipv4Available && ipv6Available) {
            result = IP.IPV6_ONLY
        } else if (ipv4Available && !ipv6Available) {
            result = IP.IPV4_ONLY
        }

        return result
    }

    /**
     * Detect IP capability from network interface addresses
     */
    private fun detectIpFromInterfaces(): IP {
        val v6ips = ArrayList<String>()
        val v4ips = ArrayList<String>()

        // If enumeration throws or yields null, the method returns NONE at once.
        val enums = try {
            NetworkInterface.getNetworkInterfaces()
        } catch (_: Throwable) {
            null
        } ?: return IP.NONE

        while (enums.hasMoreElements()) {
            val element = enums.nextElement()
            val inetAddresses = element.getInetAddresses()
            while (inetAddresses.hasMoreElements()) {
                val address = inetAddresses.nextElement()
                if (address.isLoopbackAddress) {
                    continue
                }
                if (address is Inet6Address) {
                    // IPv6 host strings containing % carry a scope id, as scoped addresses such as
                    // link-local ones do, so those are skipped. IPv4 link-local is not filtered
                    // here.
                    if (address.getHostAddress().contains("%")) {
                        continue
                    }
                    v6ips.add(address.getHostAddress())
                } else if (address is Inet4Address) {
                    v4ips.add(address.getHostAddress())
                }
            }
        }

        return when {
            v4ips.isEmpty() && v6ips.isNotEmpty() -> IP.IPV6_ONLY
            v4ips.isNotEmpty() && v6ips.isEmpty() -> IP.IPV4_ONLY
            v4ips.isNotEmpty() && v6ips.isNotEmpty() -> IP.IPV6_V4
            else -> IP.NONE
        }
    }

    /**
     * Format IPv4 address from integer to dotted decimal notation
     */
    private fun formatIpv4(ip: Long): String {
        // readInt gives a signed value and toLong keeps the sign, but each shifted part is masked
        // with 0xFF. So 0xC0A80001, which is negative as an Int, still formats as 192.168.0.1.
        return "${ip shr 24 and 0xFF}.${ip shr 16 and 0xFF}.${ip shr 8 and 0xFF}.${ip and 0xFF}"
    }

    /**
     * Perform DNS query and collect resolved IP addresses
     */
    private fun queryDns(dnsServerIP: String, domainName: String, ipList: MutableList<String>) {
        // Port 0 lets the system choose a free local port, and the timeout bounds how long receive
        // waits.
        val socket = DatagramSocket(0)
        socket.soTimeout = DNS_TIMEOUT_MS
        val bos = ByteArrayOutputStream(BUFFER_SIZE)
        val output = DataOutputStream(bos)
        val receiveBuffer = ByteArray(BUFFER_SIZE)
        // The input stream wraps receiveBuffer before anything arrives. ByteArrayInputStream reads
        // the array as it is at read time, so it sees the reply that receive writes into it.
        val bis = ByteArrayInputStream(receiveBuffer)
        val input = DataInputStream(bis)

        try {
            writeDnsQuery(output, domainName)
            val serverAddress = InetAddress.getByName(dnsServerIP)
            socket.send(DatagramPacket(bos.toByteArray(), bos.size(), serverAddress, DNS_PORT))
            // A timeout is swallowed and leaves ipList empty, which the probes read as
            // unreachable. Other errors propagate to the probe's catch.
            socket.receive(DatagramPacket(receiveBuffer, BUFFER_SIZE))
            parseDnsResponse(input, ipList)
        } catch (_: SocketTimeoutException) {
        } finally {
            runCatching { input.close() }
            runCatching { bis.close() }
            runCatching { output.close() }
            runCatching { bos.close() }
            socket.close()
        }
    }

    /**
     * Skip domain name in DNS response by reading length-prefixed labels
     */
    private fun skipDomainName(input: DataInputStream) {
        do {
            // Reads label lengths until the zero terminator without following compression
            // pointers, so the question name in the reply must be written out in full.
            val labelLength = input.readByte()
            input.skip(labelLength.toLong())
        } while (labelLength != 0.toByte())
    }

    /**
     * Get cached IP detection result
     */
    fun getCachedIp(): IP {
        // Before any detection, this reports IPV4_ONLY rather than NONE.
        return cachedIp ?: IP.IPV4_ONLY
    }

    /**
     * Get local addresses detected during IP detection
     */
    fun getLocalAddresses(): TreeSet<String> {
        // Returns the live set itself, so callers see later additions, and any change they make
        // alters the shared set.
        return localAddresses
    }

    /**
     * Detect IP protocol stack capabilities
     */
    fun detectIp(context: Context): IP {
        // Link properties are consulted first. Interfaces and then DNS probes are tried only when
        // that yields NONE, and a final NONE becomes IPV4_ONLY, so this never returns NONE.
        var result = detectIpViaLinkProperties(context)
        if (result != IP.NONE) {
            setCachedIp(result)
            return result
        }

        result = detectIpFromInterfaces()
        if (result == IP.NONE) {
            result = detectIpFromDnsProbe()
        }

        if (result == IP.NONE) {
            result = IP.IPV4_ONLY
        }

        setCachedIp(result)

        return result
    }

    /**
     * Test IPv4 DNS connectivity via AliDNS primary and secondary servers
     */
    fun probeIpv4Dns(): Boolean {
        // The secondary server is queried only when the primary returns no address or throws. Any
        // error ends in false rather than propagating.
        try {
            val ipList = ArrayList<String>()
            queryDns(IPV4_DNS_PRIMARY, DNS_DOMAIN, ipList)
            if (ipList.isNotEmpty()) {
                return true
            }
        } catch (_: Throwable) {
        }

        return try {
            val ipList = ArrayList<String>()
            queryDns(IPV4_DNS_SECONDARY, DNS_DOMAIN, ipList)
            ipList.isNotEmpty()
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Test IPv6 DNS connectivity via AliDNS primary and secondary servers
     */
    fun probeIpv6Dns(): Boolean {
        // The query still asks for an A record, so success shows that the resolver answered over
        // IPv6, not that the domain has IPv6 addresses.
        try {
            val ipList = ArrayList<String>()
            queryDns(IPV6_DNS_PRIMARY, DNS_DOMAIN, ipList)
            if (ipList.isNotEmpty()) {
                return true
            }
        } catch (_: Throwable) {
        }

        return try {
            val ipList = ArrayList<String>()
            queryDns(IPV6_DNS_SECONDARY, DNS_DOMAIN, ipList)
            ipList.isNotEmpty()
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Cache IP detection result
     */
    fun setCachedIp(value: IP) {
        if (cachedIp != value) {
            cachedIp = value
        }
    }

}
