package com.yy.mobile.location

/**
 * The app's location service (LocationCore): one fix on request, the last fix kept, and the
 * location permission state.
 */
interface ILocationCore {
    fun getRealRecentLocation(infoListener: OnLocationListener?, errListener: OnExceptionListener?)

    fun onTerminate()

    fun isStarted(): Boolean

    fun getCurrentLocation(): LocationCache?

    fun hasLocationPermission(): Boolean

    fun isLocationPermissionDenied(): Boolean
}
