/*
 * Registered through DartsRegister as the IDiskExtraCore implementation, and every method here
 * does nothing. isEnabled and isRunning return false, and getOutTime returns -1. attach, init,
 * every setter, clearCache, stop and release accept their input and leave no effect.
 */
package com.yy.mobile.disk

import android.content.Context
import com.yy.android.sniper.annotation.sneak.DartsRegister

@DartsRegister(dependent = IDiskExtraCore::class)
class DiskExtraCoreImpl : IDiskExtraCore {
    override fun isEnabled(): Boolean {
        return false
    }

    override fun isRunning(): Boolean {
        return false
    }

    override fun getOutTime(): Long {
        return -1
    }

    override fun attach(context: Context) = Unit

    override fun init(context: Context) {

    }

    override fun setConfig(config: String?) {

    }

    override fun setTimerDuration(duration: Long) {

    }

    override fun setOutTime(outtime: Long) {

    }

    override fun clearCache() {

    }

    override fun setSizeLimit(size: Long) {

    }

    override fun setCacheLimit(size: Long) {

    }

    override fun stop() {

    }

    override fun release() {

    }
}
