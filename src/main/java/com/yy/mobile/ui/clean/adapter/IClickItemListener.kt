package com.yy.mobile.ui.clean.adapter

import com.yy.mobile.util.perf.clear.ClearCacheItem

/**
 * Callback a row uses to report that its cache group was cleared.
 */
interface IClickItemListener {

    fun onCacheCleared(data:ClearCacheItem)
}
