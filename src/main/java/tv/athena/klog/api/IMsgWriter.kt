package tv.athena.klog.api

/**
 * Installed through MsgWriterProxy; may keep a line out of the log file.
 */
interface IMsgWriter {
    fun shouldMsgWrite(level: Int, tag: String, message: String): Boolean
}
