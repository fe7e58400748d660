package tv.athena.klog.api

/**
 * Told on the writer thread once a flush has written everything queued before it.
 */
interface IKLogFlush {
    fun callback(isSuccess: Boolean)
}
