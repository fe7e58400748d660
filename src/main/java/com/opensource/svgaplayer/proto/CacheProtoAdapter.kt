/*
 * Decodes MovieEntity protobuf data with the inherited adapter and keeps each result in an
 * in-memory LRU cache under a key chosen by the caller. Both decode methods look in the cache
 * first and decode only on a miss, then store the result, while evict and evictAll drop entries.
 */
package com.opensource.svgaplayer.proto

import android.util.LruCache
import com.opensource.svgaplayer.utils.log.LogUtils
import java.io.InputStream

class CacheProtoAdapter : MovieEntity.ProtoAdapter_MovieEntity() {

    companion object {
        const val TAG = "CacheProtoAdapter"
    }

    class MyLruCache(maxSize: Int) : LruCache<String, MovieEntity>(maxSize) {
        override fun entryRemoved(
            evicted: Boolean,
            key: String?,
            oldValue: MovieEntity?,
            newValue: MovieEntity?
        ) {
            // LruCache calls this on size eviction, on explicit removal and on replacement by put;
            // evicted is true only for the first.
            LogUtils.info(TAG, "entryRemoved: $key, evicted=$evicted")
        }
    }

    /**
     * Each entry has the default size of 1, so at most 10 decoded movies are held.
     */
    private val lruCache = MyLruCache(10)

    fun decodeByteArrayFromCache(key: String, byteArray: ByteArray): MovieEntity {
        var entity = lruCache.get(key)
        if (entity != null) {
            LogUtils.info(TAG, "decodeByteArrayFromCache: hit cache: $key")
            return entity
        } else {
            entity = this.decode(byteArray)
            LogUtils.info(TAG, "decodeByteArrayFromCache: create new: $key")
        }
        lruCache.put(key, entity)
        return entity
    }

    /**
     * On a cache hit the stream is never read, and this method does not close it in either case.
     */
    fun decodeInputStreamFromCache(key: String, inputStream: InputStream): MovieEntity {
        var entity = lruCache.get(key)
        if (entity != null) {
            LogUtils.info(TAG, "decodeInputStreamFromCache: hit cache: $key")
            return entity
        } else {
            entity = this.decode(inputStream)
            LogUtils.info(TAG, "decodeInputStreamFromCache: create new: $key")
        }
        lruCache.put(key, entity)
        return entity
    }

    fun evict(key: String) {
        LogUtils.info(TAG, "evict: $key")
        lruCache.remove(key)
    }

    fun evictAll() {
        LogUtils.info(TAG, "evictAll")
        lruCache.evictAll()
    }

}
