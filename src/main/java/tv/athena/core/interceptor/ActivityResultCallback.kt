package tv.athena.core.interceptor

import android.content.Intent

/**
 * One receiver of activity results registered with an [ActivityResultInterceptor].
 */
interface ActivityResultCallback {

    /**
     * Returns true when it consumed the result; later callbacks then do not see it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean

    fun onDestroy()
}
