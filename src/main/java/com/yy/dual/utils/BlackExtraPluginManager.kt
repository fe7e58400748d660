/*
 * Copies a bundled asset into the app's files directory once and returns that File, or null when
 * any step fails. The public getter supplies a fixed asset name and a nested target path, and the
 * private copier writes to a temporary file and then renames it, so the final path only appears
 * after a full copy.
 */
package com.yy.dual.utils

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object BlackExtraPluginManager {

    private fun copyAssetToFilesDir(context: Context, assetPath: String, targetFileName: String? = null): File? {
        return try {
            val fileName = targetFileName ?: assetPath.substringAfterLast('/')
            val file = File(context.filesDir, fileName)
            // An existing file is returned as is, without checking its size or contents.
            if (file.exists()) {
                return file
            }

            // Make sure the directory exists (for nested paths)
            file.parentFile?.mkdirs()

            // Writing to a .tmp sibling keeps a half-copied file from sitting at the final path,
            // where the exists check would accept it.
            val tmpFile = File(file.path + ".tmp")
            context.assets.open(assetPath).use { input ->
                FileOutputStream(tmpFile).use { output ->
                    val buffer = ByteArray(1024)
                    var bytesRead: Int
                    while (input.read(buffer).also { bytesRead = it } > 0) {
                        output.write(buffer, 0, bytesRead)
                    }
                    output.flush()
                }
            }
            if (!tmpFile.renameTo(file)) {
                tmpFile.delete()
                return null
            }
            file
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getHttpLegacyPluginFile(context: Context): File? {
        // The target name holds a subdirectory, which is why the copier creates parent directories
        // first.
        return copyAssetToFilesDir(context, "org.apache.http.legacy.runtime.jar", "blackExtraPlugin/org.apache.http.legacy.runtime.jar")
    }
}
