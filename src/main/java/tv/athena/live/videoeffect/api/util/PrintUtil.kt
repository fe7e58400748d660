/*
 * Logs a directory tree one entry per line, recursing into subdirectories, with └── marking each
 * folder's last child and ├── the others.
 */
package tv.athena.live.videoeffect.api.util

import java.io.File

object PrintUtil {

    /**
     * The range 0..indent is inclusive, so indent 4 gives five spaces; a negative indent gives
     * none.
     */
    private fun makeIndent(indent: Int): String {
        var out = ""
        if (indent >= 0) {
            for (i in 0..indent) {
                out += " "
            }
        }
        return out
    }

    private fun printTree(logTag: String, path: String, indent: Int = 0) {
        val indentSpacing = 4
        // Each level adds four, so the top-level children print with five spaces and their
        // children with nine.
        val indent = indent + indentSpacing
        // listFiles returns null for a path that is not a readable directory; that counts as zero
        // children and prints nothing.
        val childrenCount: Int = File(path).listFiles()?.size ?: 0
        var index = 0
        File(path).listFiles()?.forEach { file ->
            if (index == childrenCount - 1) {
                //最后一个孩子
                LogWrapper.logInfo(logTag, "|${makeIndent(indent)}└──${file.name}")
            } else {
                LogWrapper.logInfo(logTag, "|${makeIndent(indent)}├──${file.name}")
            }
            if (file.isDirectory) {
                printTree(logTag, file.absolutePath, indent)
            }
            index++
        }
    }

    fun printDir(logTag: String, dir: String) {
        LogWrapper.logInfo(logTag, "printDir:")
        LogWrapper.logInfo(logTag, "├──${dir}")
        printTree(logTag, dir, 0)
    }
}
