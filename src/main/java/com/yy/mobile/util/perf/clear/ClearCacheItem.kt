package com.yy.mobile.util.perf.clear

import androidx.annotation.Keep

/**
 * @Description 清除缓存的item
 */
@Keep
data class ClearCacheItem(
    val keyGroup: String,
    val KeyList: MutableList<String>,
    val cacheName: String = "",
    var updaeTime: Long = System.currentTimeMillis(),
    val isSynchoroniztion: Boolean = true
)
