/*
 * Treats -1 as the value meaning no cellular network. Any other Long, including 0, counts as a
 * network.
 */
@file:JvmName("CellularChannelHelperKt")

package com.yy.fastnet.persist.cellular

fun Long.cellularNetwork(): Boolean {
    return this != -1L
}
