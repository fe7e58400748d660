package tv.athena.live.beauty.innovation.adapter.api

/**
 * Whether the host is starting a live show; listeners hear each change.
 */
interface IStartLiveStateProvider {
    fun addStartLiveStateListener(listener: StartLiveStateListener)

    fun removeStartLiveStateListener(listener: StartLiveStateListener)

    fun isStartLiving(): Boolean

    interface StartLiveStateListener {
        fun onStartLive()

        fun onStopLive()
    }
}
