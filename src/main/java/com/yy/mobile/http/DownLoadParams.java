/*
 * Holds the settings and callbacks for one download task: the URL, the file name and directory,
 * whether to unzip, the start times, and listeners for start, progress, success, errors and unzip
 * results. The task's lifecycle state is an AtomicInteger holding one of the STATE codes, read and
 * written only through getState and setState. The listener fields are volatile, and
 * getWatchObjects passes them to the inner-class leak monitor.
 */
package com.yy.mobile.http;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.yy.mobile.memory.InnerClassLeakMonitor;
import com.yy.mobile.util.FileU;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Title: DownLoadParams
 * Description: 任务
 */
@Keep
public class DownLoadParams implements InnerClassLeakMonitor.IMonitorable {

    /**
     * 业务自定义ID
     */
    public int id;

    /**
     * 下载文件名，请注意不要添加目录，目录于 {@link DownLoadParams#downloadFilePath}
     */
    public String downloadFileName;

    /**
     * 下载URL绝对地址
     */
    public String downloadUrl;

    /**
     * 下载保存目录
     * 推荐使用路径 {@link PATH#DOWNLOAD_PLUGIN_PATH}
     */
    public String downloadFilePath = PATH.DOWNLOAD_PLUGIN_PATH;

    /**
     * 是否在主线程中执行
     */
    public boolean isRunOnUI;

    /**
     * 回调
     */
    public volatile ResponseListener<String> responseListener;

    /**
     * 下载开始通知
     */
    public volatile RequestStartListener startListener;

    /**
     * 下载错误回调
     */
    public volatile ResponseErrorListener responseErrorListener;

    /**
     * 下载进度通知。
     */
    public volatile ProgressListener progressListener;

    /**
     * 解压缩回调
     */
    public volatile UnzipResponseListener unzipResponseListener;

    /**
     * 解压缩错误回调
     */
    public volatile UnzipResponseErrorListener unzipResponseErrorListener;

    /**
     * 是否需要解压
     */
    public boolean isNeedUnzip;

    /**
     * 下载开始时间
     */
    public long downloadTimeByStart;

    /**
     * 解压开始时间
     */
    public long unzipTimeByStart;

    /**
     * 默认强制检验文件，建议不要修改这个值
     */
    public boolean isForceCheckFile = true;

    /**
     * 是否已通知
     */
    public volatile boolean notified = false;

    public boolean isNoMedia;

    /**
     * 是否使用断点续传下载
     */
    public boolean isUseContinueDownload;

    /**
     * 下载请求 STATE enum
     * STATE_IDLE STATE_RUNNING STATE_PAUSED STATE_FINISHED STATE_FAILED
     */
    protected AtomicInteger state = new AtomicInteger(STATE.STATE_IDLE);

    /**
     * Plain int codes rather than an enum, so setState takes any int and this class does not check
     * which transitions are allowed.
     */
    public interface STATE {
        int STATE_IDLE = 0x00;
        int STATE_RUNNING = 0x01;
        int STATE_PAUSED = 0x02;
        int STATE_FINISHED = 0x03;
        int STATE_FAILED = 0x04;
    }

    /**
     * Both paths are built from FileU.ROOT_DIR. DOWNLOAD_PLUGIN_PATH is the default for
     * downloadFilePath, so a new task saves there unless the caller sets another directory.
     */
    public interface PATH {

        /**
         * 目录根路径
         */
        String ROOT_PATH = FileU.ROOT_DIR;

        /**
         * DOWNLOAD PLUGIN DIR
         */
        String DOWNLOAD_PLUGIN_PATH = FileU.ROOT_DIR + File.separator + "DownloadPlugin";

    }

    /**
     * 获得下载状态
     */
    public int getState() {
        return state.get();
    }

    /**
     * 设置下载状态
     *
     * @param nextState 状态
     */
    public void setState(int nextState) {
        // Overwrites the state without comparing it to the old value, so any order of transitions
        // is accepted here.
        state.set(nextState);
    }

    /**
     * 用来内部类监控
     *
     * @return 监控对象
     */
    @NonNull
    @Override
    public Object[] getWatchObjects() {
        // Builds a new array on each call from the current listener references. Listeners that
        // were never set show up as null entries.
        return new Object[] {responseListener, startListener, responseErrorListener, progressListener, unzipResponseListener, unzipResponseErrorListener};
    }
}
