/*
 * Declares one operation, getStyleUpData, with no arguments or result.
 */
package com.duowan.basesdk.beautydebug

interface IBeautyDebug {

    fun getStyleUpData()
}
