package com.yy.mobile.http.utils

import android.content.Context
import android.os.Environment
import com.yy.mobile.config.BasicConfig
import java.io.File

/**
 * Where picked and resized images go: temp copies in the app's cache, kept images in the app's
 * picture folder.
 */
object YYFileUtils {

    private const val IMAGE_DIR = "image"

    /** A file of that name in the app's cache folder (the folder is made if missing). */
    @JvmStatic
    fun getTempFile(context: Context, fileName: String): File {
        val dir = context.externalCacheDir ?: context.cacheDir
        dir.mkdirs()
        return File(dir, fileName)
    }

    /** The path the file at [path] gets in the app's image folder, under the same name. */
    @JvmStatic
    fun getImageDirPath(path: String): String {
        val context = BasicConfig.getInstance().appContext
        val base = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context?.filesDir
        val dir = File(base, IMAGE_DIR)
        dir.mkdirs()
        return File(dir, File(path).name).path
    }
}
