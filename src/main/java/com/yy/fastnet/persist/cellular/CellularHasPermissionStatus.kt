/*
 * Data-carrying case of CellularStatus. It holds two-channel and dynamic switches, a Long speed
 * limit, and a set of host names.
 */
package com.yy.fastnet.persist.cellular

import java.util.HashSet

class CellularHasPermissionStatus(
    val openNetworkSpeed: Boolean,
    val openFastNetTwoChannelSwitch: Boolean,
    val speedLimitMills: Long,
    val openCellularDynamic: Boolean,
    val openAllRequestUseTwoChannel: Boolean,
    val hosts: HashSet<String>
) :
    CellularStatus()
