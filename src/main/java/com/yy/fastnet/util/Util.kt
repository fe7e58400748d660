package com.yy.fastnet.util

import java.net.InetAddress
import java.util.UUID

object Util {

    const val HTTP_HEADER_TRACE_ID_HEADER = "x-traceid"

    /**
     * Joins a random UUID and System.nanoTime with a hyphen. This gives a trace id for the
     * x-traceid header.
     */
    fun genTraceid(): String {
        val nanoTime: Long = System.nanoTime()
        return "${UUID.randomUUID()}-${nanoTime}"
    }

    fun printByteArray(buffer: ByteArray): String? {
        val buffer1 = StringBuffer()
        buffer.forEach {
            // Masking with 0xFF keeps negative bytes from sign-extending, so -1 prints as "ff".
            // There is no zero padding, so 5 prints as "5".
            buffer1.append(Integer.toHexString(it.toInt().and(0xFF)))
            buffer1.append(" ")
        }
        // Each byte is followed by a space, so the output ends with a space. An empty array gives
        // "".
        return buffer1.toString()
    }

    fun textualIp2InetAddress(ips: List<String>): List<InetAddress> {
        val ipAddresses = mutableListOf<InetAddress>()
        ips.forEach {
            // A host name here may trigger a DNS lookup. An unresolvable entry throws, and no
            // partial list is returned.
            ipAddresses.add(InetAddress.getByName(it))
        }
        return ipAddresses
    }
}
