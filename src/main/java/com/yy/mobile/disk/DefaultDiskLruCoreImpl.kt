/*
 * Supplies a do-nothing IDiskLruCore registered through @DartsRegister: every override has an
 * empty body, and constructing it puts BaseLruHelper back to tag "GIFT" with no listener.
 */
package com.yy.mobile.disk

import com.yy.android.sniper.annotation.sneak.DartsRegister

@DartsRegister(dependent = IDiskLruCore::class)
class DefaultDiskLruCoreImpl: IDiskLruCore {
    /**
     * Runs on each construction, so it undoes any earlier setListener or setDefaultTag, and
     * BaseLruHelper events are dropped afterwards until a listener is set again.
     */
    init {
        BaseLruHelper.setDefaultTag("GIFT")
        BaseLruHelper.setListener(null)
    }

    override fun putFile(lruTag: String?, filePath: String?) {
    }

    override fun removeFile(lruTag: String, filePath: String?) {
    }

    override fun addFilePriority(filePath: String?, priorValue: Int) {
    }

    override fun setLruMaxSize(lruTag: String, maxSize: Long) {
    }

    override fun refreshMaxSize(tag: String, maxSize: Long) {
    }

    override fun forceDeleteAll() {
    }

    override fun setDebugMode(debugMode: Boolean) {
    }

    override fun removeFileCompat(lruTag: String, filePath: String?) {
    }

    override fun runTask(runnable: Runnable?, delayTime: Long) {
    }

    override fun deleteLruFile(tag: String) {
    }

    override fun init() {
    }

    override fun forceDeleteLru(tag: String) {
    }

    override fun setVip(vip: Boolean) {
    }
}
