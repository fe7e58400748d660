package tv.athena.filetransfer.api

/**
 * Outcome of one transfer, keyed by its URL.
 */
interface IFileTransferCallback {
    fun onCanceled()

    fun onFailure(errorCode: Int, errorMessage: String)

    fun onComplete(url: String)

    fun onProgressChange(percent: Int)

    fun onPaused()
}
