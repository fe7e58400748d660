/*
 * Keeps registered callbacks in registration order. A result goes to each in turn until one
 * returns true, and destroy notifies every callback, then empties the list.
 */
package tv.athena.core.interceptor

import android.content.Intent

/**
 * Activity Result 拦截
 */

internal class ActivityResultInterceptorImpl : ActivityResultInterceptor {

    private val mActivityResultInterceptorList: MutableList<ActivityResultCallback> =
        mutableListOf()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        mActivityResultInterceptorList.forEach { callback ->
            if (callback.onActivityResult(requestCode, resultCode, data ?: Intent())) {
                return true
            }
        }
        return false
    }

    override fun onDestroy() {
        mActivityResultInterceptorList.forEach { callback ->
            callback.onDestroy()
        }
        mActivityResultInterceptorList.clear()
    }

    override fun registerActivityResultInterceptor(callback: ActivityResultCallback) {
        if (!mActivityResultInterceptorList.contains(callback)) {
            mActivityResultInterceptorList.add(callback)
        }
    }
}
