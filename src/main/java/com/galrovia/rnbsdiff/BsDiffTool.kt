/*
 * Loads the native rnbsdiff library once and exposes its diff and patch calls; a failed load is
 * ignored, so later calls throw UnsatisfiedLinkError.
 */
package com.galrovia.rnbsdiff

object BsDiffTool {

    init {
        try {
            System.loadLibrary("rnbsdiff")
        } catch (e: Throwable) {
            // 加载失败时忽略
        }
    }

    external fun diff(
        newFilePath: String,
        oldFilePath: String,
        patchFilePath: String
    ): Int

     external fun patch(
        oldFilePath: String,
        patchFilePath: String,
        combineFilePath: String
    ): Int
}
