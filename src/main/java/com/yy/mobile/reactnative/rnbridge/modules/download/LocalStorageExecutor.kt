/*
 * First link of the download chain. If the target file already exists, it marks the task with its
 * own name and reports success. Otherwise it returns whatever the wrapped executor returns.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

import com.yy.mobile.reactnative.utils.CompatUtils
import com.yy.mobile.reactnative.utils.RLog
import java.io.File

class LocalStorageExecutor(private val executor: TaskExecutor) : NameTaskExecutor() {

    companion object {
        const val LOG_TAG = "LocalStorageExecutor"
    }

    override val executorName: String
        get() = LOG_TAG

    override suspend fun execute(task: AbsDownloadTask): Boolean? {

        val uri = task.url
        val dir = task.savePath
        val fileName = task.saveFileName

        // 检查文件是否已经存在
        // 若需要解压，且当前设配支持使用解压后目录使用统一处理, 这里返回 false, 走后续流程
        val needUnZip = task.needUnZip
        // When the task needs unzipping and CompatUtils.enabled is set, the existence check is
        // skipped, so the next executor always runs.
        val exist = if (needUnZip && CompatUtils.enabled) {
            false
        } else {
            val file = File(dir, fileName)
            file.exists()
        }

        RLog.info(LOG_TAG, "doWork uri: $uri, dir: $dir, name: $fileName, exist: $exist, needUnZip: $needUnZip")

        if (exist) {
            // extras records which executor finished the task.
            task.extras = executorName
            return true
        }

        // NOTE: 通过协程获取下一级执行结果
        return executor.execute(task)
    }
}
