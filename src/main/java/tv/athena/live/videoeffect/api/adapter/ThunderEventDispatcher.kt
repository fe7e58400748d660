/*
 * A process-wide singleton records whether preview is running and passes each start or stop to the
 * registered callbacks. A callback added while preview is running gets a start event straight
 * away.
 */
package tv.athena.live.videoeffect.api.adapter

/**
 * OnStartPreview 、OnStopPreview 的event callback的管理。生命周期自己management
 */
object ThunderEventDispatcher {

    /**
     * Because this is a set, a callback added twice is called once per event.
     */
    private val callbacks = HashSet<ThunderEventCallback>()
    private var previewing = false

    val eventCallbacks: Set<ThunderEventCallback>?
        get() = callbacks

    fun dispatchPreviewState(isStartPreview: Boolean) {
        previewing = isStartPreview
        callbacks.forEach {
            if (isStartPreview) {
                it.onStartPreview()
            } else {
                it.onStopPreview()
            }
        }
    }

    fun addCallback(thunderEventCallback: ThunderEventCallback) {
        callbacks.add(thunderEventCallback)
        // A callback that registers late learns that preview is already running. Nothing is
        // replayed when preview is stopped.
        if (previewing) {
            thunderEventCallback.onStartPreview()
        }
    }

    /**
     * This also drops every callback, so listeners must register again afterwards.
     */
    fun reset() {
        previewing = false
        callbacks.clear()
    }

    fun removeCallback(thunderEventCallback: ThunderEventCallback?) {
        callbacks.remove(thunderEventCallback)
    }
}
