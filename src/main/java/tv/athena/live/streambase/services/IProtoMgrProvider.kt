package tv.athena.live.streambase.services

import tv.athena.live.streambase.services.logutil.SLog

/**
 * Told when the Hydra channel has logged in, before the services are.
 */
object IProtoMgrProvider {
    @Volatile
    var loggedInAt = 0L
        private set

    fun onHydraLoggedIn() {
        loggedInAt = System.currentTimeMillis()
        SLog.info("IProtoMgrProvider", "onHydraLoggedIn")
    }
}
