/*
 * Submits a transfer task, then cancels, pauses, resumes or removes it by url, optionally deleting
 * its file.
 */
package tv.athena.filetransfer.impl.iface

import tv.athena.filetransfer.impl.model.FileTransferTask

interface IFileTransferCenter {

    fun submitTask(fileTransferTask: FileTransferTask)
    fun cancelTask(url: String)
    fun pauseTask(url: String)
    fun resumeTask(url: String)
    fun removeTask(url: String, isDeleteFile: Boolean)

}
