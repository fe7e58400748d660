/*
 * Lets the user pick one image through the system content picker without asking for storage
 * permission, then copies it into an app cache file and returns that file's path. launch only
 * starts the picker through mediaStoreCompat, and parseResult must later get the returned Intent,
 * where it does the copy on the IO dispatcher. Cache files are named img_N.ext in a folder under
 * the external cache dir, and a name is reused once its file is an hour old.
 */
package com.yy.mobile.gc.photopick.launcher

import android.content.Context
import android.content.Intent
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog

class NoPermissionLauncher : Launcher() {

    companion object {
        private const val TAG = "NoPermissionLauncher"
        private const val REQUEST_CODE = 111
        private const val CACHE_DIR_NAME = "gallery_no_p"
        /**
         * A cache file at least this old counts as free and is overwritten by findFreeFile.
         */
        private const val CACHE_EXPIRY_MS = 60 * 60 * 1000L // 1 hour
    }

    override fun getRequestCode() = REQUEST_CODE

    override suspend fun launch(context: Context?): Boolean {
        // Without mediaStoreCompat the picker cannot be started, so launch reports failure.
        val compat = mediaStoreCompat ?: return false

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"

        compat.startActivityForResult(intent, REQUEST_CODE)
        return true
    }


    override suspend fun parseResult(result: Intent?): List<String> {
        // 如果用户按返回键取消操作，getData() 的值将为 null。
        val uri = result?.data ?: return emptyList()
        val compat = mediaStoreCompat ?: return emptyList()
        // An activity reference that has been cleared yields an empty list.
        val activity = compat.activityReference?.get() ?: return emptyList()
        val contentResolver = activity.contentResolver ?: return emptyList()

        return withContext(Dispatchers.IO) {
            // With no type from the resolver the fallback is image/jpeg, which maps to the jpg
            // extension.
            val mimeType = activity.contentResolver.getType(uri) ?: "image/jpeg"

            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)?:"jpg"
            val cacheFile = getCacheFile(activity, extension)
            try {
                contentResolver.openInputStream(uri)?.use { input ->
                    FileOutputStream(cacheFile).use { output ->
                        val cacheBuffer = ByteArray(4096)
                        var len: Int
                        // read returns -1 at end of stream, and otherwise len holds how many bytes
                        // this pass filled.
                        while (input.read(cacheBuffer).also { len = it } != -1) {
                            output.write(cacheBuffer, 0, len)
                        }
                        output.flush()
                    }
                } ?: run {
                    // openInputStream gave null, so the output stream is never opened and no path
                    // is returned.
                    return@withContext emptyList()
                }
                return@withContext listOf(cacheFile.absolutePath)
            } catch (e: Throwable) {
                KLog.infoFormat(TAG, "parseResult error", e)
                return@withContext emptyList()
            }
        }
    }

    private fun getCacheFile(context: Context, extension: String): File {
        val cacheDir = File(context.externalCacheDir, CACHE_DIR_NAME)
        // The mkdirs result is not checked, so a missing folder shows up as an exception from
        // FileOutputStream, which parseResult catches.
        if (!cacheDir.exists()) cacheDir.mkdirs()
        return findFreeFile(cacheDir, 0, extension)
    }

    private fun findFreeFile(cacheDir: File, index: Int, extension: String): File {
        val candidate = File(cacheDir, "img_${index}.${extension}")
        // Example: if img_0 is 10 minutes old and img_1 is missing, img_1 is returned, but if
        // img_0 is 2 hours old, img_0 is reused.
        return if (!candidate.exists() || System.currentTimeMillis() - candidate.lastModified() >= CACHE_EXPIRY_MS) {
            candidate
        } else {
            findFreeFile(cacheDir, index + 1, extension)
        }
    }
}
