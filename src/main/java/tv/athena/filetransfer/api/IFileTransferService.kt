package tv.athena.filetransfer.api

/**
 * Uploads and downloads run by the transfer process; FileTransferService through Axis.
 */
interface IFileTransferService {
    fun pause(url: String)

    fun cancel(url: String)

    fun continuing(url: String, callback: IFileTransferCallback?)

    fun downloadFile(downloadInfo: DownloadInfo, callback: IFileTransferCallback)

    fun downloadMultipleFiles(downloadInfoList: List<DownloadInfo>, callback: IMultipleFileTransferCallback)

    fun uploadFile(uploadInfo: UploadInfo, callback: IFileTransferCallback)

    fun setHttpClient(httpClient: Any)
}
