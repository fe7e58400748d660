/*
 * File-system helpers for effect resources: recursive copy, delete and size of directory trees,
 * whole-file text reads and writes, and extraction of zip archives from app assets or from a file
 * path. The tree helpers recurse once per child and catch exceptions at each level, so a failing
 * entry is logged and its siblings are still processed. The two unzip routines share
 * resolveZipEntryFile, which maps each entry name into the output directory and rejects names that
 * resolve outside it. Unlike the tree helpers, the unzip routines let I/O errors reach the caller.
 * readFile and writeFile wrap IOException in RuntimeException, and the "Safe" variants return or
 * do nothing when the wrapper yields no Context.
 */
package tv.athena.live.beauty.utils

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

private const val TAG = "EffectFileUtils"

/**
 * Copy directory.
 *
 * @param sourceLocation source directory.
 * @param targetLocation new directory.
 */
fun copyDirectory(sourceLocation: File, targetLocation: File) {
    try {
        // A directory is recreated at the target and each child is copied by a recursive call;
        // anything else is treated as a file and streamed, overwriting an existing target.
        if (sourceLocation.isDirectory) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                LogWrapper.warn(TAG, "cannot create dir ${targetLocation.absolutePath}")
                return
            }
            val children: Array<String>? = sourceLocation.list()
            // list() returns null when the directory cannot be read, and then only the empty
            // target directory is left.
            if (!(children == null || children.isEmpty())) {
                for (s in children) {
                    // Each recursive call has its own try/catch, so a failed child is logged and
                    // the loop goes on with the next one.
                    copyDirectory(File(sourceLocation, s), File(targetLocation, s))
                }
            }
        } else {
            val parentFile = targetLocation.parentFile
            // Missing parent directories are created so that a single file can be copied to a
            // fresh location; a null parent means the target path has no directory component.
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                LogWrapper.warn(TAG, "cannot create dir ${parentFile.absolutePath}")
                return
            }
            FileInputStream(sourceLocation).use { input: FileInputStream ->
                FileOutputStream(targetLocation).use { output: FileOutputStream ->
                    val buffer = ByteArray(1024)
                    var length: Int = input.read(buffer)
                    // read returns -1 at end of stream, which ends the loop; each pass copies at
                    // most 1024 bytes.
                    while (length > 0) {
                        output.write(buffer, 0, length)
                        length = input.read(buffer)
                    }
                }
            }
        }
    } catch (e: Exception) {
        // The function returns normally after logging, and the target may then hold a partial
        // copy.
        LogWrapper.error(
            TAG,
            "[copyDirectory] sourceLocation:${sourceLocation.absolutePath} copy to targetLocation:${targetLocation.absolutePath} error",
            e
        )
    }
}

/**
 * Copy directory.
 *
 * @param sourceLocationPath source directory
 * @param targetLocationPath new directory
 */
fun copyDirectoryByPath(sourceLocationPath: String, targetLocationPath: String) {
    val sourceLocation = File(sourceLocationPath)
    val des = File(targetLocationPath)
    copyDirectory(sourceLocation, des)
}

/**
 * Delete files or directories.
 *
 * @param file file or directory
 */
fun deleteFile(file: File, isShowLog: Boolean = false) {
    try {
        // Children are deleted before their directory because File.delete only removes empty
        // directories.
        if (file.exists() && file.isDirectory) {
            val files = file.listFiles()
            if (!(files.isNullOrEmpty())) {
                for (f in files) {
                    // The recursive call uses the default isShowLog of false, so only the
                    // top-level file or directory is logged.
                    deleteFile(f)
                }
            }
            // The result is only logged; if a child could not be removed, this delete returns
            // false and the directory stays.
            val delete = file.delete()
            if (isShowLog) {
                LogWrapper.debug(TAG, "deleteFile:${file.name}, res:$delete")
            }
        } else if (file.exists()) {
            val delete = file.delete()
            if (isShowLog) {
                LogWrapper.debug(TAG, "deleteFile:${file.name}, res:$delete")
            }
        }
    } catch (e: Exception) {
        LogWrapper.error(TAG, "[deleteFile] file:${file.absolutePath} error", e)
    }
}

/**
 * Reads the whole asset with the platform default charset and appends the lines with no separator,
 * so line breaks are dropped; on a missing or unreadable asset it returns whatever was read before
 * the error.
 */
