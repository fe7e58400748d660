/*
 * excute runs collect through CoroutinesTask and passes the resulting zip path, or null after any
 * exception, to onCollected. collect gathers the log service's files plus the feedback's extra and
 * custom paths. It splits them by time window into chosen and major lists and copies the images
 * into a temp directory for this guid. It then has LogUploadUtil build the zip. onCollected first
 * tells the zip listener the outcome. It then uploads through the IFileTransferService got from
 * Axis and forwards the transfer callbacks to the feedback's status listener.
 */
package tv.athena.feedback.hide.logupload

import android.text.TextUtils
import java.io.File
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.FeedbackService
import tv.athena.feedback.hide.logupload.filter.FileFilter
import tv.athena.feedback.hide.logupload.filter.RecordLog
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.api.Multipart
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * Second half of a feedback (after [tv.athena.feedback.hide.logflush.LogFlushTask]): picks the log
 * files of the asked time window, packs them with the images into one zip and uploads it with the
 * feedback text ("nyy") through the file transfer service.
 */
internal class LogUploadTask(private val feedbackData: FeedbackData) {

    /**
     * COMPRESS_SIZE reads the live setting on each access, so a 50 MB limit set after construction
     * still gives 5.0.
     */
    companion object {
        private const val TAG = "feedback_LogUploadTask"

        /**
         * Size budget of the logs in units of 10 MB: the zip size limit (MB) / 10.
         */
        val COMPRESS_SIZE: Float
            get() = FeedbackService.feedBackZipMaxSize / 10
    }

    fun excute() {
        // An exception in collect is logged and becomes onCollected(null), so listeners see it as
        // a collect failure.
        CoroutinesTask { collect() }
            .withOnResponse { zipPath -> onCollected(zipPath) }
            .withOnError { e ->
                KLog.e(TAG, "collect error", e)
                onCollected(null)
            }
            .run()
    }

    private fun collect(): String? {
        val context = RuntimeInfo.getAppContext()
        val logFiles = mutableListOf<File>()
        // A missing log service or file list only shortens the list; it is not an error.
        Axis.getService(ILogService::class.java)?.fileLogList()?.let { logFiles.addAll(it) }
        feedbackData.externPathlist?.let { logFiles.addAll(it) }
        feedbackData.customPathlist?.let { logFiles.addAll(it) }
        val majorLogFiles = mutableListOf<File>()
        // majorLogFiles goes in empty and is used after the call, so the filter fills it while
        // returning the files in the time window.
        val chosen = FileFilter.filterFilesByTime(logFiles, majorLogFiles, feedbackData.logTimeStart, feedbackData.logTimeEnd)
        // Falls back to the internal cache when external storage gives no directory.
        val cacheDir = StorageUtils.getExternalCacheDir(context) ?: context.cacheDir
        // Naming the directory by guid keeps the image copies of different feedbacks apart.
        val tempDir = File(cacheDir, "feedback_temp_" + feedbackData.guid)
        tempDir.mkdirs()
        feedbackData.imagePathlist?.forEachIndexed { i, path ->
            val image = File(path)
            if (image.isFile) {
                // The index prefix keeps images with the same name apart, e.g. upload_img_0_a.png
                // and upload_img_1_a.png. Overwrite replaces copies left by an earlier run with
                // the same guid. Paths that are not regular files are skipped.
                image.copyTo(File(tempDir, "upload_img_${i}_" + image.name), true)
            }
        }
        // Written to the step record, which LogZipCompress adds to the zip as its last entry.
        RecordLog.recordLog("LogUploadTask chosen: ${chosen.size}, major: ${majorLogFiles.size}")
        val logPath = File(cacheDir, "feedback_zip").absolutePath
        // A null result means no zip, and onCollected reports it as CollectLogFail.
        return LogUploadUtil.collectLogBySize(tempDir.absolutePath, chosen.toTypedArray(), majorLogFiles, logPath, feedbackData.uidLong)
    }

    private fun onCollected(zipPath: String?) {
        // The zip listener hears success or failure before any upload starts.
        feedbackData.zipListener?.compressZipCallback(zipPath != null, zipPath)
        if (zipPath == null) {
            feedbackData.statusListener?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.CollectLogFail, -1)
            return
        }
        val transfer = Axis.getService(IFileTransferService::class.java)
        // Without a transfer service the feedback fails as UploadFail with code -1, and the zip
        // stays on disk.
        if (transfer == null) {
            feedbackData.statusListener?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.UploadFail, -1)
            return
        }
        // Applies the client set on FeedbackService, if any, to the transfer service before this
        // upload.
        FeedbackService.sHttpClient?.let { transfer.setHttpClient(it) }
        val zip = File(zipPath)
        // The feedback text goes as form field "nyy", next to the zip part named "file".
        val params = hashMapOf("nyy" to FeedbackNyyValue.createFeedbackNyyValue(feedbackData).toString())
        val info = UploadInfo(uploadUrl(), arrayListOf(Multipart(zipPath, zip.name, "application/zip", "file")), params, HashMap())
        transfer.uploadFile(info, object : IFileTransferCallback {
            override fun onComplete(url: String) {
                KLog.info(TAG, "upload complete: $url")
                // The zip is deleted only here, so a failed or canceled upload leaves it in place.
                zip.delete()
                feedbackData.statusListener?.onComplete()
            }

            override fun onFailure(errorCode: Int, errorMessage: String) {
                KLog.e(TAG, "upload failed: $errorCode $errorMessage")
                // The transfer's own error code is passed on, unlike the -1 used for local
                // failures.
                feedbackData.statusListener?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.UploadFail, errorCode)
            }

            override fun onProgressChange(percent: Int) {
                feedbackData.statusListener?.onProgressChange(percent)
            }

            override fun onCanceled() {
                // A cancel is reported as an upload failure with code -1.
                feedbackData.statusListener?.onFailure(FeedbackData.FeedbackStatusListener.FailReason.UploadFail, -1)
            }

            // A pause tells the status listener nothing.
            override fun onPaused() {
            }
        })
    }

    /**
     * The given upload URL, else the feedback host: the server's host setting, the test host, or
     * the host of the app's package.
     */
    private fun uploadUrl(): String {
        // A given upload URL is used as it is, without the "/userFeedback" path.
        feedbackData.uploadUrl?.let { return it }
        val host = when {
            !TextUtils.isEmpty(feedbackData.connectServiceHost) -> feedbackData.connectServiceHost
            feedbackData.isTest -> "feedback-test.example"
            else -> DomainUtils.getValueByPackage(RuntimeInfo.getAppContext())
        }
        return "https://$host/userFeedback"
    }
}
