/*
 * Common contract for launchers: a request code, a suspending launch that reports success, and
 * result parsing into file paths.
 */
package com.yy.mobile.gc.photopick.launcher

import android.content.Context
import android.content.Intent
import com.yy.mobile.gc.photopick.internal.utils.MediaStoreCompat

abstract class Launcher {

    var mediaStoreCompat: MediaStoreCompat? = null

    abstract fun getRequestCode(): Int

    abstract suspend fun launch(context: Context?): Boolean

    abstract suspend fun parseResult(result: Intent?): List<String>
}
