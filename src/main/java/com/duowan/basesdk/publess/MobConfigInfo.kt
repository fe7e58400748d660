package com.duowan.basesdk.publess

import com.yy.mobile.util.DontProguardClass

/**
 * Gson maps JSON keys to these field names. With no no-arg constructor it skips the Kotlin
 * defaults, so an absent map arrives as null.
 */
@DontProguardClass
data class MobConfigInfo(
    val result: Int,
    val bssCode: String,
    val bssVersion: Int,
    val configs: Map<String, String> = mapOf(),
    val deleteds: Map<String, String> = mapOf(),
    val extendInfo: Map<String, String> = mapOf()
)
