/*
 * Used for URLs listed in DLConfiguration.preDownloadConfigs. It finds the config whose URL
 * matches exactly and rebuilds the cached location through LocalCache: the subpath directory plus
 * an MD5 name, which has no extension when needZip is set. If that file or directory exists, it
 * copies it to task.file, tags extras and returns true. A missing config, a missing cache entry,
 * or a copy that fails or throws falls through to the wrapped executor.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

import com.yy.mobile.reactnative.utils.FileUtils
import com.yy.mobile.reactnative.utils.RLog
import java.io.File

/**
 * 用于预置文件复制
 *
 */
class PreDownloadExecutor(
    private val executor: TaskExecutor, private val localCache: LocalCache
) : NameTaskExecutor() {

    companion object {
        const val LOG_TAG = "PreDownloadExecutor"
    }

    override val executorName: String
        get() = LOG_TAG

    /**
     * 拷贝文件，保持备份源文件
     */
    private fun copyFile(origin: File, target: File): Boolean = if (!origin.canRead()) {
        false
    } else if (origin.isDirectory) {
        FileUtils.copyDirectory(origin, target)
    } else {
        FileUtils.copyFile(origin, target)
    }

    private fun isInPreDownloadList(uri: String): Boolean {
        val configs = DLConfiguration.preDownloadConfigs
        if (configs.isEmpty()) {
            return false
        }

        return configs.any { it.url == uri }
    }

    private fun isCached(cfg: PreDownloadCfg): Boolean {
        // A null subpath becomes "", which resolveSaveDir maps to the "default" folder.
        val dir = localCache.resolveSaveDir(cfg.subpath ?: "")
        val name = localCache.resolveFileName("", cfg.url, cfg.needZip)
        return File(dir, name).exists()
    }

    private fun findConfig(uri: String): PreDownloadCfg? {
        val configs = DLConfiguration.preDownloadConfigs
        if (configs.isEmpty()) {
            return null
        }

        // Only the first config with an equal URL is used when there are duplicates.
        return configs.firstOrNull { it.url == uri }
    }

    private fun getCachedFile(cfg: PreDownloadCfg): File {
        val dir = localCache.resolveSaveDir(cfg.subpath ?: "")
        val name = localCache.resolveFileName("", cfg.url, cfg.needZip)
        return File(dir, name)
    }

    override suspend fun execute(task: AbsDownloadTask): Boolean? {
        val uri = task.url
        val dir = task.savePath
        val fileName = task.saveFileName

        // 在预置列表中，检查存在性
        val cfg = findConfig(uri)
        if (cfg != null) {
            // 检查文件是否已经存在
            val exist = isCached(cfg)

            RLog.info(LOG_TAG, "doWork uri: $uri, dir: $dir, name: $fileName, cfg: $cfg exist: $exist")
            if (exist) {
                try {
                    // 使用预置的文件，复制到任务目标位置
                    val target = task.file
                    // Any exception here is caught below, so a bad preset copy falls back to
                    // downloading again.
                    val result = copyFile(getCachedFile(cfg), target)
                    if (result) {
                        task.extras = executorName
                        return true
                    } else {
                        RLog.error(LOG_TAG, "copy file fail try re-download file!")
                    }

                } catch (e: Exception) {
                    RLog.error(LOG_TAG, "copy file err: ${e.message} try re-download file!")
                }
            }
        }

        // NOTE: 通过协程获取下一级执行结果
        return executor.execute(task)
    }
}
