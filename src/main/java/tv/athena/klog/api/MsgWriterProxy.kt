/*
 * Holds one shared, nullable IMsgWriter, with static accessors for Java callers.
 */
package tv.athena.klog.api

object MsgWriterProxy{
    @JvmStatic
    var messageWriter: IMsgWriter? = null
}
