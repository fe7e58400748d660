/*
 * Pairs a domain with an optional hash; equality and hashing use hs only.
 */
package com.yy.fastnet.persist

data class HeartCoreDomain(val domain: String, var hs: String?) {
    /**
     * A null hs never compares equal, not even to the same instance.
     */
    override fun equals(other: Any?) = (other as? HeartCoreDomain)?.let { domain ->
        hs?.let { it == domain.hs } ?: false
    } ?: false

    override fun hashCode(): Int {
        return hs?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "HeartCoreDomain(domain=$domain, hs=$hs)"
    }
}
