/*
 * One-shot store observer that resumes a suspended coroutine with the first bundle list data it
 * receives, then stops observing.
 */
package com.yy.mobile.reactnative.bundlemanager

import androidx.lifecycle.Observer
import com.yy.mobile.reactnative.manager.YYRnStore
import com.yy.mobile.reactnative.manager.request.data.BundleListData
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class GetCacheBundleListDataObserver(private val continuation: CancellableContinuation<BundleListData>) :
    Observer<BundleListData> {
    override fun onChanged(t: BundleListData) {
        YYRnStore.removeObserver(this)
        // Once the continuation is inactive, for example after cancellation, the data is dropped
        // rather than resumed.
        if (!continuation.isActive) {
            return
        }
        continuation.resume(t)
    }

}
