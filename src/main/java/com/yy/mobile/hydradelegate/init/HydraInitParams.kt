/*
 * Bundles the values HydraDelegate.init reads, including isDev, which chooses Hydra's test or
 * product start.
 */
package com.yy.mobile.hydradelegate.init

data class HydraInitParams(
    val appFaction: Long,
    val appKey: Long,
    val appName: String,
    val useIPv6Preference: Boolean,
    val gslbAppId: String,
    val versionName: String,
    val channelParams: HydraChannelParams,
    val isDev: Boolean
)
