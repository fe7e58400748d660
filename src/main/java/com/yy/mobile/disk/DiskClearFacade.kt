/*
 * Keeps one disk LRU cache per tag and builds each cache lazily under the app root directory's LRU
 * folder, using the size limit stored in maxSizeMap for that tag. Most public methods log, then
 * post their work to the single executor from getTaskExecutor(). The private helpers run there,
 * some inside synchronized(diskCacheMap). maxSizeMap must hold a tag's limit before any put, size
 * refresh, forced delete or scheduled build for that tag, or the queued task throws. clearAll,
 * clearTag, getLruSize and getFile run on the caller's thread without queuing.
 */
package com.yy.mobile.disk

import android.text.TextUtils
import android.util.Log
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.disk.cache.DiskLruCacheFactory
import com.yy.mobile.disk.cache.IDiskCache
import com.yy.mobile.disk.diskLru.DefaultGiftKey
import com.yy.mobile.util.MD5Utils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.IQueueTaskExecutor
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import java.io.File
import tv.athena.klog.api.KLog

@Suppress("StaticFieldLeak")
object DiskClearFacade {
    /**
     * Created on the first getTaskExecutor() call and reused for every task posted afterwards.
     */
    private var queueTaskExecutor: IQueueTaskExecutor? = null
    /**
     * Maps a tag to its opened cache. A stored null counts as not built, so the next put or size
     * refresh tries to build that cache again.
     */
    var diskCacheMap = mutableMapOf<String, IDiskCache?>()
    /**
     * Byte limit per tag. It is passed to the cache factory through toInt(), so it must fit in an
     * Int to reach the cache unchanged.
     */
    var maxSizeMap = mutableMapOf<String, Long>()
    /**
     * recordProgress hashes the url before storing it, so containsProgress must be given the hash,
     * not the raw url.
     */
    private val progressMap = mutableMapOf<String, Int>() // MD5 of url -> progress value
    const val TAG = "DiskClearFacade"

    init {
        diskCacheMap.clear()
        maxSizeMap.clear()
        // The default tag's limit, 115 × 1024 × 1024 bytes, is set here so its cache can be built
        // with no configuration. configureMaxSize never overrides it.
        maxSizeMap[IDiskLruCore.DEFAULT_LRU_TAG] = 120586240L // init capacity
    }

    /**
     * MLog is used only when KLog.getLogDelegate() is non-null. Otherwise this falls back to android Log, with
     * a null message sent as "".
     */
    private fun log(tag: String, logString: String?) {
        if (KLog.getLogDelegate() != null) {
            MLog.logInfo(tag, logString)
        } else {
            Log.i(tag, logString ?: "")
        }
    }

    /**
     * Builds and opens the tag's cache on first use, then adds path as a key with size 0. A later
     * refreshKeySize call sets the real size. A null path throws at the !! on the queue thread.
     */
    private fun addFileToLru(lruTag: String, path: String?) {
        var targetCache: IDiskCache? = diskCacheMap[lruTag]
        if (targetCache == null) { // cache not init, create the cache
            if (maxSizeMap.containsKey(lruTag)) {
                val packagePath = BasicConfig.getInstance().rootDir.path
                targetCache = DiskLruCacheFactory<DefaultGiftKey>("$packagePath${File.separator}LRU", lruTag, maxSizeMap[lruTag]!!.toInt()).build()
                targetCache?.open()
                diskCacheMap[lruTag] = targetCache
            } else { // lruTag is error
                throw IllegalStateException("must init $lruTag Lru maxSize")
            }
        }
        targetCache?.put(DefaultGiftKey(path!!), 0)
    }

    /**
     * Stores the new limit even when no cache exists yet, so a later lazy build uses it. An open
     * cache gets the limit when it changed or when the current size already exceeds it. For
     * example, with a previous limit of 100, a new limit of 100 and a size of 120, the limit is
     * still applied. A tag with no previous entry compares against -1, so any real limit counts as
     * changed.
     */
    private fun applyMaxSize(lruTag: String, maxSize: Long) {
        val previousMaxSize = maxSizeMap[lruTag] ?: -1L
        maxSizeMap[lruTag] = maxSize
        val cache = diskCacheMap[lruTag]
        if (cache != null) {
            val currentSize = cache.size
            if (previousMaxSize != maxSize || currentSize > maxSize) {
                cache.maxSize = maxSize
            }
        }
    }


    /**
     * Does nothing if the tag's cache was never built. Unlike a put, it never creates one.
     */
    private fun removeCachedFile(lruTag: String, path: String?) {
        val cache = diskCacheMap[lruTag]
        cache?.run {
            delete(DefaultGiftKey(path!!))
        }
    }

