package com.yy.mobile.reactnative.bundlemanager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchBundleConfigTask() {
    // Runs the fetch on Dispatchers.c(), suspending until it returns.
    withContext(Dispatchers.c()) {
        YYRnBundleManager.callFetchBundleConfig(true, true)
    }
}
