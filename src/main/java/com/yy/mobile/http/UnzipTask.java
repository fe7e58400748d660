/*
 * Unzips a downloaded archive and tracks the result in two RecorderManager recorders, "_unzip" and
 * "_unzip_md5", keyed by the download URL. run() calls unzip() and then the UnzipListener. unzip()
 * extracts into a directory derived from the download path when the "_unzip" recorder reports no
 * earlier unzip. Otherwise it checks the earlier directory with CheckFileU and either reuses it or
 * deletes it and starts over. Outcomes go through dispatchSuccess or dispatchError to the
 * listeners held in DownLoadParams. canUnzip reports from params whether unzipping may start;
 * run() does not consult it.
 */
package com.yy.mobile.http;

import android.os.SystemClock;

import com.yy.mobile.disk.BaseLruHelper;
import com.yy.mobile.http.recoder.RecorderManager;
import com.yy.mobile.util.BasicFileUtils;
import com.yy.mobile.util.CheckFileU;
import com.yy.mobile.util.FileU;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.io.File;
import java.io.IOException;

public class UnzipTask implements Runnable {
    private static final String TAG = "[下载器-DownloadPlugin]";
    private DownLoadParams params;
    private UnzipListener listener;

    public UnzipTask(DownLoadParams params, UnzipListener listener) {
        this.params = params;
        this.listener = listener;
    }