    /**
     * Same lookup as removeCachedFile, but it calls deleteCompat on the cache instead.
     */
    private fun removeCompatFileFromCache(lruTag: String, path: String?) {
        val cache = diskCacheMap[lruTag]
        cache?.run {
            deleteCompat(DefaultGiftKey(path!!))
        }
    }

    /**
     * Unlike the other builders, it skips the maxSizeMap check. A tag with no configured limit
     * fails at the !! with a NullPointerException instead of an IllegalStateException.
     */
    private fun createLruCacheIfAbsent(lruTag: String) {
        val targetCache = diskCacheMap[lruTag]
        log(TAG, "createLruCache targetCache = $targetCache, tag = $lruTag")
        if (targetCache == null) {// cache not init, create the cache
            val packagePath = BasicConfig.getInstance().rootDir.path
            val lru = DiskLruCacheFactory<DefaultGiftKey>("$packagePath${File.separator}LRU", lruTag, maxSizeMap[lruTag]!!.toInt())
                    .build()
            lru?.open()
            log(TAG, "lru cache(tag = $lruTag) init and open")
            diskCacheMap[lruTag] = lru
        }
    }

    /**
     * Acts only on a cache that already exists. The map entry stays in place and no cache is
     * built.
     */
    private fun closeCache(lruTag: String) {
        val diskCache = diskCacheMap[lruTag]
        diskCache?.run {
            removeLinkFiles()
        }
    }

    /**
     * lruTag only decides whether a cache must be built first. After that, removeLinkFiles runs on
     * every cache in the map, not just the one for that tag.
     */
    private fun forceDeleteAllLru(lruTag: String) {
        var giftlru: IDiskCache? = diskCacheMap[lruTag]
        log(TAG, "forceDeleteLru giftlru = $giftlru")
        if (giftlru == null) { // lru not created yet
            if (maxSizeMap.containsKey(lruTag)) {// if lru config in config list
                val packagePath = BasicConfig.getInstance().rootDir.path
                giftlru = DiskLruCacheFactory<DefaultGiftKey>("$packagePath${File.separator}LRU", lruTag, maxSizeMap[lruTag]!!.toInt()).build()
                giftlru?.open()
                log(TAG, "forceDeleteLru init and open")
                diskCacheMap[lruTag] = giftlru
            } else { // lru tag is error
                throw IllegalStateException("must init $lruTag Lru maxSize")
            }
        }
        log(TAG, "begin to forceDeleteLru ${diskCacheMap.size}")
        for (cache in diskCacheMap.values) {
            cache?.run {
                removeLinkFiles()
            }
        }
        log(TAG, "begin to forceDeleteLru end")
    }

    /**
     * Uses the same lazy build as addFileToLru, then sets the size of key through refreshKeySize.
     * A null key throws at the !!.
     */
    private fun putFileWithSize(lruTag: String, key: String?, size: Long) {
        var targetCache = diskCacheMap[lruTag]
        if (targetCache == null) { // cache not init, create the cache
            if (maxSizeMap.containsKey(lruTag)) {
                val packagePath = BasicConfig.getInstance().rootDir.path
                targetCache = DiskLruCacheFactory<DefaultGiftKey>("$packagePath${File.separator}LRU", lruTag, maxSizeMap[lruTag]!!.toInt()).build()
                targetCache?.open()
                diskCacheMap[lruTag] = targetCache
            } else { // lruTag is error
                throw IllegalStateException("must init $lruTag Lru maxSize")
            }
        }
        targetCache?.refreshKeySize(DefaultGiftKey(key!!), size)
    }

    // ========== facade methods ==========
    fun init() {
        MLog.logInfo(TAG, "lru init")
        // Queues the build of the default tag's cache with no delay.
        scheduleClear(IDiskLruCore.DEFAULT_LRU_TAG, 0L)
    }

    // 存 gift lru
    fun putLruFile(tag: String, filePath: String?) {
        MLog.logInfo(TAG, "lru put $tag = $filePath")
        // Locking diskCacheMap keeps this put from overlapping clearAll or clearTag, which change
        // the map on caller threads.
        getTaskExecutor()?.execute(Runnable { synchronized(diskCacheMap) { addFileToLru(tag, filePath) } }, 0L)
    }

    fun refreshMaxSize(tag: String, maxSize: Long) {
        MLog.logInfo(TAG, "lru freshSize $tag = $maxSize ${diskCacheMap[tag]}")
        getTaskExecutor()?.execute(Runnable { applyMaxSize(tag, maxSize) }, 0L)
    }

