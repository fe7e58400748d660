package com.yy.mobile.util.log;

import java.io.File;
import java.util.List;

/**
 * Listener for packing log files. The progress fraction is current / total, so 512 of 2048 is 25%.
 */
public interface LogCallback {
    /**
     * 用于通知日志打包过程中的进度
     *
     * @param logFiles 待打包的 ${@link File} 文件
     * @param total    总共打包大小
     * @param current  当前打包大小
     * */
    void onProgress(List<File> logFiles, long total, long current);

    /**
     * 用于通知日志打包任务执行完成
     *
     * @param elapsed 打包耗时
     * @param logFiles 已打包的 ${@link File} 文件
     * */
    void onFinished(List<File> logFiles, long elapsed);
}
