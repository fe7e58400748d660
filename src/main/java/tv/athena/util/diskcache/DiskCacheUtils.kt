/*
 * Picks a cache folder for the app and returns a File for a named item under it, preferring the
 * external cache over the internal cacheDir. Storage state comes from Environment on each call.
 * The returned File is only a path; nothing is created on disk.
 */
package tv.athena.util.diskcache

import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import java.io.File

object DiskCacheUtils {


    private const val WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE"


    private val isExternalStorageAvailable: Boolean
        get() = isExternalStorageMounted

    private val isExternalStorageRemovable: Boolean
        get() = Environment.isExternalStorageRemovable()

    /**
     * A read-only mount still counts as available, so with MEDIA_MOUNTED_READ_ONLY the external
     * path is still chosen.
     */
    private val isExternalStorageMounted: Boolean
        get() {
            val state = Environment.getExternalStorageState()
            if (Environment.MEDIA_MOUNTED == state) {
                return true
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY == state) {
                return true
            }
            return false
        }


    @JvmStatic
    fun getUniqueCacheFile(context: Context, uniqueName: String): File = getCacheFile(context, false, uniqueName)

    @JvmStatic
    fun getCacheFile(context: Context, internal: Boolean, uniqueName: String): File {
        val cachePath: String
        if (internal) {
            cachePath = context.cacheDir.path
        } else {
            // Internal storage is used only when external storage is both unmounted and removable;
            // if externalCacheDir returns null, the path falls back to cacheDir as well.
            cachePath = if (!isExternalStorageAvailable && isExternalStorageRemovable) {
                context.cacheDir.path
            } else {
                getExternalCacheDir2(context)?.path ?: context.cacheDir.path
            }
        }
        return File(cachePath + File.separator + uniqueName)
    }


    private fun getExternalCacheDir2(context: Context): File? {
        return context.externalCacheDir
    }


    private fun hasWriteStoragePermission(context: Context): Boolean {
        return context.checkCallingOrSelfPermission(WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED
    }
}
