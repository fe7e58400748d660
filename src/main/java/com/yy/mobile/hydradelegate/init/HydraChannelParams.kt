/*
 * Holds the service type that HydraDelegate.init hands to PbService.
 */
package com.yy.mobile.hydradelegate.init

data class HydraChannelParams(
    val serviceType: Int
)
