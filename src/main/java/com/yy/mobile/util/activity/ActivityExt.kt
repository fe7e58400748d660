/*
 * Suspends a coroutine until one or several activities have been destroyed, optionally finishing
 * them first. waitDestroy registers a lifecycle-callback adapter on the activity and resumes from
 * its post-destroy hook. waitAllActivitiesDestroyed runs one such wait per activity concurrently.
 */
package com.yy.mobile.util.activity

import android.app.Activity
import kotlin.coroutines.resume
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 异步等待Activity被销毁，即onDestroy()执行完成
 *
 * @param callFinish 是否调用Activity.finish()
 */
suspend fun Activity.waitDestroy(callFinish: Boolean = true) {
    if (isDestroyed) {
        return
    }
    // The callback is registered before finish() is called, so the post-destroy event cannot slip
    // past between the two calls.
    suspendCancellableCoroutine { cont ->
        val lifecycleCallbacks = object : ActivityLifecycleCallbacksAdapter() {

            override fun onActivityPostDestroyed(activity: Activity) {
                super.onActivityPostDestroyed(activity)
                cont.resume(Unit)
            }
        }
        // Cancelling the waiting coroutine removes the callback, so a cancelled wait leaves no
        // listener attached to the activity.
        cont.invokeOnCancellation {
            unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        }
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
        if (callFinish) {
            finish()
        }
    }
}

/**
 * 异步等待所有Activity被销毁，即onDestroy()执行完成
 *
 * @param callFinish 是否调用Activity.finish()
 * @param activities 指定Activity列表
 */
suspend fun waitAllActivitiesDestroyed(callFinish: Boolean, vararg activities: Activity) {
    // coroutineScope returns only after every child wait completes; with no activities the call
    // returns at once.
    coroutineScope {
        activities.map {
            async {
                it.waitDestroy(callFinish)
            }
        }.awaitAll()
    }
}

const val TAG = "ActivityExt"