    /**
     * Runs at once on the caller's thread. A cache that is already built keeps its old limit until
     * refreshMaxSize is called for its tag.
     */
    fun configureMaxSize(tag: String, maxSize: Long) {
        if (tag != IDiskLruCore.DEFAULT_LRU_TAG) {
            maxSizeMap[tag] = maxSize
        }
    }

    fun removeLruFile(tag: String, key: String?) {
        MLog.logInfo(TAG, "lru remove $tag = $key")
        getTaskExecutor()?.execute(Runnable { removeCachedFile(tag, key) }, 0L)
    }

    fun removeLruFileCompat(tag: String, key: String?) {
        MLog.logInfo(TAG, "lru removeCompat $tag = $key")
        getTaskExecutor()?.execute(Runnable { removeCompatFileFromCache(tag, key) }, 0L)
    }

    /**
     * A null runnable is only logged and nothing is queued.
     */
    fun runTask(runnable: Runnable?, delayTime: Long = 0L) {
        log(TAG, "lru runTask $runnable")
        if (runnable != null) {
            log(TAG, "begin to run task $delayTime")
            getTaskExecutor()?.execute(runnable, delayTime)
        }
    }

    /**
     * A null urlPath is ignored.
     */
    fun recordProgress(urlPath: String?, proValue: Int) {
        urlPath?.let {
            synchronized(progressMap) {
                progressMap[MD5Utils.md5OfString(urlPath)] = proValue
            }
        }
    }

    fun containsProgress(path: String) = synchronized(progressMap) { progressMap.containsKey(path) }

    /**
     * Clears every cache, then empties the map, so the next put rebuilds each cache from
     * maxSizeMap.
     */
    fun clearAll() {
        synchronized(diskCacheMap) {
            for (value in diskCacheMap.values) {
                value?.clear()
            }
            diskCacheMap.clear()
        }
    }

    /**
     * An empty tag is ignored. Only that tag's cache is cleared and dropped, and maxSizeMap keeps
     * its limit for a later rebuild.
     */
    fun clearTag(tag: String) {
        if (!TextUtils.isEmpty(tag)) {
            val value = diskCacheMap[tag]
            if (value != null) {
                synchronized(diskCacheMap) {
                    value.clear()
                    diskCacheMap.remove(tag)
                }
            }
        }
    }

    /**
     * A cache that already exists is left untouched.
     */
    fun scheduleClear(tag: String, delayTime: Long) {// 0 means immediate
        getTaskExecutor()?.execute(Runnable { synchronized(diskCacheMap) { createLruCacheIfAbsent(tag) } }, delayTime)
    }

    fun deleteLruFile(tag: String) {
        MLog.logInfo(TAG, "lru deleteLruFile ")
        getTaskExecutor()?.execute(Runnable { closeCache(tag) }, 0L)
    }

    /**
     * The default argument picks the default tag, but the queued work reaches every cache in the
     * map.
     */
    fun forceDeleteLru(lruTag: String = IDiskLruCore.DEFAULT_LRU_TAG) {
        MLog.logInfo(TAG, "lru forceDeleteLru ")
        getTaskExecutor()?.execute(Runnable { synchronized(diskCacheMap) { forceDeleteAllLru(lruTag) } }, 0L)
    }

    /**
     * filePath becomes the cache key, so a null value throws inside the queued task.
     */
    fun refreshKeySize(tag: String, filePath: String?, size: Long) {
        MLog.logInfo(TAG, "lru freshKeySize $tag = $filePath")
        getTaskExecutor()?.execute(Runnable { synchronized(diskCacheMap) { putFileWithSize(tag, filePath, size) } }, 0L)
    }

    /**
     * Returns 0 for a null tag or a cache that was never built.
     */
    fun getLruSize(tag: String?): Long {
        return tag?.let {
            diskCacheMap[tag]?.size
        } ?: 0L
    }

    /**
     * Returns null for a null filePath or a missing cache, and never builds a cache.
     */
    fun getFile(tag: String, filePath: String?): File? {
        log(TAG, "getFile tag = $tag, filePath = $filePath")
        return filePath?.let {
            diskCacheMap[tag]?.get(DefaultGiftKey(filePath))
        }
    }

    /**
     * Synchronized on the object, so concurrent first calls create only one executor.
     */
    @Synchronized
    fun getTaskExecutor() : IQueueTaskExecutor? {
        if (queueTaskExecutor == null) {
            queueTaskExecutor = YYTaskExecutor.newQueueExecutor()
            log(TAG, "createQueueTask $queueTaskExecutor")
        }
        return queueTaskExecutor
    }
}
