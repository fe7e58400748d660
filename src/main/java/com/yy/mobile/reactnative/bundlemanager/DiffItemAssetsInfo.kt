/*
 * Describes one diff asset by file name with its new and old MD5; the no-argument form makes all
 * three empty.
 */
package com.yy.mobile.reactnative.bundlemanager

import androidx.annotation.Keep

@Keep
data class DiffItemAssetsInfo(
    val fileName: String?,
    val newMd5: String?,
    val oldMd5: String?
) {
    constructor() : this("", "", "")

    override fun toString(): String {
        return "[fileName: $fileName, newMd5: $newMd5, oldMd5: $oldMd5]"
    }
}
