package tv.athena.filetransfer.impl.http

/**
 * Progress of a request body being written: bytes written so far of the total.
 */
interface IProgressListener {
    fun onProgressChange(totalSize: Long, currentSize: Long)
}
