/*
 * Cancellation callback that unregisters the given list-data observer from the store, whatever
 * throwable it receives, null included.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.YYRnStore

internal class GetCacheBundleListDataCancelHandler(private val observer: GetCacheBundleListDataObserver) :
    (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        YYRnStore.removeObserver(observer)
    }

}
