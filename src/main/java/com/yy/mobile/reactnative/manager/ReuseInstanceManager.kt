/*
 * Keeps a process-wide cache of React instance managers keyed by common-bundle version, so that
 * several pages can share one instance. Callers resolve a common bundle either from the store by
 * bundle id or by parsing a path, and turn it into a BundleConfig. With that config they either
 * get back the cached instance for its version, ask YYReactInstanceManager to pre-create one, or
 * remove and destroy the cached one. Map reads and writes happen inside synchronized(reuseMap),
 * and every public entry except destroyAllInstances and removeInstance does nothing when reuse is
 * switched off.
 */
package com.yy.mobile.reactnative.manager

import com.facebook.react.ReactInstanceManager
import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleParser
import com.yy.mobile.reactnative.extends_.destroyOnJsQueueThread
import com.yy.mobile.reactnative.extends_.getLoadedBundleInfo
import com.yy.mobile.reactnative.utils.RLog
import kotlinx.coroutines.withTimeout

/**
 * 复用manager，只面对通用bundle
 */
object ReuseInstanceManager {
    private const val TAG = "ReuseInstanceManager"
    /**
     * Evaluated once on first access and then cached, so a later change to the config's reuse flag
     * is not seen.
     */
    private val reuseOpen: Boolean by lazy {
        val reuseOpen = YYReactInstanceManager.requireConfig().reuseInstance
        RLog.info(TAG, "reuseOpen-> %b", reuseOpen)
        reuseOpen
    }
    /**
     * At most one instance per common bundle version, which is the key; reads and writes lock on
     * this map.
     */
    private val reuseMap: HashMap<String, ReactInstanceManager> by lazy {
        HashMap<String, ReactInstanceManager>()
    }

    /**
     * Not gated by reuseOpen. Each instance is destroyed after the lock is released, so teardown
     * never holds the map.
     */
    fun destroyAllInstances() {
        val list = synchronized(reuseMap) {
            // copy before clearing, the values view is emptied by clear()
            val instances = reuseMap.values.toList()
            reuseMap.clear()
            instances
        }
        list.forEach {
            it.destroyOnJsQueueThread(true, it.getFirstBundleId())
        }
    }

    fun getInstance(commonVersion: String): ReactInstanceManager? {
        if (!reuseOpen) return null
        return synchronized(reuseMap) {
            reuseMap[commonVersion]
        }
    }

    fun containsInstance(reactInstanceManager: ReactInstanceManager): Boolean {
        if (!reuseOpen) return false
        return synchronized(reuseMap) {
            // This is a linear scan over the cached values rather than a key lookup, because the
            // caller has only the instance.
            reuseMap.values.contains(reactInstanceManager)
        }
    }

    fun saveInstance(commonVersion: String, reactInstanceManager: ReactInstanceManager) {
        if (!reuseOpen) return
        // An empty version is never stored, which matches the version checks in preCreateInstance
        // and destroyInstance.
        if (commonVersion.isEmpty()) return
        RLog.info(TAG, "saveInstance $commonVersion")
        synchronized(reuseMap) {
            val oldInstance = reuseMap[commonVersion]
            // Saving the instance already cached is a no-op. A different one replaces it, and the
            // old one is destroyed while the lock is still held: saving B under "1.0" while A is
            // cached destroys A.
            if (oldInstance != reactInstanceManager) {
                if (oldInstance != null) {
                    oldInstance.destroyOnJsQueueThread(true, oldInstance.getFirstBundleId())
                }
                reuseMap[commonVersion] = reactInstanceManager
            }
        }
    }

    /**
     * Not gated by reuseOpen. The passed instance is always destroyed, even when it was not found
     * in the map, and only the first key whose value matches is removed.
     */
    fun removeInstance(reactInstanceManager: ReactInstanceManager) {
        var toRemoveKey: String? = null
        synchronized(reuseMap) {
            val it = reuseMap.iterator()
            while (it.hasNext()) {
                val (key, value) = it.next()
                if (value == reactInstanceManager) {
                    toRemoveKey = key
                    break
                }
            }
            toRemoveKey?.let {
                reuseMap.remove(it)
            }
        }
        reactInstanceManager.destroyOnJsQueueThread(true, reactInstanceManager.getFirstBundleId())

    }

