/*
 * Extracts a zip stream into a directory on the IO dispatcher and reports success as a boolean.
 * unZipWithResult wraps that boolean in a YYRnResponse for callers. Each entry's canonical path is
 * checked against the target directory before anything is written. Every stream opened during
 * extraction goes into one list, which is closed after the outcome is decided, whether it
 * succeeded or failed.
 */
package com.yy.mobile.reactnative.utils

import com.yy.mobile.reactnative.manager.request.data.YYRnResponse
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

object StreamUtil {
    private const val TAG = "StreamUtil"

    suspend fun unZip(inputStream: InputStream, targetDir: File): Boolean {
        return withContext(Dispatchers.IO) {
            val closeable = arrayListOf<Closeable>()
            runCatching {
                if (!targetDir.exists() || !targetDir.isDirectory) {
                    targetDir.mkdirs()
                }
                // Canonical paths resolve "..", "." and symlinks, so the containment check below
                // compares real locations rather than raw entry names.
                val targetCanonicalPath = targetDir.canonicalPath
                // A trailing separator keeps a sibling from passing the prefix test. For example,
                // "/data/app2/x" starts with "/data/app" but not with "/data/app/".
                val targetCanonicalPrefix = if (targetCanonicalPath.endsWith(File.separator)) {
                    targetCanonicalPath
                } else {
                    targetCanonicalPath + File.separator
                }
                val zipIn = ZipInputStream(inputStream)
                closeable.add(zipIn)
                while (true) {
                    val entry = zipIn.nextEntry
                    if (entry == null) {
                        break
                    } else {
                        // Cancellation is checked once per entry. Throwing here lands in
                        // onFailure, so a cancelled extraction returns false and still closes its
                        // streams.
                        if (isActive.not()) {
                            throw Exception("unZip cancel")
                        }
                        // entries pointing outside the target directory are skipped
                        val f = File(targetDir, entry.name)
                        val entryCanonicalPath = f.canonicalPath
                        // An entry is kept only if it resolves to the target itself or to
                        // somewhere beneath it. For example, "../evil.so" resolves outside the
                        // target, so it is skipped and no file is created.
                        if (entryCanonicalPath != targetCanonicalPath &&
                            !entryCanonicalPath.startsWith(targetCanonicalPrefix)
                        ) {
                            continue
                        }
                        if (entry.isDirectory) {
                            f.mkdirs()
                        } else {
                            f.parentFile?.let {
                                if (!it.exists()) {
                                    it.mkdirs()
                                }
                            }
                            // createNewFile does nothing if the file already exists, and
                            // FileOutputStream then truncates it. An existing file is therefore
                            // overwritten.
                            f.createNewFile()
                            val bytes = ByteArray(4096)
                            val bos = FileOutputStream(f)
                            closeable.add(bos)
                            while (true) {
                                // read on ZipInputStream stops at the end of the current entry,
                                // not the end of the whole archive. The next nextEntry call moves
                                // on to the following entry.
                                val i = zipIn.read(bytes)
                                if (i <= 0) {
                                    break
                                }
                                bos.write(bytes, 0, i)
                                bos.flush()
                            }
                            // This stream is also in the closeable list and gets closed again at
                            // the end. A second close on FileOutputStream has no effect.
                            bos.close()
                        }
                    }
                }
                // Reached only after every entry has been read without an exception.
                return@runCatching true
            }.onFailure {
                it.let { e ->
                    "unZip file error".let { msg -> RLog.info(TAG, msg, e) }
                }
            }.getOrDefault(false).also {
                closeable.forEach { closeable ->
                    closeable.close()
                }
            }
        }
    }

    suspend fun unZipWithResult(inputStream: InputStream, targetDir: File): YYRnResponse<File> {
        // On success, code 0 and the target directory are returned. On failure, an error response
        // is built from a fixed message.
        val res = unZip(inputStream, targetDir)
        if (res) {
            return YYRnResponse<File>().apply {
                code = 0
                data = targetDir
            }
        } else {
            return YYRnResponse.createError("文件解压失败")
        }
    }

}
