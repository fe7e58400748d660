/*
 * Download listener; because it is an abstract class, an implementer must override all five
 * events.
 */
package tv.athena.live.beauty.core.api

abstract class IDownLoadCallback{
    abstract fun onStart()

    abstract fun onMessage(msg: String?)

    abstract fun onError(errorCode: Int, errorInfo: String?)

    abstract fun onComplete()

    abstract fun onProgress(progress: Int)
}
