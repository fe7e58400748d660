/*
 * Saves an image file into the system gallery. insertImage copies the file through MediaStore,
 * resolves the returned content URI to a file path with getRealPath, then broadcasts a scan
 * request for that path. Any failure along the way is logged and turned into a false return, so
 * callers only get a Boolean.
 */
package com.yy.mobile.file.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import com.yy.mobile.util.log.MLog
import java.io.File

class MediaStoreUtils {
    companion object {
        private const val TAG = "MediaStoreUtils"

        @JvmStatic
        fun insertImage(context: Context, imagePath: String?, imageName: String?, description: String?): Boolean {
            try {
                MLog.logInfo(TAG, "insertImage imagePath:$imagePath imageName:$imageName")
                // The result is declared as non-null String, so a null return from insertImage
                // throws here and the catch block turns it into false.
                val insertImage: String = MediaStore.Images.Media.insertImage(
                    context.contentResolver, imagePath, imageName, description
                )
                val uri = Uri.parse(insertImage)
                val realPath = getRealPath(uri, context)
                val file = File(realPath)
                MLog.logInfo(TAG, "insertImage contentImage:$insertImage fileImage\uff1a$file")
                // Let the media scanner pick up the newly inserted image file
                val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                intent.data = Uri.fromFile(file)
                context.sendBroadcast(intent)
                return true
            } catch (e: Throwable) {
                MLog.logExceptionError(TAG, e)
                return false
            }
        }

        @JvmStatic
        private fun getRealPath(uri: Uri, context: Context): String {
            // Asks the content provider for the _data column, which holds the file system path of
            // the inserted media row.
            val projection = arrayOf("_data")
            val cursor = context.contentResolver.query(uri, projection, null, null, null)
            if (cursor != null) {
                try {
                    val columnIndex = cursor.getColumnIndexOrThrow("_data")
                    cursor.moveToFirst()
                    val path: String = cursor.getString(columnIndex)
                    return path
                } finally {
                    // Closing in finally releases the cursor even when getColumnIndexOrThrow or
                    // getString throws.
                    cursor.close()
                }
            }
            MLog.logWarn(TAG, "getRealPathFromUri find cursor null!")
            return ""
        }
    }
}
