/*
 * Hashes text, byte streams and files with MD5 and writes the 16-byte digest as 32 lower-case hex
 * characters. Both file overloads end in getStreamMd5, fed by a FileInputStream that use closes
 * afterwards. Any exception while opening or reading is logged through RLog and turns into an
 * empty string, so callers never see a throw from the file path.
 */
package com.yy.mobile.reactnative.utils

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.security.MessageDigest

/**
 * MD5 helpers of the RN container: lower-case hex digests of strings, files and streams. A file that can't
 * be read gives an empty string.
 */
object MD5Utils {

    @JvmStatic
    fun getMD5String(text: String?): String = hex(MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray()))

    @JvmStatic
    fun getStreamMd5(input: InputStream): String {
        val digest = MessageDigest.getInstance("MD5")
        val buffer = ByteArray(8192)
        while (true) {
            val n = input.read(buffer)
            if (n < 0) break
            digest.update(buffer, 0, n)
        }
        return hex(digest.digest())
    }

    @JvmStatic
    fun getFileMd5(file: File?): String = try {
        // A missing path, a directory or a null file gives "" without touching the disk.
        if (file == null || !file.isFile) "" else FileInputStream(file).use { getStreamMd5(it) }
    } catch (e: Exception) {
        RLog.error("MD5Utils", "getFileMd5 ${file?.absolutePath} error: ${e.message}")
        ""
    }

    @JvmStatic
    fun getFileMd5(path: String?): String = if (path.isNullOrEmpty()) "" else getFileMd5(File(path))

    private fun hex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as "ff" with
        // two digits.
        for (b in bytes) sb.append(String.format("%02x", b.toInt() and 0xff))
        return sb.toString()
    }
}
