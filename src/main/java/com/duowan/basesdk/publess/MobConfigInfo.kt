package com.duowan.basesdk.publess

import com.yy.mobile.util.DontProguardClass

/**
 * Gson maps JSON keys to these field names. Every parameter has a default, so a no-arg
 * constructor exists and an absent map keeps its empty default.
 */
@DontProguardClass
data class MobConfigInfo(
    val result: Int = 0,
    val bssCode: String = "",
    val bssVersion: Int = 0,
    val configs: Map<String, String> = mapOf(),
    val deleteds: Map<String, String> = mapOf(),
    val extendInfo: Map<String, String> = mapOf()
)
