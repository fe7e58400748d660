/*
 * Provides Android raw resources as real files for URIs whose scheme is "raw". The URI path, minus
 * a leading slash, is looked up as a raw resource name. If a readable file already exists at the
 * cache path under cacheDir/mp/raw, it is reused; otherwise the resource is streamed into that
 * file. The method returns the cache path, or "" when the URI has no path, no resource has that
 * name, or the copy throws.
 */
package com.yy.mobile.mediaplayer.path

import android.content.Context
import android.net.Uri
import com.yy.mobile.reactnative.utils.RLog
import java.io.File

class RawUriTransform(private val context: Context) : IUriTransform {

    companion object {
        private const val TAG = "RawUriTransform"

        private const val RAW_PREFIX = "raw://"
        private const val RAW_SCHEME = "raw"
    }

    private fun cachePathOf(name: String): String {
        return "${context.cacheDir}/mp/raw/$name"
    }

    override fun transform(uri: Uri): String {

        val originPath = uri.path ?: return ""

        val newPath = if (originPath.startsWith('/')) {
            originPath.substring(1)
        } else {
            originPath
        }

        val cachePath = cachePathOf(newPath)
        val cacheFile = File(cachePath)
        var transformSuccess = false
        if (cacheFile.isFile
            && cacheFile.canRead()
        ) {
            transformSuccess = true
        } else {
            // 删除可能存在的file
            cacheFile.delete()
            val parentFile = cacheFile.parentFile
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs()
            }
            val resources = context.resources
            val rawId = resources.getIdentifier(newPath, "raw", context.packageName)
            // Nothing is written on this branch, and the stale file was already deleted above, so
            // the method returns "".
            if (rawId == 0) {
                RLog.error(TAG, "doTransform fail path: $newPath")
                transformSuccess = false
            } else {
                try {
                    resources.openRawResource(rawId).use { input ->
                        cacheFile.outputStream().use { fos ->
                            var readCount = 0
                            val buffer = ByteArray(1024)
                            // read returns -1 at end of stream, and only readCount bytes are
                            // written, so the last partial buffer adds no padding.
                            while (input.read(buffer).also { readCount = it } > 0) {
                                fos.write(buffer, 0, readCount)
                            }
                        }
                    }
                    transformSuccess = true
                } catch (e: Exception) {
                    RLog.error(TAG, "openRawResource fail err: ${e.message}")
                    // Removes the partial copy so that a later call does not reuse it as a
                    // complete file.
                    cacheFile.delete()
                }
            }
        }

        var path = ""
        if (transformSuccess) {
            path = cachePath
        }
        return path
    }

    override fun canHandle(uri: Uri): Boolean {
        return uri.scheme == RAW_SCHEME
    }
}
