/*
 * Queues download requests per URL and starts one only when every queued request for that URL
 * still has state 0. A request first tries to reuse the file recorded for its URL by the
 * "_download" recorders, and downloads again when the file is missing or modified. Network
 * callbacks are moved to the main thread, and the state moves from 1 (downloading) to 2 (result
 * delivered, maybe unzipping). finishDownload then drops the request and starts the head of its
 * URL queue. cancel drops a URL's whole queue, its network request and its pending unzip task.
 */
package com.yy.mobile.http.manager;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.yy.mobile.disk.BaseLruHelper;
import com.yy.mobile.framework.revenuesdk.RevenueSdkLog;
import com.yy.mobile.http.DownLoadParams;
import com.yy.mobile.http.DownloadManagerApi;
import com.yy.mobile.http.ProgressInfo;
import com.yy.mobile.http.ProgressListener;
import com.yy.mobile.http.ResponseErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.UnzipListener;
import com.yy.mobile.http.UnzipTask;
import com.yy.mobile.http.recoder.RecorderManager;
import com.yy.mobile.http.rsp.RequestError;
import com.yy.mobile.memory.InnerClassLeakMonitor;
import com.yy.mobile.util.CheckFileU;
import com.yy.mobile.util.FileU;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 文件下载器
 */
public class DownloadManager implements DownloadManagerApi {

    private static final String TAG = "[下载器-DownloadPlugin]";
    /**
     * 等待下载队列
     */
    private Map<String, LinkedBlockingDeque<DownLoadParams>> pendingDownloads = new ConcurrentHashMap<>();
    /**
     * 文件下载和解压对应的任务
     */
    private Map<String, Runnable> runnableTasks = new ConcurrentHashMap<>();

    /**
     * 获取该下载链接的等待队列
     */
    private LinkedBlockingDeque<DownLoadParams> getQueue(DownLoadParams params) {
        // Returns null when no queue exists for the URL, which isIdle treats as idle and
        // startNextQueued as nothing to start.
        if (pendingDownloads.containsKey(params.downloadUrl)) {
            return pendingDownloads.get(params.downloadUrl);
        }
        return null;
    }

