/*
 * Fills a task's target file by copying an existing local file instead of downloading it. execute
 * returns true only when the source exists, can be read and FileUtils.copyFile reports success; it
 * then sets task.extras to executorName ("CopyFileExecutor"), which marks how the file arrived. A
 * failed copy or an exception leaves the task unchanged and returns false. The task's state is
 * never changed here.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

import com.yy.mobile.reactnative.utils.FileUtils
import com.yy.mobile.reactnative.utils.RLog
import java.io.File

// 直接执行copyFile的task
class CopyFileExecutor(private val originFile: File): NameTaskExecutor() {

    private val extras: String = TAG

    /**
     * Both checks are logged together, so the error line shows whether the file was missing or
     * could not be read.
     */
    override suspend fun execute(task: AbsDownloadTask): Boolean {
        var isSuccess = false

        val exists = originFile.exists()
        val canRead = originFile.canRead()
        if(!canRead || !exists) {
            RLog.error(TAG, "work fail origin file not exist ${originFile.absolutePath} $exists!")
        } else {
            try {
                if (FileUtils.copyFile(originFile, task.file)) {
                    RLog.info(TAG, "copy file success ${originFile.absolutePath} <--> ${task.file.absolutePath}")
                    task.extras = executorName
                    isSuccess = true
                } else {
                    RLog.error(TAG, "copy file fail ${originFile.absolutePath} <--> ${task.file.absolutePath}")
                }
            } catch (e: Exception) {
                isSuccess = false
                RLog.error(TAG, "copy file err: ${e.message} ${originFile.absolutePath} <--> ${task.file.absolutePath}")
            }
        }
        return isSuccess
    }

    override val executorName: String get() {
        return extras
    }

    companion object {
        const val TAG = "CopyFileExecutor"
    }
}
