package com.yy.mobile.reactnative.bundlemanager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchBundleConfigTask() {
    // Runs the fetch on Dispatchers.IO, suspending until it returns.
    withContext(Dispatchers.IO) {
        YYRnBundleManager.callFetchBundleConfig(true, true)
    }
}
