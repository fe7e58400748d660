package com.yy.mobile.reactnative.rnbridge.modules.download

object TaskExecutorFactory {

    /**
     * 创建处理器
     */
    fun createExecutor(
        task: AbsDownloadTask,
        localCache: LocalCache,
    ): TaskExecutor {
        // LocalStorageExecutor always runs first. Listed pre-download URLs then try a preset copy
        // before HTTP. Other URLs go straight to HTTP.
        val executor = if (!isPreDownloadUrl(task.url)) {
            LocalStorageExecutor(HttpDownloaderExecutor())
        } else {
            LocalStorageExecutor(PreDownloadExecutor(HttpDownloaderExecutor(), localCache))
        }
        return executor
    }

    private fun isPreDownloadUrl(uri: String): Boolean {
        val configs = DLConfiguration.preDownloadConfigs
        if (configs.isEmpty()) {
            return false
        }

        return configs.any { it.url == uri }
    }
}
