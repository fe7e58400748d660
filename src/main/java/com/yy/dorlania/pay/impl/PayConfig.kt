/*
 * Carries payment settings: app id, channel, optional host, gslbAppId and a mutable currency type.
 */
package com.yy.dorlania.pay.impl

class PayConfig(
    val appId: Int,
    val useChannel: Int,
    val hostId: String? = null,
    val gslbAppId: String = "",
) {
    /**
     * Defaults to 87 and may change after construction without affecting equality.
     */
    var currencyType: Int = 87

    // Identity ignores hostId and currencyType.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PayConfig
        if (appId != other.appId) return false
        if (useChannel != other.useChannel) return false
        if (gslbAppId != other.gslbAppId) return false
        return true
    }

    /**
     * Hashes only appId and useChannel; equal configs share both, so leaving out gslbAppId stays
     * consistent with equals.
     */
    override fun hashCode(): Int = appId * 31 + useChannel

    override fun toString(): String =
        "PayConfig(appId=$appId, useChannel=$useChannel, hostId=$hostId, currencyType=$currencyType, gslbAppId=$gslbAppId)"
}