    /**
     * onFinish fires after unzip() returns, whatever the outcome. With isRunOnUI false the result
     * callbacks have already run by then; when they are posted to the main thread they may run
     * after onFinish. An exception other than IOException escapes unzip() and skips onFinish.
     */
    @Override
    public void run() {
        unzip(); //开始解压

        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Creates the directory if needed plus an empty ".nomedia" file in it; any Throwable is only
     * logged, so a failure here never reaches the error listener.
     */
    private void createNoMediaDir(final String unzipDirPath) {
        try {
            BasicFileUtils.makeDirs(unzipDirPath);
            File noMediaFile = new File(unzipDirPath + "/.nomedia");
            noMediaFile.createNewFile();
        } catch (Throwable e) {
            MLog.logExceptionError(TAG, e);
        }
    }

    private void dispatchError(final DownLoadParams params, final String error) {
        // With isRunOnUI false, the callback runs synchronously on the calling thread. Otherwise
        // it is handed to YYTaskExecutor.postToMainThread.
        if (!params.isRunOnUI) {
            new UnzipResponseErrorRunnable(params, params.unzipResponseErrorListener, error).run();
            return;
        }
        YYTaskExecutor.postToMainThread(new UnzipResponseErrorRunnable(params, params.unzipResponseErrorListener, error));
    }

    /**
     * Same inline-or-posted choice as dispatchError, for the success listener.
     */
    private void dispatchSuccess(final DownLoadParams params, final String targetDir) {
        if (!params.isRunOnUI) {
            new UnzipResponseRunnable(params, params.unzipResponseListener, targetDir).run();
            return;
        }
        YYTaskExecutor.postToMainThread(new UnzipResponseRunnable(params, params.unzipResponseListener, targetDir));
    }

    private void unzip() {
        final String path = FileU.getDownloadFilePath(params.downloadUrl, params.downloadFilePath);
        final String targetDir = FileU.getUnzipDirPath(path);

        // A false result from migrate for this URL is treated as "never unzipped" and leads to a
        // fresh extraction.
        if (!RecorderManager.getInstance().getRecorder("_unzip").migrate(params.downloadUrl)) {
            // 文件还没有解压过，直接解压文件。
            MLog.logInfo(TAG, "[dev][文件还没有解压过，开始解压] id = " + params.id);
            // State 3 is set before extracting; canUnzip refuses that state, so a check made
            // during extraction returns false.
            params.setState(3);

            // elapsedRealtime is a monotonic clock, so the recorded start time is unaffected by
            // wall-clock changes.
            params.unzipTimeByStart = SystemClock.elapsedRealtime();
            unzipAndClean(path, targetDir, "", params.isNoMedia,
                    new UnzipResponseListener() {
                        @Override
                        public void onUnzipSuccess(String response) {
                            // Both recorders store targetDir under the URL; the else branch later
                            // reads them back, "_unzip" as the directory and "_unzip_md5" as the
                            // value passed to isDirModified.
                            RecorderManager.getInstance().getRecorder("_unzip").record(params.downloadUrl, targetDir);
                            RecorderManager.getInstance().getRecorder("_unzip_md5").record(params.downloadUrl, targetDir);
                            // State 4 is set on success and on failure alike, and canUnzip returns
                            // false for it.
                            params.setState(4);

                            BaseLruHelper.INSTANCE.addFileWithDefaultTag(targetDir, "lru unzipTask");

                            notifySuccess(UnzipTask.this, params, response);
                        }
                    },
                    new UnzipResponseErrorListener() {
                        @Override
                        public void onUnzipError(String error) {
                            // Unlike success, failure records nothing in either recorder.
                            params.setState(4);
                            UnzipTask.notifyUnzipError(UnzipTask.this, params, error);
                        }
                    }
            );
        } else {
            //文件已经解压过了。
            MLog.logInfo(TAG, "[dev][文件已经解压过了] id = " + params.id);

            String oldUnzipPath = RecorderManager.getInstance().getRecorder("_unzip").getRecord(params.downloadUrl);
            String oldMd5 = RecorderManager.getInstance().getRecorder("_unzip_md5").getRecord(params.downloadUrl);
            // When the earlier directory fails the check, it is deleted and both records for the
            // URL are cleared before unzip() runs again.
            if (CheckFileU.isDirModified(oldUnzipPath, oldMd5)) {
                // 文件被修改过了，重新解压文件。
                MLog.logInfo(TAG, "[dev][解压的文件被修改过,需要重新解压] id = " + params.id);
                //先删除之前的解压文件夹
                FileU.deleteDir(oldUnzipPath);
                //清除缓存
                RecorderManager.getInstance().getRecorder("_unzip").clearRecord(params.downloadUrl);
                RecorderManager.getInstance().getRecorder("_unzip_md5").clearRecord(params.downloadUrl);

                // The recursive pass starts from the cleared records and recomputes path and
                // targetDir.
                unzip();
            } else {
                // 文件未被修改过。
                MLog.logInfo(TAG, "[dev][解压文件未被修改过] id = " + params.id);
                // The directory stored in the recorder is passed to the success listener instead
                // of targetDir, and the state is left unchanged on this path.
                dispatchSuccess(params, RecorderManager.getInstance().getRecorder("_unzip").getRecord(params.downloadUrl));
            }

        }

    }


    /**
     * 解压到指定目录
     */
    private void doUnzip(String srcZipFilePath, String destDirPath, String encoding, UnzipResponseListener listener, UnzipResponseErrorListener errorListener) {
        // Only IOException is turned into an error callback; any other exception from
        // FileUtil.unzipFile propagates up through run(). On success the listener receives
        // destDirPath.
        File srcZip = new File(srcZipFilePath);
        try {
            FileUtil.unzipFile(srcZip, destDirPath, encoding);
            if (listener != null) {
                listener.onUnzipSuccess(destDirPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onUnzipError(e.toString());
            }
        }
    }

    private void unzipAndClean(String srcZipFilePath, String destDirPath, String encoding, boolean isNoMedia, UnzipResponseListener listener, UnzipResponseErrorListener errorListener) {
        doUnzip(srcZipFilePath, destDirPath, encoding, listener, errorListener);
        // The .nomedia file is created after doUnzip returns, so an inline success callback has
        // already run by then; it is created even when extraction failed.
        if (isNoMedia) {
            createNoMediaDir(destDirPath);
        }
    }

    /**
     * Example: with isNeedUnzip true, state 2 returns true, state 3 returns false and is logged as
     * already unzipping, and any other state such as 4 returns false and is logged as not
     * downloaded.
     */
    public boolean canUnzip() {
        if (!params.isNeedUnzip) {
            return false;
        }
        int state = params.getState();
        if (state == 3) {
            MLog.logInfo(TAG, "[dev][文件已经正在解压] id = " + params.id);
            return false;
        } else if (state != 2) {
            //文件未下载成功，不能解压
            MLog.logInfo(TAG, "[dev][文件未下载成功，不能解压] id = " + params.id);
            return false;
        }
        return true;
    }

    /**
     * These static helpers expose an instance's params and dispatch methods; the anonymous
     * listeners in unzip() reach dispatch through notifySuccess and notifyUnzipError.
     */
    public static DownLoadParams getParams(UnzipTask task) {
        return task.params;
    }

    public static void notifyUnzipError(UnzipTask task, DownLoadParams param, String error) {
        task.dispatchError(param, error);
    }

    public static void notifySuccess(UnzipTask task, DownLoadParams param, String targetDir) {
        task.dispatchSuccess(param, targetDir);
    }

    /**
     * Wraps one success call so it can be posted to the main thread or run inline; a null listener
     * makes it a no-op.
     */
    public class UnzipResponseRunnable implements Runnable {
        private final DownLoadParams params;
        private final UnzipResponseListener listener;
        private final String result;

        public UnzipResponseRunnable(DownLoadParams params, UnzipResponseListener listener, String result) {
            this.params = params;
            this.listener = listener;
            this.result = result;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onUnzipSuccess(result);
            }
        }
    }

    /**
     * Error counterpart of UnzipResponseRunnable; a null listener makes it a no-op.
     */
    public class UnzipResponseErrorRunnable implements Runnable {
        private final DownLoadParams params;
        private final UnzipResponseErrorListener listener;
        private final String error;

        public UnzipResponseErrorRunnable(DownLoadParams params, UnzipResponseErrorListener listener, String error) {
            this.params = params;
            this.listener = listener;
            this.error = error;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onUnzipError(error);
            }
        }
    }
}
