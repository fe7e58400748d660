/*
 * Declares a chain of activity-result callbacks that an activity forwards results to and tears
 * down, with a factory returning the default implementation.
 */
package tv.athena.core.interceptor

import android.content.Intent

interface ActivityResultInterceptor {

    object Factory {

        @JvmStatic
        fun create(): ActivityResultInterceptor {
            return ActivityResultInterceptorImpl()
        }

    }

    fun registerActivityResultInterceptor(callback: ActivityResultCallback)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    fun onDestroy()
}
