package tv.athena.filetransfer.api

/**
 * Outcome of a group of downloads: each file, then the whole group with the URLs that failed.
 */
interface IMultipleFileTransferCallback {
    fun onSingleComplete(url: String, filePath: String)

    fun onSingleFail(url: String, errorCode: Int, errorInfo: String)

    fun onSingleProgressChange(url: String, progress: Int)

    fun onComplete(success: Boolean, failedUrls: List<String>)
}
