package com.yy.mobile.reactnative.rnbridge.modules.download

/**
 * 实现类：
 * 1、LocalStorageExecutor - 校验本地文件是否已存在
 * 2、PreDownloadExecutor - 复制预置的文件
 * 3、HttpDownloaderExecutor - 网络下载
 *
 */
interface TaskExecutor {
    /**
     * 执行下载任务

     * @param task 下载任务
     */
    suspend fun execute(task: AbsDownloadTask): Boolean?

}
