/*
 * Locates a cache directory for the app on external storage. findCacheDir prefers the context's
 * writable external cache directory. Failing that, it builds Android/data/<package>/cache under
 * the external storage root and creates it if needed. getExternalCacheDir returns only the
 * context's external cache directory, which can be null.
 */
package tv.athena.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment

import java.io.File

object StorageUtils {

    private const val WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE"

    /**
     * return null if the cache dir can't be created or written
     */
    private fun findCacheDir(context: Context): File? {

        val externalCacheDir = context.externalCacheDir
        if (externalCacheDir != null && externalCacheDir.canWrite()) {
            return context.externalCacheDir
        }

        val externalDir = File(Environment.getExternalStorageDirectory(), "Android")
        val dataDir = File(externalDir, "data")
        val appCacheDir = File(File(dataDir, context.packageName), "cache")

        // The fallback directory is returned only if it exists or can be created, and is writable;
        // otherwise the result is null.
        return when {
            appCacheDir.exists() || appCacheDir.mkdirs() -> when {
                appCacheDir.canWrite() -> appCacheDir
                else -> null
            }
            else -> null
        }
    }

    private fun hasStoragePermission(context: Context): Boolean {
        return context.checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED
    }

    fun getExternalCacheDir(context: Context): File? {
        return context.externalCacheDir
    }
}
