/*
 * Holds a started-live flag and notifies listeners each time it is set. updateStartLive, offered
 * only by the concrete class, stores the flag and then calls every registered listener.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.IStartLiveStateProvider

@ServiceRegister(serviceInterface = IStartLiveStateProvider::class)
class StartLiveStateProvider : IStartLiveStateProvider {

    private var startLiving: Boolean = false

    private val listeners by lazy {
        CopyOnWriteArrayList<IStartLiveStateProvider.StartLiveStateListener>()
    }

    override fun addStartLiveStateListener(listener: IStartLiveStateProvider.StartLiveStateListener) {
        // Skips a listener already present, so it is not notified twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun removeStartLiveStateListener(listener: IStartLiveStateProvider.StartLiveStateListener) {
        listeners.remove(listener)
    }

    override fun isStartLiving() = startLiving

    fun updateStartLive(start: Boolean) {
        KLog.info("InnovationAdapter", "StartLiveStateProvider updateStartLive: to=${start}, from=${startLiving}")
        startLiving = start
        // Every call notifies, even when the value is unchanged; e.g. updateStartLive(false) while
        // already false still calls onStopLive on each listener.
        listeners.forEach {
            if (startLiving) {
                it.onStartLive()
            } else {
                it.onStopLive()
            }
        }
    }
}
