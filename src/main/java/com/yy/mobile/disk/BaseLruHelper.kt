/*
 * Validates file paths, turns them into absolute paths and forwards LRU cache events (put, remove,
 * compat remove, priority) to an optional IBaseLruListener, under either a caller tag or the
 * default tag. Every public path method returns early on a null path or an empty absolute path.
 * While no listener is set the events are dropped, and only removeFileWithTag still writes its log
 * line.
 */
package com.yy.mobile.disk

import android.text.TextUtils
import android.util.Log
import java.io.File

/**
 * 默认调用方式，可通过 setListener 替换
 */
object BaseLruHelper {
    const val TAG = "BaseLruHelper"

    /**
     * Read at call time by the WithDefaultTag methods, so setDefaultTag changes only later calls.
     */
    private var defaultTag = "GIFT"

    private var listener: IBaseLruListener? = null

    /**
     * 获取文件绝对路径，异常时返回空串
     */
    private fun toAbsolutePath(filePath: String): String {
        // An empty result marks failure, which every caller checks with TextUtils.isEmpty before
        // notifying the listener.
        return try {
            File(filePath).absolutePath;
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 覆盖默认GIFT
     */
    private fun resetDefaultTag(lruTag: String) {
        defaultTag = lruTag;
    }

    /**
     * 刷新文件权重值
     */
    fun setFilePriority(filePath: String?, priorValue: Int = 1, logInfo: String?) {
        if (filePath == null) return
        val path = toAbsolutePath(filePath)
        if (TextUtils.isEmpty(path)) return

        listener?.addFilePriority(path, priorValue)
    }

    /**
     * 文件被访问，打总权重值
     */
    fun markFileUsed(filePath: String?, logInfo: String?) {
        setFilePriority(filePath, 1, logInfo)
    }

    /**
     * 文件需使用默认标签存储
     */
    fun addFileWithDefaultTag(filePath: String?, logInfo: String?) {
        addFileWithTag(defaultTag, filePath, logInfo)
    }

    /**
     * 文件添加缓存
     */
    fun addFileWithTag(lruTag: String, filePath: String?, logInfo: String?) {
        if (filePath == null) return
        val path = toAbsolutePath(filePath)
        if (TextUtils.isEmpty(path)) return

        listener?.onPut(lruTag, path)
    }

    /**
     * 文件更新缓存
     * 用于更新value
     */
    fun updateFileWithDefaultTag(filePath: String?, logInfo: String?) {
        updateFileWithTag(defaultTag, filePath, logInfo)
    }

    /**
     * 文件更新缓存
     * 用于更新value
     */
    fun updateFileWithTag(tag: String, filePath: String?, logInfo: String?) {
        if (filePath == null) return
        val path = toAbsolutePath(filePath)
        if (TextUtils.isEmpty(path)) return
        // An update reaches the listener as onRemove for the tag and path, and no onPut follows
        // here.
        listener?.onRemove(tag, path)
    }

    fun setDefaultTag(lruTag: String) {
        defaultTag = lruTag
    }

    fun getDefaultTag(): String {
        return defaultTag
    }

    fun setListener(listener: IBaseLruListener?) {
        this.listener = listener
    }

    fun removeFileWithDefaultTag(filePath: String?, logInfo: String?) {
        removeFileWithTag(defaultTag, filePath, logInfo)
    }

    fun removeFileWithTag(lruTag: String, filePath: String?, logInfo: String?) {
        if (filePath == null) return
        val path = toAbsolutePath(filePath)
        if (TextUtils.isEmpty(path)) return
        listener?.onRemoveCompat(lruTag, path)
        // Logs even when no listener is set.
        Log.i(TAG, "removeCompat lru form " + logInfo)
    }
}
