/*
 * Value key of host hash and IP string; both fields decide equality, and the hash is
 * hs.hashCode()*31 + ips.hashCode().
 */
package com.yy.fastnet.persist

data class HostIPHash(val hs: String, val ips: String) {
    override fun equals(other: Any?) =
            this === other || (other is HostIPHash &&
                    hs == other.hs && ips == other.ips)

    override fun hashCode() = hs.hashCode() * 31 + ips.hashCode()

    override fun toString(): String {
        return "HostIPHash(hs=$hs, ips=$ips)"
    }

}
