package com.yy.mobile.http;

/**
 * <p> Api 下载管理
 */
public interface DownloadManagerApi {

    /**
     * setup download callback.<br/>
     * 下载开始，下载过程中会持续返回进度直至下载完成或者抛出错误.
     *
     * @param downLoadParams param for download
     */
    void download(DownLoadParams downLoadParams);

    /**
     * 取消任务
     * @param taskKey 任务标识
     */
    void cancel(String taskKey);


}
