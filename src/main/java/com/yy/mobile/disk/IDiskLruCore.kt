/*
 * Flavor-specific contract for a tagged disk LRU service. It covers init, running queued tasks,
 * per-tag size limits, adding, removing and prioritising files, and forced deletion. Each tag
 * keeps its own size limit.
 */
package com.yy.mobile.disk

import com.yy.android.sniper.annotation.flavordiff.FlavorDiffApi

@FlavorDiffApi
interface IDiskLruCore {

    companion object {
        const val TAG = "IDiskLruCore"

        /**
         * DiskClearFacade sets this tag's limit at startup and uses it as the default for its init
         * and forceDeleteLru.
         */
        const val DEFAULT_LRU_TAG = "GIFT"
    }

    //初始化gift lru cache
    fun init()

    //控制子线程对lru的控制的通用方法
    fun runTask(runnable: Runnable?, delayTime: Long)

    fun setDebugMode(isDebug: Boolean)

    fun refreshMaxSize(lruTag: String, maxSize: Long)
    //填写lru的maxSize，tag为类型
    fun setLruMaxSize(tag: String, maxSize: Long)
    /**
     * 添加缓存文件
     * @param lruTag 不同的大小限制 可以单独隔离
     * @param filePath 缓存在本地的URL
     */
    fun putFile(lruTag: String?, filePath: String?)
    //从lru中移除某个文件
    fun removeFile(lruTag: String, filePath: String?)

    fun removeFileCompat(lruTag: String, filePath: String?)

    /**
     * 设置某个文件的优先级
     */
    fun addFilePriority(filePath: String?, priorValue: Int = 1)
    //强删某个lru的所有文件，谨慎调用
    fun forceDeleteLru(tag: String)
    //强删所有lru文件，谨慎调用
    fun forceDeleteAll()

    fun deleteLruFile(tag: String)

    fun setVip(vip:Boolean)
}
