/*
 * Flavor-specific contract for tracking stored files by name: check whether it is enabled, test
 * for a file, remove one file or clear all of them. Recording store keys is deprecated in favour
 * of RecorderManager.RecordListener.
 */
package com.yy.mobile.disk

import com.yy.android.sniper.annotation.flavordiff.FlavorDiffApi
import kotlin.ReplaceWith

@FlavorDiffApi
interface IUnionDiskStateCore {

    /**
     * 记录文件的存储键值对
     */
    @Deprecated(message = "已废弃", replaceWith = ReplaceWith("RecorderManager.RecordListener"))
    fun recordStoreKey(fileName: String, storeKey: String)

    fun isEnabled(): Boolean

    fun containsFile(fileName: String): Boolean

    fun clear()

    fun removeFile(fileName: String)
}
