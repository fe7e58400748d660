/*
 * Copies a file bundled in the app's assets into the cache directory and returns the cached file's
 * path, for URIs whose scheme is "assets". transform strips a leading slash from the URI path,
 * reuses a readable file already cached under that name, or else creates the parent folders and
 * streams the asset into it. An empty string means the file could not be provided.
 */
package com.yy.mobile.mediaplayer.path

import android.content.Context
import android.net.Uri
import com.yy.mobile.reactnative.utils.RLog
import java.io.File

class AssetsUriTransform(private val context: Context) : IUriTransform {

    companion object {
        private const val TAG = "RawUriTransform"

        private const val ASSETS_PREFIX = "assets://"
        private const val ASSETS_SCHEME = "assets"
    }

    /**
     * Nested names give nested folders, e.g. "music/a.mp3" gives
     * "<cacheDir>/mp/assets/music/a.mp3".
     */
    private fun cachePathOf(name: String): String {
        return "${context.cacheDir}/mp/assets/$name"
    }

    override fun transform(uri: Uri): String {
        var path = uri.path
        if (path.isNullOrEmpty()) {
            RLog.error(TAG, "empty path from uri: $uri")
            return ""
        }
        if (path!!.startsWith('/')) {
            path = path.substring(1)
        }
        val cachePath = cachePathOf(path)
        val cacheFile = File(cachePath)
        var transformSuccess = false
        // A cached file is reused without comparing it to the asset's current contents.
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

            try {
                context.resources.assets.open(path).use { input ->
                    cacheFile.outputStream().use { fos ->
                        var readCount = 0
                        val buffer = ByteArray(1024)
                        while (input.read(buffer).also { readCount = it } > 0) {
                            fos.write(buffer, 0, readCount)
                        }
                    }
                }
                transformSuccess = true
            } catch (e: Exception) {
                RLog.error(TAG, "AssetManager open fail err: ${e.message}")
                cacheFile.delete()
            }
        }

        var newPath = ""
        if (transformSuccess) {
            newPath = cachePath
        }
        return newPath
    }

    override fun canHandle(uri: Uri): Boolean {
        return uri.scheme == ASSETS_SCHEME
    }
}
