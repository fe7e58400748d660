/*
 * Unpacks a Brotli-compressed tar bundle into a directory in two steps. First, unzip recreates
 * targetDir, and decompressBundle reads the whole source file into memory, decompresses it with
 * Decoder and writes the result as bundle.tar inside targetDir. Then extractTar expands that tar
 * into the same directory, and unzip deletes the tar. Every failure is logged and becomes a false
 * result rather than an exception, so callers only ever see the Boolean.
 */
package com.yy.mobile.reactnative.bundlemanager.parser

import com.yy.brotli.dec.Decoder
import com.yy.brotli.help.BundleHelper
import com.yy.mobile.reactnative.utils.RLog
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlin.io.use
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream

internal class BundleBrotliUnpack : IBundleUnpack {

    companion object {
        private const val TAG = "BundleBrotliUnpack"
    }

    /**
     * Returns the written tar file, or null when reading, decompressing or writing throws. Both
     * the whole source and the whole decompressed output are held in memory at once.
     */
    private fun decompressBundle(originFile: File, targetDir: File): File? {
        var unpackFile: File? = null
        try {
            originFile.inputStream().use { originInputStream ->
                val originBytes = BundleHelper.readStreamBytes(originInputStream)
                val unpackBytes = Decoder.decompress(originBytes)
                val tarFile = File(targetDir, "bundle.tar")
                // The path is set only after the write completes, so a failed write returns null.
                // unzip then checks that the file exists and is readable.
                FileOutputStream(tarFile).use {
                    it.write(unpackBytes)
                }
                unpackFile = tarFile
            }
        } catch (e: Throwable) {
            RLog.error(TAG, "unpack error", e)
        }
        return unpackFile
    }

    @Throws(IOException::class)
    private fun extractTar(tarGzFile: File, outputDir: File) {
        val tarInputStream = TarArchiveInputStream(BufferedInputStream(FileInputStream(tarGzFile)))
        try {
        val outputPath = outputDir.canonicalPath
        var entry = tarInputStream.nextEntry

        while (entry != null) {
            val entryFile = File(outputDir, entry.name)

            // 防止条目路径越出解压目录
            val entryPath = entryFile.canonicalPath
            // Canonical paths resolve '..' segments. For outputDir /data/b, an entry ../x resolves
            // to /data/x and is rejected. Appending the separator keeps a sibling such as /data/b2
            // from passing the prefix test, and an entry that resolves to /data/b itself is
            // allowed.
            if (entryPath != outputPath && !entryPath.startsWith(outputPath + File.separator)) {
                throw IOException("Illegal entry path ${entry.name}")
            }

            if (entry.isDirectory) {
                if (!entryFile.exists() && !entryFile.mkdirs()) {
                    throw IOException("Couldn't create directory $entryFile")
                }
            } else {
                // Parents are created for file entries too, since a tar need not list a directory
                // entry before the files inside it.
                if (entryFile.parentFile?.exists() == false) {
                    if (entryFile.parentFile?.mkdirs() != true) {
                        throw IOException("Couldn't create directory ${entryFile.parentFile}")
                    }
                }

                FileOutputStream(entryFile).use { fos ->
                val buffer = ByteArray(1024)
                var count: Int
                // The tar stream's read returns only the current entry's bytes and then -1 at its
                // end, so this loop copies exactly one entry in 1024-byte chunks.
                while (tarInputStream.read(buffer).also { count = it } != -1) {
                    fos.write(buffer, 0, count)
                }
                }
            }
            entry = tarInputStream.nextEntry
        }

        } finally {
            tarInputStream.close()
        }
    }

    override fun unzip(originFile: File, targetDir: File): Boolean {
        if (!originFile.exists()) {
            RLog.warn(TAG, "unpack not exists $originFile")
            return false
        }
        // Any earlier output is cleared before decompressing, because bundle.tar and the extracted
        // files are written straight into targetDir.
        if (targetDir.exists()) {
            targetDir.delete()
        }
        targetDir.mkdirs()

        val tarFile = decompressBundle(originFile, targetDir)

        if (tarFile == null) {
            RLog.warn(TAG, "unpack fail decompress fail $originFile")
            return false
        }

        val tarFileUncompressed = tarFile

        var success = false
        if (tarFileUncompressed.exists() && tarFileUncompressed.canRead()) {
            try {
                extractTar(tarFileUncompressed, targetDir)
                // The intermediate tar is removed only after a full extraction. If extraction
                // fails, it stays in targetDir alongside whatever entries were already written.
                tarFileUncompressed.delete()
                success = true
            } catch (e: Throwable) {
                RLog.error(TAG, "extract bundle tar file err: $tarFileUncompressed", e)
            }
        } else {
            RLog.warn(TAG, "extract bundle tar file fail $tarFileUncompressed")
        }
        return success
    }
}