    suspend fun preCreateInstanceById(bundleId: Int): ReactInstanceManager? {
        if (!reuseOpen) return null
        RLog.info(TAG, "preCreateReuseInstance: %s", bundleId)
        val commonBundle =
            withTimeout(5000) { YYRnStore.getBundle(bundleId, true) }?.second
        if (commonBundle == null) {
            RLog.info(TAG, "preCreateReuseInstance not found common")
            return null
        }
        val commonBundleConfig = YYRnBundleParser.parseCommonBundle(commonBundle)
        return preCreateInstance(commonBundleConfig)
    }

    suspend fun preCreateInstanceByPath(commonPath: String): ReactInstanceManager? {
        if (!reuseOpen) return null
        RLog.info(TAG, "preCreateReuseInstance: %s", commonPath)
        val commonBundleConfig = YYRnBundleParser.parseCommon(commonPath, null)
        return preCreateInstance(commonBundleConfig)
    }

    private suspend fun preCreateInstance(commonBundleConfig: BundleConfig?): ReactInstanceManager? {
        if (commonBundleConfig == null) {
            RLog.info(TAG, "preCreateReuseInstance not found bundleConfig")
            return null
        }
        val commonVersion = commonBundleConfig.bundleVersion
        if (commonVersion.isNullOrEmpty()) {
            RLog.info(TAG, "preCreateReuseInstance common version is invalid")
            return null
        }
        // An instance already cached for this version is returned as is, so no second one is
        // created for it here.
        val reuseInstanceOld = getInstance(commonVersion)
        if (reuseInstanceOld != null) {
            RLog.info(
                TAG,
                "preCreateReuseInstance return created instance: ${reuseInstanceOld.hashCode()}"
            )
            return reuseInstanceOld
        }
        return YYReactInstanceManager.preCreateReactInstanceManager(commonBundleConfig)
    }

    suspend fun destroyInstanceById(bundleId: Int) {
        if (!reuseOpen) return
        RLog.info(TAG, "destroyInstance $bundleId")
        val commonBundle =
            withTimeout(5000) { YYRnStore.getBundle(bundleId, true) }?.second
        if (commonBundle == null) {
            RLog.info(TAG, "destroyInstance not found common")
            return
        }
        val commonBundleConfig = YYRnBundleParser.parseCommonBundle(commonBundle)
        destroyInstance(commonBundleConfig)
    }

    suspend fun destroyInstanceByPath(commonPath: String) {
        if (!reuseOpen) return
        RLog.info(TAG, "destroyInstance: %s", commonPath)
        val commonBundleConfig = YYRnBundleParser.parseCommon(commonPath, null)
        destroyInstance(commonBundleConfig)
    }

    private suspend fun destroyInstance(commonBundleConfig: BundleConfig?) {
        if (commonBundleConfig == null) {
            RLog.info(TAG, "destroyInstance not found commonBundle config")
            return
        }
        val commonVersion = commonBundleConfig.bundleVersion
        if (commonVersion.isNullOrEmpty()) {
            RLog.info(TAG, "destroyInstance common bundle version invalid")
            return
        }
        // The entry is removed under the lock, but destruction runs after the lock is released.
        val reuseInstanceOld = synchronized(reuseMap) {
            reuseMap.remove(commonVersion)
        }
        if (reuseInstanceOld != null) {
            reuseInstanceOld.destroyOnJsQueueThread(true, reuseInstanceOld.getFirstBundleId())
        }
    }

    /**
     * Returns the id of the first biz config of the loaded bundle. It falls back to -1 when there
     * is no loaded bundle info or the array is empty, and that -1 is then passed to
     * destroyOnJsQueueThread.
     */
    private fun ReactInstanceManager.getFirstBundleId() = this.getLoadedBundleInfo()
        ?.getBizConfigArray()
        ?.getOrNull(0)
        ?.id ?: -1
}
