/*
 * Exposes the zip operations as static entry points by delegating every call to UtilZip, and holds
 * the buffer size and file extensions that UtilZip reads back.
 */
package tv.athena.util.compress

import java.io.File
import java.io.IOException

object CompressUtils {

    private const val TAG = "CompressUtils"

    /**
     * Byte count of each chunk copied between file and zip streams, both when compressing and when
     * extracting.
     */
    const val BUFFER_SIZE = 1024

    const val ZIP_EXTENSION = ".zip"

    const val TMP_EXTENSION = ".tmp"

    @JvmStatic
    @Throws(IOException::class)
    fun compressFiles(files: List<File>, destPath: String): String = UtilZip.compressFiles(files, destPath)

    @JvmStatic
    @Throws(IOException::class)
    fun compressInPlace(srcFile: File) {
        UtilZip.compressInPlace(srcFile)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decompressTo(srcFile: File, destFile: File) {
        UtilZip.decompressTo(srcFile, destFile)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decompressInPlace(srcFile: File) {
        UtilZip.decompressInPlace(srcFile)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decompressToPath(srcFile: File, destPath: String) {
        UtilZip.decompressToPath(srcFile, destPath)
    }

}
