/*
 * Registers a placeholder IUnionDiskStateCore through @DartsRegister that reports itself disabled,
 * contains no file, and ignores recordStoreKey, clear and removeFile.
 */
package com.yy.mobile.disk

import com.yy.android.sniper.annotation.sneak.DartsRegister

@DartsRegister(dependent = IUnionDiskStateCore::class)
class DefaultDiskStateCoreImpl : IUnionDiskStateCore {

    override fun recordStoreKey(fileName: String, storeKey: String) {
    }

    override fun isEnabled(): Boolean {
        return false
    }

    override fun containsFile(fileName: String): Boolean {
        return false
    }

    override fun clear() {
    }

    override fun removeFile(fileName: String) {
    }
}