    /**
     * 获取是否当前下载链接空闲
     */
    private boolean isIdle(DownLoadParams params) {
        LinkedBlockingDeque<DownLoadParams> queue = getQueue(params);
        if (null == queue) {
            return true;
        }
        // download enqueues the request before checking, so the request being checked is in this
        // queue and its own state counts.
        for (DownLoadParams downloadParam : queue) {
            // Any queued request past state 0 (1 while downloading, 2 while awaiting unzip or
            // finish) keeps the URL busy.
            if (downloadParam.getState() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 把params安全的放入等待下载队列
     */
    private synchronized void enqueue(DownLoadParams params) {
        // The check and the put run under the manager's lock, so two first requests for one URL
        // cannot each create a queue and overwrite the other's.
        if (pendingDownloads.containsKey(params.downloadUrl)) {
            pendingDownloads.get(params.downloadUrl).offerLast(params);
        } else {
            LinkedBlockingDeque<DownLoadParams> queue = new LinkedBlockingDeque<>();
            queue.offerLast(params);
            pendingDownloads.put(params.downloadUrl, queue);
        }
        // When the monitor's scene 2 is enabled, each queued request is watched, and
        // LeakListenerImpl drops it if it is reported as leaked.
        if (InnerClassLeakMonitor.getInstance().isSceneEnabled(2)) {
            InnerClassLeakMonitor.getInstance().watchMonitorable(params, new LeakListenerImpl(), true);
        }
    }

    /**
     * 把params从等待下载队列中删除
     */
    private void removeParams(DownLoadParams params) {
        if (pendingDownloads.containsKey(params.downloadUrl)) {
            LinkedBlockingDeque<DownLoadParams> queue = pendingDownloads.get(params.downloadUrl);
            // The URL entry is dropped only when this removal emptied the queue; if params was not
            // in the queue, the entry stays.
            if (queue == null || (queue.remove(params) && queue.size() == 0)) {
                pendingDownloads.remove(params.downloadUrl);
            }
        }
        // Unwatching happens even when the URL had no queue, as it does for requests whose queue
        // cancel already removed.
        InnerClassLeakMonitor.getInstance().unwatchObject(params);
    }

    /**
     * 把下载／解压 任务添加到任务队列中
     */
    private void putTask(String url, Runnable task) {
        // In this code only startUnzip stores a task here; a second task for the same URL replaces
        // the first.
        runnableTasks.put(url, task);
    }

    /**
     * 从任务队列中取出下载／解压 任务
     */
    private Runnable takeTask(String url) {
        // Removes and returns the task so cancel can also withdraw it from the executor.
        return runnableTasks.remove(url);
    }

    /**
     * 把下载／解压 任务从任务队列中移除
     */
    private void removeTask(String url) {
        runnableTasks.remove(url);
    }

    /**
     * 当前请求完成，开始下一个请求
     */
    private synchronized void finishDownload(DownLoadParams params) {
        // Removal must come first: while the finished request stays queued with a non-zero state,
        // isIdle would keep the next request from starting.
        removeParams(params);
        startNextQueued(params);
    }

    /**
     * 开始等待的下一个请求
     */
    private void startNextQueued(DownLoadParams params) {
        // Example: queue [A(2), B(0)]; finishDownload(A) leaves [B], peekFirst gives B, isIdle is
        // true and B starts.
        if (pendingDownloads.containsKey(params.downloadUrl)) {
            LinkedBlockingDeque<DownLoadParams> queue = pendingDownloads.get(params.downloadUrl);
            if (queue != null && queue.size() > 0) {
                // peekFirst leaves the next request in the queue while it starts, so isIdle and
                // later requests for the URL still see it.
                startIfIdle(queue.peekFirst());
            }
        }
    }

    /**
     * 如果当前空闲，进行下载操作
     */
    private void startIfIdle(DownLoadParams params) {
        if (isIdle(params)) {
            // The time covers only the synchronous part: the record lookup and file check, and for
            // a reused file the callbacks too; the download itself runs asynchronously.
            long begin = System.currentTimeMillis();
            checkAndDownload(params);
            long cost = System.currentTimeMillis() - begin;
            MLog.logInfo(TAG, "realStart cost =" + cost + " check=" + params.isForceCheckFile + " id=" + params.id);
        } else {
            MLog.logInfo(TAG, "param " + params.downloadUrl + " isDownloading");
        }
    }

    /**
     * 进行下载
     */
    private void checkAndDownload(DownLoadParams params) {
        MLog.logInfo(TAG, "[kmt][文件链接] id = " + params.id + " url = " + params.downloadUrl);
        // A false result from the "_download" recorder's migrate is taken to mean there is no
        // usable earlier download for this URL.
        if (!RecorderManager.getInstance().getRecorder("_download").migrate(params.downloadUrl)) {
            MLog.logInfo(TAG, "[kmt][文件还没有下载过，开始下载] id = " + params.id);
            startDownload(params);
        } else {
            MLog.logInfo(TAG, "[kmt][文件已经下载过了] id = " + params.id);
            String oldFile = RecorderManager.getInstance().getRecorder("_download").getRecord(params.downloadUrl);
            String md5 = RecorderManager.getInstance().getRecorder("_download_md5").getRecord(params.downloadUrl);
            // The recorded path and the value recorded under "_download_md5" decide whether the
            // old file may be reused or must be fetched again.
            boolean isModified = CheckFileU.checkFileModified(oldFile, md5, params.isForceCheckFile);
            if (isModified) {
                MLog.logPrintFormat(TAG, "[kmt][文件被修改过，重新下载] id = %s, localmd5=%s, force=%s", params.id, md5, params.isForceCheckFile);
                // 删除下载过的旧文件
                try {
                    // A failed delete is only logged; the records are still cleared and the
                    // download restarts.
                    FileU.deleteFile(oldFile);
                } catch (Exception e) {
                    MLog.logErrorWithThrowable(TAG, "删除文件fail", e);
                }
                // 删除下载记录
                RecorderManager.getInstance().getRecorder("_download").clearRecord(params.downloadUrl);
                RecorderManager.getInstance().getRecorder("_download_md5").clearRecord(params.downloadUrl);
                startDownload(params);
                // Returning keeps the reuse callbacks below from also running for a request that
                // is downloading again.
                return;
            } else {
                //更新文件引用
                MLog.logInfo(TAG, "[kmt][文件未被修改过] id = " + params.id + "localFilePath:" + oldFile);
            }
            // On reuse, onResponse runs on the calling thread and neither checks nor sets
            // notified, unlike the posted callbacks in startDownload.
            if (params.responseListener != null) {
                params.responseListener.onResponse(oldFile);
                if (oldFile.endsWith(".mp4")) {
                    // If a file exists at the path renamedPath gives for the mp4, that file is
                    // handed to the LRU helper instead of the original.
                    File newFile = new File(RevenueSdkLog.renamedPath(4, 0, oldFile));
                    if (newFile.exists()) {
                        BaseLruHelper.INSTANCE.addFileWithDefaultTag(newFile.getAbsolutePath(), "downloadmanager exist mp4 rename");
                    } else {
                        BaseLruHelper.INSTANCE.addFileWithDefaultTag(oldFile, "downloadmanager exist mp4");
                    }
                } else {
                    BaseLruHelper.INSTANCE.addFileWithDefaultTag(oldFile, "downloadmanager exist");
                }
            }
            if (params.isNeedUnzip) {// 需要解压
                // State 2 is set before unzipping so that isIdle keeps the URL busy until the
                // unzip finishes.
                params.setState(2);
                startUnzip(params);
            } else {
                finishDownload(params);
            }
        }
    }

    /**
     * 开始下载
     */
    private void startDownload(DownLoadParams params) {

        // 状态1表示正在下载
        if (params.getState() == 1) {
            // Guards against starting the same params object twice while its request is still
            // running.
            MLog.logInfo(TAG, "[kmt][文件已经正在下载] id = " + params.id);
            return;
        }
        params.setState(1);
        // Start time uses elapsed realtime, which keeps counting through sleep and does not follow
        // wall-clock changes.
        params.downloadTimeByStart = SystemClock.elapsedRealtime();
        // With no file name the path is built from the URL and directory; otherwise, for example,
        // "/data/x" and "a.zip" give "/data/x/a.zip".
        final String filePath = TextUtils.isEmpty(params.downloadFileName) ? FileU.buildDownloadPath(params.downloadUrl, params.downloadFilePath) : (params.downloadFilePath + File.separator + params.downloadFileName);
        RequestManager.getInstance().downloadWithStartListener(params.downloadUrl, filePath, new ResponseListener<String>() {
            @Override
            public void onResponse(final String result) {
                RecorderManager.getInstance().getRecorder("_download").record(params.downloadUrl, filePath);
                // Both recorders receive filePath for this URL, and checkAndDownload later reads
                // them back as the old file and the check value.
                RecorderManager.getInstance().getRecorder("_download_md5").record(params.downloadUrl, filePath);
                // The listener is read before posting, so LeakListenerImpl clearing the field
                // afterwards does not stop this delivery.
                final ResponseListener responseListener = params.responseListener;
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        params.setState(2);
                        if (responseListener != null) {
                            // notified is shared with the error path and LeakListenerImpl, so each
                            // request gets at most one final callback from them.
                            if (!params.notified) {
                                params.notified = true;
                                responseListener.onResponse(result);
                                if (filePath.endsWith(".mp4")) {
                                    File newFile = new File(RevenueSdkLog.renamedPath(4, 0, filePath));
                                    if (newFile.exists()) {
                                        BaseLruHelper.INSTANCE.addFileWithDefaultTag(newFile.getAbsolutePath(), "downloadmanager mp4 rename");
                                    } else {
                                        BaseLruHelper.INSTANCE.addFileWithDefaultTag(filePath, "downloadmanager mp4 ");
                                    }
                                } else {
                                    BaseLruHelper.INSTANCE.addFileWithDefaultTag(filePath, "downloadmanager");
                                }
                            }
                        }
                        if (params.isNeedUnzip) {// 需要解压
                            startUnzip(params);
                        } else {
                            finishDownload(params);
                        }
                    }
                });

            }
        }, params.startListener, new ResponseErrorListener() {
            @Override
            public void onError(final RequestError error) {
                // As on success, the listener is read before posting.
                final ResponseErrorListener responseErrorListener = params.responseErrorListener;
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        params.setState(2);
                        if (responseErrorListener != null) {
                            if (!params.notified) {
                                params.notified = true;
                                responseErrorListener.onError(error);
                            }
                        }
                        // Errors never unzip; finishing starts the next queued request for the
                        // URL.
                        finishDownload(params);
                    }
                });
            }
        }, new ProgressListener() {
            @Override
            public void onProgress(final ProgressInfo info) {
                final ProgressListener progressListener = params.progressListener;
                // With no progress listener, nothing is posted to the main thread for each
                // progress event.
                if (progressListener == null) {
                    return;
                }
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        progressListener.onProgress(info);
                    }
                });
            }
        }, params.isUseContinueDownload, false);
    }

    /**
     * 进行解压
     */
    private void startUnzip(DownLoadParams params) {
        UnzipTask unzipTask = new UnzipTask(params, new UnzipListener() {
            @Override
            public void onFinish() {
                // The task is removed before finishing so cancel no longer finds it.
                removeTask(params.downloadUrl);
                finishDownload(params);
            }
        });
        // Only a task that passes canUnzip is recorded and posted; finishDownload for this params
        // runs from its onFinish, or at once when it cannot unzip.
        if (unzipTask.canUnzip()) {// 解压条件通过
            // Stored so cancel can take it back and remove it from the executor before it runs.
            putTask(params.downloadUrl, unzipTask);
            YYTaskExecutor.post(unzipTask);
        } else {
            finishDownload(params);
        }
    }


    @Override
    public void download(DownLoadParams downLoadParams) {
        enqueue(downLoadParams);
        // The logged size counts URLs with queues, not the requests queued.
        MLog.logInfo(TAG, "文件下载器size= " + pendingDownloads.size() + " check=" + downLoadParams.isForceCheckFile + " id=" + downLoadParams.id);
        startIfIdle(downLoadParams);
    }

    @Override
    public void cancel(String downloadUrl) {
        MLog.logInfo(TAG, "[kmt][文件下载和解压已取消]");
        RequestManager.getInstance().cancelByTag(downloadUrl);
        // Only an unzip task can be stored here, so during a download the lookup may find none.
        Runnable task = takeTask(downloadUrl);
        YYTaskExecutor.removeTask(task);
        // The entry is removed before the loop, so removeParams only unwatches each request; later
        // finishDownload calls for this URL find no queue unless download has queued it again.
        LinkedBlockingDeque<DownLoadParams> downloadQueue = pendingDownloads.remove(downloadUrl);
        if (downloadQueue != null && !downloadQueue.isEmpty()) {
            Iterator<DownLoadParams> pendingParamIter = downloadQueue.iterator();
            RequestError cancelStateByManager = new RequestError("cancel by downloadManager");
            while (pendingParamIter.hasNext()) {
                DownLoadParams oldParam = pendingParamIter.next();
                ResponseErrorListener errorListener = oldParam.responseErrorListener;

                if (errorListener != null) {
                    // Every queued request gets the cancel error on the calling thread, without
                    // checking or setting notified.
                    errorListener.onError(cancelStateByManager);
                }

                removeParams(oldParam);
            }
        }

    }

    /**
     * When a watched request is reported leaked with a lifecycle owner, it is dropped from its
     * queue and all its listeners are cleared. A request still downloading cancels its whole URL.
     * The former error listener gets one error unless a final callback was already sent.
     */
    public final class LeakListenerImpl implements InnerClassLeakMonitor.LeakListener {
        @Override
        public void onLeakDetected(Object leaked, LifecycleOwner lifecycleOwner) {
            if (leaked instanceof DownLoadParams && lifecycleOwner != null) {
                DownLoadParams params = (DownLoadParams) leaked;
                // Because the request leaves the queue first, cancel below does not reach it; the
                // other queued requests for the URL still get the cancel error.
                removeParams(params);
                // Kept before the fields are nulled so the one final error can still be delivered.
                ResponseErrorListener responseErrorListener = params.responseErrorListener;
                params.responseListener = null;
                params.startListener = null;
                params.responseErrorListener = null;
                params.progressListener = null;
                params.unzipResponseListener = null;
                params.unzipResponseErrorListener = null;
                if(params.getState() == 1){
                    cancel(params.downloadUrl);
                }
                if (responseErrorListener != null) {
                    if (!params.notified) {
                        params.notified = true;
                        String message = "LeakListenerImpl.onLeaked---不是崩溃，errorListener = " + responseErrorListener.getClass().getName();
                        MLog.logWarn(TAG, message);
                        responseErrorListener.onError(new RequestError(message, true));
                    }
                }
            }
        }
    }
}
