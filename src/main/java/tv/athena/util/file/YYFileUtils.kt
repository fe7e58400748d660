package tv.athena.util.file

import java.io.File

object YYFileUtils {
    /**
     * Deletes the file at the path; false when it is absent or cannot be deleted.
     */
    @JvmStatic
    fun deleteFile(path: String): Boolean {
        val file = File(path)
        return file.exists() && file.delete()
    }
}
