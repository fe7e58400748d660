/*
 * Reports a download's response, error or integer progress, each keyed by url.
 */
package tv.athena.filetransfer.impl.iface

interface IDownloadRequestCallback {
    fun onResponse(url: String, response: String)
    fun onError(url: String, error: String)

    fun onProgress(url: String, progress: Int)
}
