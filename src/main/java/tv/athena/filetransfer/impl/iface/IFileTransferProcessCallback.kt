/*
 * Two hooks that mark when a transfer process starts and finishes.
 */
package tv.athena.filetransfer.impl.iface

interface IFileTransferProcessCallback {
    fun onStarted()
    fun onFinished()
}