fun readAssetString(context: Context, fileName: String): String {
    val stringBuilder = StringBuilder()
    try {
        val assetManager = context.assets
        val bf = BufferedReader(InputStreamReader(assetManager.open(fileName)))
        bf.use {
            var line: String?
            while (bf.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
        LogWrapper.error(TAG, "[getAssetsString] fileName:$fileName error", ex)
    }
    return stringBuilder.toString()
}

/**
 * Returns an empty string when the wrapper has no Context to give.
 */
fun readAssetStringSafe(safeContextWrapper: SafeContextWrapper, fileName: String): String {
    safeContextWrapper.getContext()?.let {
        return readAssetString(it, fileName)
    }
    return ""
}

/**
 * Obtaining the file size.
 *
 * @param file file or directory
 */
fun getFileSizeInBytes(file: File): Long {
    // Sums the lengths of all regular files below a directory by recursion; a missing path or an
    // empty or unlistable directory counts as 0. Example: a 300-byte file plus a subdirectory
    // holding a 200-byte file gives 500.
    return try {
        if (!file.exists()) return 0L
        if (file.isDirectory) {
            val files = file.listFiles()
            if (files.isNullOrEmpty()) return 0L

            var size = 0L
            files.forEach {
                size += getFileSizeInBytes(it)
            }
            size
        } else {
            file.length()
        }
    } catch (e: Exception) {
        // An exception at this level returns 0 for this subtree; an error inside a child is caught
        // by that child's own call, which then adds 0.
        LogWrapper.error(TAG, "[getFileSizeInBytes] file:${file.absolutePath} error", e)
        return 0L
    }
}

/**
 * Obtains the file size, in MB.
 *
 * @param filePath file path.
 * @return file size, in MB.
 */
fun getFileSizeInMb(filePath: String): Double {
    val file = File(filePath)
    // A missing file throws IllegalArgumentException rather than giving 0.
    if (!file.exists()) throw IllegalArgumentException("File does not exist.")

    // Only File.length is used, so directory contents are not summed as in getFileSizeInBytes.
    // Example: 3145728 bytes gives 3.0.
    return file.length() / 1024.0 / 1024.0
}

/**
 * Obtains the parent path of the file.
 *
 * @param filePath file path.
 * @return parent path of the file.
 */
private fun getParentPath(filePath: String): String {
    // Cuts at the last platform separator: "a/b/c.txt" gives "a/b", and a path without a separator
    // gives an empty string.
    val separatorIndex = filePath.lastIndexOf(File.separator)
    if (separatorIndex == -1) {
        return ""
    }
    return filePath.substring(0, separatorIndex)
}

/**
 * Checks the file.
 *
 * @param filePath file path.
 * @return Whether the check is successful.
 */
private fun ensureParentDirectory(filePath: String): Boolean {
    // Returns true when the parent already exists as a directory, otherwise the result of mkdirs,
    // which is false when creation fails.
    val parent = getParentPath(filePath)
    val parentFile = File(parent)
    if (parentFile.exists() && parentFile.isDirectory) return true
    return parentFile.mkdirs()
}

/**
 * Reads from a file.
 *
 * @param filePath file path.
 * @param charsetName Encoding format. Default value: UTF-8
 * @return File content, string format.
 */
fun readFile(filePath: String, charsetName: String = "utf-8"): String {
    val file = File(filePath)
    // A missing file returns an empty string after a warning, whereas a read failure throws.
    if (!file.exists()) {
        LogWrapper.warn("FileUtils", "[readFile] not found file , filePath=$filePath")
        return ""
    }

    val fileContent = StringBuilder("")
    var reader: BufferedReader? = null
    try {
        reader = BufferedReader(InputStreamReader(FileInputStream(file), charsetName))
        var line: String?
        while (reader.readLine().also { line = it } != null) {
            // The separator is added only once the builder has content, so lines are joined with
            // "\r\n" and leading empty lines vanish: lines "", "a", "", "b" give "a\r\n\r\nb".
            if (fileContent.toString() != "") {
                fileContent.append("\r\n")
            }
            fileContent.append(line)
        }
        reader.close()
        return fileContent.toString()
    } catch (e: IOException) {
        // An IOException, including the UnsupportedEncodingException raised for an unknown
        // charsetName, surfaces as a RuntimeException that wraps the cause.
        throw RuntimeException("IOException occurred. ", e)
    } finally {
        if (reader != null) {
            try {
                reader.close()
            } catch (e: IOException) {
                throw RuntimeException("IOException occurred. ", e)
            }
        }
    }
}

/**
 * Resolves a zip entry name against the output directory, keeping the result inside it.
 *
 * @param outPathString output directory
 * @param entryName name of the zip entry
 * @return file of the entry inside the output directory
 */
private fun resolveZipEntryFile(outPathString: String, entryName: String): File {
    // Both paths are canonicalized so that "..", "." and symbolic links are resolved before
    // comparing. Example: base "/data/out" and entry "../x" give "/data/x", which fails the prefix
    // check and throws.
    val basePath = File(outPathString + File.separator).canonicalPath
    val file = File(outPathString + File.separator + entryName)
    val entryPath = file.canonicalPath
    // The trailing separator in the prefix keeps a sibling such as "/data/outside" from matching
    // the base "/data/out".
    val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
    // An entry that canonicalizes to the base directory itself is accepted.
    if (entryPath != basePath && !entryPath.startsWith(prefix)) {
        throw IOException("Zip entry is outside of the target dir: $entryName")
    }
    // The returned File keeps the path as built, not the canonical one.
    return file
}

/**
 * Unzip files or folders.
 *
 * @param content Interface that provides global information for applications
 * @param assetName source file name
 * @param outPathString file name after decompression
 */
fun unZipAssetFile(content: Context, assetName: String, outPathString: String) {
    // Extracts the asset archive into outPathString, overwriting files of the same name; a
    // rejected entry or an I/O error stops extraction and propagates, and entries already written
    // stay in place.
    LogWrapper.info(TAG, "unZipAssetFile: assetName=$assetName, outPathString=$outPathString")
    val zipFile = File(outPathString)
    if (!zipFile.exists()) {
        zipFile.mkdirs()
    }
    val inputStream = content.assets.open(assetName)
    val zipInputStream = ZipInputStream(inputStream)
    var zipEntry: ZipEntry?
    try {
        while (zipInputStream.nextEntry.also { zipEntry = it } != null) {
            val name = zipEntry!!.name
            if (zipEntry!!.isDirectory) {
                // Directory entry names end in "/", which is stripped before resolving.
                val folderName = name.substring(0, name.length - 1)
                val folder = resolveZipEntryFile(outPathString, folderName)
                folder.mkdirs()
            } else {
                val file = resolveZipEntryFile(outPathString, name)
                if (!file.exists()) {
                    // Parent directories are created here as well, because a file entry can come
                    // before its directory entry or have none.
                    file.parentFile?.mkdirs()
                    file.createNewFile()
                }
                val fileOutputStream = FileOutputStream(file)
                var len: Int
                val buffer = ByteArray(1024)
                fileOutputStream.use {
                    // ZipInputStream.read returns -1 at the end of the current entry, so each file
                    // gets only its own bytes before nextEntry moves on.
                    while (zipInputStream.read(buffer).also { len = it } != -1) {
                        fileOutputStream.write(buffer, 0, len)
                        fileOutputStream.flush()
                    }
                }
            }
        }
    } finally {
        // Both streams are closed even when an entry is rejected or a write fails.
        inputStream.close()
        zipInputStream.close()
    }
}

/**
 * Does nothing when the wrapper has no Context.
 */
fun unZipAssetFileSafe(contextWrapper: SafeContextWrapper, assetName: String, outPathString: String) {
    contextWrapper.getContext()?.let {
        unZipAssetFile(it, assetName, outPathString)
    }
}

/**
 * Same extraction as unZipAssetFile but reading the archive from a file path; the output directory
 * is created first, and a missing archive then throws before any entry is read.
 */
fun unZipFolder(zipFileString: String, outPathString: String) {
    val zipFile = File(outPathString)
    if (!zipFile.exists()) {
        zipFile.mkdirs()
    }
    val inputStream = FileInputStream(zipFileString)
    val zipInputStream = ZipInputStream(inputStream)
    var zipEntry: ZipEntry?
    try {
        while (zipInputStream.nextEntry.also { zipEntry = it } != null) {
            val name = zipEntry!!.name
            if (zipEntry!!.isDirectory) {
                val folderName = name.substring(0, name.length - 1)
                val folder = resolveZipEntryFile(outPathString, folderName)
                folder.mkdirs()
            } else {
                val file = resolveZipEntryFile(outPathString, name)
                if (!file.exists()) {
                    file.parentFile?.mkdirs()
                    file.createNewFile()
                }

                val fileOutputStream = FileOutputStream(file)
                var len: Int
                val buffer = ByteArray(1024)
                fileOutputStream.use {
                    while (zipInputStream.read(buffer).also { len = it } != -1) {
                        fileOutputStream.write(buffer, 0, len)
                        fileOutputStream.flush()
                    }
                }
            }
        }
    } finally {
        inputStream.close()
        zipInputStream.close()
    }
}

/**
 * Runs unZipFolder on the IO dispatcher and suspends until it finishes; its exceptions are
 * rethrown to the caller.
 */
suspend fun unZipFolderAsync(zipFileString: String, outPathString: String) {
    withContext(Dispatchers.IO) {
        unZipFolder(zipFileString, outPathString)
    }
}

/**
 * Writes files.
 *
 * @param filePath file path.
 * @return Whether the write is successful.
 */
fun writeFile(filePath: String, content: String, append: Boolean = false): Boolean {
    // Writes with the platform default charset, replacing the file or adding to its end when
    // append is true. The result of ensureParentDirectory is not checked: if the directory is
    // still missing, the FileWriter constructor throws, and the error surfaces as
    // RuntimeException. The function therefore either returns true or throws.
    var fileWriter: FileWriter? = null
    try {
        ensureParentDirectory(filePath)
        fileWriter = FileWriter(filePath, append)
        fileWriter.write(content)
        fileWriter.close()
        return true
    } catch (e: IOException) {
        throw RuntimeException("IOException occurred. ", e)
    } finally {
        if (fileWriter != null) {
            try {
                fileWriter.close()
            } catch (e: IOException) {
                throw RuntimeException("IOException occurred. ", e)
            }
        }
    }
}
