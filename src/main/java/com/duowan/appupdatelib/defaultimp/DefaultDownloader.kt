/*
 * Runs a download by binding to DownloadService and passing the entity to its binder once
 * connected. startDownload saves the caller's listener, unbinds any earlier connection and creates
 * a new ServiceConnection. On connect, the download starts through the binder with
 * internalListener, which relays events to the caller and clears the downloading flag on success
 * or error. destroy, also used by cancel, cancels through the saved binder, unbinds and drops the
 * connection, so a connection that completes afterwards unbinds itself.
 */
package com.duowan.appupdatelib.defaultimp

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.duowan.appupdatelib.UpdateManager
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.listener.IUpdateDownloader
import com.duowan.appupdatelib.logs.Logger

import java.io.File

class DefaultDownloader : IUpdateDownloader {

    companion object{
        private const val TAG = "DefaultDownloader"
    }

    override fun isDownloading(): Boolean {
        return downloading
    }

    /**
     * Set true on start; cleared on success, error, service disconnect or destroy.
     */
    private var downloading = false

    /**
     * Read by internalListener at callback time, so events go to the listener from the latest
     * startDownload.
     */
    private var downloadListener: IFileDownloadListener? = null

    /**
     * Only a connection that reached onServiceConnected is unbound, so unbindService runs only for
     * a live binding.
     */
    private var bound = false
    private var binder: DownloadService.DownloadBinder? = null
    private var serviceConnection: ServiceConnection? = null

    override fun startDownload(updateEntity: UpdateEntity, downloadListener: IFileDownloadListener?) {
        downloading = true
        this.downloadListener = downloadListener

        // The earlier connection is released before it is replaced, keeping at most one binding
        // held.
        serviceConnection?.let {
            if (bound) {
                UpdateManager.appContext.unbindService(it)
                bound = false
            }
        }

        serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // A connection that was replaced or destroyed while still connecting is released.
                if (serviceConnection !== this) {
                    UpdateManager.appContext.unbindService(this)
                    return
                }
                bound = true
                // internalListener is passed instead of the caller's listener so the downloading
                // flag is cleared when the download ends.
                startDownloadWithBinder(service as DownloadService.DownloadBinder, updateEntity, internalListener)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                downloading = false
                bound = false
            }
        }

        // The non-null assertion holds because the connection was assigned just above.
        DownloadService.bindService(serviceConnection!!)
    }

    private fun startDownloadWithBinder(binder: DownloadService.DownloadBinder?, updateEntity: UpdateEntity, downloadListener: IFileDownloadListener?) {
        this.binder = binder
        binder!!.startDownload(updateEntity, downloadListener)
    }

    override fun cancel() {
        destroy()
    }

    override fun destroy() {
        // Cancelling goes through the binder from the last successful connection, if there was
        // one, before unbinding.
        binder?.cancelDownload()
        serviceConnection?.let {
            if (bound) {
                UpdateManager.appContext.unbindService(it)
                bound = false
            }
        }
        serviceConnection = null
        downloading = false
    }

    private var internalListener = object : IFileDownloadListener {
        override fun onProgress(progress: Long, total: Long) {
            downloadListener?.onProgress(progress, total)
        }

        override fun onDownloadSuccess(file: File, updateEntity: UpdateEntity) {
            downloadListener?.onDownloadSuccess(file, updateEntity)
            downloading = false
        }

        override fun onError(throwable: Throwable) {
            downloadListener?.onError(throwable)
            downloading = false
        }

        override fun onStart() {
            Logger.d(TAG, "onStart")
            downloadListener?.onStart()
        }
    }

}
