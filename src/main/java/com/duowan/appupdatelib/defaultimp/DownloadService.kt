/*
 * A bound Android service that runs a file download through the entity's own network service. The
 * caller binds with bindService and then drives the download through DownloadBinder's
 * startDownload and cancelDownload. A wrapper listener forwards callbacks on the main thread,
 * passes progress on only when the whole percentage changes, and stops the service after success
 * or error. A companion flag shared by every instance tracks binding; bind and onBind set it, and
 * unbind, close and the wrapper's error handling clear it.
 */
package com.duowan.appupdatelib.defaultimp

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import com.duowan.appupdatelib.UpdateManager
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.listener.INetWorkService
import com.duowan.appupdatelib.logs.Logger
import com.duowan.appupdatelib.utils.CommonUtils
import com.duowan.appupdatelib.utils.ResultReport
import java.io.File

//download service
class DownloadService : Service() {

    companion object {
        const val logTag = "DownloadService"
        /**
         * The flag is set right after the bind request, without waiting for onBind. With a null
         * appContext the bind call is skipped, but the flag is still set.
         */
        fun bindService(serviceConnection: ServiceConnection) {
            val intent = Intent(UpdateManager.appContext, DownloadService::class.java)
             UpdateManager.appContext?.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            isServiceBound = true
        }

        var isServiceBound = false
            get() = field
            set(value) {
                field = value
            }

        /**
         * This reports the shared flag, not the system's view of running services.
         */
        fun isServiceRunning(): Boolean = isServiceBound
    }

    /**
     * The flag is cleared before stopSelf, so isServiceRunning is false from this point on.
     */
    private fun closeService() {
        Logger.i(logTag, "service closed")
        isServiceBound = false
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder {
        Logger.i(logTag, "service bind")
        isServiceBound = true
        return DownloadBinder()
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun startDownload(updateEntity: UpdateEntity, fileDownloadListener: FileDownloadListenerWrapper) {
        // If the entity has no network service, no download starts and no callback ever arrives.
        updateEntity.networkService?.downloadFile(updateEntity, fileDownloadListener)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        isServiceBound = false
        return super.onUnbind(intent)
    }

    inner class DownloadBinder : Binder() {

        /**
         * These hold the most recent download so cancelDownload can reach it. A second
         * startDownload replaces both, and the earlier wrapper can then no longer be cancelled
         * through the binder.
         */
        private var listenerWrapper: FileDownloadListenerWrapper? = null
        private var updateEntity: UpdateEntity? = null

        fun startDownload(updateEntity: UpdateEntity, fileDownloadListener: IFileDownloadListener?) {
            this.updateEntity = updateEntity
            listenerWrapper = FileDownloadListenerWrapper(updateEntity, fileDownloadListener)
            this@DownloadService.startDownload(updateEntity, listenerWrapper!!)
        }

        /**
         * The wrapper is cancelled first so that late callbacks from the request are dropped. The
         * requests are cancelled next, and the service is stopped last.
         */
        fun cancelDownload() {
            listenerWrapper?.cancel()
            updateEntity?.networkService?.cancelRequests()
            closeService()
        }
    }

    inner class FileDownloadListenerWrapper(private var updateEntity: UpdateEntity?, private var listener: IFileDownloadListener?) : INetWorkService.DownloadCallback {

        /**
         * Starting at 100 means the first callback is forwarded unless it is already at 100%. For
         * example, 0 of 50 gives 0, which differs from 100 and is forwarded.
         */
        private var lastProgress = 100L // last reported percentage
        private var cancelled = false

        /**
         * Every callback checks the flag first. The listener is read when a posted lambda runs, so
         * callbacks already queued on the main thread do nothing once it is null.
         */
        fun cancel() {
            listener = null
            cancelled = true
        }

        override fun onStart() {
            if (cancelled) {
                return
            }
            CommonUtils.runOnMainThread { listener?.onStart() }
        }

        override fun onError(t: Throwable) {
            if (cancelled) {
                return
            }
            CommonUtils.runOnMainThread { listener?.onError(t) }
            try {
                // If closing throws, the bound flag is still cleared in the catch block.
                closeService()
            } catch (e: Exception) {
                e.printStackTrace()
                isServiceBound = false
            }
        }

        override fun onProgress(progress: Long, total: Long) {
            if (cancelled) {
                return
            }
            // Integer division: 512 of 1024 gives 50. Calls at 50, 50 and 51 forward only two, and
            // the listener still gets the raw progress and total.
            val mProgress = 100 * progress / total
            if (lastProgress != mProgress) {
                lastProgress = mProgress
                CommonUtils.runOnMainThread { listener?.onProgress(progress, total) }
            }
        }

        override fun onDownloaded(file: File) {
            if (cancelled) {
                return
            }
            // Success is reported before the listener runs. The entity is never null here, because
            // the binder always builds the wrapper with one.
            ResultReport.reportDownloadSuccess()
            CommonUtils.runOnMainThread { listener?.onDownloadSuccess(file, updateEntity!!) }
            try {
                closeService()
            } catch (e: Exception) {
                e.printStackTrace()
                isServiceBound = false
            }
        }

    }
}
