package tv.athena.filetransfer.api

import tv.athena.core.axis.AxisProvider
import tv.athena.filetransfer.impl.FileTransferService

/**
 * Axis builds the file transfer service (@ServiceRegister FileTransferService) through this binder.
 */
class `IFileTransferService$$AxisBinder` : AxisProvider<IFileTransferService> {
    override fun buildAxisPoint(c: Class<IFileTransferService>): IFileTransferService {
        return FileTransferService()
    }
}
