/*
 * Records, in debuggable builds only, which preference keys belong to a named group so they can be
 * cleared together. Groups are keyed by the MD5 of their tip text, kept in an in-memory map and
 * persisted as JSON in CommonPref under one key. putCacheItem, getCacheList and registerGroup
 * lazily restore the stored map on first use. removeGroup does not restore it, so it only sees
 * groups already loaded or added in this process. Removing a group deletes each of its keys and
 * rewrites the stored map.
 */
package com.yy.mobile.util.perf.clear

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.MD5Utils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import com.yy.mobile.util.perf.YSharedPref

/**
 * @Description 用于管理app中需要清空的缓存
 */
object ClearCacheTool {
    private const val TAG = "ClearCacheManager"
    private const val CACHE_LIST_KEY = "KEY_CLEAR_CACHE_LIST"

    /**
     * The flag is set before parsing, so a failed parse is not retried.
     */
    private var initialized = false

    private val cacheMapLazy = lazy {
        hashMapOf<String, ClearCacheItem>()
    }

    private val gsonLazy = lazy {
        Gson()
    }

    /**
     * Stored entries are merged into the current map, overwriting entries with the same group key.
     */
    private fun restoreCacheMap() {
        if (!initialized) {
            initialized = true
        } else {
            return
        }

        // An empty string loads nothing. Malformed JSON is logged and ignored.
        val json = CommonPref.getInstance().getString(CACHE_LIST_KEY, "")
        if (!TextUtils.isEmpty(json)) {
            try {
                getGson().fromJson<HashMap<String, ClearCacheItem>>(
                    json,
                    object : TypeToken<HashMap<String, ClearCacheItem>?>() {}.type
                )?.let {
                    for (entry in it) {
                        getCacheMap()[entry.key] = entry.value
                    }
                }
            } catch (e: Exception) {
                MLog.logDebugMessage(TAG, e.message)
            }
        }
    }

    private fun toMd5Key(clearTip: String): String = MD5Utils.md5OfString(clearTip)

    private fun getCacheMap() = cacheMapLazy.value

    private fun getGson() = gsonLazy.value

    private fun getPref(): YSharedPref = CommonPref.getInstance()

    /**
     * A new group starts with this key and the tip as its name. An existing group gains the key
     * and a fresh updaeTime only when the key is new. A duplicate key changes nothing and skips
     * the save.
     */
    private fun putCacheItem(key: String, clearTip: String) {
        restoreCacheMap()
        val groupKey = toMd5Key(clearTip)
        val cacheItem = getCacheMap()[groupKey]
        MLog.logInfo(TAG, "put key:$key tip:$clearTip groupKey:$groupKey")
        if (cacheItem == null) {
            val newCacheItem = ClearCacheItem(groupKey, mutableListOf(key), cacheName = clearTip)
            getCacheMap()[groupKey] = newCacheItem
            saveCacheMap()
        } else if (!cacheItem.KeyList.contains(key)) {
            getCacheMap()[groupKey]?.updaeTime = System.currentTimeMillis()
            getCacheMap()[groupKey]?.KeyList?.also { it.add(key) }
            saveCacheMap()
        }
    }

    private fun saveCacheMap() {
        // Each save rewrites the whole map.
        CommonPref.getInstance().putString(CACHE_LIST_KEY, getGson().toJson(getCacheMap()))
    }

    /**
     * 删除keygroup中所有的key
     */
    fun removeGroup(groupKey: String) {
        // groupKey must be the MD5 value (the item's keyGroup), not the tip text. An unknown key
        // does nothing.
        getCacheMap()[groupKey]?.let {
            for (key in it.KeyList) {
                getPref().remove(key)
            }
            getCacheMap().remove(groupKey)
            saveCacheMap()
        }
    }

    fun getCacheList(): ArrayList<ClearCacheItem> {
        restoreCacheMap()
        val cacheList = arrayListOf<ClearCacheItem>()
        for (entry in getCacheMap()) {
            cacheList.add(entry.value)
        }

        // Newest updaeTime comes first.
        if (cacheList.size >= 2) {
            //按照时间降序排列
            cacheList.sortByDescending { it.updaeTime }
        }

        return cacheList
    }

    /**
     * Returns the key unchanged so it can wrap a key at its use site. Non-debuggable builds record
     * nothing.
     */
    fun recordKey(key: String, clearTip: String): String {
        if (BasicConfig.getInstance().isDebuggable) {
            putCacheItem(key, clearTip)
        }
        return key
    }

    /**
     * The caller's list is stored as the same object. An existing group is left as it is, and the
     * lists are not merged.
     */
    fun registerGroup(keyList: MutableList<String>, clearTip: String) {
        if (BasicConfig.getInstance().isDebuggable) {
            restoreCacheMap()
            val groupKey = toMd5Key(clearTip)
            if (getCacheMap()[groupKey] == null) {
                getCacheMap()[groupKey] =
                    ClearCacheItem(groupKey, keyList, clearTip)
                saveCacheMap()
            }
        }
    }
}
