/*
 * Observer that requests a bundle config resync when the observed uid changes.
 */
package com.yy.mobile.reactnative.bundlemanager

import androidx.lifecycle.Observer
import com.yy.mobile.reactnative.utils.RLog

class UidStateObserver : Observer<Long?> {
    private var lastUid = 0L

    override fun onChanged(newUid: Long?) {
        val currOldUid = lastUid
        // Null values and repeats of the last uid are ignored; because lastUid starts at 0, a
        // first uid of 0 is also ignored.
        if (newUid != null && newUid != currOldUid) {
            RLog.info("YYRnBundleManager", "receive uid change->old:$currOldUid, new:$newUid")
            lastUid = newUid
            val job = YYRnBundleManager.getSyncBundleConfigJob()
            // A resync starts only when an earlier sync job exists and has finished.
            if (job != null && !job.isActive) {
                YYRnBundleManager.syncBundleConfig(
                    false
                )
            }
        }
    }
}
