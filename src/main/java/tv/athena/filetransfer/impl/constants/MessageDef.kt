/*
 * Holds the message codes and Bundle keys used to exchange requests and status with the transfer
 * process. Request kinds use codes in the 2000s and task states use codes in the 1000s.
 * FileTransferService sends a state both as the message code and under STATUS_KEY.
 */
package tv.athena.filetransfer.impl.constants

object MessageDef {

    /**
     * Anyone can read this value, but only this object can change it. It starts at 3000.
     */
    var messageBase = 3000
        private set

    /**
     * 要启动的进程类名
     */
    const val PROCESS_CLASS_NAME = "tv.athena.filetransfer.impl.service.FileTransferProcess"

    /**
     * 下载
     */
    const val DOWNLOAD_WHAT = 2001

    /**
     * 上传
     */
    const val UPLOAD_WHAT = 2002

    const val WHAT_2003 = 2003

    const val NO_STATUS = -1
    const val STATUS_QUEUED = 1001
    const val STATUS_PREPARED = 1002
    const val STATUS_PAUSED = 1003
    const val STATUS_CANCELED = 1004
    const val STATUS_COMPLETED = 1005
    const val STATUS_FAILED = 1006
    const val STATUS_PROGRESS = 1007
    const val STATUS_CONTINUE = 1008

    const val RESPOND_1_KEY = "bundle_respond1"
    const val RESPOND_3_KEY = "bundle_respond3"
    const val RESPOND_MSG_KEY = "bundle_respond_msg"

    const val DOWNLOAD_INFO_KEY = "download_info"
    const val UPLOAD_INFO_KEY = "upload_info"

    const val STATUS_KEY = "status"
    const val URL_KEY = "url"

}
