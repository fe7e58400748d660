/*
 * Keeps an in-memory list of BundleConfig entries for loaded bundles. Each access locks the
 * object's monitor, so threads see a consistent list. A load appends a common and a business entry
 * together, and an unload removes the first entry whose id and bundleVersion match. Nothing stops
 * duplicates, so the same id and version can appear more than once.
 */
package com.yy.mobile.reactnative.manager

import android.text.TextUtils

import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.utils.RLog

// 维护已加载bundle的状态
object YYRnBundleRecorder {

    private const val TAG = "YYRnBundleRecorder"

    /**
     * Kept in insertion order, which decides whether a lookup returns the earliest or the latest
     * match.
     */
    private val bundleConfigs = mutableListOf<BundleConfig>()

    fun findBundleById(id: Int?): BundleConfig? {
        // An id that is null, zero or negative returns null without taking the lock; findLast
        // returns the most recently added entry with that id.
        return if (id == null || id <= 0) {
            null
        } else {
            synchronized(this) {
                bundleConfigs.findLast { it.id == id }
            }
        }
    }

    fun findBundleByVersion(ver: String): BundleConfig? {
        return if (TextUtils.isEmpty(ver)) {
            return null
        } else {
            synchronized(this) {
                // This matches on version alone across all ids and returns the earliest-added
                // match.
                bundleConfigs.find { it.bundleVersion == ver }
            }
        }
    }

    fun containsBundleId(id: Int): Boolean {
        return synchronized(this) {
            bundleConfigs.any { it.id == id }
        }
    }

    fun containsBundle(id: Int, version: String): Boolean {
        return synchronized(this) {
            bundleConfigs.any { it.id == id && it.bundleVersion == version }
        }
    }

    fun containsBundleConfig(bundle: BundleConfig): Boolean {
        return synchronized(this) {
            bundleConfigs.any { it.id == bundle.id && it.bundleVersion == bundle.bundleVersion }
        }
    }

    fun addBundle(bundleConfig: BundleConfig) {
        synchronized(this) {
            bundleConfigs.add(bundleConfig)
        }
    }

    fun recordBundleLoad(common: BundleConfig, biz: BundleConfig) {
        synchronized(this) {
            // Both entries are added under one lock, common first, so no reader sees only one of
            // them.
            bundleConfigs.run {
                add(common)
                add(biz)
            }
            RLog.info(TAG, "onBundleLoad [${biz.id}, ${biz.bundleVersion}]")
        }
    }

    fun removeBundle(id: Int, version: String) {
        synchronized(this) {
            // Only the first matching entry is removed; any duplicates with the same id and
            // version stay.
            val bundle = bundleConfigs.find { it.id == id && it.bundleVersion == version }
            if (null != bundle){
                bundleConfigs.remove(bundle)
            }
        }
    }

    fun recordBundleUnload(bundle: BundleConfig) {
        synchronized(this) {
            // Matches by id and version rather than by identity, so a separate BundleConfig with
            // equal fields also removes the recorded entry.
            bundleConfigs.find { it.id == bundle.id && it.bundleVersion == bundle.bundleVersion }
                ?.let {
                    bundleConfigs.remove(it)
                    RLog.info(TAG, "onBundleUnload [${it.id}, ${it.bundleVersion}]")
                }
        }
    }


}
